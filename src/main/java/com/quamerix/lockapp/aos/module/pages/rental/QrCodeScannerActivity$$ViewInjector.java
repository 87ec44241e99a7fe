/*
 * Binds the scanner screen's views and listeners through ButterKnife. inject looks up each
 * required view by id in the source, casts it into the matching field of the target, and attaches
 * click or touch listeners that call the target's handler methods. reset sets all eleven fields
 * that inject assigned back to null, so code that runs afterwards, such as a late network
 * callback, finds null views.
 */
package com.quamerix.lockapp.aos.module.pages.rental;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quamerix.lockapp.aos.aos.R;

public class QrCodeScannerActivity$$ViewInjector<T extends QrCodeScannerActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws an error quoting the description string when the id is missing, so
    // every id here must exist in the layout that was set before inject runs.
    view = finder.findRequiredView(source, R.id.enter_bike_id, "field 'enterBikeId', method 'onEnterBikeId', and method 'onClickIdButton'");
    target.enterBikeId = finder.castView(view, R.id.enter_bike_id, "field 'enterBikeId'");
    // DebouncingOnClickListener drops a second click that arrives before the first one has been
    // handled, so a quick double tap opens the bike-id screen only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onEnterBikeId();
      }
    });
    // This view gets both a click listener and a touch listener. The touch handler returns false
    // in every case, so it never consumes the event and the click listener above still fires.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View p0, MotionEvent p1) {
        // castParam casts the touched view to LinearLayout for the handler's first parameter. The
        // strings are used only to label the error if that cast fails.
        return target.onClickIdButton(
          finder.<LinearLayout>castParam(p0, "onTouch", 0, "onClickIdButton", 0), p1);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_flash, "field 'btnFlash' and method 'onToggleFlash'");
    target.btnFlash = finder.castView(view, R.id.btn_flash, "field 'btnFlash'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onToggleFlash();
      }
    });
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
    // A tap on this button goes to onStartRental, which either asks for confirmation or starts the
    // rental.
    view = finder.findRequiredView(source, R.id.start_rental, "field 'startRental' and method 'onStartRental'");
    target.startRental = finder.castView(view, R.id.start_rental, "field 'startRental'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onStartRental();
      }
    });
    view = finder.findRequiredView(source, R.id.transparent, "field 'transparent' and method 'onTransperent'");
    target.transparent = finder.castView(view, R.id.transparent, "field 'transparent'");
    // The overlay is shown together with the fare panel, so tapping outside the panel closes it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTransparentClick();
      }
    });
  }

  /**
   * Clears every view reference. Callbacks that arrive afterwards must check for null, as
   * loadLockRates does with btnFlash.
   */
  @Override public void reset(T target) {
    target.enterBikeId = null;
    target.btnFlash = null;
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
