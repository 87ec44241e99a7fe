/*
 * Shows the user's current plan and selected card, with links to change the plan or manage payment
 * methods. updatePlanDetails reads the merchant details and the subscription from the preference
 * store. It then fills the plan views in one of two layouts, subscription or pay-as-you-go, and
 * sets the visibility of the subscription-only views each time. It runs on every resume, so values
 * stored while another screen was on top are shown on return. The click handlers hand navigation
 * back to the hosting PaymentActivity.
 */
package com.quamerix.lockapp.aos.module.pages.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.quamerix.lockapp.aos.aos.R;
import com.quamerix.lockapp.aos.module.core.CoreFragment;
import com.quamerix.lockapp.aos.module.dataobjects.CardObject;
import com.quamerix.lockapp.aos.module.dataobjects.MerchantDetails;
import com.quamerix.lockapp.aos.module.dataobjects.UserSubscription;
import com.quamerix.lockapp.aos.module.helpers.MerchantTheme;
import com.quamerix.lockapp.aos.module.helpers.PreferenceStore;
import com.quamerix.lockapp.aos.module.i18n.__;
import com.quamerix.lockapp.aos.module.model.DataObjectsController;
import com.stripe.android.model.Card;

import java.text.SimpleDateFormat;
import java.util.Currency;

public class PaymentSummaryFragment extends CoreFragment {

    /**
     * Derived from the merchant's currency in updatePlanDetails and put in front of every amount
     * shown.
     */
    String currencySymbol;

    @InjectView(R.id.plan_title) TextView planTitleView;
    @InjectView(R.id.plan_image) ImageView planImageView;
    @InjectView(R.id.plan_cost) TextView planCostView;
    @InjectView(R.id.plan_duration) TextView planDurationView;
    @InjectView(R.id.plan_initial_cost) TextView planInitialCostView;
    @InjectView(R.id.plan_initial_duration) TextView planInitialDurationView;
    @InjectView(R.id.plan_subsequent_cost) TextView planSubsequentCostView;
    @InjectView(R.id.plan_subsequent_duration) TextView planSubsequentDurationView;
    @InjectView(R.id.plan_subscription_desc) TextView planSubscriptionDescView;
    @InjectView(R.id.plan_subscription_end) TextView planSubscriptionEndView;
    @InjectView(R.id.card_logo) ImageView cardLogoView;
    @InjectView(R.id.card_number) TextView cardNumberView;
    @InjectView(R.id.change_plan_button) RelativeLayout changePlanButton;
    @InjectView(R.id.m_subscription_end) RelativeLayout subscriptionEndLayout;
    @InjectView(R.id.view_payment_methods) RelativeLayout viewPaymentLayout;
    @InjectView(R.id.change_plan_text) TextView changePlanTextView;
    @InjectView(R.id.view_payment_text) TextView viewPaymentTextView;

    void updatePlanDetails() {
        MerchantDetails merchantDetails = PreferenceStore.loadMerchantDetails();
        UserSubscription subscription = PreferenceStore.loadUserSubscription();
        // Hides the change-plan row when subscriptions are off. Nothing here shows it again, so a
        // later change only appears in a newly created view.
        if (!merchantDetails.subs_enabled)
            changePlanButton.setVisibility(View.GONE);

        String currencyCode = merchantDetails.currency;
        Currency currency = Currency.getInstance(currencyCode);
        // Letters, digits and underscores are removed from the symbol, so "US$" becomes "$".
        currencySymbol = currency.getSymbol().replaceAll("\\w", "");
        // Active subscribers see the monthly rate plus the initial and subsequent rates from the
        // subscription settings; everyone else sees only the pay-as-you-go rates.
        if (subscription.subscription_active) {
            planSubscriptionDescView.setVisibility(View.VISIBLE);
            subscriptionEndLayout.setVisibility(View.VISIBLE);
            planCostView.setVisibility(View.VISIBLE);
            planDurationView.setVisibility(View.VISIBLE);
            planTitleView.setText(merchantDetails.subs_friendly_name);
            planImageView.setImageResource(R.drawable.subscription);
            planDurationView.setText(__.translate(R.string.per_month));
            planCostView.setText(currencySymbol + merchantDetails.subs_monthly_rate_formatted);
            planInitialCostView.setText(currencySymbol + merchantDetails.subs_initial_rate_formatted);
            // The text is built by concatenation: the translated "first" string, the initial
            // duration number and the translated "minutes" string. Any spacing therefore comes
            // from the translated strings.
            planInitialDurationView.setText(__.translate(R.string.first) + merchantDetails.subs_initial_duration + __.translate(R.string.minutes));
            planSubsequentCostView.setText(currencySymbol + merchantDetails.subs_rate_formatted);
            planSubsequentDurationView.setText(" / " + merchantDetails.subs_duration + __.translate(R.string.min));
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM d, yyyy");
            // Both cases show the current period end. A cancelled subscription also says it ends
            // on that date and then switches to the merchant's pay-as-you-go plan, named in the
            // text.
            if (subscription.sub_canceled) {
                planSubscriptionEndView.setText(simpleDateFormat.format(subscription.sub_current_period_end));
                planSubscriptionDescView.setText(__.translate(R.string.your_sub_ends_on) + simpleDateFormat.format(subscription.sub_current_period_end) + getResources().getString(R.string.then_switch_to_payg, merchantDetails.payg_friendly_name));
            } else {
                planSubscriptionEndView.setText(simpleDateFormat.format(subscription.sub_current_period_end));
                planSubscriptionDescView.setText(__.translate(R.string.sub_continue_to_be_billed));
            }
        } else {
            // The subscription branch shows these views again.
            planSubscriptionDescView.setVisibility(View.GONE);
            subscriptionEndLayout.setVisibility(View.GONE);
            planTitleView.setText(merchantDetails.payg_friendly_name);
            planImageView.setImageResource(R.drawable.pay_as_you_go);
            planCostView.setVisibility(View.GONE);
            planDurationView.setVisibility(View.GONE);
            planInitialCostView.setText(currencySymbol + merchantDetails.payg_initial_rate_formatted);
            planInitialDurationView.setText(__.translate(R.string.first) + merchantDetails.payg_initial_duration + __.translate(R.string.minutes));
            planSubsequentCostView.setText(currencySymbol + merchantDetails.payg_rate_formatted);
            planSubsequentDurationView.setText(" / " + merchantDetails.payg_duration + __.translate(R.string.min));
        }
        CardObject card = DataObjectsController.getInstance().getSelectedCard();
        // The card row is filled only when both views are bound and a card is selected; otherwise
        // it keeps its previous contents.
        if(cardLogoView != null && cardNumberView != null && card != null) {
            // The card's brand string is looked up in Stripe's brand-to-drawable map to choose the
            // logo.
            int resId = Card.BRAND_RESOURCE_MAP.get(card.brand);
            cardLogoView.setImageResource(resId);
            cardNumberView.setText(card.last4);
        }
    }

    @OnClick(R.id.change_plan_button)
    void onChangePlanClicked() {
        // getActivity() is null once the fragment is detached, so a late tap does nothing. The
        // cast assumes the host is PaymentActivity.
        PaymentActivity paymentActivity = (PaymentActivity) getActivity();
        if(paymentActivity != null) {
            paymentActivity.openSelectPlan();
        }
    }

    @OnClick(R.id.view_payment_methods)
    void onViewPaymentMethodsClicked() {
        PaymentActivity paymentActivity = (PaymentActivity) getActivity();
        if(paymentActivity != null) {
            paymentActivity.openCardList();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_payment_summary, container, false);
        ButterKnife.inject(this, rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // updatePlanDetails already fills the card row; this repeat also makes the logo visible,
        // which updatePlanDetails never does.
        updatePlanDetails();
        CardObject card = DataObjectsController.getInstance().getSelectedCard();
        if(cardLogoView != null && cardNumberView != null) {
            if (card != null) {
                cardLogoView.setVisibility(View.VISIBLE);
                int resId = Card.BRAND_RESOURCE_MAP.get(card.brand);
                cardLogoView.setImageResource(resId);
                cardNumberView.setText(card.last4);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Theming waits for onViewCreated because the label views are injected in onCreateView.
        MerchantTheme.applySecondaryTextColor(viewPaymentTextView);
        MerchantTheme.applySecondaryTextColor(changePlanTextView);
    }
}
