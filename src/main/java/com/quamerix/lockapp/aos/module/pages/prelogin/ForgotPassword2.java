/*
 * Collects a reset code and a new password entered twice, then submits them to the merchant API's
 * reset_password call. onCreate lays out the screen, adds the toolbar, binds the views through
 * ButterKnife and applies theme colours, and the bound button then drives resetPassword. When
 * check accepts the response, a success dialog opens on the welcome page and this activity
 * finishes. A failed call leaves the screen open with its fields as they were.
 */
package com.quamerix.lockapp.aos.module.pages.prelogin;

import android.app.AlertDialog;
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
import com.quamerix.lockapp.aos.module.helpers.MerchantTheme;
import com.quamerix.lockapp.aos.module.helpers.PreferenceStore;

import retrofit2.Response;

public class ForgotPassword2 extends CoreActivity {

    @InjectView(R.id.forgot_code)
    EditText forgotCode;

    @InjectView(R.id.confirm_password)
    EditText confirmPassword;

    @InjectView(R.id.new_password)
    EditText newPassword;

    @InjectView(R.id.btn_change_password)
    Button btnChangePassword;


    @Override
    public void onBackPressed() {
        // Back is routed to closeActivity instead of the default back handling.
        closeActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password_2);
        addToolbarView();
        // Binding must come after setContentView and addToolbarView so the views exist, and before
        // the theme call below that reads btnChangePassword.
        ButterKnife.inject(this);
        MerchantTheme.applySecondaryButtonColor(btnChangePassword);
        PreferenceStore.init(getApplicationContext());

        // set secondary text color to toolbar
        MerchantTheme.applySecondaryTextColor((TextView) findViewById(R.id.toolbar_title));

        //hide keypad
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @OnClick(R.id.btn_change_password)
    void resetPassword(){
        // The three field texts are passed exactly as typed, without trimming.
        LinkaMerchantAPIServiceImpl.reset_password(ForgotPassword2.this
                , forgotCode.getText().toString()
                , newPassword.getText().toString()
                , confirmPassword.getText().toString()
                , new ResponseCallback<LinkaAPIServiceResponse>() {
            @Override
            public void onResponse(Response<LinkaAPIServiceResponse> response) {
                if (LinkaMerchantAPIServiceImpl.check(response,false,getApplicationContext())) {
                    // The dialog is built on WelcomePageActivity.instance rather than this
                    // activity, so it is not tied to this screen, which finish() closes right
                    // after.
                    new AlertDialog.Builder(WelcomePageActivity.instance)
                            .setTitle(R.string.success)
                            .setMessage(R.string.password_changed)
                            .setNegativeButton(R.string.ok, null)
                            .show();
                    finish();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });
    }
}
