/*
 * Binds the first password-reset screen's email field, two buttons and heading text to the
 * activity's fields and connects the buttons' debounced clicks. proceed_with_code calls
 * openResetCodeScreen, and btn_ok_lets_reset calls requestResetCode. reset nulls all four fields.
 */
package com.quamerix.lockapp.aos.module.pages.prelogin;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quamerix.lockapp.aos.aos.R;

public class ForgotPassword1$$ViewInjector<T extends ForgotPassword1> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.reset_password_email, "field 'resetPasswordEmail'");
    target.resetPasswordEmail = finder.castView(view, R.id.reset_password_email, "field 'resetPasswordEmail'");
    // The quoted text only labels lookup errors; the listener attached below calls
    // openResetCodeScreen.
    view = finder.findRequiredView(source, R.id.proceed_with_code, "field 'proceedWithCode' and method 'onClickProceedCode'");
    target.proceedWithCode = finder.castView(view, R.id.proceed_with_code, "field 'proceedWithCode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.openResetCodeScreen();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_ok_lets_reset, "field 'okLetsReset' and method 'onClickOkReset'");
    target.okLetsReset = finder.castView(view, R.id.btn_ok_lets_reset, "field 'okLetsReset'");
    // Debouncing ignores rapid repeat taps, which limits duplicate reset-code requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.requestResetCode();
      }
    });
    view = finder.findRequiredView(source, R.id.forgot_password_text, "field 'forgotPasswordText'");
    target.forgotPasswordText = finder.castView(view, R.id.forgot_password_text, "field 'forgotPasswordText'");
  }

  @Override public void reset(T target) {
    target.resetPasswordEmail = null;
    target.proceedWithCode = null;
    target.okLetsReset = null;
    target.forgotPasswordText = null;
  }
}
