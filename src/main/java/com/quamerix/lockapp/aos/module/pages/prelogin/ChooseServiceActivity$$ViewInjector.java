/*
 * Binds the service-choice screen's views to the activity's fields and connects the location row's
 * handlers. inject finds each required view by id in source, casts it and stores it on the target.
 * It then gives the select_location view a debounced click listener that calls openPlacePicker and
 * a touch listener that forwards to selectLocation. reset nulls the same five fields.
 */
package com.quamerix.lockapp.aos.module.pages.prelogin;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quamerix.lockapp.aos.aos.R;

public class ChooseServiceActivity$$ViewInjector<T extends ChooseServiceActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.bikeshare_list, "field 'bikeshareList'");
    target.bikeshareList = finder.castView(view, R.id.bikeshare_list, "field 'bikeshareList'");
    view = finder.findRequiredView(source, R.id.no_bikeshares, "field 'noBikeshares'");
    target.noBikeshares = finder.castView(view, R.id.no_bikeshares, "field 'noBikeshares'");
    view = finder.findRequiredView(source, R.id.loading_service_text, "field 'loadingServiceText'");
    target.loadingServiceText = finder.castView(view, R.id.loading_service_text, "field 'loadingServiceText'");
    view = finder.findRequiredView(source, R.id.loading_bikeshare_status, "field 'loadingBikeshareStatus'");
    target.loadingBikeshareStatus = finder.castView(view, R.id.loading_bikeshare_status, "field 'loadingBikeshareStatus'");
    // One view backs the field and both handlers, so the click and touch listeners below are both
    // set on the select_location row.
    view = finder.findRequiredView(source, R.id.select_location, "field 'selectLocation', method 'selectLocation', and method 'selectLocation'");
    target.selectLocation = finder.castView(view, R.id.select_location, "field 'selectLocation'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.openPlacePicker();
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(
        View touched,
        MotionEvent event
      ) {
        // castParam types the touched view as RelativeLayout for selectLocation. Its boolean
        // result decides whether the touch is consumed. selectLocation returns false, so the
        // view's normal touch handling still runs and the click listener can fire.
        return target.selectLocation(
          finder.<RelativeLayout>castParam(touched, "onTouch", 0, "selectLocation", 0)
        , event
        );
      }
    });
  }

  @Override public void reset(T target) {
    target.bikeshareList = null;
    target.noBikeshares = null;
    target.loadingServiceText = null;
    target.loadingBikeshareStatus = null;
    target.selectLocation = null;
  }
}
