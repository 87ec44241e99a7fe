// Stand-in for the lock's BLE service proxy and the physical lock behind it (no lock can be had
// here): one simulated lock that answers connect, lock, unlock, stop and setting writes with
// firmware packets posted on the main looper after short delays. Tests set its address, battery
// and bolt, and can make its next motions jam, stall or time out, or its next command arrive bad.
package standin;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.quamerix.Lock.FirmwareAPI.packets.LockContextPacket;
import com.quamerix.Lock.FirmwareAPI.packets.LockInfoPacket;
import com.quamerix.Lock.FirmwareAPI.packets.LockSettingsPacket;
import com.quamerix.Lock.FirmwareAPI.packets.LockStatusPacket;
import com.quamerix.Lock.FirmwareAPI.packets.LockStatusPacket.LockState;
import com.quamerix.Lock.FirmwareAPI.status.StatusReasons;

import java.util.HashMap;
import java.util.Map;

public class LockBLEServiceProxy {

    /** What the lock hears back over one connection. */
    public interface LockLink {
        void onConnected();

        void onDisconnected();

        void onInfo(LockInfoPacket info);

        void onContext(LockContextPacket context);

        void onSettings(LockSettingsPacket settings);

        void onStatus(LockStatusPacket status);

        void onBatteryWarning(LockStatusPacket status, boolean critical);

        void onText(String text);
    }

    public enum Fault {
        JAM,
        STALL,
        TIMEOUT,
        BAD_PACKET
    }

    static final long CONNECT_DELAY = 100, PACKET_DELAY = 20, MOTION_DELAY = 400;
    static final int LOW_BATTERY = 15, CRITICAL_BATTERY = 10;

    /** The lock's MAC address; null answers any address. */
    public String address = null;
    public int batteryPercent = 80;
    public boolean locked = true;
    public final Map<Integer, Integer> settings = new HashMap<>();
    /** Motions started (lock or unlock commands obeyed). */
    public int motions = 0;
    /** Lock and unlock commands received, obeyed or not. */
    public int commands = 0;

    Fault fault = null;
    int faultTimes = 0;
    boolean moving = false, movingToLocked = false;
    int lastReason = StatusReasons.LIMIT_SWITCH;
    LockLink link = null, pendingLink = null;
    final Handler handler = new Handler(Looper.getMainLooper());
    Runnable motion = null;

    /**
     * Makes the next motions end in the fault (jam: the bolt goes back where it was); a bad packet
     * is a lock or unlock command the lock can't decrypt, answered with a text and not obeyed.
     */
    public void failNext(Fault fault, int times) {
        this.fault = fault;
        this.faultTimes = times;
    }

    /** Like a GATT connect: autoConnect waits for the address; a direct connect to another fails. */
    public void connect(BluetoothDevice device, boolean autoConnect, final LockLink lockLink) {
        pendingLink = lockLink;
        if (address != null && !address.equalsIgnoreCase(device.getAddress())) {
            if (!autoConnect) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pendingLink == lockLink) {
                            pendingLink = null;
                            lockLink.onDisconnected();
                        }
                    }
                }, CONNECT_DELAY);
            }
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pendingLink != lockLink) return;
                pendingLink = null;
                link = lockLink;
                lockLink.onConnected();
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (link != lockLink) return;
                        lockLink.onInfo(new LockInfoPacket());
                        lockLink.onContext(new LockContextPacket());
                        lockLink.onSettings(new LockSettingsPacket());
                        sendStatus();
                    }
                }, PACKET_DELAY);
            }
        }, CONNECT_DELAY);
    }

    public void disconnect(LockLink lockLink) {
        if (pendingLink == lockLink) pendingLink = null;
        if (link == lockLink) link = null;
    }

    public void lock(LockLink lockLink) {
        if (!obeys(lockLink)) return;
        Integer minBattery = settings.get(LockSettingsPacket.SETTING_MIN_BATTERY_LOCK);
        if (minBattery != null && batteryPercent <= minBattery) {
            final LockLink target = link;
            post(new Runnable() {
                @Override
                public void run() {
                    if (link == target) target.onText("Locking blocked");
                }
            }, PACKET_DELAY);
            return;
        }
        move(true);
    }

    public void unlock(LockLink lockLink) {
        if (!obeys(lockLink)) return;
        move(false);
    }

    boolean obeys(final LockLink lockLink) {
        if (lockLink != link) return false;
        commands++;
        if (moving) return false;
        if (fault != Fault.BAD_PACKET || faultTimes == 0) return true;
        faultTimes--;
        post(new Runnable() {
            @Override
            public void run() {
                if (link == lockLink) lockLink.onText("Bad enc pkt");
            }
        }, PACKET_DELAY);
        return false;
    }

    /** Stops the motor; the bolt stays where it started. */
    public void stop(LockLink lockLink) {
        if (lockLink != link || !moving) return;
        handler.removeCallbacks(motion);
        moving = false;
        lastReason = StatusReasons.STOPPED;
        post(statusTask(), PACKET_DELAY);
    }

    public void writeSetting(LockLink lockLink, int index, int value) {
        if (lockLink != link) return;
        settings.put(index, value);
    }

    /** At the end already: reports where it is. Otherwise runs the motor, then reports the end. */
    void move(final boolean toLocked) {
        if (locked == toLocked) {
            post(statusTask(), PACKET_DELAY);
            return;
        }
        motions++;
        moving = true;
        movingToLocked = toLocked;
        lastReason = StatusReasons.COMMAND;
        post(statusTask(), PACKET_DELAY);
        motion = new Runnable() {
            @Override
            public void run() {
                moving = false;
                Fault happened = faultTimes > 0 ? fault : null;
                if (happened != null) faultTimes--;
                if (happened == Fault.JAM) {
                    lastReason = toLocked ? StatusReasons.LOCK_JAM : StatusReasons.UNLOCK_JAM;
                } else {
                    locked = toLocked;
                    lastReason = happened == Fault.STALL ? StatusReasons.STALL
                            : happened == Fault.TIMEOUT ? StatusReasons.TIMEOUT : StatusReasons.LIMIT_SWITCH;
                }
                sendStatus();
            }
        };
        handler.postDelayed(motion, MOTION_DELAY);
    }

    Runnable statusTask() {
        return new Runnable() {
            @Override
            public void run() {
                sendStatus();
            }
        };
    }

    void post(Runnable task, long delay) {
        handler.postDelayed(task, delay);
    }

    void sendStatus() {
        if (link == null) return;
        LockState state = moving ? (movingToLocked ? LockState.LOCKING : LockState.UNLOCKING)
                : (locked ? LockState.LOCKED : LockState.UNLOCKED);
        double voltage = 3.3 + 0.9 * batteryPercent / 100.0;
        LockStatusPacket status = new LockStatusPacket(state, lastReason, batteryPercent, voltage);
        LockLink target = link;
        target.onStatus(status);
        if (link == target && batteryPercent < LOW_BATTERY) {
            target.onBatteryWarning(status, batteryPercent < CRITICAL_BATTERY);
        }
    }
}
