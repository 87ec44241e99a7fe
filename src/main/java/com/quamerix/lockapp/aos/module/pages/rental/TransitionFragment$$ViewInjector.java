/*
 * Binds six views of the transition layout to TransitionFragment's fields through ButterKnife's
 * Finder, and clears them again. inject runs when the fragment's view is created and reset runs
 * when it is destroyed, so the fields are non-null only between those two calls.
 */
package com.quamerix.lockapp.aos.module.pages.rental;

import android.view.View;

import butterknife.ButterKnife;

import com.quamerix.lockapp.aos.aos.R;

public class TransitionFragment$$ViewInjector<T extends TransitionFragment> implements ButterKnife.Injector<T> {
    /**
     * source is the inflated root passed to ButterKnife.inject. Each id is looked up and then cast
     * to its field's type, and the description string only appears in the failure message when an
     * id is missing.
     */
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.transition_status, "field 'transitionStatus'");
        target.statusText = finder.castView(view, R.id.transition_status, "field 'transitionStatus'");
        view = finder.findRequiredView(source, R.id.swipe_to_lock, "field 'slideToLockText'");
        target.slideToLockText = finder.castView(view, R.id.swipe_to_lock, "field 'slideToLockText'");
        view = finder.findRequiredView(source, R.id.transition_progress_bar, "field 'transitionProgressBar'");
        target.progressBar = finder.castView(view, R.id.transition_progress_bar, "field 'transitionProgressBar'");
        view = finder.findRequiredView(source, R.id.layout_checked, "field 'layoutChecked'");
        target.checkedLayout = finder.castView(view, R.id.layout_checked, "field 'layoutChecked'");
        view = finder.findRequiredView(source, R.id.hold_while_locking, "field 'holdWhileLocking'");
        target.holdWhileLockingLayout = finder.castView(view, R.id.hold_while_locking, "field 'holdWhileLocking'");
        view = finder.findRequiredView(source, R.id.red_x, "field 'redX'");
        target.redXLayout = finder.castView(view, R.id.red_x, "field 'redX'");
    }

    /**
     * Runs from onDestroyView. Afterwards the fragment's listener callbacks find null views and
     * return early.
     */
    @Override public void reset(T target) {
        target.statusText = null;
        target.slideToLockText = null;
        target.progressBar = null;
        target.checkedLayout = null;
        target.holdWhileLockingLayout = null;
        target.redXLayout = null;
    }
}
