/*
 * Binds the registration form onto a RegistrationActivity: six text inputs, two buttons and two
 * header labels, each found with findRequiredView and cast to its field type. The country-code
 * button's debounced click runs showCountryCodePicker, and the create-account button's runs
 * createAccount. reset nulls all ten fields that inject assigned.
 */
package com.quamerix.lockapp.aos.module.pages.prelogin;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quamerix.lockapp.aos.aos.R;

public class RegistrationActivity$$ViewInjector<T extends RegistrationActivity> implements ButterKnife.Injector<T> {

  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    target.email = finder.castView(finder.findRequiredView(source, R.id.reg_email, "field 'email'"), R.id.reg_email, "field 'email'");
    target.password = finder.castView(finder.findRequiredView(source, R.id.reg_password, "field 'password'"), R.id.reg_password, "field 'password'");
    target.firstName = finder.castView(finder.findRequiredView(source, R.id.reg_firstName, "field 'firstName'"), R.id.reg_firstName, "field 'firstName'");
    target.lastName = finder.castView(finder.findRequiredView(source, R.id.reg_lastName, "field 'lastName'"), R.id.reg_lastName, "field 'lastName'");
    target.reenterPassword = finder.castView(finder.findRequiredView(source, R.id.reenter_password, "field 'reenterPassword'"), R.id.reenter_password, "field 'reenterPassword'");
    target.mobileNumber = finder.castView(finder.findRequiredView(source, R.id.reg_mobileNumber, "field 'mobileNumber'"), R.id.reg_mobileNumber, "field 'mobileNumber'");
    View view;
    // The local view is reused: it holds the country-code button here and is reassigned to the
    // create-account button below. Each anonymous listener calls target rather than view, so the
    // reassignment does not change the earlier listener.
    view = finder.findRequiredView(source, R.id.btn_countryCode, "field 'btnCountryCode' and method 'onCountryCode'");
    target.btnCountryCode = finder.castView(view, R.id.btn_countryCode, "field 'btnCountryCode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.showCountryCodePicker();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_create_account, "field 'btnCreateAccount' and method 'onCreateAccount'");
    target.btnCreateAccount = finder.castView(view, R.id.btn_create_account, "field 'btnCreateAccount'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.createAccount();
      }
    });
    // The headers get no listener. A required id missing from the source makes findRequiredView
    // fail, so later fields stay unset.
    target.header2 = finder.castView(finder.findRequiredView(source, R.id.header2_register, "field 'header2'"), R.id.header2_register, "field 'header2'");
    target.header1 = finder.castView(finder.findRequiredView(source, R.id.header1_register, "field 'header1'"), R.id.header1_register, "field 'header1'");
  }

  public void reset(T target) {
    target.email = null;
    target.password = null;
    target.firstName = null;
    target.lastName = null;
    target.reenterPassword = null;
    target.mobileNumber = null;
    target.btnCountryCode = null;
    target.btnCreateAccount = null;
    target.header2 = null;
    target.header1 = null;
  }
}
