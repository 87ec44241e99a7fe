/*
 * Drives LockConnectionService directly, in the order TransitionFragment does: it sets the pending
 * action, pairs, then swipes for locks. It checks the listener callbacks, recorded as strings in
 * events, and the state of LockBLEServiceProxy. setUp rents a free bike, which yields the lock's
 * number and MAC address. It then enables Bluetooth LE, lets the scanner see that address and
 * points the proxy at it. Time moves only through idle and waitFor, which step the main looper so
 * the service, the proxy and the server can answer. BackgroundJobsTest reuses this class and its
 * helpers as a fixture.
 */
package com.quamerix.lockapp.aos.module.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quamerix.Lock.FirmwareAPI.packets.LockSettingsPacket;
import com.quamerix.lockapp.aos.AppDelegate;
import com.quamerix.lockapp.aos.module.helpers.LockConnectionService.ConnectionState;
import com.quamerix.lockapp.aos.module.helpers.LockConnectionService.ErrorType;
import com.quamerix.lockapp.aos.module.helpers.LockConnectionService.LockAction;
import com.quamerix.lockapp.aos.module.pages.SignedInRider;
import com.quamerix.lockapp.aos.module.widget.LockController;
import com.quamerix.lockapp.aos.module.widget.LocksController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.LockBLEServiceProxy;

/**
 * Lock actions through LockConnectionService, called as TransitionFragment calls it: the rider has
 * a bike in rental on the stand-in server, the phone's LE scanner sees its lock's address, and the
 * stand-in lock answers.
 */
@RunWith(RobolectricTestRunner.class)
public class LockConnectionServiceTest extends SignedInRider.Tests {

    /**
     * Both are set by rentFreeBike: the rented lock's number and the serial number the server
     * lists for it, used as its Bluetooth address.
     */
    String bikeNumber, mac;
    BluetoothAdapter adapter;
    LockBLEServiceProxy lock;
    LockConnectionService service;
    /**
     * Holds connection states and error types by name, and "unlocked"/"locked" plus the pending
     * action. Tests check the order of entries with indexOf.
     */
    final List<String> events = new ArrayList<>();

    @Before
    @Override
    public void setUp() throws Exception {
        super.setUp();
        rentFreeBike();
        AppLocationService.instance = null;
        // The lock jam report reads this instance, so it must exist before any action starts.
        AppLocationService.initInstance(rider.app); // the home screen's, which lock jam reports read

        Application app = rider.app;
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The scanner returns the rented lock's device with signal -60 and no scan record. This
        // produces the FOUND_LOCK event.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(adapter.getRemoteDevice(mac), null, -60, 0));
        lock = LocksController.getInstance().lockBLEServiceProxy;
        lock.address = mac;

        // Cleared so each test pairs anew; unlockAndStart then finds a controller holding the
        // server's key.
        AppDelegate.lockController = null;
        service = new LockConnectionService(app);
        service.lockAddress = mac;
        service.lockNumber = bikeNumber;
        // Every callback only records an event; the error callback also does what the screen does
        // on a critically low battery.
        service.setConnectionListener(new LockConnectionService.ConnectionListener() {
            @Override
            public void LinkaConnectionActivity(ConnectionState state) {
                events.add(state.name());
            }

            @Override
            public void LinkaUnlockedActivity(LockAction pendingAction) {
                events.add("unlocked " + pendingAction);
            }

            @Override
            public void LinkaLockedActivity(LockAction pendingAction) {
                events.add("locked " + pendingAction);
            }

            @Override
            public void LinkaErrorActivity(ErrorType error) {
                events.add(error.name());
                // TransitionFragment gives up a rental start the lock's battery can't serve
                if (error == ErrorType.CRITICALLY_LOW_BATTERY && service.pendingAction == LockAction.UNLOCK_AND_START
                        && !service.unlocking && !service.unlocked) {
                    service.stop();
                }
            }
        });
    }

    @After
    public void endRental() {
        // Skipped when no bike was rented. accepts swallows failures, so a rental that has already
        // ended does not fail the teardown.
        if (bikeNumber != null) rider.accepts("PUT", "api/merchants/rental", "lock_number=" + bikeNumber + "&command=3");
    }

    @Test
    public void unlockAndStart() throws Exception {
        // With "Starting" saved, the check below shows that the service itself moved the state to
        // "In Rental".
        PreferenceStore.saveCurrentState("Starting");
        begin(LockAction.UNLOCK_AND_START);
        waitFor(() -> events.contains("unlocked UNLOCK_AND_START"));

        // PAIRING comes first and FOUND_LOCK second; CONNECTED comes only later.
        assertEquals(0, events.indexOf("PAIRING"));
        assertEquals(1, events.indexOf("FOUND_LOCK")); // the scan saw the lock's address
        assertTrue(events.indexOf("CONNECTED") > 1);
        assertTrue(events.contains("UNLOCKING"));
        assertFalse(lock.locked);
        assertEquals("In Rental", PreferenceStore.loadCurrentState());
        assertTrue(service.stopped);
        // paired with the server's key, and the bikeshare's settings profile written to the lock
        assertFalse(AppDelegate.lockController.getLinka().v2_access_key_admin_2.isEmpty());
        // The value 36000 under setting 50 shows the bikeshare's settings profile reached the
        // lock.
        assertEquals(Integer.valueOf(36000), lock.settings.get(50));
    }

    @Test
    public void pauseContinueAndEnd() throws Exception {
        lock.locked = false; // ridden away after the start
        begin(LockAction.LOCK_AND_PAUSE);
        swipe();
        waitFor(() -> events.contains("locked LOCK_AND_PAUSE"));
        assertTrue(events.contains("LOCKING"));
        assertTrue(lock.locked);
        LockController paired = AppDelegate.lockController;

        begin(LockAction.UNLOCK_AND_CONTINUE);
        waitFor(() -> events.contains("unlocked UNLOCK_AND_CONTINUE"));
        assertFalse(lock.locked);

        begin(LockAction.LOCK_AND_END);
        swipe();
        waitFor(() -> events.contains("locked LOCK_AND_END"));
        assertTrue(lock.locked);
        // Three motions: lock, unlock, lock. The same controller serves all three actions without
        // pairing again.
        assertEquals(3, lock.motions);
        assertSame(paired, AppDelegate.lockController);
    }

    @Test
    public void lockJamIsRetriedFiveTimesThenReported() throws Exception {
        lock.locked = false;
        lock.failNext(LockBLEServiceProxy.Fault.JAM, 6);
        begin(LockAction.LOCK_AND_PAUSE);
        swipe();
        waitFor(() -> events.contains("STALL"));

        // The jam ends with the lock left unlocked, and STALL comes directly after
        // LOCK_JAM_UNLOCKED.
        assertEquals(events.indexOf("LOCK_JAM_UNLOCKED") + 1, events.indexOf("STALL"));
        // Six motions: the first attempt and five retries.
        assertEquals(6, lock.motions);
        assertFalse(lock.locked);
        assertFalse(events.contains("locked LOCK_AND_PAUSE"));
    }

    @Test
    public void criticallyLowBatteryStopsTheStart() throws Exception {
        // At 8 percent the service signals WARNING_LOW_BATTERY and then CRITICALLY_LOW_BATTERY.
        // The listener then stops the start.
        lock.batteryPercent = 8;
        begin(LockAction.UNLOCK_AND_START);
        waitFor(() -> events.contains("STOP_CONNECTING"));
        // Two more seconds prove no motion comes after the stop.
        idle(2000);

        assertEquals(events.indexOf("WARNING_LOW_BATTERY") + 1, events.indexOf("CRITICALLY_LOW_BATTERY"));
        assertTrue(events.contains("WARNING_LOW_BATTERY"));
        assertEquals(0, lock.motions);
        assertTrue(lock.locked);
    }

    @Test
    public void bluetoothOffWaitsForBluetoothOn() throws Exception {
        shadowOf(adapter).setEnabled(false);
        begin(LockAction.UNLOCK_AND_START);
        waitFor(() -> AppDelegate.lockController != null);
        idle(2000);
        // Index 1 because PAIRING is always at index 0.
        assertEquals("BLE_OFF", events.get(1));
        assertTrue(service.halted);
        assertTrue(lock.locked);

        shadowOf(adapter).setEnabled(true);
        // The service resumes only on the state-change broadcast, not merely because the adapter
        // is enabled again.
        rider.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        waitFor(() -> events.contains("unlocked UNLOCK_AND_START"));
        assertTrue(events.contains("BLE_ON"));
        assertFalse(lock.locked);
    }

    @Test
    public void aRevokedKeyIsReported() throws Exception {
        // The server is shared for the whole run, so the finally block restores the key for later
        // tests.
        rider.server.setKeyRevoked(Integer.parseInt(bikeNumber), true);
        try {
            begin(LockAction.UNLOCK_AND_START);
            waitFor(() -> events.contains("CANT_CONNECT"));
            assertTrue(lock.locked);
        } finally {
            rider.server.setKeyRevoked(Integer.parseInt(bikeNumber), false);
        }
    }

    @Test
    public void aTextFromTheLockIsActedOnOnce() throws Exception {
        lock.locked = false;
        // With the minimum battery for locking at 100, the first swipe is refused with
        // LOCKING_BLOCKED.
        lock.settings.put(LockSettingsPacket.SETTING_MIN_BATTERY_LOCK, 100); // it won't lock at its battery
        begin(LockAction.LOCK_AND_PAUSE);
        waitFor(() -> events.contains("CONNECTED"));
        idle(200);
        swipe();
        waitFor(() -> events.contains("LOCKING_BLOCKED")); // the app has set the limit to 0
        // The second swipe must lock, and the refusal must stay recorded only once.
        swipe();
        waitFor(() -> events.contains("locked LOCK_AND_PAUSE"));
        assertEquals(1, Collections.frequency(events, "LOCKING_BLOCKED"));

        // One bad packet makes the command go out again. After UNLOCKING the command count must
        // not change until the unlock is reported.
        lock.failNext(LockBLEServiceProxy.Fault.BAD_PACKET, 1);
        begin(LockAction.UNLOCK_AND_CONTINUE);
        waitFor(() -> events.contains("UNLOCKING")); // the bad command was sent again
        int sent = lock.commands;
        waitFor(() -> events.contains("unlocked UNLOCK_AND_CONTINUE"));
        assertEquals(sent, lock.commands);
    }

    /** TransitionFragment.setupConnection: the action is set by the screen before, then pairing. */
    void begin(LockAction action) {
        service.pendingAction = action;
        service.startPairing();
    }

    /** TransitionFragment's swipe to lock. */
    void swipe() {
        // Clearing halted lets a second swipe go ahead after an earlier one stopped.
        service.pendingLock = true;
        service.halted = false;
        service.lockOrUnlock();
        service.connect();
    }

    /**
     * Each 50 ms of looper time is followed by 5 ms of real sleep so other threads can answer;
     * idle(2000) takes 40 steps.
     */
    void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /**
     * At most 300 steps of 50 ms, 15 s of looper time. The failure message lists the events seen
     * so far.
     */
    void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle(50);
        }
        assertTrue("events: " + events, condition.getAsBoolean());
    }

    /** The rider rents a bike no other test holds, paying by card, so fetch_lock hands out its keys. */
    void rentFreeBike() throws Exception {
        // The rider needs a customer and card at the server before it will rent a bike.
        rider.call("POST", "api/payments/stripe/add_customer", "");
        rider.call("POST", "api/payments/stripe/cc", "source=tok_visa_4242_12_2030");
        // Tries the bikes in order. A refused rental fails call's success assertion, and that bike
        // is skipped as held by another test.
        for (String number : new String[]{"1001", "1002", "1003"}) {
            JsonObject reply;
            try {
                reply = rider.call("PUT", "api/merchants/rental", "lock_number=" + number + "&command=0");
            } catch (AssertionError inUse) {
                continue;
            }
            bikeNumber = number;
            // Takes the address from the lock whose lock number matches the rented bike.
            for (JsonElement l : reply.getAsJsonArray("data").get(0).getAsJsonObject().getAsJsonArray("locks")) {
                if (l.getAsJsonObject().get("merchantlock_lock_number").getAsString().equals(number)) {
                    mac = l.getAsJsonObject().get("merchantlock_serial_no").getAsString();
                }
            }
            return;
        }
        // All three bikes were held.
        throw new AssertionError("no free bike");
    }
}
