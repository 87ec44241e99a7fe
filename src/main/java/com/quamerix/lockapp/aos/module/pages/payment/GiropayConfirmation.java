/*
 * Shows a summary of the current rental (fare, duration and start time) and lets the rider pay for
 * it with Giropay through Stripe. onViewCreated reads the rental from the shared data controller
 * into the rental field and fills the views. The pay button then uses that same rental to build a
 * Giropay source. The source's redirect URL is opened outside the app. The views must be injected
 * in onCreateView before onViewCreated touches them.
 */
package com.quamerix.lockapp.aos.module.pages.payment;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.quamerix.lockapp.aos.HomeScreenActivity;
import com.quamerix.lockapp.aos.aos.R;
import com.quamerix.lockapp.aos.module.core.CoreFragment;
import com.quamerix.lockapp.aos.module.dataobjects.Rental;
import com.quamerix.lockapp.aos.module.helpers.PreferenceStore;
import com.quamerix.lockapp.aos.module.i18n.__;
import com.quamerix.lockapp.aos.module.model.DataObjectsController;
import com.stripe.android.SourceCallback;
import com.stripe.android.Stripe;
import com.stripe.android.model.Source;
import com.stripe.android.model.SourceParams;

import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class GiropayConfirmation extends CoreFragment {

    /**
     * Set in onViewCreated and read by payWithGiropay, so the button only works after the view has
     * been created.
     */
    Rental rental;

    @InjectView(R.id.giropay_fare) TextView fareView;
    @InjectView(R.id.giropay_rental_duration) TextView durationView;
    @InjectView(R.id.giropay_rental_start_date) TextView startDateView;

    /**
     * Builds the Giropay source request from the rental fare, the stored user's email, a fixed
     * return URL and a statement label, then sends it asynchronously; the answer arrives in the
     * callback below.
     */
    @OnClick(R.id.btn_pay_giropay)
    void payWithGiropay() {
        // Load the Stripe key
        String publishableKey = PreferenceStore.loadStripeKey();

        // Create the Stripe client
        Stripe stripe = new Stripe(HomeScreenActivity.instance, publishableKey);

        // Return URL the payment page redirects to when done
        final String returnURL = "velolock://test?action=giropay_payment_confirmed";

        // Create the request data
        SourceParams request = SourceParams.createGiropayParams(
                rental.totalFare,
                PreferenceStore.loadUserProfile().email,
                returnURL,
                "VELOLOCK Rental");

        // Attach metadata for relating the redirect to the rental
        Map<String, String> metaData = new HashMap<>();
        metaData.put("rentalId", rental.rentalId);
        request.setMetaData(metaData);

        // Process the request
        stripe.createSource(request, new SourceCallback() {
            @Override
            public void onSuccess(Source giropaySourceResponse) {
                // The string taken from the response is parsed as a URI and handed to whichever
                // app handles ACTION_VIEW, so the payment continues outside this app. A screen left
                // before the answer opens nothing.
                String redirectURL = giropaySourceResponse.getRedirect().getUrl();
                Intent confirmationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(redirectURL));
                if (getActivity() != null)
                    startActivity(confirmationIntent);
            }

            @Override
            public void onError(Exception error) {
                // A failure shows the exception message as the dialog title. The dialog is built
                // on the home screen activity instance, not on this fragment's activity.
                new AlertDialog.Builder(HomeScreenActivity.instance)
                        .setTitle(error.getMessage())
                        .setMessage("Please contact Velolock Support")
                        .setNegativeButton(R.string.ok, null)
                        .show();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.giropay_confirmation, container, false);
        ButterKnife.inject(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rental = DataObjectsController.getInstance().getRentalData();
        // The duration is split into whole hours and remaining minutes; seconds are computed but
        // not shown. Example: 5,430,000 ms between start and end gives 5430 s, 90 min and 1 h, so
        // minutes becomes 30 and the text reads "1h 30m". 2,700,000 ms gives 0 h and shows 45
        // followed by the translated minute suffix.
        long difference = rental.endDate.getTime() - rental.startDate.getTime();
        int seconds = (int) (difference / 1000);
        int minutes = seconds / 60;
        int hours = minutes / 60;
        seconds = seconds % 60;
        minutes = minutes % 60;
        if(hours >= 1) {
            durationView.setText(hours + "h " + minutes + "m");
        } else {
            durationView.setText(minutes + __.translate(R.string.min));
        }
        // Shows the month abbreviation, the day and the 12-hour clock time with AM/PM, formatted
        // in the default locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM d, h:mm a");
        startDateView.setText(simpleDateFormat.format(rental.startDate));

        String currencyCode = PreferenceStore.loadMerchantDetails().currency;
        Currency currency = Currency.getInstance(currencyCode);
        // Word characters are stripped from the currency symbol, so "US$" becomes "$". A symbol
        // made only of letters ends up empty, and the fare is then shown without a symbol.
        String symbol = currency.getSymbol().replaceAll("\\w", "");
        fareView.setText(symbol + rental.totalFareFormatted);
    }
}
