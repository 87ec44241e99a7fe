/*
 * Binds the location screen's single button onto a LocationServicesActivity and sends its
 * debounced clicks to requestLocationAccess.
 */
package com.quamerix.lockapp.aos.module.pages.prelogin;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quamerix.lockapp.aos.aos.R;

public class LocationServicesActivity$$ViewInjector<T extends LocationServicesActivity> implements ButterKnife.Injector<T> {

  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_sure, "field 'btnSure' and method 'onbtnSure'");
    target.btnSure = finder.castView(view, R.id.btn_sure, "field 'btnSure'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.requestLocationAccess();
      }
    });
  }

  /**
   * Clears the only reference that inject set.
   */
  public void reset(T target) {
    target.btnSure = null;
  }
}
