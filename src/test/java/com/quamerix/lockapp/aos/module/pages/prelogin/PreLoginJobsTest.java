/*
 * Drives the app's steps before sign-in through its real activities under Robolectric, against the
 * MerchantServer shared by the whole class over HTTP. Each test builds screens, clicks their
 * views, and then checks Robolectric shadows for started intents, dialogs and toasts to see where
 * the flow went. Server answers arrive off the main thread, so waitFor keeps idling the main
 * looper until a condition holds or ten seconds pass. Static singletons are reset before each test
 * and the main looper is idled after each, so tests do not depend on their order. Helpers such as
 * registerUser and post set up accounts directly over HTTP, without the screens.
 */
package com.quamerix.lockapp.aos.module.pages.prelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlacePickerActivity;
import com.pixplicity.easyprefs.library.Prefs;
import com.quamerix.lockapp.aos.AppDeepLinkActivity;
import com.quamerix.lockapp.aos.AppLanguagePickerActivity;
import com.quamerix.lockapp.aos.AppSplashActivity;
import com.quamerix.lockapp.aos.HomeScreenActivity;
import com.quamerix.lockapp.aos.aos.R;
import com.quamerix.lockapp.aos.module.api.LinkaMerchantAPIServiceImpl;
import com.quamerix.lockapp.aos.module.dataobjects.Bikeshares;
import com.quamerix.lockapp.aos.module.dataobjects.Rental;
import com.quamerix.lockapp.aos.module.helpers.AppLocationService;
import com.quamerix.lockapp.aos.module.helpers.PreferenceStore;
import com.quamerix.lockapp.aos.module.model.DataObjectsController;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import standin.MerchantServer;

/**
 * The jobs before sign-in, through the real screens against the stand-in merchant server.
 */
@RunWith(RobolectricTestRunner.class)
public class PreLoginJobsTest {

    static MerchantServer server;
    Context app;

    @BeforeClass
    public static void startServer() {
        server = MerchantServer.shared(); // before the app builds its API client
    }

    @Before
    public void resetSingletons() {
        app = RuntimeEnvironment.getApplication();
        // static singletons outlive the application of an earlier test
        PreferenceStore.prefs = null;
        // Clearing the field first means init starts with no store and binds it to this test's
        // application.
        PreferenceStore.init(app);
        // Dropped so that a location service left by an earlier test cannot carry its fixes into
        // this one.
        AppLocationService.instance = null;
    }

    @After
    public void enableClicks() {
        // lets butterknife's debounced clicks, shared by all screens, come back on
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signedOutStartReachesTheChooser() {
        Activity splash = Robolectric.buildActivity(AppSplashActivity.class).setup().get();
        // Advancing the paused main looper by 2100 ms runs the splash screen's delayed work;
        // without it no next screen has been started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // started drains the recorded starts and skips any other screens opened on the way.
        assertNotNull(started(ChooseServiceActivity.class));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void signedInStartOpensHomeByRentalState() throws Exception {
        // The account is created and verified directly on the server, so the test does not go
        // through the registration screens.
        registerUser("kim@example.org", "secret1", true);
        // The app's API client needs the merchant access token stored before it can act for this
        // user.
        LinkaMerchantAPIServiceImpl.saveAccessToken(server.accessToken());
        // The @ is sent as %40 because the body is form-encoded.
        String session = post("api/login_v3", "application/x-www-form-urlencoded", "email=kim%40example.org&password=secret1");
        // Storing the auth token and user id read from the login reply puts the app in a signed-in
        // state before the splash screen starts.
        LinkaMerchantAPIServiceImpl.saveAuth(field(session, "authToken"), field(session, "userId"), "kim@example.org");

        Robolectric.buildActivity(AppSplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // Polls instead of asserting at once, because the start may come only after work off the
        // main thread finishes.
        Intent home = waitForStarted(HomeScreenActivity.class);
        // The default of 0 makes a missing extra fail the check as well as a wrong one.
        assertEquals(1, home.getIntExtra("fragment", 0));
    }

    @Test
    public void withoutLocationAccessTheChooserAsksAndAGrantReturnsToIt() {
        Robolectric.buildActivity(ChooseServiceActivity.class).setup();
        // A fresh application holds no location permission, so the chooser sends the rider to the
        // location screen first.
        assertNotNull(started(LocationServicesActivity.class));

        ActivityController<LocationServicesActivity> controller = Robolectric.buildActivity(LocationServicesActivity.class).setup();
        LocationServicesActivity ask = controller.get();
        ask.btnSure.performClick();
        // The shadow records the permission request; its first entry must be fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(ask).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant alone starts nothing; pausing and resuming the screen is what makes it look
        // again and move on to the chooser.
        controller.pause().resume();
        assertNotNull(started(ChooseServiceActivity.class));
        assertTrue(ask.isFinishing());
    }

    @Test
    public void aGrantGivenBeforeTheAskOpensMovesOnToTheChooser() {
        // With the grant already in place, setup alone is enough for the location screen to move
        // on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationServicesActivity ask = Robolectric.buildActivity(LocationServicesActivity.class).setup().get();
        assertNotNull(started(ChooseServiceActivity.class));
        assertTrue(ask.isFinishing());
    }

    @Test
    public void firstRunShowsTheSlideshowOnce() {
        // Granting location first makes the chooser go to the slideshow rather than to the
        // location screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(ChooseServiceActivity.class).setup();
        assertNotNull(started(SlideshowActivity.class));
        // The "Start" flag defaults to true when it is absent, so reading false shows the chooser
        // recorded the first run; this keeps the slideshow from showing again.
        assertFalse(app.getSharedPreferences("Start", Context.MODE_PRIVATE).getBoolean("Start", true));

        SlideshowActivity slides = Robolectric.buildActivity(SlideshowActivity.class).setup().get();
        TextView next = (TextView) slides.findViewById(R.id.btn_next);
        // Three taps move through pages 1→2→3→4; on the last page the button reads "done", and the
        // fourth tap closes the slideshow.
        for (int page = 1; page < 4; page++) {
            next.performClick();
        }
        assertEquals(app.getString(R.string.done), next.getText().toString());
        next.performClick();
        assertTrue(slides.isFinishing());
    }

    @Test
    public void choosingAServiceAndAcceptingItsTermsOpensWelcome() {
        // near the seeded merchant
        final ChooseServiceActivity chooser = chooserWithRiderAt(52.521, 13.406);
        // The adapter is checked for null because the list is filled only after the server
        // answers.
        waitFor("the service list", () -> chooser.bikeshareAdapter != null && chooser.bikeshareAdapter.getCount() == 1);
        assertEquals("Spree Bikes Berlin", chooser.bikeshareAdapter.getItem(0).friendlyName);

        ListView list = chooser.bikeshareList;
        // performItemClick needs a row view, so the adapter is asked to build one for position 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The latest dialog may be a progress dialog at first, so the wait goes on until the one
        // with the accept button is showing.
        waitFor("the terms", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.accept) != null);
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) terms.findViewById(R.id.terms_conditions)).getText().toString().contains("Terms of use"));

        terms.findViewById(R.id.accept).performClick();
        assertNotNull(started(WelcomePageActivity.class));
        // Accepting stores the server's merchant access token in the app.
        assertEquals(server.accessToken(), LinkaMerchantAPIServiceImpl.getAccessToken());
        Bikeshares saved = PreferenceStore.loadBikeshare();
        assertEquals("Spree Bikes Berlin", saved.friendlyName);
        // The saved service must point to a logo file that exists on disk.
        assertTrue(new File(saved.logoStoragePath).exists());
    }

    @Test
    public void aFailedServiceInfoClosesTheProgressAndSaysSo() {
        final ChooseServiceActivity chooser = chooserWithRiderAt(52.521, 13.406);
        waitFor("the service list", () -> chooser.bikeshareAdapter != null && chooser.bikeshareAdapter.getCount() == 1);
        // Makes the service-info endpoint answer with status 500, so the tap hits the failure
        // path.
        server.fail("/api/merchants/merchant_info", 500);
        try {
            ListView list = chooser.bikeshareList;
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            // Relies on the progress dialog being the latest dialog; the wait ends once it has
            // been dismissed.
            waitFor("the progress to close", () -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals(app.getString(R.string.failed_getting_bikeshares), ShadowToast.getTextOfLatestToast());
        } finally {
            // Clearing the failure in finally keeps it from reaching later tests, since every test
            // shares the same server.
            server.fail("/api/merchants/merchant_info", null);
        }
    }

    @Test
    public void searchingAPlaceListsTheServicesNearIt() {
        // the rider stands in Paris, far from any service
        final ChooseServiceActivity chooser = chooserWithRiderAt(48.8566, 2.3522);
        // With no service near Paris the chooser shows its empty view instead of the list.
        waitFor("no service near the rider", () -> chooser.noBikeshares.getVisibility() == View.VISIBLE);

        searchPlace(chooser, "alexanderplatz");
        // Both the list's visibility and its count are checked, because the list may become
        // visible before the new results arrive.
        waitFor("the service list", () -> chooser.bikeshareList.getVisibility() == View.VISIBLE && chooser.bikeshareAdapter.getCount() == 1);
        assertEquals("Spree Bikes Berlin", chooser.bikeshareAdapter.getItem(0).friendlyName);

        searchPlace(chooser, "Times Square");
        waitFor("no service near the place", () -> chooser.noBikeshares.getVisibility() == View.VISIBLE);
        // When the empty view shows, the list is hidden entirely.
        assertEquals(View.GONE, chooser.bikeshareList.getVisibility());
    }

    @Test
    public void welcomeOpensRegistrationAndSignIn() {
        // An empty Bikeshares is stored so the welcome screen finds a saved service.
        PreferenceStore.saveBikeshare(new Bikeshares());
        WelcomePageActivity welcome = Robolectric.buildActivity(WelcomePageActivity.class).setup().get();
        welcome.registerButton.performClick();
        assertNotNull(started(RegistrationActivity.class));
        // The 100 ms lets the shared click debounce clear; a second tap straight after the first
        // would be swallowed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        welcome.signInButton.performClick();
        assertNotNull(started(SignInActivity.class));
    }

    @Test
    public void registeringWithAPickedCountryCodeAsksToConfirmTheEmail() {
        LinkaMerchantAPIServiceImpl.saveAccessToken(server.accessToken());
        RegistrationActivity form = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        // The form starts with +1 until another code is picked.
        assertEquals("+1", form.btnCountryCode.getText().toString());

        form.btnCountryCode.performClick();
        ListView countries = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.country_code_list);
        // Position 1 in the country code list is the one the test expects to give +49.
        int germany = 1;
        countries.performItemClick(countries.getAdapter().getView(germany, null, countries), germany, 0);
        assertEquals("+49", form.btnCountryCode.getText().toString());

        fill(form, "ana @example.org", "secret1", "secret1", "Ana", "Lopez", "15123456789"); // a stray space
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        form.btnCreateAccount.performClick();
        waitFor("the confirmation", () -> latestAlertTitle().equals(app.getString(R.string.almost_done)));
        // The message names the address without the space, so the form strips the space before it
        // sends the request.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("ana@example.org"));
        // The account exists on the server under the address without the space.
        assertTrue(server.verifyEmail("ana@example.org"));
    }

    @Test
    public void anEmptyFieldIsRefusedBeforeAnythingIsSent() {
        LinkaMerchantAPIServiceImpl.saveAccessToken(server.accessToken());
        RegistrationActivity form = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        // A first name of only spaces must count as empty.
        fill(form, "bo@example.org", "secret1", "secret1", "  ", "Berg", "15123456789");
        form.btnCreateAccount.performClick();
        assertEquals(app.getString(R.string.enter_valid_first_name), ShadowToast.getTextOfLatestToast());
        // The server never saw the address, which shows the check happens before any request.
        assertFalse(server.verifyEmail("bo@example.org"));
    }

    @Test
    public void signingInOpensHome() throws Exception {
        registerUser("lu@example.org", "secret1", true);
        SignInActivity signIn = openSignIn("lu@example.org", "secret1");
        Intent home = waitForStarted(HomeScreenActivity.class);
        assertEquals(1, home.getIntExtra("fragment", 0));
        // Sign-in leaves the app's API client in a logged-in state.
        assertTrue(LinkaMerchantAPIServiceImpl.isLoggedIn());
        assertTrue(signIn.isFinishing());
    }

    @Test
    public void aWrongPasswordShowsTheServersError() throws Exception {
        registerUser("mo@example.org", "secret1", true);
        openSignIn("mo@example.org", "wrong-one");
        waitFor("the error", () -> latestAlertTitle().equals(app.getString(R.string.error)));
        // The alert shows the server's own error text unchanged.
        assertEquals("Wrong email or password", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(LinkaMerchantAPIServiceImpl.isLoggedIn());
    }

    @Test
    public void anUnverifiedEmailOffersToResendTheMail() throws Exception {
        // The account is left unverified, so sign-in takes the verify-email path.
        registerUser("ned@example.org", "secret1", false);
        openSignIn("ned@example.org", "secret1");
        waitFor("the verify offer", () -> latestAlertTitle().equals(app.getString(R.string.verify_email)));
        // The positive button asks the server to send the confirmation mail again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the resent notice", () -> latestAlertTitle().equals(app.getString(R.string.almost_done)));
        assertEquals(app.getString(R.string.resent_email_confirmation), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void resettingThePasswordByCodeLetsTheNewOneSignIn() throws Exception {
        registerUser("ola@example.org", "secret1", true);
        ForgotPassword1 request = Robolectric.buildActivity(ForgotPassword1.class).setup().get();
        request.resetPasswordEmail.setText("ola@example.org");
        request.okLetsReset.performClick();
        waitFor("the mail notice", () -> latestAlertTitle().equals(app.getString(R.string.success)));
        // The code is read from the server directly, because no mail is delivered.
        String code = server.resetCode("ola@example.org");
        assertNotNull(code);

        // Again waits out the click debounce before the second tap on this screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        request.proceedWithCode.performClick();
        assertNotNull(started(ForgotPassword2.class));
        // started only records the intent, so the second screen is built by hand to carry the flow
        // on.
        final ForgotPassword2 reset = Robolectric.buildActivity(ForgotPassword2.class).setup().get();
        reset.forgotCode.setText(code);
        reset.newPassword.setText("better2");
        reset.confirmPassword.setText("better2");
        reset.btnChangePassword.performClick();
        // The screen finishes only once the server has accepted the new password.
        waitFor("the change", reset::isFinishing);
        assertEquals(app.getString(R.string.password_changed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Signing in over HTTP with the new password must now return an auth token.
        assertTrue(post("api/login_v3", "application/x-www-form-urlencoded", "email=ola%40example.org&password=better2").contains("authToken"));
    }

    @Test
    public void theEmailVerifiedLinkOpensSignIn() {
        Activity link = Robolectric.buildActivity(AppDeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("velolock://app?action=email_verified"))).setup().get();
        // 1100 ms runs the deep link screen's delayed work before the started screens are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertNotNull(started(SignInActivity.class));
        assertTrue(link.isFinishing());
    }

    @Test
    public void theGiropayConfirmedLinkOpensTheTripSummary() {
        Robolectric.buildActivity(LocationServicesActivity.class).setup();
        // The controller holds the rental data that the deep link reads.
        DataObjectsController.init(app);
        Rental rental = new Rental();
        // The pending pay-after flag must be cleared by the link.
        rental.need_to_post_pay = true;
        DataObjectsController.getInstance().setRentalData(rental);

        Robolectric.buildActivity(AppDeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("velolock://test?action=giropay_payment_confirmed"))).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent home = started(HomeScreenActivity.class);
        // The trip summary is chosen through the "fragment" extra; the test expects 4 there.
        assertEquals(4, home.getIntExtra("fragment", 0));
        assertFalse(DataObjectsController.getInstance().getRentalData().need_to_post_pay);
    }

    @Test
    public void pickingALanguageSavesItAndTheScreensReadIt() {
        // The picker changes the default locale, so the old one is kept here and set back at the
        // end.
        Locale before = Locale.getDefault();
        PreferenceStore.saveBikeshare(new Bikeshares());
        Activity picker = pickLanguage(1); // "Deutsche"
        // The choice is saved under "language_set" as the language code.
        assertEquals("de", Prefs.getString("language_set", ""));
        // The picker reports its choice to the caller through this result code.
        assertEquals(1011, shadowOf(picker).getResultCode());
        assertTrue(picker.isFinishing());
        // A fresh welcome screen built after the pick shows its labels in German.
        assertEquals("Anmelden", Robolectric.buildActivity(WelcomePageActivity.class).setup().get().signInButton.getText().toString());

        pickLanguage(0); // "English"
        assertEquals("Sign in", Robolectric.buildActivity(WelcomePageActivity.class).setup().get().signInButton.getText().toString());
        Locale.setDefault(before);
    }

    /* ---------------------------------------------------------------------------- helpers */

    Activity pickLanguage(int item) {
        // isForce is sent as false.
        Activity picker = Robolectric.buildActivity(AppLanguagePickerActivity.class,
                new Intent().putExtra("isForce", false)).setup().get();
        assertEquals(app.getString(R.string.select_language), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Taps the list entry at that position in the language dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return picker;
    }

    /** The chooser after the slideshow, with location granted and the rider at this point. */
    ChooseServiceActivity chooserWithRiderAt(double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Writing false for "Start" skips the slideshow, so the chooser opens directly.
        app.getSharedPreferences("Start", Context.MODE_PRIVATE).edit().putBoolean("Start", false).commit();
        ChooseServiceActivity chooser = Robolectric.buildActivity(ChooseServiceActivity.class).setup().get();
        // two fixes: the service reports from the second one on
        AppLocationService.getInstance().onLocationChanged(fix(latitude, longitude));
        AppLocationService.getInstance().onLocationChanged(fix(latitude, longitude));
        return chooser;
    }

    /** Opens the chooser's place search, types the text, taps the first result and hands it back. */
    static void searchPlace(ChooseServiceActivity chooser, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The select_location view opens the place picker from Google Play services.
        chooser.findViewById(R.id.select_location).performClick();
        Intent search = started(PlacePickerActivity.class);
        Activity picker = Robolectric.buildActivity(PlacePickerActivity.class, search).setup().get();
        // Assumes the picker's layout: one child under the content view, holding the query box at
        // index 0 and the result list at index 1.
        ViewGroup form = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        EditText query = (EditText) form.getChildAt(0);
        query.setText(text);
        // The search action on the keyboard starts the place search.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = (ListView) form.getChildAt(1);
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        // Hands the picker's result back to the chooser, as its onActivityResult would get it in a
        // running app.
        shadowOf(chooser).receiveResult(search, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    SignInActivity openSignIn(String email, String password) {
        // Sign-in needs the merchant access token and a saved service before the screen is opened.
        LinkaMerchantAPIServiceImpl.saveAccessToken(server.accessToken());
        PreferenceStore.saveBikeshare(new Bikeshares());
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.usernameField.setText(email);
        signIn.passwordField.setText(password);
        signIn.signInButton.performClick();
        return signIn;
    }

    /**
     * Arguments follow the form's field order; again is the repeated password.
     */
    static void fill(RegistrationActivity form, String email, String password, String again, String first, String last, String mobile) {
        form.email.setText(email);
        form.password.setText(password);
        form.reenterPassword.setText(again);
        form.firstName.setText(first);
        form.lastName.setText(last);
        form.mobileNumber.setText(mobile);
    }

    static Location fix(double latitude, double longitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix gets an accuracy and the current time.
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    static String latestAlertTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns "" when there is no alert or no title, so callers can use equals inside waitFor
        // without a null check.
        return dialog == null || shadowOf(dialog).getTitle() == null ? "" : shadowOf(dialog).getTitle().toString();
    }

    /** The next started activity of that class, skipping others (e.g. the Bluetooth request). */
    static Intent started(Class<?> screen) {
        Intent intent;
        // getNextStartedActivity removes each intent it returns, so skipped intents are gone for
        // later calls.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Implicit intents have no component and are skipped.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
        }
        return null;
    }

    static Intent waitForStarted(Class<?> screen) {
        final Intent[] found = new Intent[1];
        // A one-slot array carries the intent out of the lambda, which can only capture
        // effectively final variables.
        waitFor(screen.getSimpleName(), () -> (found[0] = started(screen)) != null);
        return found[0];
    }

    /** Runs the main looper until the condition holds, while the server answers on its threads. */
    static void waitFor(String what, BooleanSupplier condition) {
        // Ten seconds from the first call, measured on the wall clock rather than the looper's
        // clock.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each round runs whatever server callbacks have been posted to the main thread since
            // the last round.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which ends the loop.
                fail("Timed out waiting for " + what);
            }
            try {
                // Sleeping 20 ms gives the server threads time to answer between rounds.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    void registerUser(String email, String password, boolean verified) throws Exception {
        // Registers through the server's JSON endpoint with its access token and a fixed profile
        // name.
        post("api/register_v2", "application/json", "{\"email\":\"" + email + "\",\"password\":\"" + password
                + "\",\"access_token\":\"" + server.accessToken() + "\",\"profile\":{\"first_name\":\"Test\",\"last_name\":\"Rider\"}}");
        if (verified) {
            // verifyEmail must succeed for an account that was just created.
            assertTrue(server.verifyEmail(email));
        }
    }

    String post(String path, String contentType, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        connection.getOutputStream().write(body.getBytes("UTF-8"));
        // Any status other than 200 stops the test before the body is read.
        assertEquals(200, connection.getResponseCode());
        return new String(readAll(connection), "UTF-8");
    }

    static byte[] readAll(HttpURLConnection connection) throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = connection.getInputStream().read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    static String field(String json, String name) {
        // Reads the named field from the "data" object of the reply as a string; it throws if
        // "data" or the field is missing.
        return com.google.gson.JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("data").get(name).getAsString();
    }
}
