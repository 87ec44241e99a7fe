/*
 * Shows one billing plan, subscription or pay-as-you-go, priced from the stored merchant details,
 * and lets the user switch to it. onViewCreated reads the isSubscription argument and calls
 * updatePlanDisplay, which fills the texts and, from the stored user subscription, either disables
 * the button or sets a confirmation flag. onSelectPlan turns a set flag into a confirmation
 * dialog; confirming clears the flags and calls onSelectPlan again, which then sends the plan
 * request. A successful response goes through onPlanSaved, which refreshes the rental state before
 * publishing the change and opening the payment summary.
 */
package com.quamerix.lockapp.aos.module.pages.payment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.quamerix.lockapp.aos.HomeScreenActivity;
import com.quamerix.lockapp.aos.aos.R;
import com.quamerix.lockapp.aos.module.api.LinkaAPIServiceManager;
import com.quamerix.lockapp.aos.module.api.LinkaAPIServiceResponse;
import com.quamerix.lockapp.aos.module.api.LinkaMerchantAPIServiceImpl;
import com.quamerix.lockapp.aos.module.api.ResponseCallback;
import com.quamerix.lockapp.aos.module.core.CoreFragment;
import com.quamerix.lockapp.aos.module.dataobjects.CardObject;
import com.quamerix.lockapp.aos.module.dataobjects.MerchantDetails;
import com.quamerix.lockapp.aos.module.dataobjects.Rental;
import com.quamerix.lockapp.aos.module.dataobjects.UserSubscription;
import com.quamerix.lockapp.aos.module.helpers.PreferenceStore;
import com.quamerix.lockapp.aos.module.helpers.RentalService;
import com.quamerix.lockapp.aos.module.helpers.MerchantTheme;
import com.quamerix.lockapp.aos.module.helpers.FeedbackDialogs;
import com.quamerix.lockapp.aos.module.i18n.__;
import com.quamerix.lockapp.aos.module.model.DataObjectsController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import retrofit2.Response;

public class PlanDetailsFragment extends CoreFragment {
    public static List<CardObject> cardListDetails = new ArrayList<CardObject>();

    @InjectView(R.id.btn_select_plan)
    Button selectPlanButton;
    @InjectView(R.id.plan_image)
    ImageView planImage;
    @InjectView(R.id.plan_title)
    TextView planTitle;
    @InjectView(R.id.plan_description)
    TextView planDescription;
    @InjectView(R.id.plan_initial_cost)
    TextView planInitialCost;
    @InjectView(R.id.plan_initial_duration)
    TextView planInitialDuration;
    @InjectView(R.id.plan_subsequent_cost)
    TextView planSubsequentCost;
    @InjectView(R.id.plan_subsequent_duration)
    TextView planSubsequentDuration;
    @InjectView(R.id.plan_cost)
    TextView planCost;
    @InjectView(R.id.plan_duration)
    TextView planDuration;
    @InjectView(R.id.plan_warning)
    TextView planWarning;

    /**
     * Taken from the isSubscription fragment argument; it stays false, giving the pay-as-you-go
     * layout, when no arguments are set.
     */
    boolean isSubscription;
    /**
     * Locale currency symbol with letters and digits removed, prefixed to every price text.
     */
    String currencySymbol;
    /**
     * planChangePending, subscriptionCanceled and subscriptionInactive are set by
     * updatePlanDisplay and read by onSelectPlan; each means the selection needs a confirmation
     * dialog, and the dialog's Yes clears all three.
     */
    boolean planChangePending = false, subscriptionCanceled = false, subscriptionInactive = false, planConfirmed = false;

    /* ---------------------------------------------------------------- BEGIN: Initializers */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_plan_details, container, false);

        // Binding has to happen here, before onViewCreated, because updatePlanDisplay writes
        // straight into the injected fields.
        ButterKnife.inject(this, view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The theme color goes on first so that updatePlanDisplay can still replace it with the
        // disabled color when this plan cannot be picked.
        MerchantTheme.applySecondaryButtonColor(selectPlanButton);

        if (getArguments() != null) {
            isSubscription = getArguments().getBoolean("isSubscription", false);
        }

        updatePlanDisplay();
    }

  /*
    Update UI according to plan and subscription status
   */
  void updatePlanDisplay()
  {
    // Both objects come from stored preferences rather than a fresh server call, so the screen
    // shows whatever was last saved.
    MerchantDetails merchantDetails = PreferenceStore.loadMerchantDetails();
    UserSubscription userSubscription = PreferenceStore.loadUserSubscription();

    // Stripping word characters turns a symbol such as "US$" or "CA$" into "$". A symbol made only
    // of letters, such as "CHF", becomes empty and the price shows bare. Currency.getInstance
    // throws if the stored code is not an ISO 4217 code.
    currencySymbol = Currency.getInstance(merchantDetails.currency).getSymbol().replaceAll("\\w","");

    // check if the current screen is for Subscription Plan
    if (isSubscription) {

      // Updated UI with Subscription plan data and current subscription status
      this.planTitle.setText(merchantDetails.subs_friendly_name);

      this.planImage.setImageResource(R.drawable.subscription);
      this.planDuration.setText(__.translate(R.string.per_month));

      this.planCost.setText(currencySymbol + merchantDetails.subs_monthly_rate_formatted);
      this.planInitialCost.setText(currencySymbol + merchantDetails.subs_initial_rate_formatted);
      this.planInitialDuration.setText(__.translate(R.string.first) + merchantDetails.subs_initial_duration + __.translate(R.string.minutes));
      this.planSubsequentCost.setText(currencySymbol + merchantDetails.subs_rate_formatted);
      this.planSubsequentDuration.setText(" / " + merchantDetails.subs_duration + __.translate(R.string.min));
      // The string resource takes the subscription name and then the pay-as-you-go name as its
      // format arguments.
      this.planDescription.setText(getResources().getString(R.string.subs_plan_description, merchantDetails.subs_friendly_name, merchantDetails.payg_friendly_name));

      // One outcome per state: inactive sets subscriptionInactive, active but canceled sets
      // subscriptionCanceled, and active and not canceled marks this as the current plan with the
      // button locked.
      if (!userSubscription.subscription_active)
        subscriptionInactive = true;
      else if (userSubscription.sub_canceled)
        subscriptionCanceled = true;
      else {
        // The button is only made unclickable, not disabled, so the disabled color is applied
        // separately to show that state.
        this.selectPlanButton.setClickable(false);
        MerchantTheme.applyDisabledButtonColor(selectPlanButton);
        this.planWarning.setText(__.translate(R.string.this_is_current_plan));
      }
    }
    // Updated UI with Pay As You Go plan data and current subscription status
    else {
      this.planTitle.setText(merchantDetails.payg_friendly_name);

      this.planImage.setImageResource(R.drawable.pay_as_you_go);
      // Pay-as-you-go has no monthly rate, so the cost and duration pair that shows the
      // subscription's monthly price is hidden.
      this.planCost.setVisibility(View.GONE);
      this.planDuration.setVisibility(View.GONE);

      this.planInitialCost.setText(currencySymbol + merchantDetails.payg_initial_rate_formatted);
      this.planInitialDuration.setText(__.translate(R.string.first) + merchantDetails.payg_initial_duration + __.translate(R.string.minutes));
      this.planSubsequentCost.setText(currencySymbol + merchantDetails.payg_rate_formatted);
      this.planSubsequentDuration.setText(" / " + merchantDetails.payg_duration + __.translate(R.string.min));
      this.planDescription.setText(getResources().getString(R.string.payg_plan_description, merchantDetails.payg_friendly_name));

      // The pattern gives an abbreviated month, an unpadded day and a four-digit year in the
      // default locale.
      SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy");

      // Four cases: active and canceled locks the button and warns when pay-as-you-go begins.
      // Active and not canceled sets planChangePending. Inactive, with a plan already chosen and
      // subscriptions offered, marks pay-as-you-go as current. Otherwise no flag is set and a tap
      // goes straight to the request.
      if (userSubscription.subscription_active) {
        if (userSubscription.sub_canceled) { // display subscription ending notice for merchants with subsc. enabled
          this.selectPlanButton.setClickable(false);
          MerchantTheme.applyDisabledButtonColor(selectPlanButton);
          // The warning joins the formatted resource, the period end date and a trailing ". ".
          this.planWarning.setText(getResources().getString(R.string.payg_plan_warning, merchantDetails.payg_friendly_name) + sdf.format(userSubscription.sub_current_period_end) + ". ");
        }
        // Subscription is active, switching to this plan is confirmed first
        else
          planChangePending = true;
      }
      else if (userSubscription.hasSelectedPlan && merchantDetails.subs_enabled) {
        this.selectPlanButton.setClickable(false);
        MerchantTheme.applyDisabledButtonColor(selectPlanButton);
        this.planWarning.setText(__.translate(R.string.this_is_current_plan));
      }
    }
  }
    /* ---------------------------------------------------------------- END: Initializers */


    /* ---------------------------------------------------------------- BEGIN: Button Actions */

    @OnClick(R.id.btn_select_plan)
    void onSelectPlan() {

      // a plan change while subscribed takes effect at the end of the period, ask for confirmation
      MerchantDetails merchantDetails = PreferenceStore.loadMerchantDetails();
      // The formatter is used only by the two messages that quote the subscription period end.
      SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy");
      String message = null;

      // The flags are checked in this order, so planChangePending would win if several were set.
      // updatePlanDisplay sets at most one per screen.
      if (planChangePending)
        message = __.translate(R.string.new_plan_take_effect) + sdf.format(PreferenceStore.loadUserSubscription().sub_current_period_end) + __.translate(R.string.like_to_proceed);

      // no active subscription, show confirm dialog and deduct fee immediately
      else if (subscriptionInactive)
        message = __.translate(R.string.billed_fee_immediately);

      // show confirm dialog in case if the subscription has been canceled
      else if (subscriptionCanceled)
        message = getResources().getString(R.string.payg_set_to_begin, merchantDetails.payg_friendly_name) + sdf.format(PreferenceStore.loadUserSubscription().sub_current_period_end) + __.translate(R.string.like_to_switch_subs);

      // With a message, the request is only sent once showConfirmDialog calls back in with the
      // flags cleared. Answering No leaves the flags set, so the next tap asks again.
      if (message != null) {
        showConfirmDialog(message);
        return;
      }

      // The button is made unclickable while the request runs so a second tap cannot send another.
      // Both failure paths turn it back on; success leaves it off.
      this.selectPlanButton.setClickable(false);

      // The white screen covers the page during the request; each failure path ends it with
      // dismissDialog or showErrorDialog.
      FeedbackDialogs.showWhiteScreen(HomeScreenActivity.instance);

        if (isSubscription) {
            // onError handles a call that failed outright, and onResponse handles any answer the
            // server returned.
            LinkaMerchantAPIServiceImpl.subscription(HomeScreenActivity.instance, new ResponseCallback<LinkaAPIServiceResponse.rentalResponse>() {
                @Override
                public void onError(int statusCode, String errorMessage) {
                    selectPlanButton.setClickable(true);
                    FeedbackDialogs.dismissDialog();
                }

                @Override
                public void onResponse(Response<LinkaAPIServiceResponse.rentalResponse> response) {
                    // The error body is extracted before the check so its message is ready if
                    // check rejects the response.
                    LinkaAPIServiceResponse errorResponse = LinkaAPIServiceManager.extractErrorFromResponse(response);

                    // check decides success: true hands over to onPlanSaved. False re-enables the
                    // button and shows the server's message if one was extracted, and otherwise
                    // just dismisses the white screen.
                    if(LinkaMerchantAPIServiceImpl.check(response, false, null)) {
                        PlanDetailsFragment.this.onPlanSaved();
                    }

                    else {
                        selectPlanButton.setClickable(true);
                        if(errorResponse != null)
                            FeedbackDialogs.showErrorDialog(HomeScreenActivity.instance, errorResponse.message, 3000, null);
                        else
                            FeedbackDialogs.dismissDialog();
                    }
                }
            });

      }
      else {
            // Same flow as the subscription branch, but it requests the pay-as-you-go plan.
            LinkaMerchantAPIServiceImpl.pay_as_you_go(HomeScreenActivity.instance, new ResponseCallback<LinkaAPIServiceResponse.rentalResponse>() {
                @Override
                public void onError(int statusCode, String errorMessage) {
                    selectPlanButton.setClickable(true);
                    FeedbackDialogs.dismissDialog();
                }

                @Override
                public void onResponse(Response<LinkaAPIServiceResponse.rentalResponse> response) {
                    LinkaAPIServiceResponse errorResponse = LinkaAPIServiceManager.extractErrorFromResponse(response);

                    if(LinkaMerchantAPIServiceImpl.check(response, false, null)) {
                        PlanDetailsFragment.this.onPlanSaved();
                    }
                    else {
                        selectPlanButton.setClickable(true);
                        if(errorResponse != null)
                            FeedbackDialogs.showErrorDialog(HomeScreenActivity.instance, errorResponse.message, 3000, null);
                        else
                            FeedbackDialogs.dismissDialog();
                    }
                }
            });
        }
    }

    /*
        Confirmation dialog to enforce user before adding new plan.
     */
    void showConfirmDialog(String message) {
        // The dialog uses HomeScreenActivity.instance as its context. The No button has no
        // listener and only closes the dialog.
        new AlertDialog.Builder(HomeScreenActivity.instance)
                .setTitle(R.string.note)
                .setMessage(message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // reset the flag and continue
                        subscriptionInactive = false;
                        subscriptionCanceled = false;
                        // All three flags are cleared, not just the one that raised the dialog, so
                        // the re-entered onSelectPlan builds no message and goes straight to the
                        // request.
                        planChangePending = false;
                        onSelectPlan();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * Runs only after a successful plan request. The refresh callback ignores its found, passcode
     * and rental arguments and serves only to run the notification and navigation after the
     * refresh.
     */
    void onPlanSaved() {
      // refresh the rental state, then publish the plan change and show the payment summary
      RentalService.refreshRentalState(new RentalService.RentalCallback() {
            @Override
            public void callback(boolean found, String passcode, Rental rental) {

              // Notify Plan Data Adapter to update the user plan status
              DataObjectsController.getInstance().notifyPlanChanged();
              FeedbackDialogs.showSuccessDialog(HomeScreenActivity.instance, __.translate(R.string.plan_saved), 3000, null);

              // The callback can arrive after the fragment is detached; then getActivity returns
              // null and the summary is skipped. The cast assumes the host is a PaymentActivity.
              PaymentActivity paymentActivity = (PaymentActivity) getActivity();
              if (paymentActivity != null) {
                paymentActivity.openPaymentSummary();
              }
            }
        });
    }

    /* ---------------------------------------------------------------- END: Buttons Actions */
}
