/*
 * Registration screen that gathers an email, a password typed twice, first and last name, and a
 * mobile number with a country dial code, then sends a register request to the merchant API. When
 * the network is up, onCreate binds and styles the views, loads the country list from a raw JSON
 * resource and picks a default dial code from the SIM or locale. createAccount first checks that
 * the two passwords match, then validates each field in turn and toasts the first failure. On
 * success it shows a dialog asking the user to confirm by email. The confirmation-code dialogs and
 * signIn form a separate path that calls the login endpoint.
 */
package com.quamerix.lockapp.aos.module.pages.prelogin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.quamerix.lockapp.aos.aos.R;
import com.quamerix.lockapp.aos.module.api.LinkaAPIServiceJSON;
import com.quamerix.lockapp.aos.module.api.LinkaAPIServiceResponse;
import com.quamerix.lockapp.aos.module.api.LinkaMerchantAPIServiceImpl;
import com.quamerix.lockapp.aos.module.api.ResponseCallback;
import com.quamerix.lockapp.aos.module.core.CoreActivity;
import com.quamerix.lockapp.aos.module.dataobjects.CurrencyTypes;
import com.quamerix.lockapp.aos.module.helpers.MerchantTheme;
import com.quamerix.lockapp.aos.module.helpers.PreferenceStore;
import com.quamerix.lockapp.aos.module.helpers.TypefaceHelper;
import com.quamerix.lockapp.aos.module.utils.HttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;

public class RegistrationActivity extends CoreActivity {

    @InjectView(R.id.reg_email)
    EditText email;

    @InjectView(R.id.reg_password)
    EditText password;

    @InjectView(R.id.reg_firstName)
    EditText firstName;

    @InjectView(R.id.reg_lastName)
    EditText lastName;

    @InjectView(R.id.reenter_password)
    EditText reenterPassword;

    @InjectView(R.id.reg_mobileNumber)
    EditText mobileNumber;

    @InjectView(R.id.btn_countryCode)
    Button btnCountryCode;

    @InjectView(R.id.btn_create_account)
    Button btnCreateAccount;

    @InjectView(R.id.header2_register)
    TextView header2;

    @InjectView(R.id.header1_register)
    TextView header1;

    /**
     * Filled by loadCountryCodeDetails. It stays null when onCreate skips loading for lack of
     * network, and may be partial when an entry fails to parse.
     */
    List<CurrencyTypes> countryCodes;
    /**
     * Kept as a field so the asynchronous register callback can put the exact address that was
     * sent into the confirmation message.
     */
    String trimmedEmail;


    /**
     * Array parsed from the raw resource, read only while building countryCodes.
     */
    JSONArray countryCodeArray = null;

    /**
     * Only when online, hands the dial-code button, the number field and the country list to the
     * base class's showCountryCodeDialog. It then focuses the number field and forces the keyboard
     * visible so typing can follow at once.
     */
    @OnClick(R.id.btn_countryCode)
    void showCountryCodePicker() {
        if (HttpUtils.isNetworkAvailable(getApplicationContext())) {
            showCountryCodeDialog(btnCountryCode, mobileNumber, countryCodes, this);
            mobileNumber.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Uses Android's built-in email pattern, and matches() requires the whole sequence to fit, not
     * just a part of it.
     */
    boolean isValidEmail(CharSequence target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @OnClick(R.id.btn_create_account)
    void createAccount() {

        // The password match is checked first and needs no network, so a mismatch toasts even
        // offline; two empty fields count as equal and go on to the later checks.
        if (!password.getText().toString().equals(reenterPassword.getText().toString())) {
            Toast.makeText(getApplicationContext(), R.string.password_not_same, Toast.LENGTH_LONG).show();
            return;
        }

        // When isNetworkAvailable is false, this method does nothing further.
        if (HttpUtils.isNetworkAvailable(getApplicationContext())) {
            hideKeyboard();
            LinkaAPIServiceJSON.Register register = new LinkaAPIServiceJSON.Register();
            register.password = password.getText().toString();
            register.profile.first_name = firstName.getText().toString();
            register.profile.last_name = lastName.getText().toString();
            // The display name joins first and last name with a single space, so "A" and "B" give
            // "A B".
            register.profile.name = firstName.getText().toString() +
                    " " +
                    lastName.getText().toString();
            register.access_token = LinkaMerchantAPIServiceImpl.getAccessToken();
            // The phone is the button's current text followed directly by the typed number, so
            // "+1" and "5551234" give "+15551234".
            register.profile.phone = btnCountryCode.getText().toString() + mobileNumber.getText().toString();
            trimmedEmail = email.getText().toString().trim();
            trimmedEmail = trimmedEmail.replaceAll(" ", "");
            register.email = trimmedEmail;

            // The request is filled before validation but sent only when every check passes.
            // Checks run in the order email, password, first name, last name, mobile, and only the
            // first failure's toast is shown. The email check tests both the raw field and the
            // trimmed text.
            if (validateInputDetails(email) && isValidEmail(trimmedEmail)) {
                if (validateInputDetails(password)) {
                    if (validateInputDetails(firstName)) {
                        if (validateInputDetails(lastName)) {
                            if (validateInputDetails(mobileNumber)) {
                                showLoading(getString(R.string.creating_account));
                                LinkaMerchantAPIServiceImpl.register
                                        (WelcomePageActivity.instance, register,
                                                new ResponseCallback<LinkaAPIServiceResponse.RegisterResponse>() {

                                                    @Override
                                                    public void onResponse(Response<LinkaAPIServiceResponse.RegisterResponse> response) {
                                                        // Loading is hidden on both response and error, so
                                                        // the spinner does not outlive the call.
                                                        hideLoading();
                                                        // On an accepted response, the confirmation dialog
                                                        // is attached to the welcome page and this screen
                                                        // stays open.
                                                        if (LinkaMerchantAPIServiceImpl.check(response, false, getApplicationContext())) {
                                                            new AlertDialog.Builder(WelcomePageActivity.instance)
                                                                    .setTitle(R.string.almost_done)
                                                                    .setMessage(RegistrationActivity.this.getResources().getString(R.string.check_email_confirm, trimmedEmail))
                                                                    .setNegativeButton(R.string.ok, null)
                                                                    .show();
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(int errorCode, String errorMessage) {
                                                        hideLoading();
                                                    }
                                                });
                            } else {
                                Toast.makeText(getApplicationContext(), "Please enter valid mobile number.", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.enter_valid_last_name, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.enter_valid_first_name, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.enter_valid_password, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), R.string.enter_valid_email, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Logs in with the email and password fields as typed, without the trimming used at
     * registration. Both callbacks only dismiss the loading dialog.
     */
    void signIn() {
        if (HttpUtils.isNetworkAvailable(getApplicationContext())) {
            hideKeyboard();
            showLoadingDailog(this, getString(R.string.sign_in_dailog));
            LinkaMerchantAPIServiceImpl.login_v3(getApplicationContext(), email.getText().toString(), password.getText().toString(), new ResponseCallback<LinkaAPIServiceResponse.LoginResponse>() {
                @Override
                public void onResponse(Response<LinkaAPIServiceResponse.LoginResponse> response) {
                    CoreActivity.hideLoadingDailog();

                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    CoreActivity.hideLoadingDailog();
                }
            });
        }
    }


    /**
     * Picks a default dial code from the SIM's ISO country, or from the first configured locale's
     * country when the SIM reports an empty string. That country is turned into an ISO3 code and
     * looked up in countryCodes. The matched entry sets the button text and a length filter on
     * mobileNumber, so a mobile_number_count of 10 caps input at 10 characters.
     */
    public void getDefaultCountryCode() {
        if (countryCodes.size() > 0) {
            String CountryID = "";
            TelephonyManager manager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            CountryID = manager.getSimCountryIso();
            if (CountryID.equals("")) {
                // API 24 added locale lists to the configuration; older versions read the single
                // locale field instead.
                CountryID = Build.VERSION.SDK_INT >= 24 ? getResources().getConfiguration().getLocales().get(0).getCountry() : getResources().getConfiguration().locale.getCountry();
            }
            Locale cc = new Locale("", CountryID);

            // getCountryCodeIndex comes from the base class, and its result is used directly as a
            // list position, so it must be a valid index into countryCodes.
            int index = getCountryCodeIndex(cc.getISO3Country(), countryCodes);
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(Integer.parseInt(countryCodes.get(index).getMobileNumberCount()));
            mobileNumber.setFilters(filterArray);
            btnCountryCode.setText(countryCodes.get(index).getCountryCode());
        }

    }


    /**
     * Parses each object in the raw JSON array into a CurrencyTypes, reading eight keys per entry.
     * mobile_number_count is read as an int and stored as its decimal string, which
     * getDefaultCountryCode parses back. The inner catch keeps entries parsed before a bad one,
     * while the outer catch leaves countryCodes unchanged if the text cannot be built into an
     * array. The method always ends by choosing the default code.
     */
    public void loadCountryCodeDetails() {
        try {
            countryCodeArray = new JSONArray(loadJSONFromAsset());
            countryCodes = new ArrayList<CurrencyTypes>();
            try {
                for (int i = 0; i < countryCodeArray.length(); i++) {
                    JSONObject paymentObject = countryCodeArray.getJSONObject(i);
                    CurrencyTypes currencyTypes = new CurrencyTypes();
                    currencyTypes.setCurrencyCode(paymentObject.getString("title"));
                    currencyTypes.setDescription(paymentObject.getString("description"));
                    currencyTypes.setActive(paymentObject.getBoolean("active"));
                    currencyTypes.setCountryCode(paymentObject.getString("country_code"));
                    currencyTypes.setCurrencySymbol(paymentObject.getString("currency_symbol"));
                    currencyTypes.setMobileNumberCount(paymentObject.getInt("mobile_number_count") + "");
                    currencyTypes.setSysCountryCode(paymentObject.getString("sys_country_code"));
                    currencyTypes.setCountryName(paymentObject.getString("country_name"));
                    countryCodes.add(currencyTypes);
                }
            } catch (Exception ex) {
                System.out.println("Exception " + ex.getMessage());
            }
        } catch (Exception ex) {
            System.out.println("Exception " + ex.getMessage());
        }

        getDefaultCountryCode();
    }

    /**
     * Reads the whole currencies raw resource into one UTF-8 string, sizing the buffer from
     * available() and doing a single read. Returns null if an IOException is thrown.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {

            InputStream is = getResources().openRawResource(R.raw.currencies);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }

    @Override
    public void onBackPressed() {
        // Back is routed to closeActivity instead of the default back handling.
        closeActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        addToolbarView();
        // Binding must follow setContentView and addToolbarView and precede the theme and font
        // calls that use the bound fields.
        ButterKnife.inject(this);
        MerchantTheme.applySecondaryButtonColor(btnCreateAccount);
        MerchantTheme.applySecondaryTextColor(header1);
        MerchantTheme.applySecondaryTextColor(header2);


        // set secondary text color to toolbar
        MerchantTheme.applySecondaryTextColor((TextView) findViewById(R.id.toolbar_title));

        TypefaceHelper.setLightFontOnViews(getApplicationContext(), email, password, reenterPassword, firstName, lastName, btnCreateAccount);
        PreferenceStore.init(getApplicationContext());

        // Country data loads only when online; offline, the dial-code button keeps its layout text
        // and countryCodes stays null.
        if (HttpUtils.isNetworkAvailable(getApplicationContext()))
            loadCountryCodeDetails();

        //hide keypad
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Shows a confirmation-code dialog. On confirm, a code that passes validateInputDetails
     * triggers signIn with the form's email and password, and the dialog is cancelled either way.
     */
    public void showEnterConfirmationDailog() {
        final Dialog dialog = new Dialog(RegistrationActivity.this);
        dialog.setContentView(R.layout.registration_confirmation_dailog);
        final EditText confirmationCode = (EditText) dialog.findViewById(R.id.confirmation_code);
        Button btnConfirm = (Button) dialog.findViewById(R.id.btn_confirm);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInputDetails(confirmationCode)) {
                    signIn();
                }
                dialog.cancel();

            }
        });
        dialog.show();
    }


    /**
     * Shows the send-code dialog, whose button opens the code-entry dialog and then cancels this
     * one, chaining the two dialogs in that order.
     */
    public void showSendConfirmationDailog() {
        final Dialog dialog = new Dialog(RegistrationActivity.this);
        dialog.setContentView(R.layout.send_confirmation_code_dailog);

        Button btnSend = (Button) dialog.findViewById(R.id.btn_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEnterConfirmationDailog();
                dialog.cancel();
            }
        });
        dialog.show();
    }

}
