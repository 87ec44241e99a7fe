/*
 * Shows the first pre-login screen: the bikeshare logo plus register and sign-in buttons, each
 * starting its activity on top of this one without finishing it, so Back comes back here. onCreate
 * binds the views with ButterKnife before the theme, font and logo steps that read those fields.
 */
package com.quamerix.lockapp.aos.module.pages.prelogin;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.quamerix.lockapp.aos.aos.R;
import com.quamerix.lockapp.aos.module.core.CoreActivity;
import com.quamerix.lockapp.aos.module.helpers.MerchantTheme;
import com.quamerix.lockapp.aos.module.helpers.PreferenceStore;
import com.quamerix.lockapp.aos.module.helpers.ProfileImageStore;
import com.quamerix.lockapp.aos.module.helpers.TypefaceHelper;

public class WelcomePageActivity extends CoreActivity {

    @InjectView(R.id.btn_register)
    Button registerButton;
    @InjectView(R.id.btn_welcome_signIn)
    Button signInButton;
    @InjectView(R.id.bikeshare_logo_welcome)
    ImageView logoImage;

    //load the logo:
    void loadLogo(){
        // The logo path comes from the stored bikeshare, so this screen shows whichever bikeshare
        // PreferenceStore currently holds.
        ProfileImageStore.loadProfileImage(PreferenceStore.loadBikeshare().logoStoragePath,this.logoImage);
    }

    @OnClick(R.id.btn_register) void openRegistration() {
        Intent registration = new Intent(getApplicationContext(), RegistrationActivity.class);
        startActivity(registration);
    }

    @OnClick(R.id.btn_welcome_signIn) void openSignIn() {
        Intent signIn = new Intent(getApplicationContext(), SignInActivity.class);
        startActivity(signIn);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_page);
        ButterKnife.inject(this);

        //apply the theme:
        MerchantTheme.applyPrimaryButtonColor(registerButton);
        // Register gets the primary button colour and sign-in the secondary, the same secondary
        // colour SignInActivity gives its own sign-in button.
        MerchantTheme.applySecondaryButtonColor(signInButton);

        //apply the font:
        TypefaceHelper.setLightFontOnViews(getApplicationContext(), registerButton, signInButton);

        loadLogo();
    }
}
