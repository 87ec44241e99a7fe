/*
 * Drives the rental screens end to end under Robolectric and checks their views, the stored state
 * and what MerchantServer reports. Before each test, signedInRider resets the static singletons,
 * stores the merchant's point and logo, gives the rider a card and sends a first fix. Helpers then
 * feed fixes, battery level and Bluetooth scan results, and open screens through home and launch,
 * which both idle the main looper for 200 ms. Most waits go through SignedInRider.waitFor. After
 * each test, returnBikes sends every bike back, since the server is shared by all tests and by
 * DropZoneTest, which reuses these helpers on its own instance.
 */
package com.quamerix.lockapp.aos.module.pages.rental;

import static com.quamerix.lockapp.aos.module.pages.SignedInRider.idle;
import static com.quamerix.lockapp.aos.module.pages.SignedInRider.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.quamerix.lockapp.aos.AppDelegate;
import com.quamerix.lockapp.aos.AppSplashActivity;
import com.quamerix.lockapp.aos.HomeScreenActivity;
import com.quamerix.lockapp.aos.aos.R;
import com.quamerix.lockapp.aos.module.dataobjects.Bikeshares;
import com.quamerix.lockapp.aos.module.dataobjects.Lock;
import com.quamerix.lockapp.aos.module.dataobjects.MerchantDetails;
import com.quamerix.lockapp.aos.module.dataobjects.Rental;
import com.quamerix.lockapp.aos.module.helpers.AppLocationService;
import com.quamerix.lockapp.aos.module.helpers.LockConnectionService;
import com.quamerix.lockapp.aos.module.helpers.LockConnectionService.LockAction;
import com.quamerix.lockapp.aos.module.helpers.PreferenceStore;
import com.quamerix.lockapp.aos.module.helpers.ProfileImageStore;
import com.quamerix.lockapp.aos.module.helpers.RentalService;
import com.quamerix.lockapp.aos.module.model.DataObjectsController;
import com.quamerix.lockapp.aos.module.pages.SignedInRider;
import com.quamerix.lockapp.aos.module.pages.payment.PaymentActivity;
import com.quamerix.lockapp.aos.module.pages.setup.HelpPageActivity;
import com.quamerix.lockapp.aos.module.pages.setup.SettingsActivity;
import com.quamerix.lockapp.aos.module.widget.LocksController;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import me.dm7.barcodescanner.core.BarcodeScannerView;

import standin.LockBLEServiceProxy;
import standin.MerchantServer;

/**
 * The home screen and the ride, through the real screens against the stand-in server, the lock
 * stand-in and the map stand-in. A signed-in rider with a card stands at the merchant's point,
 * inside its drop zone, with the stand-in's bikes 1001-1003 a few hundred metres away.
 */
@RunWith(RobolectricTestRunner.class)
public class RentalScreensTest {
    static final double LAT = 52.52, LNG = 13.405; // the merchant's point, inside its drop zone

    SignedInRider rider;
    Application app;
    MerchantServer server;
    String email;

    /** Before the application starts, so its API client is built on the stand-in's address. */
    @BeforeClass
    public static void startServer() {
        MerchantServer.shared().useForApp();
    }

    @Before
    public void signedInRider() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // One server object for every test, so whatever a test changes on it stays for the next
        // unless reset here or undone in a finally block.
        server = MerchantServer.shared();
        // Each test starts on a fresh main looper, which drops butterknife's pending re-enable of
        // clicks if the last test's final click left one
        Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        // The field is static, so null stands for the owner, and setting it to true lets this
        // test's first click through.
        clicks.set(null, true);
        server.setGiropay(false);
        // Location and camera are granted up front, so no permission prompt comes between a screen
        // and its map or scanner.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // 80 % is above both alert levels that phoneBatteryAlerts and
        // noRentingUnderTenPercentPhoneBattery check at 20 % and 9 %.
        battery(80);
        // The service as ChooseServiceActivity leaves it and the rider as SignInActivity leaves them
        rider = new SignedInRider();
        email = rider.email;
        // A new location service for each test, so the last fix of an earlier test does not carry
        // over.
        AppLocationService.instance = null;
        AppLocationService.initInstance(app);
        // A lock controller an earlier test paired would talk to that test's lock stand-in
        AppDelegate.lockController = null;

        // The service's point and logo, and the rider's card on file
        MerchantDetails merchant = PreferenceStore.loadMerchantDetails();
        // Only the point is overwritten; the rest of the stored details is kept as loaded.
        merchant.latitude = LAT;
        merchant.longitude = LNG;
        PreferenceStore.saveMerchantDetails(merchant);
        Bikeshares service = new Bikeshares();
        // A 40 x 20 bitmap saved as the logo; the drawer test expects it to show as a
        // BitmapDrawable.
        service.logoStoragePath = ProfileImageStore.saveProfileImage(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), app);
        PreferenceStore.saveBikeshare(service);
        // Polls until the stored merchant details have multiple_bikes set, before any rental call
        // is made.
        waitFor(() -> PreferenceStore.loadMerchantDetails().multiple_bikes);
        // The customer is created before the card is added; without it the card lookup answers an
        // error, as aMapScreenLeftForANewOne relies on.
        rider.call("POST", "api/payments/stripe/add_customer", "");
        rider.call("POST", "api/payments/stripe/cc", "source=tok_visa_4242_12_2030");
        // Loads the rider's rental state from the server before any screen opens.
        refreshState();
        // The first fix puts the rider on the merchant's point, inside its drop zone.
        fix(LAT, LNG, 0);
        // The rider has been through the ride screen's walkthrough before
        app.getSharedPreferences("walkthrough_progress", Context.MODE_PRIVATE).edit().putInt("walkthrough_progress", 4).commit();
    }

    /** Whatever the rider still holds, reserved, booked or ridden, is taken and given back. */
    @After
    public void returnBikes() {
        // Covers all three bikes whichever ones the test used, sending START and then CANCEL for
        // each through accepts.
        for (String bike : new String[]{"1001", "1002", "1003"}) {
            rider.accepts("PUT", "api/merchants/rental", "lock_number=" + bike + "&command=" + RentalService.RentalAction.START.ordinal());
            rider.accepts("PUT", "api/merchants/rental", "lock_number=" + bike + "&command=" + RentalService.RentalAction.CANCEL.ordinal());
        }
    }

    /* ---------------------------------------------------------------------------------- jobs */

    @Test
    public void homeDrawerShowsProfileAndOpensRidesPaymentAndSettings() throws Exception {
        // Fragment 1 is the map screen that holds the drawer.
        HomeScreenActivity home = home(1);
        NavigationView drawer = (NavigationView) home.findViewById(R.id.nav_view);
        View header = drawer.getHeaderView(0);
        assertEquals("Ann Lee", text(header, R.id.nav_user_name));
        assertEquals(email, text(header, R.id.nav_user_email));
        assertTrue(((ImageView) header.findViewById(R.id.bikeshare_logo)).getDrawable() instanceof BitmapDrawable);
        assertTrue(drawer.getMenu().findItem(R.id.nav_payment).isVisible());

        // Parallel arrays: each menu item and the activity it must start.
        int[] items = {R.id.nav_my_rides, R.id.nav_payment, R.id.nav_settings};
        Class<?>[] screens = {PreviousTripsActivity.class, PaymentActivity.class, SettingsActivity.class};
        for (int i = 0; i < items.length; i++) {
            home.onNavigationItemSelected(drawer.getMenu().findItem(items[i]));
            // The started intent's component must name the expected activity class.
            assertEquals(screens[i].getName(), rider.started(screens[i]).getComponent().getClassName());
        }

        // With giropay the merchant takes no cards here, so the drawer offers no payment entry
        MerchantDetails merchant = PreferenceStore.loadMerchantDetails();
        merchant.giropay = true;
        PreferenceStore.saveMerchantDetails(merchant);
        // A fresh home screen is built so its drawer is set up from the changed details.
        NavigationView giropayDrawer = (NavigationView) home(1).findViewById(R.id.nav_view);
        assertFalse(giropayDrawer.getMenu().findItem(R.id.nav_payment).isVisible());
    }

    @Test
    public void mapShowsNearbyBikesAndRefreshesEveryMinute() throws Exception {
        HomeScreenActivity home = home(1);
        GoogleMap map = map(content(home));
        // Bike 1003 must be on the map from the first load before another rider takes it.
        waitFor(() -> markerTitled(map, "1003") != null);

        // Another rider takes bike 1003; the next refresh a minute later drops it from the map
        SignedInRider other = SignedInRider.another();
        // The other rider needs a customer and a card, as this rider got in signedInRider.
        other.call("POST", "api/payments/stripe/add_customer", "");
        other.call("POST", "api/payments/stripe/cc", "source=tok_visa_4242_12_2030");
        other.call("PUT", "api/merchants/rental", "lock_number=1003&command=0");
        idle(30000);
        // After 30 s no refresh has run yet, so 1003 is still shown.
        assertNotNull(markerTitled(map, "1003"));
        // 31 s more makes 61 s, past the minute, so the refresh has dropped 1003.
        idle(31000);
        waitFor(() -> markerTitled(map, "1003") == null);
        assertNotNull(markerTitled(map, "1001"));
        other.call("PUT", "api/merchants/rental", "lock_number=1003&command=4");
    }

    @Test
    public void routeToTheClosestBike() throws Exception {
        HomeScreenActivity home = home(1);
        GoogleMap map = map(content(home));
        waitFor(() -> markerTitled(map, "1001") != null);

        // click also idles the main looper, so the route request has been sent by the next line.
        click(home.findViewById(R.id.take_to_closest_bike));
        waitFor(() -> map.getPolylines().size() > 0);
        // The route ends at the bike closest to the rider, and the estimate names its distance
        Marker closest = null;
        for (Marker bike : map.getMarkers()) {
            // Only titles made of digits are bikes, which leaves out markers such as a reserved
            // label, and distance is taken from the merchant's point.
            if (bike.getTitle() != null && bike.getTitle().matches("\\d+") && (closest == null || metres(bike) < metres(closest))) closest = bike;
        }
        assertEquals(closest.getPosition().latitude, routeEnd(map).latitude, 1e-5);
        assertEquals(closest.getPosition().longitude, routeEnd(map).longitude, 1e-5);
        // The estimate must hold a digit followed somewhere by an m, as in "5 min" or "300 m".
        assertTrue(text(home, R.id.estimated_time), text(home, R.id.estimated_time).matches(".*\\d.*m.*"));
    }

    @Test
    public void tapABikeToSeeItsNumberAndFareThenReserveIt() throws Exception {
        HomeScreenActivity home = home(1);
        GoogleMap map = map(content(home));
        waitFor(() -> markerTitled(map, "1002") != null);

        clickMarker(home, "1002");
        // Tapping the marker opens the bike sheet, child_layout2, filled for bike 1002.
        assertEquals(View.VISIBLE, home.findViewById(R.id.child_layout2).getVisibility());
        assertEquals("1002", text(home, R.id.bike_no));
        assertEquals("€1.50", text(home, R.id.bike_fare));

        click(home.findViewById(R.id.reserve));
        waitFor(() -> ShadowToast.showedToast(home.getString(R.string.reserve_success)));
        assertEquals("1002", PreferenceStore.loadReservedLock().lock_number);
        // Reserving closes the sheet, and the marker is retitled with the reserved label and the
        // bike number.
        assertEquals(View.GONE, home.findViewById(R.id.child_layout2).getVisibility());
        waitFor(() -> markerTitled(map, home.getString(R.string.reserved_lock) + " (1002)") != null);
    }

    @Test
    public void theFirstFixBringsTheBikesWhenTheMapOpenedWithoutOne() throws Exception {
        AppLocationService.instance = null; // no fix known yet
        AppLocationService.initInstance(app);
        HomeScreenActivity home = home(1);
        GoogleMap map = map(content(home));
        fix(LAT, LNG, 0);
        fix(LAT, LNG, 0); // the location service hands fixes on from its second
        waitFor(() -> markerTitled(map, "1001") != null);
    }

    @Test
    public void reservingAfterAFailedRefreshEmptiedTheBikeList() throws Exception {
        HomeScreenActivity home = home(1);
        GoogleMap map = map(content(home));
        waitFor(() -> markerTitled(map, "1002") != null);
        clickMarker(home, "1001");
        // Every request to the available-locks path now answers 500 until the finally block clears
        // it.
        server.fail("/api/merchants/available_locks", 500);
        try {
            idle(60000); // the minute's refresh empties the bike list and fails; the markers stay
            click(home.findViewById(R.id.reserve));
            // Bike 1001 was tapped before the failure, and reserving it still succeeds.
            waitFor(() -> ShadowToast.showedToast(home.getString(R.string.reserve_success)));

            // a bike tapped now is not in the list: the sheet keeps nothing of bike 1001
            clickMarker(home, "1002");
            assertEquals("1002", text(home, R.id.bike_no));
            // A bike missing from the emptied list shows no fare, and reserving it is refused.
            assertEquals(View.GONE, home.findViewById(R.id.selected_bike_fare).getVisibility());
            click(home.findViewById(R.id.reserve));
            waitFor(() -> ShadowToast.showedToast("Bike not found"));
        } finally {
            // Clearing the failure in finally keeps a failed assertion from leaving the shared
            // server failing for later tests.
            server.fail("/api/merchants/available_locks", null);
        }
    }

    @Test
    public void aMapScreenLeftForANewOneDropsItsLateRepliesAndIgnoresTheNetworkComingBack() throws Exception {
        rider = new SignedInRider(); // no payment customer yet: the card lookup answers an error
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // The device starts offline; online is kept so it can be put back later.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        HomeScreenActivity home = home(1);
        // The stand-in answers nothing while the test holds its lock: the second map screen's
        // bikes and cards come back after a third one took its place
        synchronized (server) {
            for (int i = 0; i < 2; i++) {
                // Each call replaces the map screen, and idling runs the new screen's start, whose
                // requests now wait on the server.
                home.showFragment(1);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // Once the lock is released the held replies go out, and 500 ms lets them arrive at
        // screens that have already been replaced.
        idle(500);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The connectivity broadcast, carrying the restored network info.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, online));
        GoogleMap map = map(content(home));
        // Only the current screen's map is checked: it must still get bikes and the add-payment
        // prompt.
        waitFor(() -> markerTitled(map, "1001") != null);
        waitFor(() -> text(home, R.id.plan_name).equals(home.getString(R.string.add_payment_to_rent)));
    }

    @Test
    public void rentByQrCodeShowsTheFareThenTheUnlockScreen() throws Exception {
        HomeScreenActivity home = home(1);
        // The rent button is pressed only once the fragment's paymentReady flag is set.
        waitFor(() -> ((PickYourRideFragment) content(home)).paymentReady);
        click(home.findViewById(R.id.rent_bike));
        // The scanner is built from the intent the home screen started.
        QrCodeScannerActivity scanner = launch(rider.started(QrCodeScannerActivity.class));

        // The camera decodes the bike's code and the scanner view hands it over
        scanner.handleResult(new Result("1001", null, null, BarcodeFormat.QR_CODE));
        // The fare confirmation shows at once, and the cost fills in after the server answers.
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.fare_confirmation).getVisibility());
        waitFor(() -> scanner.findViewById(R.id.initial_cost).getVisibility() == View.VISIBLE);
        assertEquals("Bike 1001", text(scanner, R.id.payment_lock_number));
        assertEquals("€1.00", text(scanner, R.id.initial_cost));

        click(scanner.findViewById(R.id.start_rental));
        Intent unlock = rider.started(HomeScreenActivity.class);
        // Fragment 7 is where the unlock runs, and the flag marks the rental as made by QR code.
        assertEquals(7, unlock.getIntExtra("fragment", 0));
        assertTrue(unlock.getBooleanExtra("rentedViaQrCode", false));
        // The unlock is queued on the lock service with bike 1001's lock address, and the state is
        // Starting.
        assertEquals(LockAction.UNLOCK_AND_START, LockConnectionService.getInstance().pendingAction);
        assertEquals("E0:E5:CF:10:0A:01", LockConnectionService.getInstance().lockAddress);
        assertEquals("Starting", PreferenceStore.loadCurrentState());
    }

    @Test
    public void rentByBikeNumber() throws Exception {
        EnterBikeIdActivity entry = Robolectric.buildActivity(EnterBikeIdActivity.class).setup().get();
        type(entry, "1003");
        // The fourth box mirrors the fourth digit typed into the hidden field.
        assertEquals("3", ((EditText) entry.findViewById(R.id.pin_entry4)).getText().toString());
        click(entry.findViewById(R.id.btn_done));
        waitFor(() -> entry.findViewById(R.id.initial_cost).getVisibility() == View.VISIBLE);
        assertEquals("€1.00", text(entry, R.id.initial_cost));

        click(entry.findViewById(R.id.start_rental));
        assertEquals(7, rider.started(HomeScreenActivity.class).getIntExtra("fragment", 0));
        assertEquals("1003", LockConnectionService.getInstance().lockNumber);
        assertEquals("E0:E5:CF:10:0A:03", LockConnectionService.getInstance().lockAddress);
        // The entry screen closes itself once the rental has started.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void startAnAdvanceReservation() throws Exception {
        long now = System.currentTimeMillis();
        // the booked bike is listed first, before bikes 1002 and 1003 that carry no booking
        server.addAdvanceReservation(email, 1001, now - 60000, now + 3600000, 500);
        HomeScreenActivity home = home(1);
        // The home screen shows the active-reservation banner and relabels the rent button.
        waitFor(() -> home.findViewById(R.id.advance_reservation_active).getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.start_reservation), text(home, R.id.rent_a_bike_text));
        waitFor(() -> ((PickYourRideFragment) content(home)).paymentReady);
        click(home.findViewById(R.id.rent_bike));

        // With a booking, the rent button leads to the reservation details instead of the scanner.
        ReservationDetailsActivity details = launch(rider.started(ReservationDetailsActivity.class));
        assertEquals("1001", text(details, R.id.reserved_bike_number));
        assertEquals("Ann Lee", text(details, R.id.reservation_name));
        assertEquals("€5.00", text(details, R.id.reservation_cost));
        click(details.findViewById(R.id.btn_start_reservation));
        assertEquals(7, rider.started(HomeScreenActivity.class).getIntExtra("fragment", 0));
        assertEquals("1001", LockConnectionService.getInstance().lockNumber);
    }

    @Test
    public void theScannerKeepsItsCameraWhileAPromptPausesIt() throws Exception {
        // setup runs create, start and resume, so the scanner view begins opening its camera.
        ActivityController<QrCodeScannerActivity> scanner = Robolectric.buildActivity(QrCodeScannerActivity.class).setup();
        Field camera = BarcodeScannerView.class.getDeclaredField("mCameraWrapper");
        camera.setAccessible(true);
        View view = ((ViewGroup) scanner.get().findViewById(R.id.content_frame)).getChildAt(0);
        // The camera wrapper is set asynchronously, so its field is polled through reflection.
        waitFor(() -> get(camera, view) != null);
        scanner.pause().resume(); // the Bluetooth prompt comes and goes
        idle(200);
        // A pause and resume must not leave the wrapper null.
        assertNotNull(get(camera, view));
    }

    @Test
    public void aRentalThatNamesTheBikeOtherwiseGivesTheScreenBack() throws Exception {
        // The bike's code holds its lock's address; the rental names the bike by its number
        QrCodeScannerActivity scanner = Robolectric.buildActivity(QrCodeScannerActivity.class).setup().get();
        scanner.handleResult(new Result("E0:E5:CF:10:0A:01", null, null, BarcodeFormat.QR_CODE));
        waitFor(() -> scanner.findViewById(R.id.initial_cost).getVisibility() == View.VISIBLE);
        click(scanner.findViewById(R.id.start_rental));
        // The refused start closes its progress dialog, and the scanner stays open for another
        // try.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(scanner.isFinishing());

        // A booked bike kept under a number the server reads as bike 1002
        Lock booked = new Lock();
        booked.lock_number = "01002";
        booked.advance_reservation = true;
        // Start and end are both set to now.
        booked.advance_reservation_start = booked.advance_reservation_end = new java.util.Date();
        PreferenceStore.saveLock(booked, 0);
        ReservationDetailsActivity details = Robolectric.buildActivity(ReservationDetailsActivity.class).setup().get();
        click(details.findViewById(R.id.btn_start_reservation));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The button is clickable again, so the rider can retry.
        assertTrue(details.findViewById(R.id.btn_start_reservation).isClickable());
    }

    @Test
    public void anEndAnsweredAfterTheLockScreenClosedKeepsTheRideOnTheOtherBike() throws Exception {
        LockBLEServiceProxy lock = nearbyLock("E0:E5:CF:10:0A:01");
        // Two bikes are rented, 1001 last, so the end concerns 1001 and bike 1002 stays in the
        // rental.
        rent("1002");
        rent("1001");
        // Unlocked, so the end swipe has a lock to close.
        lock.locked = false;
        HomeScreenActivity ride = home(2);
        waitFor(() -> map(content(ride)).getPolygons().size() == 1);
        click(ride.findViewById(R.id.btn_end_ride1));
        // The transition screen the end button started, built from that intent.
        ActivityController<HomeScreenActivity> transition = Robolectric.buildActivity(HomeScreenActivity.class, rider.started(HomeScreenActivity.class)).setup();
        swipe(transition.get());
        // The bike locks and the end goes out; the rider leaves before the server answers
        for (int i = 0; i < 2000 && !"Ending".equals(PreferenceStore.loadCurrentState()); i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // The transition screen is torn down before the server's reply arrives.
        transition.pause().stop().destroy();
        waitFor(() -> "In Rental".equals(PreferenceStore.loadCurrentState()));
        // Only 1001's rental ended, so one active lock remains.
        assertEquals(1, DataObjectsController.getInstance().getRentalData().numActiveLocks);
    }

    @Test
    public void relaunchDuringARideOpensTheRideOnTheBikeLastRented() throws Exception {
        rent("1001");
        rent("1002");
        PreferenceStore.saveBikePin("1002"); // as the renting screens save it
        // The app starts anew: no screen has picked a bike, and the rental is not loaded yet
        new LockConnectionService(app);
        DataObjectsController.init(app);

        // The splash screen starts the home screen within the 2.1 s idled next.
        Robolectric.buildActivity(AppSplashActivity.class).setup();
        idle(2100);
        HomeScreenActivity ride = launch(rider.started(HomeScreenActivity.class));
        // The home screen opens on the ride fragment, 2, for the bike saved as the pin rather than
        // the last one rented.
        assertEquals(2, ride.getIntent().getIntExtra("fragment", 0));
        assertEquals("1002", text(ride, R.id.selected_bike_number));
        assertTrue(text(ride, R.id.time_elapsed).endsWith(ride.getString(R.string.min)));

        // pausing locks bike 1002's lock
        LockBLEServiceProxy lock = nearbyLock("E0:E5:CF:10:0A:02");
        lock.locked = false;
        click(ride.findViewById(R.id.btn_pause_ride));
        // The pause opens the transition screen, and swipeToLock swipes it and waits 200 ms for
        // the lock to answer.
        swipeToLock(launch(rider.started(HomeScreenActivity.class)));
        assertEquals(2, rider.started(HomeScreenActivity.class).getIntExtra("fragment", 0));
        assertTrue(lock.locked);
    }

    @Test
    public void unlockAndStartLockAndPauseUnlockAndContinueLockAndEnd() throws Exception {
        LockBLEServiceProxy lock = nearbyLock("E0:E5:CF:10:0A:01");
        rent("1001");
        LockConnectionService.getInstance().pendingAction = LockAction.UNLOCK_AND_START;
        // The queued unlock and the Starting state match what rentByQrCode sees the scanner leave
        // before fragment 7 opens.
        PreferenceStore.saveCurrentState("Starting");

        // Fragment 7 unlocks bike 1001 and then starts the ride screen, fragment 2.
        home(7);
        assertEquals(2, rider.started(HomeScreenActivity.class).getIntExtra("fragment", 0));
        assertFalse(lock.locked);
        assertEquals("In Rental", PreferenceStore.loadCurrentState());

        HomeScreenActivity ride = home(2);
        click(ride.findViewById(R.id.btn_pause_ride));
        swipeToLock(launch(rider.started(HomeScreenActivity.class)));
        assertEquals(2, rider.started(HomeScreenActivity.class).getIntExtra("fragment", 0));
        assertTrue(lock.locked);
        // The rental bitmask the app holds for the bike after the pause.
        assertEquals(100, DataObjectsController.getInstance().getRentalData().locks.get(0).rental_bitmask);

        // Fragment 3 is the paused screen with its continue footer.
        HomeScreenActivity paused = home(3);
        assertEquals(View.VISIBLE, paused.findViewById(R.id.paused_footer).getVisibility());
        click(paused.findViewById(R.id.btn_continue_ride));
        // Continuing opens the transition screen, which unlocks and returns to fragment 2 with no
        // swipe.
        launch(rider.started(HomeScreenActivity.class));
        assertEquals(2, rider.started(HomeScreenActivity.class).getIntExtra("fragment", 0));
        assertFalse(lock.locked);

        HomeScreenActivity riding = home(2);
        waitFor(() -> map(content(riding)).getPolygons().size() == 1);
        click(riding.findViewById(R.id.btn_end_ride1));
        swipeToLock(launch(rider.started(HomeScreenActivity.class)));
        // Ending leads to fragment 4, the Ended state and no active locks.
        assertEquals(4, rider.started(HomeScreenActivity.class).getIntExtra("fragment", 0));
        assertTrue(lock.locked);
        assertEquals("Ended", PreferenceStore.loadCurrentState());
        assertEquals(0, DataObjectsController.getInstance().getRentalData().numActiveLocks);
    }

    @Test
    public void rideInProgressShowsTimeFareSpeedDistanceCaloriesDropZonesAndUploadsGeoPoints() throws Exception {
        rent("1001");
        MerchantDetails merchant = PreferenceStore.loadMerchantDetails();
        HomeScreenActivity ride = home(2);
        GoogleMap map = map(content(ride));
        waitFor(() -> map.getPolygons().size() == 1);
        assertTrue(text(ride, R.id.time_elapsed).endsWith(ride.getString(R.string.min)));
        assertEquals("€1.00", text(ride, R.id.fare));

        // Ten fixes 100 m apart, the last at 5 m/s (18 km/h)
        for (int i = 1; i <= 10; i++) fix(LAT + i * 0.0009, LNG, i == 10 ? 5 : 0);
        // 5 m/s x 3.6 = 18 km/h, shown without decimals.
        assertEquals("18", text(ride, R.id.current_speed));
        // 0.0009 degrees of latitude is about 100 m, and fixes 1 to 10 leave nine gaps.
        assertEquals("0.9 km", text(ride, R.id.current_distance));
        assertEquals("26", text(ride, R.id.calories)); // 900 m: the first fix of the ride starts the track
        // An empty pending list means the fixes have been uploaded.
        waitFor(() -> PreferenceStore.loadGeoAdds().coordinates.isEmpty());
        JsonObject route = rider.call("PUT", "api/merchants/geo_coordinates", "rental_id=" + DataObjectsController.getInstance().getRentalData().rentalId);
        // All ten fixes are in the server's route geometry.
        assertEquals(10, route.getAsJsonObject("data").getAsJsonObject("route").getAsJsonObject("geometry").getAsJsonArray("coordinates").size());

        // Without payments the fare block gives way to the CO2 saved
        merchant.payments = false;
        PreferenceStore.saveMerchantDetails(merchant);
        // A new ride screen, so the changed payments flag is read again.
        HomeScreenActivity noPayments = home(2);
        assertEquals(View.VISIBLE, noPayments.findViewById(R.id.co2_block).getVisibility());
        // Two fixes about 100 m apart give a distance for the CO2 figure.
        fix(LAT, LNG, 0);
        fix(LAT + 0.0009, LNG, 0);
        assertTrue(text(noPayments, R.id.co2), text(noPayments, R.id.co2).endsWith(" g"));
    }

    @Test
    public void outsideADropZoneTheZonesAreShownAndTheRiderRoutedToTheNearest() throws Exception {
        rent("1001");
        HomeScreenActivity ride = home(2);
        GoogleMap map = map(content(ride));
        waitFor(() -> map.getPolygons().size() == 1);
        // Two fixes about 2.2 km north of the point, well outside the zone.
        fix(LAT + 0.02, LNG, 0);
        fix(LAT + 0.0201, LNG, 0);

        click(ride.findViewById(R.id.btn_end_ride1));
        // Ending outside shows the zones in a dialog with its own map and starts no activity.
        Dialog zones = ShadowDialog.getLatestDialog();
        assertNotNull(zones.findViewById(R.id.dialog_map));
        assertNull(shadowOf(app).peekNextStartedActivity());
        click(zones.findViewById(R.id.btn_yes_geoblock));
        // The route is drawn on the ride screen's map once the rider agrees.
        waitFor(() -> map.getPolylines().size() > 0);
        // the nearest corner of the zone around the merchant's point
        assertEquals(LAT + 0.005, routeEnd(map).latitude, 1e-6);
    }

    @Test
    public void switchBetweenBikesAndAddOne() throws Exception {
        rent("1001");
        rent("1002");
        // 1001 is the bike in view, so the chooser lists the other bike, 1002, first.
        LockConnectionService.getInstance().lockNumber = "1001";
        HomeScreenActivity ride = home(2);

        click(ride.findViewById(R.id.selected_bike));
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Bike 1002", choice.getListView().getAdapter().getItem(0));
        shadowOf(choice).clickOnItem(0);
        assertEquals("1002", text(ride, R.id.selected_bike_number));
        // Choosing 1002 also points the lock service at its lock's address.
        assertEquals("E0:E5:CF:10:0A:02", LockConnectionService.getInstance().lockAddress);

        click(ride.findViewById(R.id.selected_bike));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // "Add Bike"
        rider.started(QrCodeScannerActivity.class);
    }

    @Test
    public void aBikeThatCannotBeFoundLeavesTheRentalOnTheOtherBike() throws Exception {
        nearbyLock("E0:E5:CF:10:0A:09"); // no lock answers to bike 1002's address
        rent("1001");
        rent("1002");
        // Queued as the scanner leaves it, so fragment 7 tries to unlock bike 1002.
        LockConnectionService.getInstance().pendingAction = LockAction.UNLOCK_AND_START;
        PreferenceStore.saveCurrentState("Starting");

        home(7);
        // 21 s of looper time for the unlock to give up on bike 1002.
        idle(21000);
        assertEquals(2, rider.started(HomeScreenActivity.class).getIntExtra("fragment", 0));
        assertEquals("1001", LockConnectionService.getInstance().lockNumber);
        assertEquals("In Rental", PreferenceStore.loadCurrentState());
        // Bike 1002 is dropped from the rental, and 1001 stays in it.
        assertEquals(1, DataObjectsController.getInstance().getRentalData().locks.size());
    }

    @Test
    public void directionsToASearchedDestination() throws Exception {
        rent("1001");
        HomeScreenActivity ride = home(2);
        GoogleMap map = map(content(ride));
        // A fix just east of the point gives the route its start.
        fix(LAT, LNG + 0.0001, 0);
        click(ride.findViewById(R.id.need_directions));
        Intent picker = rider.started(com.google.android.gms.location.places.ui.PlacePickerActivity.class);

        Intent place = new Intent().putExtra("name", "Alexanderplatz").putExtra("latitude", 52.5219).putExtra("longitude", 13.4132);
        // The picked place comes back as the picker's result.
        shadowOf(ride).receiveResult(picker, Activity.RESULT_OK, place);
        assertEquals("Alexanderplatz", text(ride, R.id.need_directions));
        waitFor(() -> map.getPolylines().size() > 0);
        assertEquals(13.4132, routeEnd(map).longitude, 1e-4);
    }

    @Test
    public void tripSummaryAfterTheRideWithHelpForAnEndedRide() throws Exception {
        rent("1001");
        // Ends the ride on the server directly, then reloads the state so the app sees it ended.
        rider.call("PUT", "api/merchants/rental", "lock_number=1001&command=" + RentalService.RentalAction.END.ordinal());
        refreshState();
        // Fragment 4 starts the trip summary.
        home(4);
        Intent summary = rider.started(TripsDetailsActivity.class);
        assertTrue(summary.getBooleanExtra("isTripSummary", false));
        TripsDetailsActivity trip = launch(summary);

        assertEquals("€1.00", text(trip, R.id.total_fare));
        assertEquals(trip.getString(R.string.bike_id) + ":\n1001", text(trip, R.id.bike_number));
        // 0 minutes, since the ride ended as soon as it began.
        assertEquals("0" + trip.getString(R.string.min), text(trip, R.id.total_time));
        click(trip.findViewById(R.id.btn_help));
        // The default is true, so reading false shows the screen passed isInRide as false.
        assertFalse(rider.started(HelpPageActivity.class).getBooleanExtra("isInRide", true));
    }

    @Test
    public void previousTripsAndTheirDetails() throws Exception {
        rent("1003");
        // The ride ends at LAT + 0.003, about 334 m north, shown as 0.3 km.
        rider.call("PUT", "api/merchants/rental", "lock_number=1003&command=" + RentalService.RentalAction.END.ordinal() + "&latitude=" + (LAT + 0.003) + "&longitude=" + LNG);
        // a later trip, listed first, ended at the same place
        rent("1002");
        rider.call("PUT", "api/merchants/rental", "lock_number=1002&command=" + RentalService.RentalAction.END.ordinal() + "&latitude=" + (LAT + 0.003) + "&longitude=" + LNG);
        PreviousTripsActivity trips = Robolectric.buildActivity(PreviousTripsActivity.class).setup().get();
        ListView list = (ListView) trips.findViewById(R.id.locations_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Row 1 is the older trip, bike 1003, since the later trip is listed first.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("0.3 km", text(row, R.id.distance_trip));
        assertEquals(View.VISIBLE, list.getVisibility());

        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS request count before the details screen opens, compared after it closes.
        int requests = shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).size();
        list.performItemClick(row, 1, 1);
        ActivityController<TripsDetailsActivity> screen = Robolectric.buildActivity(TripsDetailsActivity.class, rider.started(TripsDetailsActivity.class)).setup();
        TripsDetailsActivity details = screen.get();
        idle(200);
        // The help row is hidden for a past trip, unlike the trip summary's help button.
        assertEquals(View.GONE, details.findViewById(R.id.help_row).getVisibility());
        assertEquals(trips.getString(R.string.bike_id) + ":\n1003", text(details, R.id.bike_number));
        waitFor(() -> text(details, R.id.total_distance).equals("0.3 km"));
        // closed before a first fix, the screen leaves no location updates running
        screen.pause().stop().destroy();
        assertEquals(requests, shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void weatherOnTheMapScreen() throws Exception {
        HomeScreenActivity home = home(1);
        waitFor(() -> !text(home, R.id.weather_celsius).isEmpty());
        // An optional minus sign, then digits and anything after them.
        assertTrue(text(home, R.id.weather_celsius), text(home, R.id.weather_celsius).matches("-?\\d+.*"));
        assertEquals("Clear", text(home, R.id.weather_info));
    }

    @Test
    public void anOutdatedAppAsksForTheUpdate() throws Exception {
        // Version code 0 makes the installed app older than any other version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        home(1);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(update).isCancelable());
        click(update.findViewById(R.id.btn_ok));
        // OK starts an intent for the app's store page.
        assertEquals("market://details?id=com.quamerix.lockapp.aos", shadowOf(app).getNextStartedActivity().getData().toString());
    }

    @Test
    public void phoneBatteryAlerts() throws Exception {
        battery(20);
        HomeScreenActivity home = home(1);
        // At 20 % the getting-low alert shows but the low alert does not.
        assertEquals(View.VISIBLE, home.findViewById(R.id.battery_getting_low_alert).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.low_battery_alert).getVisibility());
        battery(60);
        // 100 ms for the new sticky level to reach the screen and hide the alert.
        idle(100);
        assertEquals(View.GONE, home.findViewById(R.id.battery_getting_low_alert).getVisibility());
    }

    /* --------------------------------------------------------------------------------- rules */

    @Test
    public void noRentingUnderTenPercentPhoneBattery() throws Exception {
        // 9 % is under the ten percent needed to rent.
        battery(9);
        HomeScreenActivity home = home(1);
        assertEquals(View.VISIBLE, home.findViewById(R.id.low_battery_alert).getVisibility());
        waitFor(() -> ((PickYourRideFragment) content(home)).paymentReady);
        click(home.findViewById(R.id.rent_bike));
        // Rent is refused with a toast and no activity starts.
        assertEquals(home.getString(R.string.charge_phone_to_rent), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void pauseAndEndAreRefusedWhileMoving() throws Exception {
        rent("1001");
        HomeScreenActivity ride = home(2);
        waitFor(() -> map(content(ride)).getPolygons().size() == 1);
        fix(LAT + 0.0001, LNG, 3); // 10.8 km/h

        click(ride.findViewById(R.id.btn_pause_ride));
        assertEquals(ride.getString(R.string.stop_movement_to_pause), ShadowToast.getTextOfLatestToast());
        click(ride.findViewById(R.id.btn_end_ride1));
        assertEquals(ride.getString(R.string.stop_movement_to_end), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Neither refusal queued a lock action.
        assertEquals(LockAction.NO_ACTION, LockConnectionService.getInstance().pendingAction);
    }

    @Test
    public void theBikeNumberHasFourDigits() throws Exception {
        EnterBikeIdActivity entry = Robolectric.buildActivity(EnterBikeIdActivity.class).setup().get();
        type(entry, "100");
        click(entry.findViewById(R.id.btn_done));
        assertEquals(entry.getString(R.string.enter_bike_number), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, entry.findViewById(R.id.fare_confirmation).getVisibility());
        // The Done button stays usable so the rider can enter a corrected number.
        assertTrue(entry.findViewById(R.id.btn_done).isClickable());
    }

    /* ------------------------------------------------------------------------------- helpers */

    void battery(int level) {
        // Only EXTRA_LEVEL is set, and the broadcast is sticky, so screens built later still read
        // it.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level));
    }

    /** A fix as the fused location provider hands it to the app's location service. */
    void fix(double latitude, double longitude, float speedMetersPerSecond) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // 5 m accuracy and the current time stamp the fix.
        location.setAccuracy(5);
        location.setSpeed(speedMetersPerSecond);
        location.setTime(System.currentTimeMillis());
        // The fix goes straight into the location service, skipping any provider.
        AppLocationService.getInstance().onLocationChanged(location);
        // Runs the main-looper work the fix posted, so screens have updated before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    HomeScreenActivity home(int fragment) {
        Intent intent = new Intent(app, HomeScreenActivity.class).putExtra("fragment", fragment);
        // setup runs create, start, resume and visible, and 200 ms more lets posted and delayed
        // work run.
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class, intent).setup().get();
        idle(200);
        return home;
    }

    @SuppressWarnings("unchecked")
    <T extends Activity> T launch(Intent intent) throws Exception {
        // The class comes from the intent's component, so the unchecked cast holds only if the
        // caller asks for that type.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(200);
        return activity;
    }

    static Fragment content(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The stand-in map behind a screen's map fragment. */
    GoogleMap map(Fragment screen) {
        // A one-element array lets the async callback hand the map out.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // The map arrives through the callback, so this polls until it is set.
        waitFor(() -> map[0] != null);
        return map[0];
    }

    static Marker markerTitled(GoogleMap map, String title) {
        // The first marker with exactly that title, or null.
        for (Marker marker : map.getMarkers()) if (title.equals(marker.getTitle())) return marker;
        return null;
    }

    /** Taps the marker's view in the map's marker layer. */
    static void clickMarker(Activity activity, String title) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // Marker views carry their title as content description, and the first match is clicked.
        activity.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Throws IndexOutOfBoundsException if no marker has the title.
        click(found.get(0));
    }

    static float metres(Marker marker) {
        float[] result = new float[1];
        // Distance from the merchant's point, where the rider stands, not from the latest fix.
        Location.distanceBetween(LAT, LNG, marker.getPosition().latitude, marker.getPosition().longitude, result);
        return result[0];
    }

    static void click(View view) {
        view.performClick();
        // Idles the main looper so work posted by the click runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Where the drawn route ends: the last point of its last step. */
    static LatLng routeEnd(GoogleMap map) {
        java.util.List<Polyline> steps = map.getPolylines();
        java.util.List<LatLng> points = steps.get(steps.size() - 1).getPoints();
        return points.get(points.size() - 1);
    }

    static String text(Object root, int id) {
        // Accepts an Activity or a View root; anything else throws ClassCastException.
        View view = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** Types, digit by digit, into the hidden field that the four boxes mirror. */
    static void type(EnterBikeIdActivity entry, String digits) {
        // One character at a time, so each digit passes through the hidden field's change
        // handling.
        for (char digit : digits.toCharArray()) ((EditText) entry.findViewById(R.id.pin_entry_hidden)).append(String.valueOf(digit));
    }

    /** The phone's LE scanner sees the stand-in lock at this address. */
    LockBLEServiceProxy nearbyLock(String mac) {
        // BLE must be reported as present and the adapter enabled before the scanner can return
        // results.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The scan result carries the lock's address with an RSSI of -60.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(adapter.getRemoteDevice(mac), null, -60, 0));
        LockBLEServiceProxy lock = LocksController.getInstance().lockBLEServiceProxy;
        lock.address = mac;
        // The proxy answers as the lock at this address and starts out locked.
        lock.locked = true;
        return lock;
    }

    /** Drags the transition screen's swipe button to its end, then lets the lock answer. */
    void swipeToLock(HomeScreenActivity transition) {
        swipe(transition);
        idle(200);
    }

    /** Drags the transition screen's swipe button to its end. */
    void swipe(HomeScreenActivity transition) {
        View button = transition.findViewById(R.id.slide_to_lock);
        // Waits for the button to be laid out, since its width sets where the drag ends.
        waitFor(() -> button.getVisibility() == View.VISIBLE && button.getWidth() > 0);
        long t = SystemClock.uptimeMillis();
        float y = button.getHeight() / 2f;
        // Down at x = 1, moved to the full width 50 ms later and lifted at 100 ms, all at
        // mid-height.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, button.getWidth(), y, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, button.getWidth(), y, 0));
    }

    static Object get(Field field, Object owner) {
        try {
            // Wraps the checked reflection error so callers inside lambdas need no try block.
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Rents a bike by number as EnterBikeIdActivity does, and stores the rental as the app does. */
    void rent(String bike) throws Exception {
        final Rental[] rental = new Rental[1];
        // Sent with the START ordinal, and the callback keeps whatever rental it returns.
        RentalService.startRentalWithPin(app, bike, RentalService.RentalAction.START.ordinal(), (success, message, r) -> rental[0] = r);
        waitFor(() -> rental[0] != null);
        DataObjectsController.getInstance().setRentalData(rental[0]);
        LockConnectionService.getInstance().lockNumber = bike;
        // The address is taken from the last entry in the returned rental's locks.
        LockConnectionService.getInstance().lockAddress = rental[0].locks.get(rental[0].locks.size() - 1).lock_mac_address;
        // With In Rental stored, the ride screens find a ride under way.
        PreferenceStore.saveCurrentState("In Rental");
    }

    void refreshState() {
        final boolean[] done = {false};
        // The callback sets done on success and failure alike, so only its return is awaited.
        RentalService.refreshRentalState((success, message, rental) -> done[0] = true);
        waitFor(() -> done[0]);
    }
}
