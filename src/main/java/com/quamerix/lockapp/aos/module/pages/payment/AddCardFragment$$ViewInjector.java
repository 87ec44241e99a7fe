/*
 * Binds the twelve views of AddCardFragment from its layout, wires the save button to saveCard,
 * and clears those views again. inject looks up each view by id, casts it to the field's declared
 * type and stores it on the target. reset nulls the same twelve fields. inject must run before any
 * fragment code touches these fields.
 */
package com.quamerix.lockapp.aos.module.pages.payment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quamerix.lockapp.aos.aos.R;

public class AddCardFragment$$ViewInjector<T extends AddCardFragment> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails instead of returning null when the id is absent, and the quoted
        // string names the binding in that failure's message. castView reports a type mismatch
        // with the same description.
        view = finder.findRequiredView(source, R.id.card_cvv, "field 'cardCvv'");
        target.cardCvv = finder.castView(view, R.id.card_cvv, "field 'cardCvv'");
        view = finder.findRequiredView(source, R.id.card_num, "field 'cardNum'");
        target.cardNum = finder.castView(view, R.id.card_num, "field 'cardNum'");
        view = finder.findRequiredView(source, R.id.card_name, "field 'cardName'");
        target.cardName = finder.castView(view, R.id.card_name, "field 'cardName'");
        view = finder.findRequiredView(source, R.id.card_month, "field 'cardMonth'");
        target.cardMonth = finder.castView(view, R.id.card_month, "field 'cardMonth'");
        view = finder.findRequiredView(source, R.id.card_year, "field 'cardYear'");
        target.cardYear = finder.castView(view, R.id.card_year, "field 'cardYear'");
        view = finder.findRequiredView(source, R.id.card_logo, "field 'cardLogo'");
        target.cardLogo = finder.castView(view, R.id.card_logo, "field 'cardLogo'");
        view = finder.findRequiredView(source, R.id.card_number, "field 'cardNumber'");
        target.cardNumber = finder.castView(view, R.id.card_number, "field 'cardNumber'");
        view = finder.findRequiredView(source, R.id.cvv, "field 'cvv'");
        target.cvv = finder.castView(view, R.id.cvv, "field 'cvv'");
        view = finder.findRequiredView(source, R.id.card_holder_name, "field 'cardHolderName'");
        target.cardHolderName = finder.castView(view, R.id.card_holder_name, "field 'cardHolderName'");
        view = finder.findRequiredView(source, R.id.btn_save_card, "field 'btnSaveCard' and method 'onSaveCard'");
        target.btnSaveCard = finder.castView(view, R.id.btn_save_card, "field 'btnSaveCard'");
        // The listener goes on the view just bound to btnSaveCard. Its debouncing base filters
        // rapid repeated taps before saveCard runs, and saveCard is what starts the card token
        // request.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            android.view.View p0
                    ) {
                        target.saveCard();
                    }
                });
        view = finder.findRequiredView(source, R.id.month, "field 'monthSpinner'");
        target.monthSpinner = finder.castView(view, R.id.month, "field 'monthSpinner'");
        view = finder.findRequiredView(source, R.id.year, "field 'yearSpinner'");
        target.yearSpinner = finder.castView(view, R.id.year, "field 'yearSpinner'");
    }

    /**
     * Clears exactly the fields that inject set, so views released with the layout stay
     * unreachable through the fragment.
     */
    @Override public void reset(T target) {
        target.cardCvv = null;
        target.cardNum = null;
        target.cardName = null;
        target.cardMonth = null;
        target.cardYear = null;
        target.cardLogo = null;
        target.cardNumber = null;
        target.cvv = null;
        target.cardHolderName = null;
        target.btnSaveCard = null;
        target.monthSpinner = null;
        target.yearSpinner = null;
    }
}
