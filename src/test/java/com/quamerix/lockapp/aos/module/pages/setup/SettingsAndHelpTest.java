/*
 * Drives the settings screen and the help pages as Robolectric activities for a signed-in rider,
 * clicking views by id and reading their text through the static helpers of SignedInRider. Each
 * test builds a fresh activity through settings() or help(), seeds shared state first where needed
 * (the merchant details in PreferenceStore, the lock address on the LockConnectionService
 * singleton), then acts and checks. The results are read from the activities the rider saw
 * started, from toasts and dialogs, and from what the rider's server recorded or still accepts.
 */
package com.quamerix.lockapp.aos.module.pages.setup;

import static com.quamerix.lockapp.aos.module.pages.SignedInRider.click;
import static com.quamerix.lockapp.aos.module.pages.SignedInRider.idle;
import static com.quamerix.lockapp.aos.module.pages.SignedInRider.text;
import static com.quamerix.lockapp.aos.module.pages.SignedInRider.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.quamerix.lockapp.aos.AppLanguagePickerActivity;
import com.quamerix.lockapp.aos.AppSplashActivity;
import com.quamerix.lockapp.aos.HomeScreenActivity;
import com.quamerix.lockapp.aos.aos.R;
import com.quamerix.lockapp.aos.module.api.LinkaMerchantAPIServiceImpl;
import com.quamerix.lockapp.aos.module.dataobjects.MerchantDetails;
import com.quamerix.lockapp.aos.module.helpers.LockConnectionService;
import com.quamerix.lockapp.aos.module.helpers.PreferenceStore;
import com.quamerix.lockapp.aos.module.pages.SignedInRider;
import com.quamerix.lockapp.aos.module.pages.prelogin.ChooseServiceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/**
 * Settings and the help pages through the real screens against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndHelpTest extends SignedInRider.Tests {

    @Test
    public void settingsShowNameEmailAndVersion() {
        SettingsActivity settings = settings();
        // The name, email and version values are not set in this class, so they come from the
        // rider the base class signs in and from the app build.
        assertEquals("Settings", text(settings, R.id.toolbar_title));
        assertEquals("Ann", text(settings, R.id.first_name_field));
        assertEquals("Lee", text(settings, R.id.last_name_field));
        assertEquals(rider.email, text(settings, R.id.email_field));
        assertEquals("Version 1.0", text(settings, R.id.app_version));
    }

    @Test
    public void changeServiceOpensTheChooserAndClosesSettings() {
        SettingsActivity settings = settings();
        click(settings, R.id.settings_layout1);
        // Both checks matter: the chooser must be started and the settings screen must also
        // finish, so it does not stay on the back stack.
        assertNotNull(rider.started(ChooseServiceActivity.class));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void termsAndServiceAgreementShowTheServicesHtml() {
        // The merchant details are rewritten before settings() builds the screen, so the screen
        // reads the new HTML; saving afterwards would leave the page showing the old text.
        MerchantDetails merchant = PreferenceStore.loadMerchantDetails();
        merchant.eula = "<p>Ride <b>with care</b>.</p>";
        merchant.service_agreement = "<p>Pay the <i>fares</i> shown.</p>";
        PreferenceStore.saveMerchantDetails(merchant);
        SettingsActivity settings = settings();

        click(settings, R.id.settings_layout2);
        assertEquals("Terms and Conditions", text(settings, R.id.toolbar_title));
        // The markup must be gone from the view text, so "<p>Ride <b>with care</b>.</p>" has to
        // read "Ride with care."; trim() drops whitespace that rendering the paragraph can leave
        // around it.
        assertEquals("Ride with care.", text(settings, R.id.txt_settings).trim());
        settings.onBackPressed();
        idle(100);
        // Back from the terms page brings the title back to Settings on the same activity, so the
        // terms page lives inside SettingsActivity rather than in a new activity.
        assertEquals("Settings", text(settings, R.id.toolbar_title));
        click(settings, R.id.settings_layout3);
        assertEquals("Service Agreement", text(settings, R.id.toolbar_title));
        assertEquals("Pay the fares shown.", text(settings, R.id.txt_settings).trim());
    }

    @Test
    public void logoutAsksSignsOutClearsPrefsAndRestartsAtTheSplash() {
        SettingsActivity settings = settings();
        click(settings, R.id.logout_layout);
        // The logout row only opens a confirmation dialog; nothing is signed out until its
        // positive button is pressed.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent splash = rider.started(AppSplashActivity.class);
        // The flag is tested by masking: any started intent whose flags lack
        // FLAG_ACTIVITY_CLEAR_TASK gives zero and fails here.
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(settings.isFinishing());
        assertNull(PreferenceStore.loadUserProfile().email);
        assertFalse(LinkaMerchantAPIServiceImpl.isLoggedIn());
        // After logout the rider's server must refuse the user_state PUT, which shows the session
        // was ended on the server too, not only in local preferences.
        assertFalse("the server ended the session", rider.accepts("PUT", "api/merchants/user_state", ""));
    }

    @Test
    public void logoutOfflineSaysSoAndClosesTheLoading() {
        SettingsActivity settings = settings();
        // With no active network info the connectivity manager reports the device as offline
        // before logout is confirmed.
        shadowOf((ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(settings, R.id.logout_layout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals("Please check network", ShadowToast.getTextOfLatestToast());
        // By now the latest dialog is the loading one shown after the confirmation, and it must
        // already be dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pickLanguageFromSettingsRestartsTheHomeScreen() {
        // The default locale is restored in finally so a language picked here does not carry into
        // later tests in the same run, even when an assertion fails.
        Locale before = Locale.getDefault();
        try {
            SettingsActivity settings = settings();
            click(settings, R.id.language_layout);
            // Robolectric does not launch the picker; the intent and request code that settings
            // sent are taken from the shadow and checked.
            ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
            assertEquals(1010, pick.requestCode);

            // The picker is built from the very intent settings sent, so it sees the same extras.
            AppLanguagePickerActivity picker = Robolectric.buildActivity(AppLanguagePickerActivity.class, pick.intent).setup().get();
            // Choosing item 1 of the language list must save "de" and finish the picker with
            // result code 1011.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            assertEquals("de", AppLanguagePickerActivity.getSavedLanguage());
            assertEquals(1011, shadowOf(picker).getResultCode());
            assertTrue(picker.isFinishing());

            // The result is fed back by hand with the request intent and code 1011; getIntExtra
            // defaults to 0, so a missing "fragment" extra fails the check for 1.
            shadowOf(settings).receiveResult(pick.intent, 1011, null);
            assertEquals(1, rider.started(HomeScreenActivity.class).getIntExtra("fragment", 0));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void helpInRideReportsTheConnectedBikesProblem() {
        // The lock address goes on the singleton before the help page is built, so the page can
        // tell which bike the rider is on.
        LockConnectionService.getInstance().lockAddress = "E0:E5:CF:10:0A:01"; // bike 1001
        HelpPageActivity help = help(true, false);
        assertTrue(content(help) instanceof HelpPageInRideFragment);

        // Outside a drop zone a bike problem is only reported
        click(help, R.id.help_in_ride_layout1);
        // With isInGeoblock false the button only reports; compare the drop-zone case below, where
        // the same button also ends the ride.
        assertEquals("Report issue", text(help, R.id.report_issue));
        help.onBackPressed();
        idle(100);

        click(help, R.id.help_in_ride_layout2);
        assertEquals("I can't lock the bike", text(help, R.id.toolbar_title));
        // For this problem no free text is asked for, so the report carries the fixed text "Can't
        // lock".
        assertEquals(View.GONE, help.findViewById(R.id.issue_input).getVisibility());
        click(help, R.id.report_issue);
        // waitFor keeps checking until the server's report list holds the line, because the report
        // is sent asynchronously; the expected form is "Bike <number> maintenance from <email>:
        // <problem>".
        waitFor(() -> rider.server.reports().contains("Bike 1001 maintenance from " + rider.email + ": Can't lock"));
        assertEquals("Thank you. Your report was sent.", ShadowToast.getTextOfLatestToast());
        assertTrue(help.isFinishing());
    }

    @Test
    public void helpAfterARideReportsTheChosenProblemForTheTypedBike() {
        HelpPageActivity help = help(false, false);
        assertTrue(content(help) instanceof HelpPageRideEndedFragment);
        click(help, R.id.help_ride_ended_layout1);
        assertEquals(View.VISIBLE, help.findViewById(R.id.radio_bike_problem).getVisibility());

        click(help, R.id.report_issue);
        // Without a bike number the report is refused with a toast and the page stays open.
        assertEquals("Please enter the bike number.", ShadowToast.getTextOfLatestToast());
        assertFalse(help.isFinishing());

        ((RadioButton) help.findViewById(R.id.radio_problem_brakes)).setChecked(true);
        ((EditText) help.findViewById(R.id.bike_id_input)).setText(" 1002 ");
        click(help, R.id.report_issue);
        waitFor(() -> rider.server.reports().contains("Bike 1002 maintenance from " + rider.email + ": Brakes"));
        assertTrue(help.isFinishing());
    }

    @Test
    public void reportInsideADropZoneEndsTheRideThroughTheLock() {
        LockConnectionService.getInstance().lockAddress = "E0:E5:CF:10:0A:03"; // bike 1003
        HelpPageActivity help = help(true, true);
        click(help, R.id.help_in_ride_layout1);
        assertEquals("Report issue and end ride", text(help, R.id.report_issue));

        click(help, R.id.report_issue);
        waitFor(() -> rider.server.reports().contains("Bike 1003 maintenance from " + rider.email + ": Flat tire"));
        // Inside a drop zone the report also queues LOCK_AND_END on the lock service and sends the
        // rider home with fragment 7.
        assertEquals(LockConnectionService.LockAction.LOCK_AND_END, LockConnectionService.getInstance().pendingAction);
        assertEquals(7, rider.started(HomeScreenActivity.class).getIntExtra("fragment", 0));
        assertTrue(help.isFinishing());
    }

    /**
     * Builds SettingsActivity through its full lifecycle and waits through idle(100) so the screen
     * is filled before a test reads it.
     */
    SettingsActivity settings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle(100);
        return settings;
    }

    HelpPageActivity help(boolean inRide, boolean inGeoblock) {
        // The two extras pick the help page variant: isInRide chooses the in-ride or ride-ended
        // fragment, and isInGeoblock changes what reporting does.
        Intent intent = new Intent(rider.app, HelpPageActivity.class).putExtra("isInRide", inRide).putExtra("isInGeoblock", inGeoblock);
        HelpPageActivity help = Robolectric.buildActivity(HelpPageActivity.class, intent).setup().get();
        idle(100);
        return help;
    }

    static Object content(HelpPageActivity help) {
        // Returns whatever fragment sits in frame_layout, or null when none was added, so the
        // instanceof checks fail rather than throw.
        return help.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }
}
