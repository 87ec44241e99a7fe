/*
 * Binds the reservation screen's views to fields of a ReservationDetailsActivity and wires up its
 * start button. inject looks up each view by id in the source, casts it to the field's declared
 * type and stores it on the target, so it can only run once the layout holding those ids is in
 * place. reset sets the same ten fields back to null, so the target no longer holds its view
 * references.
 */
package com.quamerix.lockapp.aos.module.pages.rental;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quamerix.lockapp.aos.aos.R;

public class ReservationDetailsActivity$$ViewInjector<T extends com.quamerix.lockapp.aos.module.pages.rental.ReservationDetailsActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is missing from the source,
    // so every one of these ids must exist in the layout.
    view = finder.findRequiredView(source, R.id.reservation_name, "field 'reservationName'");
    target.reservationName = finder.castView(view, R.id.reservation_name, "field 'reservationName'");
    view = finder.findRequiredView(source, R.id.reservation_late_fee, "field 'reservationLateFee'");
    target.reservationLateFee = finder.castView(view, R.id.reservation_late_fee, "field 'reservationLateFee'");
    view = finder.findRequiredView(source, R.id.reservation_start_time, "field 'reservationStartTime'");
    target.reservationStartTime = finder.castView(view, R.id.reservation_start_time, "field 'reservationStartTime'");
    view = finder.findRequiredView(source, R.id.reservation_end_time, "field 'reservationEndTime'");
    target.reservationEndTime = finder.castView(view, R.id.reservation_end_time, "field 'reservationEndTime'");
    view = finder.findRequiredView(source, R.id.reservation_cost, "field 'reservationCost'");
    target.reservationCost = finder.castView(view, R.id.reservation_cost, "field 'reservationCost'");
    // The description names both the field and the click handler, because this one view serves as
    // both.
    view = finder.findRequiredView(source, R.id.btn_start_reservation, "field 'btnStartReservation' and method 'onDone'");
    target.btnStartReservation = finder.castView(view, R.id.btn_start_reservation, "field 'btnStartReservation'");
    // The listener goes on the view that was just found. The debouncing base class ignores rapid
    // repeat taps, so a double tap does not call startReservation twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View clickedView
        ) {
          target.startReservation();
        }
      });
    // The id and the field name differ here, and the description quotes the field name.
    view = finder.findRequiredView(source, R.id.reservation_background_color, "field 'bikeBackgroundColor'");
    target.bikeBackgroundColor = finder.castView(view, R.id.reservation_background_color, "field 'bikeBackgroundColor'");
    view = finder.findRequiredView(source, R.id.reservation_cost_block, "field 'costBlock'");
    target.costBlock = finder.castView(view, R.id.reservation_cost_block, "field 'costBlock'");
    view = finder.findRequiredView(source, R.id.reservation_late_fee_block, "field 'lateFeeBlock'");
    target.lateFeeBlock = finder.castView(view, R.id.reservation_late_fee_block, "field 'lateFeeBlock'");
    view = finder.findRequiredView(source, R.id.reserved_bike_number, "field 'reservedBikeNumber'");
    target.reservedBikeNumber = finder.castView(view, R.id.reserved_bike_number, "field 'reservedBikeNumber'");
  }

  @Override public void reset(T target) {
    target.reservationName = null;
    target.reservationLateFee = null;
    target.reservationStartTime = null;
    target.reservationEndTime = null;
    target.reservationCost = null;
    target.btnStartReservation = null;
    target.bikeBackgroundColor = null;
    target.costBlock = null;
    target.lateFeeBlock = null;
    target.reservedBikeNumber = null;
  }
}
