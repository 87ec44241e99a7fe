/*
 * Drives the app's merchant API calls and RentalService flows end to end against MerchantServer,
 * with each test signing up its own rider. Asynchronous answers are caught in Reply or Outcome and
 * awaited by waitFor, which idles the main looper until the callback's flag is set. check() and
 * extractErrorFromResponse decide whether a reply passed and what its error message is.
 * chooseService sets up the preference store, controllers, location service and access token
 * before each test, because Robolectric gives every test a fresh application.
 */
package com.quamerix.lockapp.aos.module.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.quamerix.lockapp.aos.aos.R;
import com.quamerix.lockapp.aos.module.dataobjects.GeoAdd;
import com.quamerix.lockapp.aos.module.dataobjects.Rental;
import com.quamerix.lockapp.aos.module.helpers.AppLocationService;
import com.quamerix.lockapp.aos.module.helpers.LockConnectionService;
import com.quamerix.lockapp.aos.module.helpers.PreferenceStore;
import com.quamerix.lockapp.aos.module.helpers.RentalService;
import com.quamerix.lockapp.aos.module.model.DataObjectsController;
import com.quamerix.lockapp.aos.module.model.Linka;
import com.quamerix.lockapp.aos.module.model.LinkaMerchantActivity;
import com.quamerix.lockapp.aos.module.model.LinkaMerchantlock;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;
import standin.MerchantServer;

/**
 * Every merchant API job through the real LinkaMerchantAPIServiceImpl, RentalService and Retrofit
 * against the stand-in server, and the error handling check() and extractErrorFromResponse give.
 */
@RunWith(RobolectricTestRunner.class)
public class MerchantApiTest {
    /**
     * A single server serves the whole class and is taken once in startServer.
     */
    static MerchantServer server;
    /**
     * Counter mixed into signup emails; together with nanoTime it keeps every address unique.
     */
    static int riders;
    Activity activity;

    @BeforeClass
    public static void startServer() {
        server = MerchantServer.shared();
    }

    @Before
    public void chooseService() {
        // prefs is cleared before init, so the store is set up again for this test's application
        // instead of keeping the previous one.
        PreferenceStore.prefs = null;
        PreferenceStore.init(RuntimeEnvironment.getApplication());
        DataObjectsController.init(RuntimeEnvironment.getApplication());
        AppLocationService.initInstance(RuntimeEnvironment.getApplication());
        // The access token must be saved before any call that sends it; signUp reads it back
        // through getAccessToken.
        LinkaMerchantAPIServiceImpl.saveAccessToken(server.accessToken());
        // A plain Activity is the context that the API methods and check() take.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /* ------------------------------------------------------------------------------ helpers */

    static class Reply extends ResponseCallback {
        /**
         * done is volatile and is written after response or error, so a test thread that sees done
         * also sees the result written by the callback thread.
         */
        volatile boolean done;
        Response response;
        /**
         * Set only by onError, and call() asserts it stays null. HTTP error replies still arrive
         * as response, as the 409 and 404 cases below show.
         */
        String error;

        @Override
        public void onResponse(Response response) {
            this.response = response;
            done = true;
        }

        @Override
        public void onError(int errNo, String errMsg) {
            error = errMsg;
            done = true;
        }
    }

    static class Outcome implements RentalService.RentalCallback {
        /**
         * The same ordering as Reply: success, message and rental are written before done.
         */
        volatile boolean done, success;
        String message;
        Rental rental;

        @Override
        public void callback(boolean success, String message, Rental rental) {
            this.success = success;
            this.message = message;
            this.rental = rental;
            done = true;
        }
    }

    /**
     * Polls for up to 10 s of wall time and fails with "no answer in time" after that. Each round
     * idles the main looper so that posted callbacks run, then sleeps 10 ms so background threads
     * can progress.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("no answer in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Sends the request with a fresh Reply and blocks until a callback fires. The Response it
     * returns may still be an HTTP error, which is judged with passes() or error().
     */
    static Response call(Consumer<ResponseCallback> request) throws InterruptedException {
        final Reply reply = new Reply();
        request.accept(reply);
        waitFor(() -> reply.done);
        assertNull(reply.error);
        return reply.response;
    }

    /**
     * Like call() for RentalService callbacks, but a refused rental is returned rather than
     * failed, so tests can check refusals.
     */
    static Outcome rental(Consumer<RentalService.RentalCallback> request) throws InterruptedException {
        final Outcome outcome = new Outcome();
        request.accept(outcome);
        waitFor(() -> outcome.done);
        return outcome;
    }

    static boolean passes(Response response) {
        // Passes false and no activity; the error-path test passes true with an activity and then
        // reads the alert dialog that was shown.
        return LinkaMerchantAPIServiceImpl.check(response, false, null);
    }

    static String error(Response response) {
        // extractErrorFromResponse returns null for a null or non-JSON reply, so this throws
        // NullPointerException for those replies.
        return LinkaAPIServiceManager.extractErrorFromResponse(response).message;
    }

    /** Registers a rider and verifies the email as the mailed link does. */
    String signUp() throws InterruptedException {
        final LinkaAPIServiceJSON.Register register = new LinkaAPIServiceJSON.Register();
        // For example, the third rider gets rider3.<nanoTime>@example.test.
        register.email = "rider" + (++riders) + "." + System.nanoTime() + "@example.test";
        register.password = "secret1";
        register.profile.first_name = "Ann";
        register.profile.last_name = "Lee";
        register.access_token = LinkaMerchantAPIServiceImpl.getAccessToken();
        assertTrue(passes(call(r -> LinkaMerchantAPIServiceImpl.register(activity, register, r))));
        // Sign-in needs a verified address, as registerThenSignInOnlyOnceVerified shows, so the
        // address is verified right after registering.
        assertTrue(server.verifyEmail(register.email));
        return register.email;
    }

    /** Signs in as SignInActivity does: the session goes on every later request. */
    String signIn() throws InterruptedException {
        String email = signUp();
        Response login = call(r -> LinkaMerchantAPIServiceImpl.login_v3(activity, email, "secret1", r));
        LinkaAPIServiceResponse.LoginResponse.Data data = ((LinkaAPIServiceResponse.LoginResponse) login.body()).data;
        // Stores the token, user id and email from the login reply. After logout,
        // refreshRentalState fails with "must be logged in", so later calls need this.
        LinkaMerchantAPIServiceImpl.saveAuth(data.authToken, data.userId, data.userEmail);
        return email;
    }

    void addCard(String token) throws InterruptedException {
        // A customer is created before the card, because get_cards answers "No stripe customer"
        // until then; the reply from add_customer itself is not checked.
        call(r -> LinkaMerchantAPIServiceImpl.add_customer(r));
        assertTrue(passes(call(r -> LinkaMerchantAPIServiceImpl.add_card(token, r))));
    }

    LinkaAPIServiceResponse.available_locksResponse.Data bike(int number) throws InterruptedException {
        // The box spans 200 by 100 degrees around 13.405, 52.52, wide enough for every bike the
        // server lists. The method returns null if no bike has that number.
        Response response = call(r -> LinkaMerchantAPIServiceImpl.available_locks(activity, 13.405 - 100, 52.52 - 50, 13.405 + 100, 52.52 + 50, r));
        for (LinkaAPIServiceResponse.available_locksResponse.Data d : ((LinkaAPIServiceResponse.available_locksResponse) response.body()).data) {
            if (d.lock_number == number) return d;
        }
        return null;
    }

    static Outcome ride(String bikeNumber, RentalService.RentalAction action) throws InterruptedException {
        // The action is passed as its ordinal, with the application as context.
        return rental(cb -> RentalService.startRentalWithPin(RuntimeEnvironment.getApplication(), bikeNumber, action.ordinal(), cb));
    }

    static Outcome refresh() throws InterruptedException {
        // Reloads the rider's current rental; its message reads "In Rental" or "Ended" in these
        // tests, and says why when the call fails.
        return rental(cb -> RentalService.refreshRentalState(cb));
    }

    /* -------------------------------------------------------------------------------- jobs */

    @Test
    public void registerThenSignInOnlyOnceVerified() throws Exception {
        final LinkaAPIServiceJSON.Register register = new LinkaAPIServiceJSON.Register();
        register.email = "new" + System.nanoTime() + "@example.test";
        register.password = "secret1";
        register.access_token = LinkaMerchantAPIServiceImpl.getAccessToken();
        assertTrue(passes(call(r -> LinkaMerchantAPIServiceImpl.register(activity, register, r))));
        // A second registration with the same email comes back as a reply with status 409, not
        // through onError.
        assertEquals(409, LinkaAPIServiceManager.extractErrorFromResponse(call(r -> LinkaMerchantAPIServiceImpl.register(activity, register, r))).statusCode);

        // Login before verification is answered, but it fails check with a message containing "not
        // verified".
        Response unverified = call(r -> LinkaMerchantAPIServiceImpl.login_v3(activity, register.email, "secret1", r));
        assertFalse(passes(unverified));
        assertTrue(error(unverified).contains("not verified"));
        assertTrue(passes(call(r -> LinkaMerchantAPIServiceImpl.resend_email(activity, register.email, r))));

        server.verifyEmail(register.email);
        // Once verified, a wrong password still fails, and only the right one yields an auth
        // token.
        assertFalse(passes(call(r -> LinkaMerchantAPIServiceImpl.login_v3(activity, register.email, "wrong1", r))));
        Response login = call(r -> LinkaMerchantAPIServiceImpl.login_v3(activity, register.email, "secret1", r));
        assertTrue(passes(login));
        assertNotNull(((LinkaAPIServiceResponse.LoginResponse) login.body()).data.authToken);
    }

    @Test
    public void passwordResetTakesTheMailedCode() throws Exception {
        String email = signUp();
        assertTrue(passes(call(r -> LinkaMerchantAPIServiceImpl.request_reset_password_code(activity, email, r))));
        // The code is read from the server as the rider would read it from the mail.
        String code = server.resetCode(email);
        // Mismatched new passwords are refused with this exact message, and a changed code (with a
        // trailing 9) is refused too. Only the right code with matching passwords passes.
        assertEquals("The passwords do not match", error(call(r -> LinkaMerchantAPIServiceImpl.reset_password(activity, code, "newpass1", "newpass2", r))));
        assertFalse(passes(call(r -> LinkaMerchantAPIServiceImpl.reset_password(activity, code + "9", "newpass1", "newpass1", r))));
        assertTrue(passes(call(r -> LinkaMerchantAPIServiceImpl.reset_password(activity, code, "newpass1", "newpass1", r))));

        // The reset takes effect: the old password no longer signs in.
        assertFalse(passes(call(r -> LinkaMerchantAPIServiceImpl.login_v3(activity, email, "secret1", r))));
        assertTrue(passes(call(r -> LinkaMerchantAPIServiceImpl.login_v3(activity, email, "newpass1", r))));
    }

    @Test
    public void servicesNearAPointWithTermsAndPaymentKey() throws Exception {
        // Arguments are latitude then longitude. 52.50, 13.40 finds the service, and 48.85, 2.35
        // gets an empty list.
        Response near = call(r -> LinkaMerchantAPIServiceImpl.geo_merchant_list(52.50, 13.40, r));
        LinkaAPIServiceResponse.bikeshareListResponse.Data service = ((LinkaAPIServiceResponse.bikeshareListResponse) near.body()).data.get(0);
        // The listed service carries the same access token the tests sign with, and its icon URL
        // begins with the server's base URL.
        assertEquals(server.accessToken(), service.user_access_token);
        assertTrue(service.icon.startsWith(server.baseUrl()));
        assertEquals(0, ((LinkaAPIServiceResponse.bikeshareListResponse) call(r -> LinkaMerchantAPIServiceImpl.geo_merchant_list(48.85, 2.35, r)).body()).data.size());

        LinkaAPIServiceResponse.MerchantInfoResponse.Data info = ((LinkaAPIServiceResponse.MerchantInfoResponse) call(r -> LinkaMerchantAPIServiceImpl.merchant_info(service.user_access_token, r)).body()).data;
        assertNotNull(info.eula);
        assertNotNull(info.service_agreement);
        // Coordinates are longitude then latitude, so index 1 is the latitude 52.52.
        assertEquals(52.52, info.location.coordinates[1], 1e-9);

        // loadPaymentInfo has no callback, so the test polls until the stored key starts with pk_.
        // The merchant details are expected to be stored by then too.
        RentalService.loadPaymentInfo();
        waitFor(() -> PreferenceStore.loadStripeKey().startsWith("pk_"));
        assertTrue(PreferenceStore.loadMerchantDetails().payments);
        assertEquals(2, PreferenceStore.loadMerchantDetails().numDecimalPlaces);
    }

    @Test
    public void bikesOnTheMapWithTheirFares() throws Exception {
        LinkaAPIServiceResponse.available_locksResponse.Data bike = bike(1002);
        // Fares arrive already formatted as strings, such as 1.50 initial and 0.75 rate for bike
        // 1002.
        assertEquals("1.50", bike.payg_initial_rate_formatted);
        // Index 0 is the longitude, compared within 0.01.
        assertEquals(13.405, bike.location.coordinates[0], 0.01);

        Response rates = call(r -> LinkaMerchantAPIServiceImpl.lock_rates(activity, "1002", r));
        assertEquals("0.75", ((LinkaAPIServiceResponse.lock_ratesResponse) rates.body()).data.payg_rate_formatted);
        assertEquals("Bike 9999 not found", error(call(r -> LinkaMerchantAPIServiceImpl.lock_rates(activity, "9999", r))));
    }

    @Test
    public void reserveThenRideByBikeNumber() throws Exception {
        signIn();
        addCard("tok_visa_4242_12_2030");
        String mac = bike(1001).lock_serial_no;
        // The bike is reserved by its lock serial, and the started rental must report that serial
        // as the lock's MAC address.
        assertTrue(rental(cb -> RentalService.getRunningInstance().reserveBike(activity, mac, cb)).success);

        Outcome started = ride("1001", RentalService.RentalAction.START);
        assertTrue(started.message, started.success);
        assertEquals("1001", started.rental.locks.get(0).lock_number);
        assertEquals(mac, started.rental.locks.get(0).lock_mac_address);
        assertEquals("In Rental", refresh().message);

        // rental_bitmask reads 100 while paused and 10 after continuing.
        assertEquals(100, ride("1001", RentalService.RentalAction.PAUSE).rental.locks.get(0).rental_bitmask);
        assertEquals(10, ride("1001", RentalService.RentalAction.CONTINUE).rental.locks.get(0).rental_bitmask);
        Outcome ended;
        // The server clock moves 40 minutes ahead only for the END call and is moved back in
        // finally, even if the call throws.
        server.passTime(40 * 60 * 1000);
        try {
            ended = ride("1001", RentalService.RentalAction.END);
        } finally {
            server.passTime(-40 * 60 * 1000);
        }
        // After END no lock is still active, and the fare for the 40 minutes is 150.
        assertEquals(0, ended.rental.numActiveLocks);
        assertEquals(100 + 50, ended.rental.totalFare);
        assertEquals("Ended", refresh().message);
    }

    @Test
    public void rentByQrCodeNeedsACardAndCanBeCanceled() throws Exception {
        signIn();
        // Without a card the QR start is refused with this message, which comes back as a failed
        // Outcome.
        Outcome refused = rental(cb -> RentalService.startRentalWithQr(activity, "1002", RentalService.RentalAction.START.ordinal(), cb));
        assertFalse(refused.success);
        assertEquals("Please add a payment method before renting", refused.message);

        addCard("tok_visa_4242_12_2030");
        Outcome started = rental(cb -> RentalService.startRentalWithQr(activity, "1002", RentalService.RentalAction.START.ordinal(), cb));
        assertEquals("1002", started.rental.locks.get(0).lock_number);

        // cancelRental takes no arguments, so the lock number it acts on is set on the
        // LockConnectionService instance first.
        LockConnectionService.getInstance().lockNumber = "1002";
        RentalService.cancelRental();
        // cancelRental gives no callback, so refresh() repeats inside waitFor until the rental
        // reads Ended. The lambda rethrows InterruptedException unchecked, because a
        // BooleanSupplier cannot throw a checked exception.
        final AtomicReference<Outcome> state = new AtomicReference<Outcome>();
        waitFor(() -> {
            try {
                state.set(refresh());
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return state.get().message.equals("Ended");
        });
        // A canceled rental costs 0.
        assertEquals(0, state.get().rental.totalFare);
    }

    @Test
    public void rideRouteTripsAndLockKeys() throws Exception {
        signIn();
        addCard("tok_visa_4242_12_2030");
        String mac = bike(1003).lock_serial_no;
        final String rentalId = ride("1003", RentalService.RentalAction.START).rental.rentalId;

        final AtomicReference<LinkaMerchantlock.LinkaMerchantlockAccessKey> key = new AtomicReference<>();
        // -2 marks that no answer has come yet, and the callback's error code replaces it. During
        // the rental it becomes 0, with a 32-character admin key.
        final int[] err = {-2};
        LinkaMerchantlock.LinkaMerchantlockCallback keys = (accessKey, exists, result, errorCode) -> {
            key.set(accessKey);
            err[0] = errorCode;
        };
        LinkaMerchantlock.createAccessKey(Linka.makeLinka(mac, mac, "Lock 1"), keys);
        waitFor(() -> err[0] != -2);
        assertEquals(0, err[0]);
        assertEquals(32, key.get().getAdminKey_2().length());

        GeoAdd points = new GeoAdd();
        points.rental_id = rentalId;
        points.coordinates.add(new Double[]{13.405, 52.520});
        points.coordinates.add(new Double[]{13.409, 52.522});
        points.altitude.add(34.0);
        points.altitude.add(35.0);
        // Timestamps 1000 and 61000 are 60 s apart. Entry i of coordinates, altitude and timestamp
        // describes the same point.
        points.timestamp.add(1000L);
        points.timestamp.add(61000L);
        assertTrue(passes(call(r -> LinkaMerchantAPIServiceImpl.geo_add(activity, points, r))));
        LinkaAPIServiceResponse.geoCoordinatesResponse route = (LinkaAPIServiceResponse.geoCoordinatesResponse) call(r -> LinkaMerchantAPIServiceImpl.geo_coordinates(activity, rentalId, r)).body();
        // coordinates[1][1] is the latitude of the second uploaded point, so the route returns the
        // points as sent.
        assertEquals(52.522, route.data.route.geometry.coordinates[1][1], 1e-9);

        LinkaAPIServiceResponse.geoblocksResponse zones = (LinkaAPIServiceResponse.geoblocksResponse) call(r -> LinkaMerchantAPIServiceImpl.geoblocks(activity, r)).body();
        assertEquals("Polygon", zones.data.get(0).geoblock.type);
        // A GeoJSON polygon ring repeats its first position at the end, so 5 positions describe
        // four corners.
        assertEquals(5, zones.data.get(0).geoblock.coordinates[0].length);

        ride("1003", RentalService.RentalAction.END);
        LinkaAPIServiceResponse.rentalResponse trips = (LinkaAPIServiceResponse.rentalResponse) call(r -> LinkaMerchantAPIServiceImpl.route_history(activity, r)).body();
        // After END the trip heads the history, with its two route points and a total fare of
        // 1.00.
        assertEquals(rentalId, trips.data.get(0)._id);
        assertEquals(2, trips.data.get(0).route.geometry.coordinates.length);
        LinkaAPIServiceResponse.RentalData trip = ((LinkaAPIServiceResponse.rentalDetailsResponse) call(r -> LinkaMerchantAPIServiceImpl.rental_info(activity, rentalId, r)).body()).data;
        assertEquals("1.00", trip.total_fare_formatted);

        // The marker is reset so that waitFor waits for the new answer rather than the old 0. Once
        // the rental has ended, the key request gets 403.
        err[0] = -2;
        LinkaMerchantlock.createAccessKey(Linka.makeLinka(mac, mac, "Lock 1"), keys);
        waitFor(() -> err[0] != -2);
        assertEquals(403, err[0]);
    }

    @Test
    public void advanceReservationRideAndGiropayPostPayment() throws Exception {
        String email = signIn();
        // The reservation runs from an hour ago until three hours ahead, in epoch milliseconds,
        // for 500, which becomes the ride's total fare.
        server.addAdvanceReservation(email, 1003, System.currentTimeMillis() - 3600000, System.currentTimeMillis() + 3 * 3600000, 500);
        assertTrue(bike(1003).advance_reservation);
        // Giropay is switched off again in finally, so other tests run with it off.
        server.setGiropay(true);
        try {
            Outcome started = ride("1003", RentalService.RentalAction.START);
            assertTrue(started.message, started.success);
            assertTrue(started.rental.locks.get(0).advance_reservation);
            Outcome ended = ride("1003", RentalService.RentalAction.END);
            assertEquals(500, ended.rental.totalFare);
            // With giropay the ended rental still needs post payment, both in the END reply and in
            // the stored rental, until the server marks the rider's fares paid.
            assertTrue(ended.rental.need_to_post_pay);
            assertTrue(refresh().rental.need_to_post_pay); // the stored rental
            server.payFares(email);
            assertFalse(refresh().rental.need_to_post_pay);
        } finally {
            server.setGiropay(false);
        }
    }

    @Test
    public void cardsAndPlans() throws Exception {
        signIn();
        RentalService.loadPaymentInfo();
        waitFor(() -> PreferenceStore.loadStripeKey().startsWith("pk_"));
        // Before any card, get_cards answers with an error mentioning no stripe customer.
        assertTrue(error(call(r -> LinkaMerchantAPIServiceImpl.get_cards(r))).contains("No stripe customer"));

        addCard("tok_visa_4242_12_2030");
        addCard("tok_mastercard_5454_1_2031");
        LinkaAPIServiceResponse.GetCardsResponse cards = (LinkaAPIServiceResponse.GetCardsResponse) call(r -> LinkaMerchantAPIServiceImpl.get_cards(r)).body();
        assertEquals(2, cards.data.size());
        assertEquals("5454", cards.data.get(1).last4);
        // With two cards the first can be removed, but removing the last remaining card is
        // refused.
        assertTrue(passes(call(r -> LinkaMerchantAPIServiceImpl.remove_card(cards.data.get(0).id, r))));
        assertFalse(passes(call(r -> LinkaMerchantAPIServiceImpl.remove_card(cards.data.get(1).id, r))));

        assertTrue(passes(call(r -> LinkaMerchantAPIServiceImpl.subscription(activity, r))));
        // Called for what it stores: the subscription values checked below are read from
        // PreferenceStore.
        refresh();
        assertTrue(PreferenceStore.loadUserSubscription().subscription_active);
        assertTrue(PreferenceStore.loadUserSubscription().hasSelectedPlan);
        assertTrue(passes(call(r -> LinkaMerchantAPIServiceImpl.pay_as_you_go(activity, r))));
        refresh();
        assertEquals("payg", PreferenceStore.loadUserSubscription().payment_preference);
    }

    @Test
    public void problemReportsAndLockActivityReachTheService() throws Exception {
        signIn();
        String mac = bike(1001).lock_serial_no;
        // reportMaintenance accepts the bike number as a String or an int and gives no callback,
        // so the test waits until the server's reports contain both texts.
        RentalService.reportMaintenance("1001", "Flat tyre");
        RentalService.reportMaintenance(1001, "Bell missing");
        LinkaMerchantActivity activityReport = new LinkaMerchantActivity();
        activityReport.lock_serial_no = mac;
        activityReport.msg_desc = "Battery low at 15%";
        activityReport.battery_percent = 15;
        assertTrue(passes(call(r -> LinkaMerchantAPIServiceImpl.merchant_activities(activityReport, r))));
        waitFor(() -> server.reports().toString().contains("Flat tyre") && server.reports().toString().contains("Bell missing"));
        assertTrue(server.reports().toString().contains("Battery low at 15%"));
    }

    @Test
    public void appVersionThenLogoutEndsTheSession() throws Exception {
        // get_app_version answers before any sign-in, with build 1.
        assertEquals(1, ((LinkaAPIServiceResponse.AppVersionResponse) call(r -> LinkaMerchantAPIServiceImpl.get_app_version(r)).body()).data.build);
        signIn();
        assertEquals("Ended", refresh().message);
        // logout's reply is not checked. The local signed-in state must be cleared, and later
        // rental calls must fail asking the rider to log in.
        call(r -> LinkaMerchantAPIServiceImpl.logout(activity, r));
        assertFalse(LinkaMerchantAPIServiceImpl.isLoggedIn());
        Outcome state = refresh();
        assertFalse(state.success);
        assertTrue(state.message.contains("must be logged in"));
    }

    /* ------------------------------------------------------------------------ error paths */

    @Test
    public void errorRepliesAreReadTwiceAndShown() throws Exception {
        // A null reply yields no error object and fails check even with the dialog flag set.
        assertNull(LinkaAPIServiceManager.extractErrorFromResponse(null));
        assertFalse(LinkaMerchantAPIServiceImpl.check(null, true, activity));

        Response missing = call(r -> LinkaMerchantAPIServiceImpl.lock_rates(activity, "9999", r));
        LinkaAPIServiceResponse first = LinkaAPIServiceManager.extractErrorFromResponse(missing);
        // Reading the same error reply twice must give the same message.
        LinkaAPIServiceResponse second = LinkaAPIServiceManager.extractErrorFromResponse(missing);
        assertEquals(404, first.statusCode);
        assertEquals("error", first.status);
        assertEquals(first.message, second.message);
        // With true and an activity, check shows the server's message in an alert dialog.
        assertFalse(LinkaMerchantAPIServiceImpl.check(missing, true, activity));
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bike 9999 not found", shadowOf(shown).getMessage().toString());

        // A 502 with an HTML body holds no JSON error, so extraction returns null and the dialog
        // shows the check_internet string instead.
        Response garbled = Response.error(502, ResponseBody.create(MediaType.parse("text/html"), "<html>Bad gateway</html>"));
        assertNull(LinkaAPIServiceManager.extractErrorFromResponse(garbled));
        assertFalse(LinkaMerchantAPIServiceImpl.check(garbled, true, activity));
        assertEquals(activity.getString(R.string.check_internet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
