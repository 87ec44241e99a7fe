/*
 * Binds SettingsActivity's toolbar title TextView by id in inject and clears it in reset. inject
 * needs the content view already set, because a missing id makes the lookup fail.
 */
package com.quamerix.lockapp.aos.module.pages.setup;

import butterknife.ButterKnife;

import com.quamerix.lockapp.aos.aos.R;

public class SettingsActivity$$ViewInjector<T extends SettingsActivity> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        target.toolbarTitle = finder.castView(finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle'"), R.id.toolbar_title, "field 'toolbarTitle'");
    }

    @Override
    public void reset(T target) {
        target.toolbarTitle = null;
    }
}
