/*
 * Binds the txt_settings TextView of SettingsContentFragment by id in inject and sets it back to
 * null in reset, matching the fragment's onCreateView and onDestroyView calls.
 */
package com.quamerix.lockapp.aos.module.pages.setup;

import butterknife.ButterKnife;

import com.quamerix.lockapp.aos.aos.R;

public class SettingsContentFragment$$ViewInjector<T extends SettingsContentFragment> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        target.txtSettings = finder.castView(finder.findRequiredView(source, R.id.txt_settings, "field 'txtSettings'"), R.id.txt_settings, "field 'txtSettings'");
    }

    @Override
    public void reset(T target) {
        target.txtSettings = null;
    }
}
