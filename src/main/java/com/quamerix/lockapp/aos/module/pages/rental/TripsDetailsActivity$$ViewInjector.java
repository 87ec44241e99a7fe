/*
 * Binds the trip details screen's views to the activity's fields and wires its two buttons,
 * mirroring the @InjectView and @OnClick annotations on TripsDetailsActivity. ButterKnife.inject
 * on the activity reaches inject, which looks up each view by resource id, casts it to the field's
 * type and stores it on the target. reset clears the same thirteen fields. inject must run after
 * the layout is set, since every lookup is required.
 */
package com.quamerix.lockapp.aos.module.pages.rental;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quamerix.lockapp.aos.aos.R;

public class TripsDetailsActivity$$ViewInjector<T extends TripsDetailsActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws with the quoted field name when the id is absent from the layout, so
    // a renamed or removed view fails here rather than as a later null. castView then checks the
    // view against the field's type.
    view = finder.findRequiredView(source, R.id.total_fare, "field 'totalFare'");
    target.totalFare = finder.castView(view, R.id.total_fare, "field 'totalFare'");
    view = finder.findRequiredView(source, R.id.total_time, "field 'totalTime'");
    target.totalTime = finder.castView(view, R.id.total_time, "field 'totalTime'");
    view = finder.findRequiredView(source, R.id.total_distance, "field 'totalDistance'");
    target.totalDistance = finder.castView(view, R.id.total_distance, "field 'totalDistance'");
    view = finder.findRequiredView(source, R.id.total_calories, "field 'totalCalories'");
    target.totalCalories = finder.castView(view, R.id.total_calories, "field 'totalCalories'");
    view = finder.findRequiredView(source, R.id.btn_help, "field 'btnHelp' and method 'onHelp'");
    target.btnHelp = finder.castView(view, R.id.btn_help, "field 'btnHelp'");
    // The debouncing listener lets one click through and ignores further clicks until the next
    // main-loop frame, so a double tap opens the help page once. It is attached to the same view
    // just stored in btnHelp.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          target.onHelp();
        }
      });
    view = finder.findRequiredView(source, R.id.help_row, "field 'helpRow'");
    target.helpRow = finder.castView(view, R.id.help_row, "field 'helpRow'");
    view = finder.findRequiredView(source, R.id.bike_number_card, "field 'bikeNumberCard'");
    target.bikeNumberCard = finder.castView(view, R.id.bike_number_card, "field 'bikeNumberCard'");
    view = finder.findRequiredView(source, R.id.bike_number, "field 'bikeNumber'");
    target.bikeNumber = finder.castView(view, R.id.bike_number, "field 'bikeNumber'");
    view = finder.findRequiredView(source, R.id.fare_icon, "field 'fareIcon'");
    target.fareIcon = finder.castView(view, R.id.fare_icon, "field 'fareIcon'");
    view = finder.findRequiredView(source, R.id.fare_text, "field 'fareText'");
    target.fareText = finder.castView(view, R.id.fare_text, "field 'fareText'");
    view = finder.findRequiredView(source, R.id.free_trip_notice, "field 'freeTripNotice'");
    target.freeTripNotice = finder.castView(view, R.id.free_trip_notice, "field 'freeTripNotice'");
    // Same pattern for btnOk, whose click dismisses the free-trip notice.
    view = finder.findRequiredView(source, R.id.btn_ok, "field 'btnOk' and method 'hideFreeTripNotice'");
    target.btnOk = finder.castView(view, R.id.btn_ok, "field 'btnOk'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          target.hideFreeTripNotice();
        }
      });
    view = finder.findRequiredView(source, R.id.transparent, "field 'transparent'");
    target.transparent = finder.castView(view, R.id.transparent, "field 'transparent'");
  }

  /**
   * Drops the view references only; the click listeners set in inject stay on their views.
   */
  @Override public void reset(T target) {
    target.totalFare = null;
    target.totalTime = null;
    target.totalDistance = null;
    target.totalCalories = null;
    target.btnHelp = null;
    target.helpRow = null;
    target.bikeNumberCard = null;
    target.bikeNumber = null;
    target.fareIcon = null;
    target.fareText = null;
    target.freeTripNotice = null;
    target.btnOk = null;
    target.transparent = null;
  }
}
