/*
 * Tests the jobs that run without a screen: tracking and uploading a ride's route, the six-hour
 * "Still Riding?" reminder, restarting the tracking service, the launcher shortcut and lock jam
 * reports. The ride tests borrow LockConnectionServiceTest as a fixture, calling its setUp to get
 * a signed-in rider with a rented bike and its endRental in a finally block to give the bike back.
 * Time passes only as the helpers step the main looper. This lets alarms, location fixes and
 * server replies arrive.
 */
package com.quamerix.lockapp.aos.module.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.activeandroid.Cache;
import com.quamerix.lockapp.aos.AppDelegate;
import com.quamerix.lockapp.aos.AppSplashActivity;
import com.quamerix.lockapp.aos.HomeScreenActivity;
import com.quamerix.lockapp.aos.aos.R;
import com.quamerix.lockapp.aos.module.dataobjects.Bikeshares;
import com.quamerix.lockapp.aos.module.pages.SignedInRider;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import standin.LockBLEServiceProxy;
import standin.MerchantServer;

/**
 * The jobs that run without a screen: ride reminders, location tracking during a ride, the
 * home-screen shortcut and lock activity reports. Rides use LockConnectionServiceTest's rider,
 * who has a bike in rental on the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    /**
     * The first fix's position; each later fix moves north by 0.0009 degrees of latitude, about
     * 100 m.
     */
    static final double LAT = 52.52, LNG = 13.405;

    final LockConnectionServiceTest ride = new LockConnectionServiceTest();

    /**
     * Starts the shared MerchantServer before any test builds the app's API client, which keeps
     * the first base URL it sees.
     */
    @BeforeClass
    public static void startServer() {
        MerchantServer.shared();
    }

    /** The splash starts tracking and routes to the ride; fixes are stored, shown, uploaded. */
    @Test
    public void aRideStartedFromTheSplashRecordsFixesUploadsThemAndSetsItsReminder() throws Exception {
        ride.setUp();
        Application app = ride.rider.app;
        try {
            // A fresh process: no location service yet
            AppLocationService.instance = null;
            // The client is a static field, so set(null, null) clears it and no client from an
            // earlier test carries over into this one.
            Field client = AppLocationService.class.getDeclaredField("googleApiClient");
            client.setAccessible(true);
            client.set(null, null);
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            PreferenceStore.saveBikeshare(new Bikeshares()); // the chosen service, as ChooseServiceActivity leaves it
            PreferenceStore.saveCurrentState("In Rental"); // as the unlock that started the ride left it

            // The splash must see the saved "In Rental" state and the granted location permission,
            // or it would neither start tracking nor route to the ride.
            Robolectric.buildActivity(AppSplashActivity.class).setup();
            Intent home = ride.rider.started(HomeScreenActivity.class);
            // Consumes the splash's first started service from the shadow queue. The restart check
            // at the end reads only services started after this.
            assertEquals(AppLocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
            assertEquals(2, home.getIntExtra("fragment", 0));
            HomeScreenActivity screen = Robolectric.buildActivity(HomeScreenActivity.class, home).setup().get();
            SignedInRider.idle(300);

            // Eleven fixes 100 m apart through the phone's GPS: the first only starts the track
            for (int i = 0; i <= 10; i++) {
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(LAT + i * 0.0009);
                fix.setLongitude(LNG);
                fix.setAccuracy(5);
                // Only the last fix moves, at 5 m/s, so the speed field shows that fix's speed and
                // no earlier one.
                fix.setSpeed(i == 10 ? 5 : 0);
                fix.setTime(System.currentTimeMillis());
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf(gps).simulateLocation(fix);
                // Each fix is followed by 3 s of looper time so the tracker's update interval
                // passes before the next fix.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the 3 s update interval
                SignedInRider.idle(100);
            }
            // In miles, as the splash set for the host's US locale: 5 m/s is 18 km/h, 900 m
            assertEquals("11", SignedInRider.text(screen, R.id.current_speed));
            assertTrue(SignedInRider.text(screen, R.id.current_distance).startsWith("0.6 "));
            // The stored coordinates empty only once the upload succeeds, so the server check
            // below runs after the upload.
            SignedInRider.waitFor(() -> PreferenceStore.loadGeoAdds().coordinates.isEmpty());
            String rentalId = PreferenceStore.loadGeoAdds().rental_id;
            // Eleven fixes give ten route points, because the first fix only starts the track.
            assertEquals(10, ride.rider.call("PUT", "api/merchants/geo_coordinates", "rental_id=" + rentalId).getAsJsonObject("data")
                    .getAsJsonObject("route").getAsJsonObject("geometry").getAsJsonArray("coordinates").size());

            // The six-hour reminder fires and shows, and a tap opens the app
            AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            ShadowAlarmManager.ScheduledAlarm reminder = shadowOf(alarms).peekNextScheduledAlarm();
            assertNotNull(reminder);
            long sixHours = 6 * 60 * 60 * 1000L;
            // Allows 5 minutes either side of six hours from now, for the time the test has run
            // since the alarm was set.
            assertTrue(Math.abs(reminder.getTriggerAtMs() - System.currentTimeMillis() - sixHours) < 5 * 60 * 1000L);
            shadowOf(alarms).fireAlarm(reminder);
            SignedInRider.idle(100);
            Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                    .getNotification(AlarmScheduler.primaryRequestCode);
            assertEquals("Still Riding?", shown.extras.getString(Notification.EXTRA_TITLE));
            assertTrue(shown.extras.getString(Notification.EXTRA_TEXT).startsWith("You're still on an active bike rental."));
            assertEquals(AppSplashActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

            // A tracking service that stops drops its updates and asks, through the manifest's
            // receiver, to be started again
            int listeners = shadowOf(gps).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size();
            ServiceController<AppLocationService> tracking = Robolectric.buildService(AppLocationService.class).create().startCommand(0, 1);
            assertEquals(listeners + 1, shadowOf(gps).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
            // After destroy the listener count must drop back. The next started service must again
            // be AppLocationService, started through the manifest's receiver.
            tracking.destroy();
            SignedInRider.idle(100);
            assertEquals(listeners, shadowOf(gps).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
            assertEquals(AppLocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        } finally {
            // Ends the rental even on failure, so rentFreeBike in later tests finds the bike free.
            ride.endRental();
        }
    }

    @Test
    public void theShortcutIsInstalledOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // createShortcut is private, so it is called through reflection on the running
        // application. This second call must send no install broadcast of its own.
        Method createShortcut = AppDelegate.class.getDeclaredMethod("createShortcut");
        createShortcut.setAccessible(true);
        createShortcut.invoke(app); // a later start of the app

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent install = null;
        int count = 0;
        // Counts every install broadcast sent so far, the app's own start included. Exactly one
        // means the repeated call added none.
        for (Intent intent : sent) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
                install = intent;
                count++;
            }
        }
        assertEquals(1, count);
        Intent opens = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(AppSplashActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(app.getString(R.string.app_name), install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
    }

    @Test
    public void aJammedLockIsReportedToTheServer() throws Exception {
        ride.setUp();
        try {
            ride.lock.locked = false;
            // Six jam faults use up the first attempt and all five retries, so the lock never
            // closes and the jam is reported.
            ride.lock.failNext(LockBLEServiceProxy.Fault.JAM, 6);
            ride.begin(LockConnectionService.LockAction.LOCK_AND_PAUSE);
            ride.swipe();
            // The server keeps a report for bike number and activity 13 with the "Lock Jam" text.
            ride.waitFor(() -> ride.rider.server.reports().stream()
                    .anyMatch(report -> report.startsWith("Bike " + ride.bikeNumber + " activity 13: Lock Jam")));
            // The same report is also kept as a row in the local LinkaMerchantActivity table,
            // found by its msg_desc.
            ride.waitFor(() -> DatabaseUtils.queryNumEntries(Cache.openDatabase(), "LinkaMerchantActivity", "msg_desc = ?", new String[]{"Lock Jam"}) > 0);
        } finally {
            ride.endRental();
        }
    }
}
