/*
 * Connects SignInActivity's sign-in layout to its fields and click handlers. inject looks up five
 * view ids through the finder, stores each cast view in the matching package-private field, and
 * attaches click listeners to the sign-in button and the forgot-password text; reset nulls the
 * same five fields. findRequiredView fails instead of returning null when an id is absent from the
 * layout, so every field is set once inject returns.
 */
package com.quamerix.lockapp.aos.module.pages.prelogin;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quamerix.lockapp.aos.aos.R;

public class SignInActivity$$ViewInjector<T extends SignInActivity> implements ButterKnife.Injector<T> {

  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_name, "field 'username'");
    target.usernameField = finder.castView(view, R.id.user_name, "field 'username'");
    view = finder.findRequiredView(source, R.id.password, "field 'password'");
    target.passwordField = finder.castView(view, R.id.password, "field 'password'");
    view = finder.findRequiredView(source, R.id.sign_in, "field 'signIn' and method 'onSignIn'");
    target.signInButton = finder.castView(view, R.id.sign_in, "field 'signIn'");
    // ButterKnife's debouncing listener ignores a repeat click delivered before the previous one
    // has finished, which keeps a double tap from calling signIn twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.signIn();
      }
    });
    view = finder.findRequiredView(source, R.id.forgot_password, "field 'forgotPassword' and method 'onForgotPassword'");
    target.forgotPasswordText = finder.castView(view, R.id.forgot_password, "field 'forgotPassword'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onForgotPassword();
      }
    });
    view = finder.findRequiredView(source, R.id.iv_linka, "field 'bikeshareLogo'");
    target.logoImage = finder.castView(view, R.id.iv_linka, "field 'bikeshareLogo'");
  }

  @Override public void reset(T target) {
    target.usernameField = null;
    target.passwordField = null;
    target.signInButton = null;
    target.forgotPasswordText = null;
    target.logoImage = null;
  }
}
