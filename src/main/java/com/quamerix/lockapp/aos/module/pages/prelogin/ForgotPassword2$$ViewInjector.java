/*
 * Binds the password-reset screen's code field, both password fields and its change-password
 * button from the view source onto a ForgotPassword2. It also routes the button's debounced click
 * to resetPassword, and reset clears the same four references.
 */
package com.quamerix.lockapp.aos.module.pages.prelogin;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quamerix.lockapp.aos.aos.R;

public class ForgotPassword2$$ViewInjector<T extends ForgotPassword2> implements ButterKnife.Injector<T> {

  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    target.forgotCode = finder.castView(finder.findRequiredView(source, R.id.forgot_code, "field 'forgotCode'"), R.id.forgot_code, "field 'forgotCode'");
    target.confirmPassword = finder.castView(finder.findRequiredView(source, R.id.confirm_password, "field 'confirmPassword'"), R.id.confirm_password, "field 'confirmPassword'");
    target.newPassword = finder.castView(finder.findRequiredView(source, R.id.new_password, "field 'newPassword'"), R.id.new_password, "field 'newPassword'");
    View view;
    // The button is looked up once and kept in a local, so the same view instance is both cast
    // into the field and given the click listener.
    view = finder.findRequiredView(source, R.id.btn_change_password, "field 'btnChangePassword' and method 'onClickOkReset'");
    target.btnChangePassword = finder.castView(view, R.id.btn_change_password, "field 'btnChangePassword'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.resetPassword();
      }
    });
  }

  /**
   * Nulls every field that inject assigned, so the target holds no view references after
   * unbinding.
   */
  public void reset(T target) {
    target.forgotCode = null;
    target.confirmPassword = null;
    target.newPassword = null;
    target.btnChangePassword = null;
  }
}
