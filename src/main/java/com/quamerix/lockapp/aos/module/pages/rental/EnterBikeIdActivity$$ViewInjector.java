/*
 * Binds the views and click handlers that EnterBikeIdActivity declares to the matching layout IDs,
 * and clears them again on reset. For each view it looks up the required view by ID, casts it to
 * the field's type and stores it on the target. Three of those views also get debounced click
 * listeners that call the activity's onDone, onStartRental and onTransperent methods. The
 * description strings are used only in the error that is raised when a view is missing or has the
 * wrong type.
 */
package com.quamerix.lockapp.aos.module.pages.rental;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quamerix.lockapp.aos.aos.R;

public class EnterBikeIdActivity$$ViewInjector<T extends com.quamerix.lockapp.aos.module.pages.rental.EnterBikeIdActivity> implements ButterKnife.Injector<T> {
  /**
   * Every lookup uses findRequiredView, so injection fails with an exception as soon as any ID is
   * missing from the layout. Nothing is skipped silently, which means the activity can use each
   * field without a null check once inject returns.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pin_entry1, "field 'pinEntry1'");
    target.pinEntry1 = finder.castView(view, R.id.pin_entry1, "field 'pinEntry1'");
    view = finder.findRequiredView(source, R.id.pin_entry2, "field 'pinEntry2'");
    target.pinEntry2 = finder.castView(view, R.id.pin_entry2, "field 'pinEntry2'");
    view = finder.findRequiredView(source, R.id.pin_entry3, "field 'pinEntry3'");
    target.pinEntry3 = finder.castView(view, R.id.pin_entry3, "field 'pinEntry3'");
    view = finder.findRequiredView(source, R.id.pin_entry4, "field 'pinEntry4'");
    target.pinEntry4 = finder.castView(view, R.id.pin_entry4, "field 'pinEntry4'");
    view = finder.findRequiredView(source, R.id.pin_entry_hidden, "field 'pinEntryHidden'");
    target.pinEntryHidden = finder.castView(view, R.id.pin_entry_hidden, "field 'pinEntryHidden'");
    view = finder.findRequiredView(source, R.id.btn_done, "field 'btnDone' and method 'onDone'");
    target.btnDone = finder.castView(view, R.id.btn_done, "field 'btnDone'");
    // ButterKnife's debouncing listener drops a repeat click that arrives before the previous one
    // has been handled. A quick double tap on Done therefore calls onDone once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onDone();
        }
      });
    view = finder.findRequiredView(source, R.id.bike_background_color, "field 'bikeBackgroundColor'");
    target.bikeBackgroundColor = finder.castView(view, R.id.bike_background_color, "field 'bikeBackgroundColor'");
    view = finder.findRequiredView(source, R.id.fare_confirmation, "field 'fareConfirmation'");
    target.fareConfirmation = finder.castView(view, R.id.fare_confirmation, "field 'fareConfirmation'");
    view = finder.findRequiredView(source, R.id.initial_duration, "field 'initialDuration'");
    target.initialDuration = finder.castView(view, R.id.initial_duration, "field 'initialDuration'");
    view = finder.findRequiredView(source, R.id.initial_cost, "field 'initialCost'");
    target.initialCost = finder.castView(view, R.id.initial_cost, "field 'initialCost'");
    view = finder.findRequiredView(source, R.id.subsequent_cost, "field 'subsequentCost'");
    target.subsequentCost = finder.castView(view, R.id.subsequent_cost, "field 'subsequentCost'");
    view = finder.findRequiredView(source, R.id.subsequent_duration, "field 'subsequentDuration'");
    target.subsequentDuration = finder.castView(view, R.id.subsequent_duration, "field 'subsequentDuration'");
    view = finder.findRequiredView(source, R.id.additional_fare, "field 'additionalFare'");
    target.additionalFare = finder.castView(view, R.id.additional_fare, "field 'additionalFare'");
    view = finder.findRequiredView(source, R.id.payment_lock_number, "field 'paymentLockNumber'");
    target.paymentLockNumber = finder.castView(view, R.id.payment_lock_number, "field 'paymentLockNumber'");
    // The same pattern is used as for Done: the Start button is stored in its field and also wired
    // to onStartRental.
    view = finder.findRequiredView(source, R.id.start_rental, "field 'startRental' and method 'onStartRental'");
    target.startRental = finder.castView(view, R.id.start_rental, "field 'startRental'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onStartRental();
        }
      });
    // A tap on the overlay image view is sent to the activity's onTransperent, which closes the
    // fare panel.
    view = finder.findRequiredView(source, R.id.transparent, "field 'transparent' and method 'onTransperent'");
    target.transparent = finder.castView(view, R.id.transparent, "field 'transparent'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onTransperent();
        }
      });
  }

  /**
   * Nulls all sixteen injected fields, so the target no longer holds its views. The click
   * listeners stay set on the views themselves.
   */
  @Override public void reset(T target) {
    target.pinEntry1 = null;
    target.pinEntry2 = null;
    target.pinEntry3 = null;
    target.pinEntry4 = null;
    target.pinEntryHidden = null;
    target.btnDone = null;
    target.bikeBackgroundColor = null;
    target.fareConfirmation = null;
    target.initialDuration = null;
    target.initialCost = null;
    target.subsequentCost = null;
    target.subsequentDuration = null;
    target.additionalFare = null;
    target.paymentLockNumber = null;
    target.startRental = null;
    target.transparent = null;
  }
}
