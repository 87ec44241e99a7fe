/*
 * Signs a user in and routes to the home screen. signIn checks both fields and the network, shows
 * a loading dialog and calls login_v3; an accepted response saves the profile and auth token and
 * hands off to checkRentalStatus, whose callback closes the dialog and calls openHomeScreen, which
 * starts HomeScreenActivity and finishes this activity. A rejected response closes the dialog and
 * shows either the server's message or, for an unverified account, a prompt whose Yes button calls
 * resend_verification_email. onCreate binds views before theming, fonts and loadLogo use them, and
 * asks for Bluetooth to be turned on when the adapter exists but is off.
 */
package com.quamerix.lockapp.aos.module.pages.prelogin;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.quamerix.lockapp.aos.module.core.CoreActivity;
import com.quamerix.lockapp.aos.module.dataobjects.Rental;
import com.quamerix.lockapp.aos.module.dataobjects.UserProfile;
import com.quamerix.lockapp.aos.module.helpers.MerchantTheme;
import com.quamerix.lockapp.aos.module.helpers.PreferenceStore;
import com.quamerix.lockapp.aos.module.helpers.ProfileImageStore;
import com.quamerix.lockapp.aos.module.helpers.RentalService;
import com.quamerix.lockapp.aos.module.helpers.TypefaceHelper;
import com.quamerix.lockapp.aos.module.utils.HttpUtils;

import retrofit2.Response;

/**
 * The view fields are package-private so the generated injector in the same package can assign
 * them; they stay null until ButterKnife.inject runs in onCreate.
 */
public class SignInActivity extends CoreActivity {

    @InjectView(R.id.user_name)
    EditText usernameField;
    @InjectView(R.id.password)
    EditText passwordField;
    @InjectView(R.id.sign_in)
    Button signInButton;
    @InjectView(R.id.forgot_password)
    TextView forgotPasswordText;
    @InjectView(R.id.iv_linka)
    ImageView logoImage;

    /**
     * The loading dialog opened in signIn() stays up until this callback runs. Only a successful
     * check with state "Ended" or "In Rental" picks screen 1 or 2; a failed one picks 0.
     */
    private void checkRentalStatus(){
        RentalService.refreshRentalState(new RentalService.RentalCallback() {
            @Override
            public void callback(boolean success, String state, Rental rental) {
                // The dialog is hidden before branching, so it closes on every outcome, including
                // a success whose state matches neither case, where no screen opens and this
                // activity stays up.
                hideLoadingDailog();

                if(success){
                    switch(state){
                        case "Ended":
                            openHomeScreen(1);
                            break;
                        case "In Rental":
                            openHomeScreen(2);
                            break;
                    }
                }else{
                    openHomeScreen(0);
                }
            }
        });
    }

    /**
     * Validation comes first, and when it fails the toast at the end is shown; with valid input
     * but no network the method returns without any message.
     */
    @OnClick(R.id.sign_in) void signIn() {
        if (validateInputDetails(usernameField, passwordField)) {
            if (HttpUtils.isNetworkAvailable(getApplicationContext())) {
                // The keyboard is hidden and the dialog shown only on the path that sends the
                // request, and each callback path below closes it, directly or through
                // checkRentalStatus; the username is sent trimmed but the password goes out
                // exactly as typed, so spaces at its ends count.
                hideKeyboard();
                showLoadingDailog(this, getString(R.string.sign_in_dailog));

                //call to login : v3
                LinkaMerchantAPIServiceImpl.login_v3(
                        this,
                        usernameField.getText().toString().trim(),
                        passwordField.getText().toString(),
                        new ResponseCallback<LinkaAPIServiceResponse.LoginResponse>() {
                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                // Network or transport failure: login_v3 has already shown the
                                // check-internet dialog, so only the loading dialog is closed.
                                hideLoadingDailog();
                            }

                            @Override
                            public void onResponse(Response<LinkaAPIServiceResponse.LoginResponse> response) {
                                // The error is extracted before check runs because only the
                                // rejected branch uses it; it may be null, and then that branch
                                // closes the dialog without showing any alert.
                                LinkaAPIServiceResponse error = LinkaAPIServiceManager.extractErrorFromResponse(response);

                                // Only a true result stores credentials; on that path the loading
                                // dialog stays open until checkRentalStatus's callback hides it.
                                if(LinkaMerchantAPIServiceImpl.check(response,false,getApplicationContext())) {

                                    //store the users:
                                    UserProfile p = new UserProfile();
                                    // Only the first name, last name and email are copied into the
                                    // profile saved to PreferenceStore; the token and user id go
                                    // to saveAuth next.
                                    p.first_name = response.body().data.first_name;
                                    p.last_name = response.body().data.last_name;
                                    p.email = response.body().data.userEmail;
                                    PreferenceStore.saveUserProfile(p);

                                    //store the auth token:
                                    LinkaMerchantAPIServiceImpl.saveAuth(response.body().data.authToken,response.body().data.userId,
                                            response.body().data.userEmail);

                                    // Rental state is refreshed only after the auth token has been
                                    // saved, and its result decides which home screen opens.
                                    checkRentalStatus();

                                }else{
                                    hideLoadingDailog();

                                    if(error != null){
                                        //An error occurred

                                        AlertDialog.Builder builder;

                                        //display email verification dialog:
                                        if(error.message.contains("not verified")){
                                            // Both alerts are built on
                                            // WelcomePageActivity.instance rather than on this
                                            // activity.
                                            builder = new AlertDialog.Builder(WelcomePageActivity.instance)
                                                    .setTitle(R.string.verify_email)
                                                    .setMessage(R.string.verify_email_instructions)
                                                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // Yes resends the verification mail to the trimmed
                                                            // username; No just dismisses the dialog.
                                                            resend_verification_email();
                                                        }
                                                    });
                                            builder.setNegativeButton(R.string.no, null);
                                        }else{
                                            //any other error:
                                            builder = new AlertDialog.Builder(WelcomePageActivity.instance)
                                                    .setTitle(R.string.error)
                                                    .setMessage(error.message);
                                            builder.setNegativeButton(R.string.ok, null);
                                        }

                                        builder.show();
                                    }
                                }
                            }
                        });
            }
        } else {
            Toast.makeText(getApplicationContext(), R.string.please_enter_data,
                    Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Maps 0 to fragment 1 with "hasUserStateReturned" false; 1 and 2 pass through unchanged. For
     * example, a failed check gives fragment=1 with the flag, while "Ended" gives fragment=1
     * without it.
     */
    void openHomeScreen(int fragmentId){
        Intent intent = new Intent(this, HomeScreenActivity.class);

        if(fragmentId == 0) {
            intent.putExtra("fragment",1);
            intent.putExtra("hasUserStateReturned",false);
        }else{
            intent.putExtra("fragment",fragmentId);
        }
        startActivity(intent);
        // Finishing removes sign-in from the back stack, so Back on the home screen does not
        // return here.
        finish();
    }

    //load the logo:
    void loadLogo(){
        // The logo comes from the stored bikeshare's logoStoragePath and is loaded into logoImage,
        // so this must run after views are injected.
        ProfileImageStore.loadProfileImage(PreferenceStore.loadBikeshare().logoStoragePath,this.logoImage);
    }


    @Override
    public void onBackPressed() {
        // Back is routed to CoreActivity's closeActivity instead of the default behaviour.
        closeActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        // Injection must come before the theme, font and logo calls below, which all read injected
        // fields.
        ButterKnife.inject(this);

        //apply the theme:
        MerchantTheme.applySecondaryButtonColor(signInButton);

        //apply the font:
        TypefaceHelper.setLightFontOnViews(getApplicationContext(), usernameField, passwordField, signInButton);

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on a device without Bluetooth, so the enable request is
        // made only when an adapter exists and is switched off; 1 is the request code passed with
        // it.
        if(mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 1);
            }
        }


        loadLogo();
    }



    @OnClick(R.id.forgot_password) public void onForgotPassword() {
        // Forgot-password opens on top of this activity, which is not finished, so Back returns to
        // sign-in.
        Intent forgotPassword = new Intent(getApplicationContext(), ForgotPassword1.class);
        startActivity(forgotPassword);
    }


    //method to send emails:
    public void resend_verification_email() {
        //attempt to resend the email:
        LinkaMerchantAPIServiceImpl.resend_email(this,
                usernameField.getText().toString().trim(),
                new ResponseCallback<LinkaAPIServiceResponse.LoginResponse>() {
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                    }

                    // The mail was requested for the username field trimmed at the moment Yes was
                    // tapped; a response that passes check with true ends in a confirmation dialog
                    // on WelcomePageActivity.instance.
                    @Override
                    public void onResponse(Response<LinkaAPIServiceResponse.LoginResponse> response) {
                        // A refused request shows the server's error instead.
                        if (!LinkaMerchantAPIServiceImpl.check(response, true, WelcomePageActivity.instance)) {
                            return;
                        }
                        //display a success prompt:
                        new AlertDialog.Builder(WelcomePageActivity.instance)
                                .setTitle(R.string.almost_done)
                                .setMessage(R.string.resent_email_confirmation)
                                .setNegativeButton(R.string.ok,null)
                                .show();
                    }
                });
    }


}
