/*
 * Shows or hides a view with the anim_bottom_in and anim_bottom_out animations, loaded through the
 * app instance. Each call first clears any animation running on the view. slideIn makes the view
 * visible as soon as its animation starts. slideOut leaves the view visible while it plays and
 * then sets it INVISIBLE, so the view keeps its layout space.
 */
package com.quamerix.lockapp.aos.module.helpers;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.quamerix.lockapp.aos.AppDelegate;
import com.quamerix.lockapp.aos.aos.R;

public class SlideAnimator {

    public static void slideIn(final View view) {
        view.clearAnimation();
        Animation slideIn = AnimationUtils.loadAnimation(AppDelegate.getInstance(), R.anim.anim_bottom_in);

        slideIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility is set again at the end, so the view stays visible once the slide-in
                // completes.
                view.setVisibility(View.VISIBLE);
            }
        });
        view.startAnimation(slideIn);
    }

    public static void slideOut(final View view) {
        view.clearAnimation();
        Animation slideOut = AnimationUtils.loadAnimation(AppDelegate.getInstance(), R.anim.anim_bottom_out);
        slideOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
            }
        });
        view.startAnimation(slideOut);
    }
}
