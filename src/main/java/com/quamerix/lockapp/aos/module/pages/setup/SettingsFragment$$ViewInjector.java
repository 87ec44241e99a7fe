/*
 * Binds the views of a SettingsFragment layout to its fields by resource id, and clears them
 * again. SettingsFragment calls ButterKnife.inject from onCreateView and ButterKnife.reset from
 * onDestroyView, and ButterKnife dispatches those calls to inject and reset here. The fields are
 * valid only between those two calls.
 */
package com.quamerix.lockapp.aos.module.pages.setup;

import android.view.View;

import butterknife.ButterKnife;

import com.quamerix.lockapp.aos.aos.R;

public class SettingsFragment$$ViewInjector<T extends com.quamerix.lockapp.aos.module.pages.setup.SettingsFragment> implements ButterKnife.Injector<T> {
  /**
   * For each of the eleven fields, findRequiredView looks the id up under source (the inflated
   * fragment layout), and castView converts the result to the field's declared type. The quoted
   * string names the field in the error ButterKnife raises when the id is missing from the layout
   * or the view has the wrong type.
   */
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.settings_layout1, "field 'settingsLayout1'");
    target.settingsLayout1 = finder.castView(view, R.id.settings_layout1, "field 'settingsLayout1'");
    view = finder.findRequiredView(source, R.id.settings_layout2, "field 'settingsLayout2'");
    target.settingsLayout2 = finder.castView(view, R.id.settings_layout2, "field 'settingsLayout2'");
    view = finder.findRequiredView(source, R.id.settings_layout3, "field 'settingsLayout3'");
    target.settingsLayout3 = finder.castView(view, R.id.settings_layout3, "field 'settingsLayout3'");
    view = finder.findRequiredView(source, R.id.logout_layout, "field 'logoutLayout'");
    target.logoutLayout = finder.castView(view, R.id.logout_layout, "field 'logoutLayout'");
    view = finder.findRequiredView(source, R.id.settings_text1, "field 'settingsText1'");
    target.settingsText1 = finder.castView(view, R.id.settings_text1, "field 'settingsText1'");
    view = finder.findRequiredView(source, R.id.settings_text2, "field 'settingsText2'");
    target.settingsText2 = finder.castView(view, R.id.settings_text2, "field 'settingsText2'");
    view = finder.findRequiredView(source, R.id.settings_text3, "field 'settingsText3'");
    target.settingsText3 = finder.castView(view, R.id.settings_text3, "field 'settingsText3'");
    view = finder.findRequiredView(source, R.id.first_name_field, "field 'firstNameField'");
    target.firstNameField = finder.castView(view, R.id.first_name_field, "field 'firstNameField'");
    view = finder.findRequiredView(source, R.id.last_name_field, "field 'lastNameField'");
    target.lastNameField = finder.castView(view, R.id.last_name_field, "field 'lastNameField'");
    view = finder.findRequiredView(source, R.id.email_field, "field 'emailField'");
    target.emailField = finder.castView(view, R.id.email_field, "field 'emailField'");
    view = finder.findRequiredView(source, R.id.app_version, "field 'appVersion'");
    target.appVersion = finder.castView(view, R.id.app_version, "field 'appVersion'");
  }

  /**
   * Nulls the same eleven fields that inject sets, so the fragment keeps no references to a
   * destroyed view hierarchy. A field added to inject must also be added here.
   */
  @Override public void reset(T target) {
    target.settingsLayout1 = null;
    target.settingsLayout2 = null;
    target.settingsLayout3 = null;
    target.logoutLayout = null;
    target.settingsText1 = null;
    target.settingsText2 = null;
    target.settingsText3 = null;
    target.firstNameField = null;
    target.lastNameField = null;
    target.emailField = null;
    target.appVersion = null;
  }
}
