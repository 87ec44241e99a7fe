/*
 * Binds HelpPageActivity's toolbar title after ButterKnife.inject and clears it on reset. A layout
 * without toolbar_title makes injection fail instead of leaving the field null.
 */
package com.quamerix.lockapp.aos.module.pages.setup;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quamerix.lockapp.aos.aos.R;

public class HelpPageActivity$$ViewInjector<T extends HelpPageActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle'");
    target.toolbarTitle = finder.castView(view, R.id.toolbar_title, "field 'toolbarTitle'");
  }

  @Override public void reset(T target) {
    target.toolbarTitle = null;
  }
}
