/*
 * Binds the trips list and the no-rides text of PreviousTripsActivity from the inflated layout
 * into its fields, and clears them on reset.
 */
package com.quamerix.lockapp.aos.module.pages.rental;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quamerix.lockapp.aos.aos.R;

public class PreviousTripsActivity$$ViewInjector<T extends PreviousTripsActivity> implements ButterKnife.Injector<T> {
  /**
   * Each view is looked up by id in the source; findRequiredView fails with the quoted field
   * description if the id is missing.
   */
  @Override public void inject(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.locations_list, "field 'locationsList'");
    target.locationsList = finder.castView(view, R.id.locations_list, "field 'locationsList'");
    view = finder.findRequiredView(source, R.id.no_rides, "field 'noRides'");
    target.noRides = finder.castView(view, R.id.no_rides, "field 'noRides'");
  }

  @Override public void reset(T target) {
    target.locationsList = null;
    target.noRides = null;
  }
}
