/*
 * Collects card details on a form, turns them into a Stripe token and registers that token with
 * the merchant backend. onCreateView binds the views, attaches a text watcher to the number, CVV
 * and holder-name fields, and fills the month and year spinners. The spinners mirror each choice
 * into preview TextViews, which saveCard later parses. saveCard validates the input, shows a
 * progress dialog and requests a token; on success the chain runs add_customer and then add_card.
 * Only when add_card's check passes does it record a selected card and move the PaymentActivity
 * on, to the page chosen by the two argument flags read in onViewCreated.
 */
package com.quamerix.lockapp.aos.module.pages.payment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import com.quamerix.lockapp.aos.module.helpers.FeedbackDialogs;
import com.quamerix.lockapp.aos.module.helpers.PreferenceStore;
import com.quamerix.lockapp.aos.module.helpers.SimpleTextWatcher;
import com.quamerix.lockapp.aos.module.i18n.__;
import com.quamerix.lockapp.aos.module.model.DataObjectsController;
import com.stripe.android.CardUtils;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Response;

public class AddCardFragment extends CoreFragment {
    /**
     * Argument keys; both are read in onViewCreated and default to false when absent.
     */
    private static final String IS_SUBSCRIPTION = "isSubscription";
    private static final String SHOULD_CONFIRM_PLAN = "shouldConfirmPlan";

    @InjectView(R.id.card_cvv)
    TextView cardCvv;

    @InjectView(R.id.card_num)
    TextView cardNum;

    @InjectView(R.id.card_name)
    TextView cardName;

    @InjectView(R.id.card_month)
    TextView cardMonth;

    @InjectView(R.id.card_year)
    TextView cardYear;

    @InjectView(R.id.card_logo)
    ImageView cardLogo;

    @InjectView(R.id.card_number)
    EditText cardNumber;

    @InjectView(R.id.cvv)
    EditText cvv;

    @InjectView(R.id.card_holder_name)
    EditText cardHolderName;

    @InjectView(R.id.btn_save_card)
    Button btnSaveCard;

    @InjectView(R.id.month)
    Spinner monthSpinner;

    @InjectView(R.id.year)
    Spinner yearSpinner;
    /**
     * Length of cardNumber's text after the previous watcher pass; comparing it with the new
     * length tells typing apart from deleting.
     */
    int lastCardNumberLength;
    int currentYear;
    /**
     * Shared by the token and API callbacks, which dismiss it; it is reassigned on every saveCard
     * call that passes validation.
     */
    ProgressDialog progressDialog;
    List<String> monthList = new ArrayList<>();
    List<String> yearList = new ArrayList<>();
    /**
     * Set from the arguments; after the success dialog, shouldConfirmPlan picks openPlanDetails
     * (passing isSubscription) over openPaymentSummary.
     */
    boolean shouldConfirmPlan;
    boolean isSubscription;

    /**
     * Each of the three fields gets its own watcher instance, but the spacing step always measures
     * and edits cardNumber, whichever field fired. The mirroring step then decides which field
     * changed by comparing the hash of s with each field's text hash.
     */
    private void attachTextWatcher(EditText editText) {
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Insert or remove the separating space after each group of four digits
                if (lastCardNumberLength <= cardNumber.getText().toString().length()) {
                    // Typing the 4th digit gives length 4, so a space is appended and the cursor
                    // moves to the end: '4242 ', length 5. The same happens at lengths 9 and 14,
                    // so 16 digits end up as 19 characters. setText here re-enters this watcher
                    // before lastCardNumberLength is updated.
                    if (cardNumber.getText().toString().length() == 4 || cardNumber.getText().toString().length() == 9 || cardNumber.getText().toString().length() == 14) {
                        cardNumber.setText(cardNumber.getText().toString() + " ");
                        cardNumber.setSelection(cardNumber.getText().length());
                    }
                }
                else if (lastCardNumberLength >= cardNumber.getText().toString().length()) {
                    if (cardNumber.getText().toString().length() == 4 || cardNumber.getText().toString().length() == 9 || cardNumber.getText().toString().length() == 14) {
                        // Backspacing from '4242 ' (length 5) to '4242' (length 4) also drops the
                        // digit before the removed space, leaving '424'. The separator and the
                        // last digit of its group go together.
                        cardNumber.setText(cardNumber.getText().toString().substring(0, cardNumber.getText().toString().length() - 1));
                        cardNumber.setSelection(cardNumber.getText().length());
                    }
                }

                // Recorded after any rewrite above, so the next pass compares against the text as
                // it now stands.
                lastCardNumberLength = cardNumber.getText().toString().length();

                if (s.hashCode() == cardNumber.getText().hashCode()) {
                    cardNum.setText(s.toString());

                    if  (s.length() > 0) {
                        // The brand is guessed from the digits typed so far, so the logo can
                        // appear before the number is complete; an empty field hides the logo.
                        final String cardBrand = CardUtils.getPossibleCardType(s.toString());
                        int brandIcon = Card.BRAND_RESOURCE_MAP.get(cardBrand);

                        // Do not show image if card type is unknown.
                        if (!cardBrand.equals("Unknown")) {
                            cardLogo.setImageResource(brandIcon);
                            cardLogo.setVisibility(View.VISIBLE);
                        }
                        else {
                            cardLogo.setVisibility(View.INVISIBLE);
                        }
                    }
                    else {
                        cardLogo.setVisibility(View.INVISIBLE);
                    }

                    // 19 is 16 digits plus the three inserted spaces, so a complete grouped number
                    // moves focus to the CVV field.
                    if (s.length() == 19) {
                        cvv.requestFocus();
                    }
                } else if (s.hashCode() == cvv.getText().hashCode()) {
                    cardCvv.setText(s.toString());

                    // Focus moves to the holder name as soon as the third CVV digit is typed.
                    if (s.length() == 3) {
                        cardHolderName.requestFocus();
                    }
                } else if (s.hashCode() == cardHolderName.getText().hashCode()) {
                    // The holder name is only mirrored into the preview; no length moves focus
                    // from this field.
                    cardName.setText(s.toString());
                }
            }
        });
    }

    /**
     * Index 0 is the localized placeholder and indices 1 to 12 hold the month numbers, so position
     * equals the month. A recreated view starts the list afresh.
     */
    private void setupMonthSpinner() {
        monthList.clear();
        monthList.add(__.i(R.string.month));

        for ( int i = 1; i <= 12; i++) {
            monthList.add(Integer.toString(i));
        }

        if (monthList != null && !monthList.isEmpty()) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(HomeScreenActivity.instance, R.layout.spinner_item_row, monthList) {
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = super.getDropDownView(position, convertView, parent);

                    TextView tv = (TextView) view;


                    // Drop-down rows are recoloured each time they are built, because a recycled
                    // convertView may carry another row's styling.
                    tv.setTextColor(getResources().getColor(R.color.linka_dark_gray));

                    return view;
                }
            };

            adapter.setDropDownViewResource(R.layout.spinner_item_row);

            monthSpinner.setAdapter(adapter);

            monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String selected = (String) parent.getItemAtPosition(position);

                    // cardMonth is cleared first, so choosing the placeholder at position 0 leaves
                    // it empty; saveCard takes its month from this text.
                    cardMonth.setText("");

                    if (position > 0) {
                        // The check guards against a null selected row or an unbound cardMonth
                        // before recolouring and copying the value.
                        TextView selectedText = (TextView) view;
                        if (selectedText != null && cardMonth != null) {
                            selectedText.setTextColor(getResources().getColor(R.color.primary_text));

                            cardMonth.setText(selected);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    private void setupYearSpinner() {
        Calendar c = Calendar.getInstance();
        // The year list starts at the current calendar year and runs through 2050 inclusive,
        // giving 2050 − currentYear + 1 entries after the placeholder.
        currentYear = c.get(Calendar.YEAR);

        yearList.clear();
        yearList.add(__.i(R.string.year));

        for ( int i = currentYear; i <= 2050; i++) {
            yearList.add(Integer.toString(i));
        }

        if (yearList != null && !yearList.isEmpty()) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(HomeScreenActivity.instance, R.layout.spinner_item_row, yearList) {
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = super.getDropDownView(position, convertView, parent);

                    TextView tv = (TextView) view;


                    tv.setTextColor(getResources().getColor(R.color.linka_dark_gray));

                    return view;
                }
            };

            adapter.setDropDownViewResource(R.layout.spinner_item_row);

            yearSpinner.setAdapter(adapter);

            yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String selected = (String) parent.getItemAtPosition(position);

                    // As with the month spinner, the placeholder leaves cardYear empty, and a real
                    // choice puts the four-digit year text there for saveCard to parse.
                    cardYear.setText("");

                    if (position > 0) {
                        TextView selectedText = (TextView) view;
                        if (selectedText != null && cardYear != null) {
                            selectedText.setTextColor(getResources().getColor(R.color.primary_text));

                            cardYear.setText(selected);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    @OnClick(R.id.btn_save_card) void saveCard() {
        // The five inputs are checked through HomeScreenActivity before anything is parsed; if the
        // check fails, the user only sees a toast.
        if (HomeScreenActivity.instance.validateInputDetails(cardNumber, cvv, cardHolderName, cardMonth, cardYear)) {
            // Shown before the asynchronous request; every later failure path dismisses it.
            progressDialog = ProgressDialog.show(HomeScreenActivity.instance, "", __.i(R.string.adding_card), true);
            // Month and year are parsed as integers from the preview TextViews that the spinners
            // fill; the number is passed to Card with its inserted spaces.
            Card card = new Card(cardNumber.getText().toString(), Integer.parseInt(cardMonth.getText().toString()), Integer.parseInt(cardYear.getText().toString()), cvv.getText().toString());
            card.validateCard();
            Stripe stripe = new Stripe(HomeScreenActivity.instance, PreferenceStore.loadStripeKey());

            stripe.createToken(card, new TokenCallback() {
                @Override
                public void onError(Exception error) {
                    progressDialog.dismiss();
                    // A token failure is shown with the error's message, and no backend call is
                    // made.
                    Toast.makeText(HomeScreenActivity.instance, error.getMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess(Token token) {
                    // Only the token id is passed on to the backend chain.
                    addCustomerPaymentSource(token.getId());
                }
            });
        }
        else {
            Toast.makeText(HomeScreenActivity.instance, R.string.please_input_data, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * add_card starts only after add_customer responds. onResponse does not check the result, so
     * any response proceeds. An error dismisses the dialog and shows its message.
     */
    public void addCustomerPaymentSource(final String tokenId) {
        LinkaMerchantAPIServiceImpl.add_customer(new ResponseCallback<LinkaAPIServiceResponse>() {
            @Override
            public void onError(int statusCode, String message) {
                progressDialog.dismiss();
                FeedbackDialogs.showErrorDialog(HomeScreenActivity.instance, message, 3000, null);
            }

            @Override
            public void onResponse(Response<LinkaAPIServiceResponse> response) {
                add_card(tokenId);
            }
        });
    }

    /**
     * Registers the token with the backend. When check accepts the response, it marks a card as
     * selected and shows a success dialog whose completion moves PaymentActivity on. Otherwise it
     * dismisses the progress dialog and shows the extracted error if there is one.
     */
    public void add_card(final String tokenId) {
        LinkaMerchantAPIServiceImpl.add_card(tokenId, new ResponseCallback<LinkaAPIServiceResponse>() {
            @Override
            public void onError(int statusCode, String message) {
                progressDialog.dismiss();
                FeedbackDialogs.showErrorDialog(HomeScreenActivity.instance, message, 3000, null);
            }

            @Override
            public void onResponse(Response<LinkaAPIServiceResponse> response) {
                // Extracted before the check but used only on the failure branch; if it is null,
                // the progress dialog closes with no message shown.
                LinkaAPIServiceResponse apiResponse = LinkaAPIServiceManager.extractErrorFromResponse(response);

                if (LinkaMerchantAPIServiceImpl.check(response, false, null)) {
                    // The selected card is a new CardObject with only the typed number's brand set.
                    CardObject cardObject = new CardObject();
                    // The brand is read from the field when the reply arrives, so it reflects
                    // whatever cardNumber holds at that moment.
                    cardObject.brand = CardUtils.getPossibleCardType(cardNumber.getText().toString());

                    DataObjectsController.getInstance().setSelectedCard(cardObject);

                    progressDialog.dismiss();

                    FeedbackDialogs.showSuccessDialog(HomeScreenActivity.instance, "Card Added", 3000, new FeedbackDialogs.DialogCompleteListener() {
                        @Override
                        public void onDialogComplete() {
                            // getActivity returns null once the fragment is detached, and then
                            // navigation is skipped; the cast assumes the host is a
                            // PaymentActivity.
                            PaymentActivity activity = (PaymentActivity)getActivity();

                            if (activity != null) {

                                if (shouldConfirmPlan) {
                                    activity.openPlanDetails(isSubscription);
                                }
                                else {
                                    // Go to payment summary page
                                    activity.openPaymentSummary();
                                }
                            }
                        }
                    });
                }
                else {
                    progressDialog.dismiss();

                    if (apiResponse != null) {
                        FeedbackDialogs.showErrorDialog(HomeScreenActivity.instance, apiResponse.message, 3000, null);
                    }

                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_add_a_card, container, false);

        // Injection must come before the watcher and spinner setup below, because both use the
        // bound fields.
        ButterKnife.inject(this, view);

        attachTextWatcher(cardNumber);
        attachTextWatcher(cvv);
        attachTextWatcher(cardHolderName);

        // Setting an adapter can fire onItemSelected for position 0, which only clears the month
        // and year previews.
        setupMonthSpinner();
        setupYearSpinner();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments are optional; without them both flags keep their current values, which start
        // as false.
        if (getArguments() != null) {
            isSubscription = getArguments().getBoolean(IS_SUBSCRIPTION, false);
            shouldConfirmPlan = getArguments().getBoolean(SHOULD_CONFIRM_PLAN, false);
        }
    }
}
