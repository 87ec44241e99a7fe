/*
 * Binds the Giropay confirmation screen's three text views from the inflated layout into the
 * fragment's fields and wires the pay button to its payment method; reset drops the view
 * references again.
 */
package com.quamerix.lockapp.aos.module.pages.payment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quamerix.lockapp.aos.aos.R;

public class GiropayConfirmation$$ViewInjector<T extends GiropayConfirmation> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.giropay_fare, "field 'fare'");
    target.fareView = finder.castView(view, R.id.giropay_fare, "field 'fare'");
    view = finder.findRequiredView(source, R.id.giropay_rental_duration, "field 'duration'");
    target.durationView = finder.castView(view, R.id.giropay_rental_duration, "field 'duration'");
    view = finder.findRequiredView(source, R.id.giropay_rental_start_date, "field 'startDate'");
    target.startDateView = finder.castView(view, R.id.giropay_rental_start_date, "field 'startDate'");
    // The debouncing listener ignores clicks that arrive in quick succession, so a fast double tap
    // does not start two payment requests.
    view = finder.findRequiredView(source, R.id.btn_pay_giropay, "method 'testGiropay'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.payWithGiropay();
        }
      });
  }

  /**
   * Only the field references are cleared here; the click listener stays attached to the button
   * view.
   */
  @Override public void reset(T target) {
    target.fareView = null;
    target.durationView = null;
    target.startDateView = null;
  }
}
