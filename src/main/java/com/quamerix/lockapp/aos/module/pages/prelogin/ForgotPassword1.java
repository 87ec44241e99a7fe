/*
 * First step of password reset: the user enters an email and asks the server to send a reset code,
 * or moves on to the code-entry screen. requestResetCode sends the trimmed email. On a passing
 * response, it shows a success alert only while activityVisible is true, and onResume and onPause
 * keep that flag in step with visibility. onCreate applies the merchant theme colours after
 * injection.
 */
package com.quamerix.lockapp.aos.module.pages.prelogin;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.quamerix.lockapp.aos.aos.R;
import com.quamerix.lockapp.aos.module.api.LinkaAPIServiceResponse;
import com.quamerix.lockapp.aos.module.api.LinkaMerchantAPIServiceImpl;
import com.quamerix.lockapp.aos.module.api.ResponseCallback;
import com.quamerix.lockapp.aos.module.core.CoreActivity;
import com.quamerix.lockapp.aos.module.helpers.PreferenceStore;
import com.quamerix.lockapp.aos.module.helpers.MerchantTheme;
import com.quamerix.lockapp.aos.module.i18n.__;

import retrofit2.Response;

public class ForgotPassword1 extends CoreActivity {

    boolean activityVisible = false;

    @InjectView(R.id.reset_password_email)
    EditText resetPasswordEmail;

    @InjectView(R.id.proceed_with_code)
    Button proceedWithCode;

    @InjectView(R.id.btn_ok_lets_reset)
    Button okLetsReset;

    @InjectView(R.id.forgot_password_text)
    TextView forgotPasswordText;

    @OnClick(R.id.proceed_with_code)
    void openResetCodeScreen() {
        // Opens ForgotPassword2 and finishes this screen, so Back does not return here.
        Intent intent = new Intent(getApplicationContext(), ForgotPassword2.class);
        startActivity(intent);
        finish();
    }

    @OnClick(R.id.btn_ok_lets_reset)
    void requestResetCode() {

        // Whitespace is trimmed, and no emptiness check is made here before the request.
        String email = resetPasswordEmail.getText().toString().trim();

        LinkaMerchantAPIServiceImpl.request_reset_password_code(this, email, new ResponseCallback<LinkaAPIServiceResponse>() {
            @Override
            public void onResponse(Response<LinkaAPIServiceResponse> response) {

                // The alert is skipped when the screen has been paused, since it would have no
                // visible window to attach to. Failures are left to check, which is given a
                // context here.
                if (activityVisible && LinkaMerchantAPIServiceImpl.check(response, false, getApplicationContext())) {

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(ForgotPassword1.this);
                    alertDialog.setTitle(__.i(R.string.success));
                    alertDialog.setMessage(__.i(R.string.check_email_reset));
                    alertDialog.setNegativeButton(R.string.ok, null);
                    alertDialog.show();
                }
            }
            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password_1);

        addToolbarView();
        ButterKnife.inject(this);

        // Colours are applied after inject, because the button and text fields are null until
        // then.
        MerchantTheme.applySecondaryButtonColor(okLetsReset);
        MerchantTheme.applySecondaryButtonColor(proceedWithCode);
        MerchantTheme.applySecondaryTextColor(forgotPasswordText);
        MerchantTheme.applySecondaryTextColor((TextView) findViewById(R.id.toolbar_title));

        PreferenceStore.init(getApplicationContext());

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onResume() {
        super.onResume();
        activityVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        activityVisible = false;
    }
}
