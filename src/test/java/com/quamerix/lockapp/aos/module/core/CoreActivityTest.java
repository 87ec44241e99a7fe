/*
 * Opens RegistrationActivity under Robolectric to check what it takes from CoreActivity and its
 * helpers. One test sets the SIM country and drives the country code picker dialog, including its
 * search filter and the number length it sets. The other saves merchant details, lets
 * MerchantTheme load the colours, and then checks the title and button colours and the toolbar's
 * navigation button. PreferenceStore is set up before each test because the merchant details are
 * saved in it.
 */
package com.quamerix.lockapp.aos.module.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.quamerix.lockapp.aos.aos.R;
import com.quamerix.lockapp.aos.module.dataobjects.MerchantDetails;
import com.quamerix.lockapp.aos.module.helpers.MerchantTheme;
import com.quamerix.lockapp.aos.module.helpers.PreferenceStore;
import com.quamerix.lockapp.aos.module.pages.prelogin.RegistrationActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.MerchantServer;

/**
 * What every screen takes from CoreActivity and the helpers beside it, seen on the registration
 * screen: the country code picker, the check of the form's fields, the merchant's colours and the
 * toolbar's back arrow.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreActivityTest {

    @BeforeClass
    public static void server() {
        // Obtains the shared MerchantServer once, before any screen is built.
        MerchantServer.shared();
    }

    @Before
    public void setUp() {
        PreferenceStore.init(RuntimeEnvironment.getApplication());
    }

    RegistrationActivity openRegistration() {
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        // Idles after setup, so work posted while the screen was created has run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void countryCodeFollowsTheSimAndThePickerSetsCodeAndNumberLength() throws Exception {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // With the SIM country set to de, the button shows +49 as soon as the screen opens.
        shadowOf(telephony).setSimCountryIso("de");
        RegistrationActivity activity = openRegistration();
        Button code = (Button) activity.findViewById(R.id.btn_countryCode);
        EditText number = (EditText) activity.findViewById(R.id.reg_mobileNumber);
        assertEquals("+49", code.getText().toString());

        code.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = (ListView) picker.findViewById(R.id.country_code_list);
        ((EditText) picker.findViewById(R.id.country_code_search)).setText("kingdom");
        for (int i = 0; i < 50 && list.getAdapter().getCount() != 1; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getCount());
        // Clicking the only row sets +44 and closes the dialog.
        list.performItemClick(null, 0, 0);

        assertEquals("+44", code.getText().toString());
        assertTrue(!picker.isShowing());
        // A 12-digit entry is cut to 10 digits, the length that goes with +44.
        number.setText("077009001234");
        assertEquals("0770090012", number.getText().toString());
    }

    @Test
    public void screenTakesTheMerchantColourAndTheBackArrowClosesIt() {
        MerchantDetails merchant = new MerchantDetails();
        // Stored without a leading #, yet the title is expected in the colour of #7B1FA2.
        merchant.color2 = "7B1FA2";
        PreferenceStore.saveMerchantDetails(merchant);
        // loadColors runs after the details are saved and before the screen is built, so the
        // screen gets the new colour.
        MerchantTheme.loadColors();

        RegistrationActivity activity = openRegistration();
        // CoreActivity.instance refers to this activity once it has been created.
        assertSame(activity, CoreActivity.instance);
        TextView title = (TextView) activity.findViewById(R.id.toolbar_title);
        assertEquals(Color.parseColor("#7B1FA2"), title.getCurrentTextColor());
        assertEquals(Color.WHITE, ((Button) activity.findViewById(R.id.btn_create_account)).getCurrentTextColor());

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // The navigation arrow is the toolbar's ImageButton child, and clicking it must finish the
        // screen.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) child.performClick();
        }
        assertTrue(activity.isFinishing());
    }
}
