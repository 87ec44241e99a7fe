/*
 * Binds the payment summary fragment's plan, card and action views from its layout and attaches
 * click handlers to the change-plan and payment-methods rows. Every lookup is required, so the
 * layout must contain all of these ids. reset clears the view references when the views go away.
 */
package com.quamerix.lockapp.aos.module.pages.payment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quamerix.lockapp.aos.aos.R;

public class PaymentSummaryFragment$$ViewInjector<T extends PaymentSummaryFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from source and names the field in its message.
    // A layout missing any of these views therefore fails at injection rather than later.
    view = finder.findRequiredView(source, R.id.plan_title, "field 'planTitle'");
    target.planTitleView = finder.castView(view, R.id.plan_title, "field 'planTitle'");
    // castView casts to the field's declared type, so an id that points to a view of another type
    // also fails here.
    view = finder.findRequiredView(source, R.id.plan_image, "field 'planImage'");
    target.planImageView = finder.castView(view, R.id.plan_image, "field 'planImage'");
    view = finder.findRequiredView(source, R.id.plan_cost, "field 'planCost'");
    target.planCostView = finder.castView(view, R.id.plan_cost, "field 'planCost'");
    view = finder.findRequiredView(source, R.id.plan_duration, "field 'planDuration'");
    target.planDurationView = finder.castView(view, R.id.plan_duration, "field 'planDuration'");
    view = finder.findRequiredView(source, R.id.plan_initial_cost, "field 'planInitialCost'");
    target.planInitialCostView = finder.castView(view, R.id.plan_initial_cost, "field 'planInitialCost'");
    view = finder.findRequiredView(source, R.id.plan_initial_duration, "field 'planInitialDuration'");
    target.planInitialDurationView = finder.castView(view, R.id.plan_initial_duration, "field 'planInitialDuration'");
    view = finder.findRequiredView(source, R.id.plan_subsequent_cost, "field 'planSubsequentCost'");
    target.planSubsequentCostView = finder.castView(view, R.id.plan_subsequent_cost, "field 'planSubsequentCost'");
    view = finder.findRequiredView(source, R.id.plan_subsequent_duration, "field 'planSubsequentDuration'");
    target.planSubsequentDurationView = finder.castView(view, R.id.plan_subsequent_duration, "field 'planSubsequentDuration'");
    view = finder.findRequiredView(source, R.id.plan_subscription_desc, "field 'planSubscriptionDescription'");
    target.planSubscriptionDescView = finder.castView(view, R.id.plan_subscription_desc, "field 'planSubscriptionDescription'");
    view = finder.findRequiredView(source, R.id.plan_subscription_end, "field 'planSubscriptionEnd'");
    target.planSubscriptionEndView = finder.castView(view, R.id.plan_subscription_end, "field 'planSubscriptionEnd'");
    view = finder.findRequiredView(source, R.id.card_logo, "field 'cardLogo'");
    target.cardLogoView = finder.castView(view, R.id.card_logo, "field 'cardLogo'");
    view = finder.findRequiredView(source, R.id.card_number, "field 'cardNumber'");
    target.cardNumberView = finder.castView(view, R.id.card_number, "field 'cardNumber'");
    // The change-plan row is stored as a field and is also a click target; the same view reference
    // gets its listener before the variable is reused.
    view = finder.findRequiredView(source, R.id.change_plan_button, "field 'changePlan' and method 'openSelectPlan'");
    target.changePlanButton = finder.castView(view, R.id.change_plan_button, "field 'changePlan'");
    // The listener is debounced, so quick repeated taps do not push several select-plan screens.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.onChangePlanClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.m_subscription_end, "field 'mSubscriptionEnd'");
    target.subscriptionEndLayout = finder.castView(view, R.id.m_subscription_end, "field 'mSubscriptionEnd'");
    // Like the change-plan row, the payment-methods row is stored as a field and opens the card
    // list when tapped.
    view = finder.findRequiredView(source, R.id.view_payment_methods, "field 'viewPayment' and method 'openPaymentMethods'");
    target.viewPaymentLayout = finder.castView(view, R.id.view_payment_methods, "field 'viewPayment'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.onViewPaymentMethodsClicked();
        }
      });
    // The two label views are bound last; the fragment tints them with the merchant's secondary
    // text colour once its view exists.
    view = finder.findRequiredView(source, R.id.change_plan_text, "field 'changePlanText'");
    target.changePlanTextView = finder.castView(view, R.id.change_plan_text, "field 'changePlanText'");
    view = finder.findRequiredView(source, R.id.view_payment_text, "field 'viewPaymenttext'");
    target.viewPaymentTextView = finder.castView(view, R.id.view_payment_text, "field 'viewPaymenttext'");
  }

  /**
   * Nulls every injected field in the order they were bound; the click listeners stay attached to
   * the views themselves.
   */
  @Override public void reset(T target) {
    target.planTitleView = null;
    target.planImageView = null;
    target.planCostView = null;
    target.planDurationView = null;
    target.planInitialCostView = null;
    target.planInitialDurationView = null;
    target.planSubsequentCostView = null;
    target.planSubsequentDurationView = null;
    target.planSubscriptionDescView = null;
    target.planSubscriptionEndView = null;
    target.cardLogoView = null;
    target.cardNumberView = null;
    target.changePlanButton = null;
    target.subscriptionEndLayout = null;
    target.viewPaymentLayout = null;
    target.changePlanTextView = null;
    target.viewPaymentTextView = null;
  }
}
