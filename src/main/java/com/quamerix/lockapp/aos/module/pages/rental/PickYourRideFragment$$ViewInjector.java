/*
 * Connects the fragment's view fields to the views with matching ids in the given source, and
 * forwards clicks and touches on four of those views to the fragment's handler methods. Each field
 * is found and then cast. The description string names the field and methods in the error raised
 * when an id is missing or a view has the wrong type. inject has to run before the fragment
 * touches any bound field. reset sets every field back to null, so the fragment's later null
 * checks can tell that the view is gone.
 */
package com.quamerix.lockapp.aos.module.pages.rental;

import android.support.v7.widget.CardView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quamerix.lockapp.aos.aos.R;

/**
 * The type parameter T is bounded by the fragment, so this injector can fill the fragment or a
 * subclass of it. Every field it writes is package-visible in the fragment, which is why the
 * injector lives in the same package.
 */
public class PickYourRideFragment$$ViewInjector<T extends com.quamerix.lockapp.aos.module.pages.rental.PickYourRideFragment> implements ButterKnife.Injector<T> {
    /**
     * One local view is reused for every lookup, so each listener below is attached to the view
     * just found. That view is the same object stored in the field on the line before the
     * listener.
     */
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.weather_celsius, "field 'weatherCelsius'");
        target.weatherCelsius = finder.castView(view, R.id.weather_celsius, "field 'weatherCelsius'");
        view = finder.findRequiredView(source, R.id.weather_info, "field 'weatherInfo'");
        target.weatherInfo = finder.castView(view, R.id.weather_info, "field 'weatherInfo'");
        view = finder.findRequiredView(source, R.id.weather_icon, "field 'weatherIcon'");
        target.weatherIcon = finder.castView(view, R.id.weather_icon, "field 'weatherIcon'");
        view = finder.findRequiredView(source, R.id.transparent, "field 'transparent' and method 'onTransperent'");
        target.transparent = finder.castView(view, R.id.transparent, "field 'transparent'");
        // The debouncing click listener drops a click that comes in before an earlier debounced
        // click has finished, so a fast double tap runs the handler only once.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            android.view.View p0
                    ) {
                        target.onTransparentClick();
                    }
                });
        // The card layout's click opens the payment screen. setUp and getCards switch its
        // clickable state, and a view that is not clickable gets no click.
        view = finder.findRequiredView(source, R.id.card_layout, "field 'cardLayout' and method 'onCardLayout'");
        target.cardLayout = finder.castView(view, R.id.card_layout, "field 'cardLayout'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            android.view.View p0
                    ) {
                        target.onCardLayoutClick();
                    }
                });
        view = finder.findRequiredView(source, R.id.child_layout2, "field 'childLayout2'");
        target.childLayout2 = finder.castView(view, R.id.child_layout2, "field 'childLayout2'");
        view = finder.findRequiredView(source, R.id.child_layout3, "field 'childLayout3'");
        target.childLayout3 = finder.castView(view, R.id.child_layout3, "field 'childLayout3'");
        // The description lists the method twice because this view gets both a click handler and a
        // touch handler.
        view = finder.findRequiredView(source, R.id.rent_bike, "field 'btnRentBike', method 'onRentBike', and method 'onRentBike'");
        target.btnRentBike = finder.castView(view, R.id.rent_bike, "field 'btnRentBike'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            android.view.View p0
                    ) {
                        target.onRentBikeClick();
                    }
                });
        // This listener returns whatever the fragment's touch handler returns. That handler
        // returns false in every case, so the touch is not consumed and the click listener above
        // still fires on release.
        view.setOnTouchListener(
                new android.view.View.OnTouchListener() {
                    @Override public boolean onTouch(
                            android.view.View p0,
                            android.view.MotionEvent p1
                    ) {
                        // castParam casts the raw View argument to LinearLayout for the handler.
                        // If the view is of another type, the error names the listener method, the
                        // handler and parameter index 0.
                        return target.onRentBike(finder.<android.widget.LinearLayout>castParam(p0, "onTouch", 0, "onRentBike", 0), p1);
                    }
                });
        view = finder.findRequiredView(source, R.id.advance_reservation_active, "field 'advanceReservationActive'");
        target.advanceReservationActive = finder.castView(view, R.id.advance_reservation_active, "field 'advanceReservationActive'");
        view = finder.findRequiredView(source, R.id.rent_a_bike_text, "field 'rentBikeText'");
        target.rentBikeText = finder.castView(view, R.id.rent_a_bike_text, "field 'rentBikeText'");
        view = finder.findRequiredView(source, R.id.card_block, "field 'cardBlock'");
        target.cardBlock = finder.castView(view, R.id.card_block, "field 'cardBlock'");
        view = finder.findRequiredView(source, R.id.low_battery_alert, "field 'lowBatteryAlert'");
        target.lowBatteryAlert = finder.castView(view, R.id.low_battery_alert, "field 'lowBatteryAlert'");
        view = finder.findRequiredView(source, R.id.battery_getting_low_alert, "field 'gettingLowBatteryAlert'");
        target.gettingLowBatteryAlert = finder.castView(view, R.id.battery_getting_low_alert, "field 'gettingLowBatteryAlert'");
        view = finder.findRequiredView(source, R.id.selected_bike_fare, "field 'selectedBikeFare'");
        target.selectedBikeFare = finder.castView(view, R.id.selected_bike_fare, "field 'selectedBikeFare'");
        view = finder.findRequiredView(source, R.id.child_layout1, "field 'childLayout1'");
        target.childLayout1 = finder.castView(view, R.id.child_layout1, "field 'childLayout1'");
        view = finder.findRequiredView(source, R.id.bike_fare, "field 'bikeFare'");
        target.bikeFare = finder.castView(view, R.id.bike_fare, "field 'bikeFare'");
        view = finder.findRequiredView(source, R.id.bike_no, "field 'bikeNo'");
        target.bikeNo = finder.castView(view, R.id.bike_no, "field 'bikeNo'");
        // The reserve button forwards to onReserveClick, which sends the MAC stored by the last
        // marker tap.
        view = finder.findRequiredView(source, R.id.reserve, "field 'reserve' and method 'onReserve'");
        target.reserve = finder.castView(view, R.id.reserve, "field 'reserve'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            android.view.View p0
                    ) {
                        target.onReserveClick();
                    }
                });
        view = finder.findRequiredView(source, R.id.estimated_time, "field 'estimatedTime'");
        target.estimatedTime = finder.castView(view, R.id.estimated_time, "field 'estimatedTime'");
        view = finder.findRequiredView(source, R.id.take_to_closest_bike, "field 'takeToClosestBike', method 'takeToClosestBike', and method 'takeToClosestBike'");
        target.takeToClosestBike = finder.castView(view, R.id.take_to_closest_bike, "field 'takeToClosestBike'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            android.view.View p0
                    ) {
                        target.onTakeToClosestBikeClick();
                    }
                });
        // This pairs a touch and a click handler, as on the rent button. The touch handler only
        // changes the alpha and returns false, so the debounced click still reaches
        // onTakeToClosestBikeClick.
        view.setOnTouchListener(
                new android.view.View.OnTouchListener() {
                    @Override public boolean onTouch(
                            android.view.View p0,
                            android.view.MotionEvent p1
                    ) {
                        return target.takeToClosestBike(finder.<android.widget.LinearLayout>castParam(p0, "onTouch", 0, "takeToClosestBike", 0), p1);
                    }
                });
        view = finder.findRequiredView(source, R.id.plan_name, "field 'planName'");
        target.planName = finder.castView(view, R.id.plan_name, "field 'planName'");
        view = finder.findRequiredView(source, R.id.plan_image, "field 'planImage'");
        target.planImage = finder.castView(view, R.id.plan_image, "field 'planImage'");
    }

    /**
     * Sets to null the same 22 fields that inject set. The listeners stay attached to the views,
     * and the fragment's callbacks check fields such as cardLayout or planName for null before
     * using them.
     */
    @Override public void reset(T target) {
        target.weatherCelsius = null;
        target.weatherInfo = null;
        target.weatherIcon = null;
        target.transparent = null;
        target.cardLayout = null;
        target.childLayout2 = null;
        target.childLayout3 = null;
        target.btnRentBike = null;
        target.advanceReservationActive = null;
        target.rentBikeText = null;
        target.cardBlock = null;
        target.lowBatteryAlert = null;
        target.gettingLowBatteryAlert = null;
        target.selectedBikeFare = null;
        target.childLayout1 = null;
        target.bikeFare = null;
        target.bikeNo = null;
        target.reserve = null;
        target.estimatedTime = null;
        target.takeToClosestBike = null;
        target.planName = null;
        target.planImage = null;
    }
}
