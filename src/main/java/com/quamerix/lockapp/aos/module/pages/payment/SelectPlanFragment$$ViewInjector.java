/*
 * Binds the plan selection layout's two plan cards and their price and title texts to a
 * SelectPlanFragment, and makes each card tappable. The subscription card calls
 * openSubscriptionCard, and the pay-as-you-go card calls openPaygDetails. inject must run before
 * the fragment writes any of these fields, and reset clears them all.
 */
package com.quamerix.lockapp.aos.module.pages.payment;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quamerix.lockapp.aos.aos.R;

public class SelectPlanFragment$$ViewInjector<T extends SelectPlanFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // This shared local holds each card view so it can be cast into its field and also given a
    // listener.
    View view;
    // Each required lookup fails inside inject if the layout lacks the id; the string names the
    // field in that failure message.
    target.subsInitialCost = finder.castView(finder.findRequiredView(source, R.id.subs_initial_cost, "field 'subsInitialCost'"), R.id.subs_initial_cost, "field 'subsInitialCost'");
    target.subsInitialDuration = finder.castView(finder.findRequiredView(source, R.id.subs_initial_duration, "field 'subsInitialDuration'"), R.id.subs_initial_duration, "field 'subsInitialDuration'");
    // The whole card is the click target, so a tap anywhere on it opens that plan's details. The
    // debouncing listener drops a repeat tap that arrives before the next frame, so one quick
    // double tap cannot open the details twice.
    view = finder.findRequiredView(source, R.id.subscription_card, "field 'subscriptionCard' and method 'openSubscriptionCard'");
    target.subscriptionCard = finder.castView(view, R.id.subscription_card, "field 'subscriptionCard'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openSubscriptionCard();
      }
    });
    // The local is reused for the second card after the first card's listener is attached, so each
    // listener stays on its own view.
    view = finder.findRequiredView(source, R.id.payg_card, "field 'paygCard' and method 'openPaygDetails'");
    target.paygCard = finder.castView(view, R.id.payg_card, "field 'paygCard'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openPaygDetails();
      }
    });
    // The remaining text fields have no listeners, so each is found and cast in a single
    // expression.
    target.subsPlanCost = finder.castView(finder.findRequiredView(source, R.id.subs_plan_cost, "field 'subsPlanCost'"), R.id.subs_plan_cost, "field 'subsPlanCost'");
    target.subsPlanDuration = finder.castView(finder.findRequiredView(source, R.id.subs_plan_duration, "field 'subsPlanDuration'"), R.id.subs_plan_duration, "field 'subsPlanDuration'");
    target.subsSubsequentCost = finder.castView(finder.findRequiredView(source, R.id.subs_subsequent_cost, "field 'subsSubsequentCost'"), R.id.subs_subsequent_cost, "field 'subsSubsequentCost'");
    target.subsSubsequentDuration = finder.castView(finder.findRequiredView(source, R.id.subs_subsequent_duration, "field 'subsSubsequentDuration'"), R.id.subs_subsequent_duration, "field 'subsSubsequentDuration'");
    target.paygInitialFare = finder.castView(finder.findRequiredView(source, R.id.payg_inital_fare, "field 'paygInitialFare'"), R.id.payg_inital_fare, "field 'paygInitialFare'");
    target.paygInitialDuration = finder.castView(finder.findRequiredView(source, R.id.payg_initial_duration, "field 'paygInitialDuration'"), R.id.payg_initial_duration, "field 'paygInitialDuration'");
    target.paygSubsequentDuration = finder.castView(finder.findRequiredView(source, R.id.payg_subsequent_duration, "field 'paygSubsequentDuration'"), R.id.payg_subsequent_duration, "field 'paygSubsequentDuration'");
    target.paygSubsequentFare = finder.castView(finder.findRequiredView(source, R.id.payg_subsequent_fare, "field 'paygSubsequentFare'"), R.id.payg_subsequent_fare, "field 'paygSubsequentFare'");
    target.paygPlanTitle = finder.castView(finder.findRequiredView(source, R.id.payg_plan_title, "field 'paygPlanTitle'"), R.id.payg_plan_title, "field 'paygPlanTitle'");
    target.subsPlanTitle = finder.castView(finder.findRequiredView(source, R.id.subscription_plan_title, "field 'subsPlanTitle'"), R.id.subscription_plan_title, "field 'subsPlanTitle'");
  }

  /**
   * Nulls all fourteen fields, including both cards; the card listeners stay attached to their
   * views.
   */
  @Override public void reset(T target) {
    target.subsInitialCost = null;
    target.subsInitialDuration = null;
    target.subscriptionCard = null;
    target.paygCard = null;
    target.subsPlanCost = null;
    target.subsPlanDuration = null;
    target.subsSubsequentCost = null;
    target.subsSubsequentDuration = null;
    target.paygInitialFare = null;
    target.paygInitialDuration = null;
    target.paygSubsequentDuration = null;
    target.paygSubsequentFare = null;
    target.paygPlanTitle = null;
    target.subsPlanTitle = null;
  }
}
