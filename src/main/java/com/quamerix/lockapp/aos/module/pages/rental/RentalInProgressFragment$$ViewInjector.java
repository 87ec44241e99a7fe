/*
 * Binds the views of RentalInProgressFragment's layout to its fields and wires their click and
 * touch listeners back to the fragment's handler methods. inject looks up each required view in
 * source by resource id, casts it to the field's type, assigns it, and for some views attaches
 * listeners that call the fragment. reset nulls every field that inject set. inject must run
 * before any fragment code reads these fields, and reset runs when the fragment's view is torn
 * down. After reset, fragment code still running from timers or callbacks must null-check the
 * fields.
 */
package com.quamerix.lockapp.aos.module.pages.rental;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quamerix.lockapp.aos.aos.R;

/**
 * T may be the fragment or a subclass of it. The fields are assigned directly, so they stay
 * package-private in the fragment, which lives in the same package as this injector.
 */
public class RentalInProgressFragment$$ViewInjector<T extends com.quamerix.lockapp.aos.module.pages.rental.RentalInProgressFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, and each listener captures target rather than view. A
    // listener therefore always calls whatever fragment instance was injected, never a later
    // reassignment of view.
    View view;
    // The description string names the field, and the method where one is bound, so that a failed
    // lookup or cast can report which binding the layout could not satisfy.
    view = finder.findRequiredView(source, R.id.current_speed, "field 'currentSpeed'");
    target.currentSpeed = finder.castView(view, R.id.current_speed, "field 'currentSpeed'");
    view = finder.findRequiredView(source, R.id.current_distance, "field 'currentDistance'");
    target.currentDistance = finder.castView(view, R.id.current_distance, "field 'currentDistance'");
    view = finder.findRequiredView(source, R.id.time_elapsed, "field 'timeElapsed'");
    target.timeElapsed = finder.castView(view, R.id.time_elapsed, "field 'timeElapsed'");
    view = finder.findRequiredView(source, R.id.fare, "field 'fare'");
    target.fare = finder.castView(view, R.id.fare, "field 'fare'");
    view = finder.findRequiredView(source, R.id.calories, "field 'calories'");
    target.calories = finder.castView(view, R.id.calories, "field 'calories'");
    view = finder.findRequiredView(source, R.id.btn_pause_ride, "field 'btnPauseRide' and method 'onPauseRide'");
    target.btnPauseRide = finder.castView(view, R.id.btn_pause_ride, "field 'btnPauseRide'");
    // ButterKnife's DebouncingOnClickListener drops further debounced clicks until the current one
    // has been posted through. A quick double tap on pause therefore reaches onPauseRide once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onPauseRide();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_continue_ride, "field 'btnContinueRide' and method 'onContinueRide'");
    target.btnContinueRide = finder.castView(view, R.id.btn_continue_ride, "field 'btnContinueRide'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onContinueRide();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_end_ride1, "field 'btnEndRide1' and method 'onEndRide'");
    target.btnEndRide1 = finder.castView(view, R.id.btn_end_ride1, "field 'btnEndRide1'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onEndRide();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_end_ride2, "field 'btnEndRide2' and method 'onEndRide2'");
    target.btnEndRide2 = finder.castView(view, R.id.btn_end_ride2, "field 'btnEndRide2'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onEndRide2();
        }
      });
    view = finder.findRequiredView(source, R.id.paused_screen, "field 'pausedScreen'");
    target.pausedScreen = finder.castView(view, R.id.paused_screen, "field 'pausedScreen'");
    view = finder.findRequiredView(source, R.id.paused_footer, "field 'pausedFooter'");
    target.pausedFooter = finder.castView(view, R.id.paused_footer, "field 'pausedFooter'");
    view = finder.findRequiredView(source, R.id.in_progress_footer, "field 'inProgressFooter'");
    target.inProgressFooter = finder.castView(view, R.id.in_progress_footer, "field 'inProgressFooter'");
    // The method name appears twice because the fragment has two overloads: a no-argument click
    // handler and a (LinearLayout, MotionEvent) touch handler.
    view = finder.findRequiredView(source, R.id.take_to_geoblock, "field 'takeToGeoblock', method 'onTakeToGeoblock', and method 'onTakeToGeoblock'");
    target.takeToGeoblock = finder.castView(view, R.id.take_to_geoblock, "field 'takeToGeoblock'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onTakeToGeoblock();
        }
      });
    // The touch listener sits on the same view as the click listener. Click detection still
    // happens only because the fragment's touch handler returns false and so leaves the event
    // unconsumed.
    view.setOnTouchListener(
      new View.OnTouchListener() {
        @Override public boolean onTouch(
          View p0, 
          android.view.MotionEvent p1
        ) {
          // castParam casts the touched View to LinearLayout for the handler's first parameter, so
          // take_to_geoblock must be a LinearLayout in the layout. The strings identify the
          // listener method and parameter if the cast fails.
          return target.onTakeToGeoblock(finder.<android.widget.LinearLayout>castParam(p0, "onTouch", 0, "onTakeToGeoblock", 0), p1);
        }
      });
    // Clicks open the bike picker in onSelectedBike, while touches only raise and lower the card's
    // elevation in onInfoCardTouch.
    view = finder.findRequiredView(source, R.id.selected_bike, "field 'selectedBike', method 'onSelectedBike', and method 'onInfoCardTouch'");
    target.selectedBike = finder.castView(view, R.id.selected_bike, "field 'selectedBike'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onSelectedBike();
        }
      });
    view.setOnTouchListener(
      new View.OnTouchListener() {
        @Override public boolean onTouch(
          View p0, 
          android.view.MotionEvent p1
        ) {
          return target.onInfoCardTouch(finder.<android.widget.LinearLayout>castParam(p0, "onTouch", 0, "onInfoCardTouch", 0), p1);
        }
      });
    // Field and method share the name doDirectionsSearch but bind different views. need_directions
    // fills the TextView field needDirections and calls the method doDirectionsSearch, while
    // do_directions_search fills the ImageView field doDirectionsSearch.
    view = finder.findRequiredView(source, R.id.need_directions, "field 'needDirections' and method 'doDirectionsSearch'");
    target.needDirections = finder.castView(view, R.id.need_directions, "field 'needDirections'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.doDirectionsSearch();
        }
      });
    // This icon and the need_directions text both end in openGoogleForDirections, each through its
    // own handler.
    view = finder.findRequiredView(source, R.id.do_directions_search, "field 'doDirectionsSearch' and method 'onDoDirectionsSearch'");
    target.doDirectionsSearch = finder.castView(view, R.id.do_directions_search, "field 'doDirectionsSearch'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onDoDirectionsSearch();
        }
      });
    view = finder.findRequiredView(source, R.id.time_elapsed_label2, "field 'timeElapsedLabel2'");
    target.timeElapsedLabel2 = finder.castView(view, R.id.time_elapsed_label2, "field 'timeElapsedLabel2'");
    view = finder.findRequiredView(source, R.id.speed_unit, "field 'tv_speedUnit'");
    target.tv_speedUnit = finder.castView(view, R.id.speed_unit, "field 'tv_speedUnit'");
    view = finder.findRequiredView(source, R.id.selected_bike_number, "field 'selectedBikeNumber'");
    target.selectedBikeNumber = finder.castView(view, R.id.selected_bike_number, "field 'selectedBikeNumber'");
    // The id help_box binds the field helpButton, so searching the fragment by id finds it under a
    // different name.
    view = finder.findRequiredView(source, R.id.help_box, "field 'helpButton', method 'onHelpButton', and method 'onHelpTouch'");
    target.helpButton = finder.castView(view, R.id.help_box, "field 'helpButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onHelpButton();
        }
      });
    view.setOnTouchListener(
      new View.OnTouchListener() {
        @Override public boolean onTouch(
          View p0, 
          android.view.MotionEvent p1
        ) {
          return target.onHelpTouch(finder.<android.widget.LinearLayout>castParam(p0, "onTouch", 0, "onHelpTouch", 0), p1);
        }
      });
    // my_location pairs a click that recentres the map with a touch handler that only changes
    // elevation and returns false, so the click still fires.
    view = finder.findRequiredView(source, R.id.my_location, "field 'myLocationButton', method 'myLocation', and method 'onButtonTouch'");
    target.myLocationButton = finder.castView(view, R.id.my_location, "field 'myLocationButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.myLocation();
        }
      });
    view.setOnTouchListener(
      new View.OnTouchListener() {
        @Override public boolean onTouch(
          View p0, 
          android.view.MotionEvent p1
        ) {
          return target.onButtonTouch(finder.<android.widget.LinearLayout>castParam(p0, "onTouch", 0, "onButtonTouch", 0), p1);
        }
      });
    view = finder.findRequiredView(source, R.id.co2, "field 'co2'");
    target.co2 = finder.castView(view, R.id.co2, "field 'co2'");
    view = finder.findRequiredView(source, R.id.fare_block, "field 'fareBlock'");
    target.fareBlock = finder.castView(view, R.id.fare_block, "field 'fareBlock'");
    view = finder.findRequiredView(source, R.id.co2_block, "field 'co2Block'");
    target.co2Block = finder.castView(view, R.id.co2_block, "field 'co2Block'");
    view = finder.findRequiredView(source, R.id.swipe_arrow, "field 'swipeArrow'");
    target.swipeArrow = finder.castView(view, R.id.swipe_arrow, "field 'swipeArrow'");
    view = finder.findRequiredView(source, R.id.select_bike_dropdown, "field 'selectBikeDropdown'");
    target.selectBikeDropdown = finder.castView(view, R.id.select_bike_dropdown, "field 'selectBikeDropdown'");
    view = finder.findRequiredView(source, R.id.swipe_prompt_text, "field 'swipeText'");
    target.swipeText = finder.castView(view, R.id.swipe_prompt_text, "field 'swipeText'");
    // The sliding panel is bound last. Fragment code that adds panel listeners in onViewCreated
    // relies on inject having already run in onCreateView.
    view = finder.findRequiredView(source, R.id.sliding_layout, "field 'mLayout'");
    target.mLayout = finder.castView(view, R.id.sliding_layout, "field 'mLayout'");
  }

  /**
   * Clears each field that inject assigned, in the same order, so the fragment holds no views
   * after its view is destroyed. The listeners remain attached to the views themselves. Code that
   * outlives the view, such as timerRunnable, checks fields like timeElapsed and fare for null
   * before use.
   */
  @Override public void reset(T target) {
    target.currentSpeed = null;
    target.currentDistance = null;
    target.timeElapsed = null;
    target.fare = null;
    target.calories = null;
    target.btnPauseRide = null;
    target.btnContinueRide = null;
    target.btnEndRide1 = null;
    target.btnEndRide2 = null;
    target.pausedScreen = null;
    target.pausedFooter = null;
    target.inProgressFooter = null;
    target.takeToGeoblock = null;
    target.selectedBike = null;
    target.needDirections = null;
    target.doDirectionsSearch = null;
    target.timeElapsedLabel2 = null;
    target.tv_speedUnit = null;
    target.selectedBikeNumber = null;
    target.helpButton = null;
    target.myLocationButton = null;
    target.co2 = null;
    target.fareBlock = null;
    target.co2Block = null;
    target.swipeArrow = null;
    target.selectBikeDropdown = null;
    target.swipeText = null;
    target.mLayout = null;
  }
}
