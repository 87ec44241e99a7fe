/*
 * Connects WelcomePageActivity's layout to its three fields and two click handlers: inject finds
 * each required id, casts it into its field, and sets debounced listeners that call
 * openRegistration and openSignIn; reset nulls the fields.
 */
package com.quamerix.lockapp.aos.module.pages.prelogin;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quamerix.lockapp.aos.aos.R;

public class WelcomePageActivity$$ViewInjector<T extends WelcomePageActivity> implements ButterKnife.Injector<T> {

  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails rather than returning null if the layout lacks an id, so no field is
    // left unset after inject.
    view = finder.findRequiredView(source, R.id.btn_register, "field 'btnRegister' and method 'onRegister'");
    target.registerButton = finder.castView(view, R.id.btn_register, "field 'btnRegister'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.openRegistration();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_welcome_signIn, "field 'btnSignIn' and method 'onSignIn'");
    target.signInButton = finder.castView(view, R.id.btn_welcome_signIn, "field 'btnSignIn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.openSignIn();
      }
    });
    view = finder.findRequiredView(source, R.id.bikeshare_logo_welcome, "field 'bikeshareLogo'");
    target.logoImage = finder.castView(view, R.id.bikeshare_logo_welcome, "field 'bikeshareLogo'");
  }

  /**
   * reset clears only the fields; the click listeners set in inject stay on the views.
   */
  @Override public void reset(T target) {
    target.registerButton = null;
    target.signInButton = null;
    target.logoImage = null;
  }
}
