/*
 * Binds the add-payment button, the empty-state text and the RecyclerView of CardListFragment, and
 * nulls them again in reset. The button also gets a debounced click listener that calls
 * onAddPayment.
 */
package com.quamerix.lockapp.aos.module.pages.payment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quamerix.lockapp.aos.aos.R;

public class CardListFragment$$ViewInjector<T extends CardListFragment> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each lookup fails when its id is missing from the layout; the quoted text only labels
        // that failure and does not choose the target field.
        view = finder.findRequiredView(source, R.id.btn_add_payment, "field 'btnAddPayment' and method 'onAddPayment'");
        target.addPaymentButton = finder.castView(view, R.id.btn_add_payment, "field 'btnAddPayment'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            android.view.View p0
                    ) {
                        target.onAddPayment();
                    }
                });
        view = finder.findRequiredView(source, R.id.no_cards, "field 'noCards'");
        target.noCards = finder.castView(view, R.id.no_cards, "field 'noCards'");
        view = finder.findRequiredView(source, R.id.recycler_view, "field 'cardList'");
        target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'cardList'");
    }

    /**
     * Clears the three views that inject set, so none stay reachable after the layout is released.
     */
    @Override public void reset(T target) {
        target.addPaymentButton = null;
        target.noCards = null;
        target.recyclerView = null;
    }
}
