/*
 * Shows both billing plans as cards priced from the stored merchant details and passes a tapped
 * card to the hosting PaymentActivity. onCreateView binds the views and then fills them through
 * setPlanData. The prices therefore reflect the merchant details saved when the view was created.
 */
package com.quamerix.lockapp.aos.module.pages.payment;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.quamerix.lockapp.aos.aos.R;
import com.quamerix.lockapp.aos.module.core.CoreFragment;
import com.quamerix.lockapp.aos.module.dataobjects.CardObject;
import com.quamerix.lockapp.aos.module.dataobjects.MerchantDetails;
import com.quamerix.lockapp.aos.module.helpers.PreferenceStore;
import com.quamerix.lockapp.aos.module.i18n.__;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class SelectPlanFragment extends CoreFragment {

  @InjectView(R.id.subs_initial_cost) TextView subsInitialCost;
  @InjectView(R.id.subs_initial_duration) TextView subsInitialDuration;
  @InjectView(R.id.subscription_card) CardView subscriptionCard;
  @InjectView(R.id.payg_card) CardView paygCard;
  @InjectView(R.id.subs_plan_cost) TextView subsPlanCost;
  @InjectView(R.id.subs_plan_duration) TextView subsPlanDuration;
  @InjectView(R.id.subs_subsequent_cost) TextView subsSubsequentCost;
  @InjectView(R.id.subs_subsequent_duration) TextView subsSubsequentDuration;
  @InjectView(R.id.payg_inital_fare) TextView paygInitialFare;
  @InjectView(R.id.payg_initial_duration) TextView paygInitialDuration;
  @InjectView(R.id.payg_subsequent_duration) TextView paygSubsequentDuration;
  @InjectView(R.id.payg_subsequent_fare) TextView paygSubsequentFare;
  @InjectView(R.id.payg_plan_title) TextView paygPlanTitle;
  @InjectView(R.id.subscription_plan_title) TextView subsPlanTitle;

  /**
   * Uses the same symbol rule as the plan details screen: the locale symbol with letters and
   * digits removed.
   */
  String currencySymbol;

  CardObject cardObject = new CardObject();
  List<String> paygFeatures = new ArrayList<String>();
  List<String> subsFeatures = new ArrayList<String>();

  /* ---------------------------------------------------------------- BEGIN: Fragment Initializers */

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_select_plan, container, false);
    ButterKnife.inject(this, view);

    // This must follow inject, because setPlanData writes straight into the bound fields.
    setPlanData();

    return view;
  }


  // Populate the plan cards with the merchant's plan data
  public void setPlanData()
  {
      MerchantDetails merchantDetails = PreferenceStore.loadMerchantDetails();
      // Removing word characters turns a symbol such as "CA$" into "$", and a letters-only symbol
      // leaves an empty prefix. An unknown currency code makes getInstance throw.
      currencySymbol = Currency.getInstance(merchantDetails.currency).getSymbol().replaceAll("\\w","");

      // Both titles are set even when the subscription card is hidden below.
      subsPlanTitle.setText(merchantDetails.subs_friendly_name);
      paygPlanTitle.setText(merchantDetails.payg_friendly_name);

      // With subscriptions off, the subscription card is removed from the layout and its price
      // texts are left unfilled. The pay-as-you-go card is always filled.
      if (!merchantDetails.subs_enabled)
        subscriptionCard.setVisibility(View.GONE);
      else {
        subsPlanCost.setText(currencySymbol + merchantDetails.subs_monthly_rate_formatted);
        // The int overload of setText loads the string resource directly, unlike the translated
        // texts around it.
        subsPlanDuration.setText(R.string.per_month);
        subsInitialCost.setText(currencySymbol + merchantDetails.subs_initial_rate_formatted);
        // Built as translated "first", then the duration, then translated "minutes" with no spaces
        // added, so any spacing must come from the resources.
        subsInitialDuration.setText(__.translate(R.string.first) + merchantDetails.subs_initial_duration + __.translate(R.string.minutes));
        subsSubsequentCost.setText(currencySymbol + merchantDetails.subs_rate_formatted);
        subsSubsequentDuration.setText(" / " + merchantDetails.subs_duration + __.translate(R.string.min));
      }

      paygInitialFare.setText(currencySymbol + merchantDetails.payg_initial_rate_formatted);
      paygInitialDuration.setText(__.translate(R.string.first) +merchantDetails.payg_initial_duration+ __.translate(R.string.minutes));
      paygSubsequentFare.setText(currencySymbol + merchantDetails.payg_rate_formatted);
      paygSubsequentDuration.setText(" / " + merchantDetails.payg_duration+ __.translate(R.string.min));
  }

  /* ---------------------------------------------------------------- END: Fragment Initializers */

  @OnClick(R.id.subscription_card)
  void openSubscriptionCard()
  {
    // The cast fails if another activity hosts this fragment. A null activity means the fragment
    // is detached, and the tap is ignored.
    PaymentActivity paymentActivity = (PaymentActivity) getActivity();
    // true asks the activity for the subscription plan details.
    if(paymentActivity != null)
      paymentActivity.openPlanDetails(true);
  }

  @OnClick(R.id.payg_card)
  void openPaygDetails()
  {
    PaymentActivity paymentActivity = (PaymentActivity) getActivity();
    // false asks the activity for the pay-as-you-go plan details.
    if(paymentActivity != null)
      paymentActivity.openPlanDetails(false);
  }
}
