/*
 * Binds the nine clickable row layouts and nine text views of HelpPageInRideFragment from its
 * inflated view. It pairs help_in_ride_layoutN with helpLayoutN and help_in_ride_textN with
 * helpTextN, for N from 1 to 9. reset nulls all eighteen fields. The fragment attaches its click
 * listener to the rows only after inject returns, so injection must come first.
 */
package com.quamerix.lockapp.aos.module.pages.setup;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quamerix.lockapp.aos.aos.R;

public class HelpPageInRideFragment$$ViewInjector<T extends HelpPageInRideFragment> implements ButterKnife.Injector<T> {
  /**
   * The finder lets the same code bind from an Activity or a View source; the fragment passes its
   * root view. Each required lookup stops injection with an error naming the quoted field if its
   * id is absent, so a layout missing one row fails at once rather than leaving a null field.
   */
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // Row layouts are looked up first. The order of lookups only decides which missing id is
    // reported first.
    view = finder.findRequiredView(source, R.id.help_in_ride_layout1, "field 'helpLayout1'");
    target.helpLayout1 = finder.castView(view, R.id.help_in_ride_layout1, "field 'helpLayout1'");
    view = finder.findRequiredView(source, R.id.help_in_ride_layout2, "field 'helpLayout2'");
    target.helpLayout2 = finder.castView(view, R.id.help_in_ride_layout2, "field 'helpLayout2'");
    view = finder.findRequiredView(source, R.id.help_in_ride_layout3, "field 'helpLayout3'");
    target.helpLayout3 = finder.castView(view, R.id.help_in_ride_layout3, "field 'helpLayout3'");
    view = finder.findRequiredView(source, R.id.help_in_ride_layout4, "field 'helpLayout4'");
    target.helpLayout4 = finder.castView(view, R.id.help_in_ride_layout4, "field 'helpLayout4'");
    view = finder.findRequiredView(source, R.id.help_in_ride_layout5, "field 'helpLayout5'");
    target.helpLayout5 = finder.castView(view, R.id.help_in_ride_layout5, "field 'helpLayout5'");
    view = finder.findRequiredView(source, R.id.help_in_ride_layout6, "field 'helpLayout6'");
    target.helpLayout6 = finder.castView(view, R.id.help_in_ride_layout6, "field 'helpLayout6'");
    view = finder.findRequiredView(source, R.id.help_in_ride_layout7, "field 'helpLayout7'");
    target.helpLayout7 = finder.castView(view, R.id.help_in_ride_layout7, "field 'helpLayout7'");
    view = finder.findRequiredView(source, R.id.help_in_ride_layout8, "field 'helpLayout8'");
    target.helpLayout8 = finder.castView(view, R.id.help_in_ride_layout8, "field 'helpLayout8'");
    view = finder.findRequiredView(source, R.id.help_in_ride_layout9, "field 'helpLayout9'");
    target.helpLayout9 = finder.castView(view, R.id.help_in_ride_layout9, "field 'helpLayout9'");
    // These text views are bound here, but no code in HelpPageInRideFragment reads them.
    view = finder.findRequiredView(source, R.id.help_in_ride_text1, "field 'helpText1'");
    target.helpText1 = finder.castView(view, R.id.help_in_ride_text1, "field 'helpText1'");
    view = finder.findRequiredView(source, R.id.help_in_ride_text2, "field 'helpText2'");
    target.helpText2 = finder.castView(view, R.id.help_in_ride_text2, "field 'helpText2'");
    view = finder.findRequiredView(source, R.id.help_in_ride_text3, "field 'helpText3'");
    target.helpText3 = finder.castView(view, R.id.help_in_ride_text3, "field 'helpText3'");
    view = finder.findRequiredView(source, R.id.help_in_ride_text4, "field 'helpText4'");
    target.helpText4 = finder.castView(view, R.id.help_in_ride_text4, "field 'helpText4'");
    view = finder.findRequiredView(source, R.id.help_in_ride_text5, "field 'helpText5'");
    target.helpText5 = finder.castView(view, R.id.help_in_ride_text5, "field 'helpText5'");
    view = finder.findRequiredView(source, R.id.help_in_ride_text6, "field 'helpText6'");
    target.helpText6 = finder.castView(view, R.id.help_in_ride_text6, "field 'helpText6'");
    view = finder.findRequiredView(source, R.id.help_in_ride_text7, "field 'helpText7'");
    target.helpText7 = finder.castView(view, R.id.help_in_ride_text7, "field 'helpText7'");
    view = finder.findRequiredView(source, R.id.help_in_ride_text8, "field 'helpText8'");
    target.helpText8 = finder.castView(view, R.id.help_in_ride_text8, "field 'helpText8'");
    view = finder.findRequiredView(source, R.id.help_in_ride_text9, "field 'helpText9'");
    target.helpText9 = finder.castView(view, R.id.help_in_ride_text9, "field 'helpText9'");
  }

  /**
   * Mirrors inject field by field. The click listeners set by the fragment remain on the detached
   * views.
   */
  @Override public void reset(T target) {
    target.helpLayout1 = null;
    target.helpLayout2 = null;
    target.helpLayout3 = null;
    target.helpLayout4 = null;
    target.helpLayout5 = null;
    target.helpLayout6 = null;
    target.helpLayout7 = null;
    target.helpLayout8 = null;
    target.helpLayout9 = null;
    target.helpText1 = null;
    target.helpText2 = null;
    target.helpText3 = null;
    target.helpText4 = null;
    target.helpText5 = null;
    target.helpText6 = null;
    target.helpText7 = null;
    target.helpText8 = null;
    target.helpText9 = null;
  }
}
