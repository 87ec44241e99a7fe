/*
 * Drives one lock or unlock attempt against the Bluetooth lock whose address is in lockAddress,
 * and reports progress and errors through a ConnectionListener. Callers set pendingAction and
 * lockAddress, then call startPairing. It resets the per-attempt flags, starts a BLE scan, and
 * then either reuses AppDelegate.lockController when its MAC matches or asks the merchant API to
 * prepare pairing. Once a controller is registered, its connection and packet events run
 * handleLockState. That method reads the latest status packet, retries jams, sends commands
 * through lockOrUnlock and calls stop after the listener hears the outcome. All of this works on
 * mutable fields shared by the callbacks.
 */
package com.quamerix.lockapp.aos.module.helpers;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.quamerix.Lock.FirmwareAPI.packets.LockContextPacket;
import com.quamerix.Lock.FirmwareAPI.packets.LockInfoPacket;
import com.quamerix.Lock.FirmwareAPI.packets.LockSettingsPacket;
import com.quamerix.Lock.FirmwareAPI.packets.LockStatusPacket;
import com.quamerix.Lock.FirmwareAPI.status.StatusReasons;
import com.quamerix.lockapp.aos.AppDelegate;
import com.quamerix.lockapp.aos.module.api.LinkaMerchantAPIServiceImpl;
import com.quamerix.lockapp.aos.module.model.Linka;
import com.quamerix.lockapp.aos.module.model.LinkaMerchantActivity;
import com.quamerix.lockapp.aos.module.utils.HttpUtils;
import com.quamerix.lockapp.aos.module.widget.LockController;

public class LockConnectionService extends Service {

    /**
     * Set only by the Context constructor, which getInstance(Context) calls; the no-argument
     * constructor leaves it unchanged, so getInstance() can return null.
     */
    public static LockConnectionService instance = null;

    public static LockConnectionService getInstance(){
        return instance;
    }

    /**
     * Creates an instance on the first call only; later calls return the existing one and ignore
     * the context passed in.
     */
    public static LockConnectionService getInstance(Context context) {
        if (instance == null) {
            instance = new LockConnectionService(context);
        }
        return instance;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private final IBinder binder = new LockBinder();

    /**
     * A null context is not stored, and startScan, preparePairing and the state receiver all read
     * this field.
     */
    public LockConnectionService (Context context){
        LogHelper.e("LockConnectionService", "init");
        instance = this;
        if (context != null){
            this.context = context;
        }
    }

    /**
     * Leaves both instance and context unset.
     */
    public LockConnectionService () {

    }

    public class LockBinder extends Binder {
    }

    /**
     * The request the attempt carries out. LOCK_AND_PAUSE and LOCK_AND_END are handled as lock
     * requests, UNLOCK_AND_START and UNLOCK_AND_CONTINUE as unlock requests, and lockOrUnlock
     * sends nothing for NO_ACTION or PAUSE_TO_END.
     */
    public enum LockAction {
        NO_ACTION,
        UNLOCK_AND_START,
        UNLOCK_AND_CONTINUE,
        LOCK_AND_PAUSE,
        LOCK_AND_END,
        PAUSE_TO_END
    }

    /**
     * Progress values passed to LinkaConnectionActivity.
     */
    public enum ConnectionState {
        PAIRING,
        CONNECTING,
        UNLOCKING,
        LOCKING,
        FOUND_LOCK,
        BLE_ON,
        STOP_CONNECTING,
        CONNECTED
    }

    /**
     * Values passed to LinkaErrorActivity; one status packet can produce several in a row, for
     * example a jam plus a battery warning.
     */
    public enum ErrorType {
        STALL,
        CANT_CONNECT,
        BLE_OFF,
        CRITICALLY_LOW_BATTERY,
        WARNING_LOW_BATTERY,
        LOCKING_BLOCKED,
        INTERNET_OFF,
        LOCK_JAM_UNLOCKED,
        LOCK_JAM_LOCKED,
        LOCKING_ERROR,
        LOST_CONNECTION,
        UNLOCK_STALL
    }

    public String lockAddress = null;

    /**
     * startPairing resets all of these except unlocked. stopped gates lockOrUnlock, onSettled and
     * successCallback, halted suppresses most progress reports after an error, and locking and
     * unlocking follow the motion the lock reports.
     */
    public boolean unlocked = false, stopped = true, unlockRetried = false,
            halted = false, pendingLock = false, locking = false, unlocking = false;
    /**
     * unlockPending marks that a stall or locking error sent an unlock; both battery flags are
     * recomputed from every status packet.
     */
    boolean unlockPending, lowBattery = false, criticallyLowBattery = false;
    /**
     * Counts jam retries; the sixth jam report in a row halts instead of retrying, and a completed
     * lock or unlock resets it to 0.
     */
    public int jamCount = 0;
    public String lockNumber = "";
    /**
     * Read by startPairing, lockOrUnlock and every outcome branch of handleLockState; stop sets it
     * back to NO_ACTION.
     */
    public LockAction pendingAction = LockAction.NO_ACTION;

    BluetoothAdapter bluetoothAdapter;
    LockController lockController;
    public ConnectionListener connectionListener = null;
    /**
     * handleLockState checks this latest read for "Bad enc pkt" and "Locking blocked" and clears
     * it after acting, so each read triggers at most once.
     */
    String lastCharacteristic = ""; //"Locking blocked" for low battery 
    /**
     * Latest packets from the controller; startPairing clears context, info and status, and only
     * statusPacket drives decisions in handleLockState.
     */
    LockContextPacket contextPacket;
    LockInfoPacket infoPacket;
    LockSettingsPacket settingsPacket;
    LockStatusPacket statusPacket;
    /**
     * State from the previous status packet. Under a lock request, a move from 1 to 3 without a
     * limit-switch reason counts as a stall. Under an unlock request, the same move makes the
     * service send the unlock again.
     */
    byte lastLockState;
    Context context;
    /**
     * Built once by initScanCallback and reused, so stop cancels the same registration that
     * startScan made.
     */
    ScanCallback scanCallback;

    /**
     * Registered only when startScan finds Bluetooth disabled. When the adapter turns on, it
     * unregisters itself, clears halted and restarts the whole attempt.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                // Only STATE_ON acts; the off and turning-off states leave the receiver registered
                // and waiting.
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        break;
                    case BluetoothAdapter.STATE_ON:
                        LockConnectionService.this.context.unregisterReceiver(this);
                        halted = false;
                        startPairing();
                        connectionListener.LinkaConnectionActivity(ConnectionState.BLE_ON);
                }
            }
        }
    };

    public void setConnectionListener(ConnectionListener st) {
        this.connectionListener = st;
    }

    /**
     * Starts an unfiltered BLE scan whose callbacks look for lockAddress. A missing or disabled
     * adapter reports BLE_OFF and returns. halted is set only when a listener exists, and only the
     * disabled case registers stateReceiver. startPairing continues with its connection path
     * either way.
     */
    private void startScan() {

        //Ask for the lock when scanning
        bluetoothAdapter = BLEHelpers.checkBLESupportForAdapter(context);

        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {
                //message that bluetooth is off
                if (connectionListener != null) {
                    connectionListener.LinkaErrorActivity(ErrorType.BLE_OFF);
                    IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
                    context.registerReceiver(stateReceiver, filter);
                    halted = true;
                }
                return;
            }
        } else {
            //post error that BLE device not supported.
            if (connectionListener != null) {
                connectionListener.LinkaErrorActivity(ErrorType.BLE_OFF);
                halted = true;
            }
            return;
        }

        // API 21 and later use BluetoothLeScanner in low-latency mode; older versions use the
        // adapter's startLeScan with leScanCallback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();

            ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .build();

            initScanCallback();

            // A null filter list reports every advertising device, so matching against lockAddress
            // happens in the callback.
            scanner.startScan(null, settings, scanCallback);
        } else {
            //prior lollipop APIs
            bluetoothAdapter.startLeScan(leScanCallback);
        }
    }

    /**
     * Does nothing below API 21, where ScanCallback is unavailable, and never replaces an existing
     * callback.
     */
    private void initScanCallback() {

        if (Build.VERSION.SDK_INT < 21) {
            return;
        }

        LogHelper.d("LockConnectionService", "Init Scan Callback");

        if (scanCallback == null) {
            scanCallback = new ScanCallback() {
                @Override
                @TargetApi(21)
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);

                    LogHelper.d("LockConnectionService", result.getDevice().getAddress());

                    // The scan is stopped on the first match before FOUND_LOCK is reported; a null
                    // lockAddress never matches.
                    if (result.getDevice().getAddress().equals(lockAddress)) {

                        BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
                        if (scanner != null && scanCallback != null) {
                            scanner.stopScan(scanCallback);
                        }

                        LogHelper.d("LockConnectionService", "Got LINKA !!!");

                        if (connectionListener != null){
                            connectionListener.LinkaConnectionActivity(ConnectionState.FOUND_LOCK);
                        }
                    }
                }
            };
        }
    }

    /**
     * Every outcome of an attempt reaches the caller through these four methods, on whatever
     * thread raised the underlying event.
     */
    public interface ConnectionListener {
        public void LinkaConnectionActivity(ConnectionState connectionState);

        public void LinkaUnlockedActivity(LockAction pendingAction);

        public void LinkaLockedActivity(LockAction pendingAction);

        public void LinkaErrorActivity(ErrorType error);
    }

    /**
     * Pre-Lollipop counterpart of scanCallback, with the same address match, stop and FOUND_LOCK
     * report.
     */
    BluetoothAdapter.LeScanCallback leScanCallback =

            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {
                    LogHelper.d("LockConnectionService", device.getAddress() + device.getName());
                    if (device.getAddress().equals(lockAddress)) {
                        // stop scanning
                        if (bluetoothAdapter != null) bluetoothAdapter.stopLeScan(leScanCallback);
                        LogHelper.d("LockConnectionService", "Got LINKA!!!");

                        if (connectionListener != null){
                            connectionListener.LinkaConnectionActivity(ConnectionState.FOUND_LOCK);
                        }
                    }
                }
            };


    /**
     * Routes lockController's connection and communication events into this service, so
     * lockController must already be set. successCallback calls it after starting the connection,
     * and most events store their data and then rerun handleLockState.
     */
    private void registerCallbacks() {

        lockController.setConnectionManager(new LockController.LinkaBLEConnectionManager() {
            @Override
            public void onConnect(LockController controller) {
                if (connectionListener != null) {
                    connectionListener.LinkaConnectionActivity(ConnectionState.CONNECTED);
                }
                // Update status
                handleLockState();
            }

            @Override
            public void onLostConnection(LockController controller) {
                if (connectionListener != null)
                    connectionListener.LinkaErrorActivity(ErrorType.LOST_CONNECTION);
                handleLockState();
            }

            @Override
            public void onReadRSSI(LockController controller, int rssi) {
            }

            // Once the link settles, a stopped attempt disconnects; otherwise the command is sent
            // unless the lock already reports motion.
            @Override
            public void onSettled(LockController controller) {
                if (stopped) {
                    controller.doDisconnectDevice();
                    return;
                }

                LogHelper.e("Lock Connection Service", "On Settled");
                if (!locking && !unlocking) {
                    LogHelper.e("Lock Connection Service", "Calling LockUnlock()");
                    lockOrUnlock();
                }
            }

        });

        lockController.setCommunicationManager(new LockController.LinkaBLECommunicationManager() {
            @Override
            public void onFetchLockInfoPacket(LockController controller, LockInfoPacket info) {
                // Write info
                infoPacket = info;
                handleLockState();
            }

            @Override
            public void onFetchLockContextPacket(LockController controller, LockContextPacket context) {
                // Write context
                contextPacket = context;
                // The context packet shows the lock answered, so FOUND_LOCK is reported again
                // unless an error has halted the attempt.
                if (connectionListener != null && !halted)
                    connectionListener.LinkaConnectionActivity(ConnectionState.FOUND_LOCK);
                handleLockState();
            }

            // Stored only; handleLockState does not read settings, so no re-evaluation follows.
            @Override
            public void onFetchLockSettingsPacket(LockController controller, LockSettingsPacket settings) {
                settingsPacket = settings;
            }

            @Override
            public void onFetchLockStatusPacket(LockController controller, LockStatusPacket status) {

                statusPacket = status;

                // write status
                handleLockState();
            }

            @Override
            public void onFetchLockTamperWarning(LockController controller, LockStatusPacket status) {

            }

            @Override
            public void onFetchLockBatteryLowWarning(LockController controller, LockStatusPacket status) {

            }

            @Override
            public void onFetchLockBatteryCriticallyLowWarning(LockController controller, LockStatusPacket status) {

            }

            @Override
            public void onFetchReadCharacteristic(LockController controller, String o) {
                lastCharacteristic = o;
                handleLockState();
            }
        });

    }

    /**
     * Recomputes the attempt from the latest statusPacket and lastCharacteristic after each
     * packet, read or connection event. Jam reason codes are checked first. A single else-if chain
     * then picks one outcome from the lock state and pendingAction. Battery and "Locking blocked"
     * checks run afterwards, and the state is saved last. Nothing but the bad-packet retry runs
     * before the first status packet.
     */
    private void handleLockState() {

        //Check for bad Enc pkt
        if (lastCharacteristic.contains("Bad enc pkt")) {
            LogHelper.e("Calling Do Lock Unlock", "Bad enc packet");

            // so it will retry locking or unlocking, once for this read
            lastCharacteristic = "";
            lockOrUnlock();
        }
        //unlocking and locking pending
        if (statusPacket != null) {

            byte state = statusPacket.getLockState().getValue();
            String statusReason =  statusPacket.toString();

            // Reason code 11 during a lock request: while locking, each report retries doLock and
            // logs a jam activity. jamCount climbs from 0 to 5 over five retries, and the sixth
            // report halts with LOCK_JAM_UNLOCKED and STALL.
            if (statusPacket.reasonCode == 11 && (pendingAction == LockAction.LOCK_AND_END || pendingAction == LockAction.LOCK_AND_PAUSE)) {
                // Jammed
                if (locking){
                    if (jamCount>=5) {//retried 5 times
                        halted = true;
                        connectionListener.LinkaErrorActivity(ErrorType.LOCK_JAM_UNLOCKED);
                        connectionListener.LinkaErrorActivity(ErrorType.STALL);
                        jamCount = 0;
                    } else {
                        LinkaMerchantActivity.saveLinkaMerchantActivity(lockController.getLinka(), LinkaMerchantActivity.LinkaMerchantActivityType.isLockJam);
                        lockController.doLock();
                        jamCount = jamCount + 1;
                    }
                }
            } else if (statusPacket.reasonCode == 10 && (pendingAction == LockAction.UNLOCK_AND_CONTINUE || pendingAction == LockAction.UNLOCK_AND_START)) {
                LogHelper.e("JAM", "Break 1");

                // Reason code 10 during an unlock request mirrors the lock case with doUnlock;
                // after five retries it clears the command queue, stops the controller and reports
                // LOCK_JAM_LOCKED.
                if (unlocking) {
                    LogHelper.e("JAM", "Break 2");

                    if (jamCount>=5) {//retried 5 times
                        LogHelper.e("JAM", "Break 3a");

                        halted = true;
                        lockController.clearCommandQueue();
                        lockController.doStop();
                        connectionListener.LinkaErrorActivity(ErrorType.LOCK_JAM_LOCKED);
                    } else {
                        LogHelper.e("JAM", "Break 3b");

                        LinkaMerchantActivity.saveLinkaMerchantActivity(lockController.getLinka(), LinkaMerchantActivity.LinkaMerchantActivityType.isLockJam);
                        lockController.doUnlock();
                        jamCount = jamCount + 1;
                    }
                }
            }
            // A separate if rather than else-if, so the same packet that triggered a jam retry can
            // also reach an outcome below. State 3 under a lock request succeeds only with a
            // "reason Limit sw" status. Otherwise, coming from state 1 is a stall, and a
            // pendingLock still set is a locking error; both send an unlock.
            if (state == 3 && (pendingAction == LockAction.LOCK_AND_END || pendingAction == LockAction.LOCK_AND_PAUSE)) {
                jamCount = 0;
                if (statusReason.contains("reason Limit sw")) {
                    // stop sets stopped, so a repeated status packet cannot call back or stop a
                    // second time.
                    if (connectionListener != null && !stopped) {
                        LogHelper.e("Lock Connection Service", "Callback on Lock, disconnecting");

                        connectionListener.LinkaLockedActivity(pendingAction);
                        stop();

                    }
                    locking = false;
                    unlocking = false;
                    unlocked = false;
                    pendingLock = false;
                } else if (lastLockState == 1) {
                    // Stalled
                    halted = true;
                    lockController.doUnlock();
                    unlockPending = true;
                    connectionListener.LinkaErrorActivity(ErrorType.STALL);

                } else if (pendingLock) {
                    lockController.doUnlock();
                    unlockPending = true;
                    connectionListener.LinkaErrorActivity(ErrorType.LOCKING_ERROR);
                }
            } else if (state == 4 && (pendingAction == LockAction.UNLOCK_AND_CONTINUE || pendingAction == LockAction.UNLOCK_AND_START)) {
                LogHelper.e("Lock State: ", " unlocked, last state : " + lastLockState);
                // State 4 under an unlock request: the first "reason Timeout" relocks and reports
                // UNLOCK_STALL. unlockRetried then makes a second timeout match neither branch,
                // and any other reason counts as success.
                if (!unlockRetried && statusReason.contains("reason Timeout")) {
                    LogHelper.e("Unlocking", " Error unlocking, start locking");
                    unlockRetried = true;
                    halted = true;
                    lockController.doLock();
                    connectionListener.LinkaErrorActivity(ErrorType.UNLOCK_STALL);
                } else if (!statusReason.contains("reason Timeout")) {
                    jamCount = 0;
                    if (connectionListener != null && !stopped) {
                        LogHelper.e("Lock Connection Service", "Callback on Unlock, disconnecting");

                        connectionListener.LinkaUnlockedActivity(pendingAction);
                        stop();

                    }
                    unlocking = false;
                    locking = false;
                    unlocked = true;
                }
            } else if (StatusReasons.getName(statusPacket.reasonCode).equals("Stall") && (pendingAction == LockAction.LOCK_AND_END || pendingAction == LockAction.LOCK_AND_PAUSE)) {
                // Reached only when no state-3 or state-4 branch matched; reports STALL and halts
                // without sending a command.
                if (connectionListener != null) {
                    connectionListener.LinkaErrorActivity(ErrorType.STALL);
                }
                pendingLock = false;
                halted = true;
                locking = false;
                unlocked = false;
            } else if (state == 1) {
                // States 1 and 2 only track motion, and since earlier branches did not match they
                // apply under any pendingAction.
                locking = true;
                unlocking = false;
                pendingLock = false;
                unlockPending = false;
                unlocked = false;

                if (connectionListener != null && !halted){
                    connectionListener.LinkaConnectionActivity(ConnectionState.LOCKING);
                }
            } else if (state == 2) {
                unlocking = true;
                unlocked = false;
                locking = false;
                // The first unlocking report of a rental moves the stored state from "Starting" to
                // "In Rental".
                if (PreferenceStore.loadCurrentState().equals("Starting")){
                    PreferenceStore.saveCurrentState("In Rental");
                }

                if (connectionListener != null && !halted){
                    connectionListener.LinkaConnectionActivity(ConnectionState.UNLOCKING);
                }
            } else if (state == 3 && (pendingAction == LockAction.UNLOCK_AND_CONTINUE || pendingAction == LockAction.UNLOCK_AND_START)) {
                // State 3 under an unlock request right after state 1 means the lock closed while
                // an unlock was wanted, so the unlock is sent again and halted is cleared.
                if (lastLockState == 1) {
                    LogHelper.e("Calling Do Lock Unlock", "Lock Locked");

                    lockOrUnlock(); // recall unlock and start
                    halted = false;
                }
            } else if (state == 4 && unlockPending && pendingLock && (pendingAction == LockAction.LOCK_AND_END || pendingAction == LockAction.LOCK_AND_PAUSE)) {
                // State 4 under a lock request, after a stall or locking error sent an unlock,
                // tries the lock again once; clearing unlockPending stops further repeats.
                LogHelper.e("Calling Do Lock Unlock", "Lock Unlocked");
                lockOrUnlock();
                unlockPending = false;
            } else {
                // Any other combination leaves neither motion flag set.
                locking = false;
                unlocking = false;
            }

            // Both thresholds use battery percent, and a voltage of exactly 0.0 skips them; for
            // example, 8% at a nonzero voltage sets both flags, so both warnings are sent.
            if (statusPacket.getBatteryPercent() < 15 && statusPacket.getBatteryVoltage() != 0.0){
                lowBattery = true;
            } else {
                lowBattery = false;
            }

            if (statusPacket.getBatteryPercent() < 10 && statusPacket.getBatteryVoltage() != 0.0){
                criticallyLowBattery = true;
            } else {
                criticallyLowBattery = false;
            }

            if (lowBattery && connectionListener!=null) {
                //Send notification of low battery to user
                connectionListener.LinkaErrorActivity(ErrorType.WARNING_LOW_BATTERY);

                //Set the lock so it blocks locking action at 0%
                lockController.doWriteMinBatteryLock(0);
            }


            if (criticallyLowBattery && connectionListener != null) {

                connectionListener.LinkaErrorActivity(ErrorType.CRITICALLY_LOW_BATTERY);
            }

            // A "Locking blocked" read from the lock cancels the pending lock and halts, once for
            // this read.
            if (lastCharacteristic.contains("Locking blocked")) {
                lastCharacteristic = "";
                lockController.doWriteMinBatteryLock(0);
                connectionListener.LinkaErrorActivity(ErrorType.LOCKING_BLOCKED);
                pendingLock = false;
                halted = true;
            }

            // Saved last so every branch above compares against the previous packet's state.
            lastLockState = state;
        }
    }

    /**
     * Without a network connection it reports INTERNET_OFF and halts without calling the API. On
     * success the returned controller becomes both AppDelegate.lockController and this service's
     * controller. It is connected, the command is sent and the callbacks are registered.
     */
    void preparePairing(String MACAddress){

        //Check for the internet

        if (!HttpUtils.isNetworkAvailable(context)) {
            if (connectionListener !=null){
                connectionListener.LinkaErrorActivity(ErrorType.INTERNET_OFF);
            }

            halted = true;
            return;
        }


        LinkaMerchantAPIServiceImpl.tryPreparePairingUpV2(MACAddress, new LinkaMerchantAPIServiceImpl.LinkaMerchantAPICallbacks() {
            @Override
            public void callback(Linka linka, boolean warn, boolean error, int rc) {
                LogHelper.e("LockConnectionService", "Connection Callback");
                // CANT_CONNECT is reported when error is set or warn is clear; rc is not examined.
                if (error || !warn){
                    LogHelper.e("LockConnectionService", "Connection Callback Error");
                    if (connectionListener != null) {
                        connectionListener.LinkaErrorActivity(ErrorType.CANT_CONNECT);
                    }
                }
            }

            @Override
            public void successCallback(LockController controller) {
                // We have a connection
                if (stopped){
                    return;
                }

                AppDelegate.lockController = controller;
                lockController = controller;

                LogHelper.e("LockConnectionService", "Trying to Connect");

                // The same disconnected-then-connect order that startPairing uses for a reused
                // controller.
                lockController.doDisconnectedState();
                lockController.doConnectDevice(true);

                LogHelper.e("Calling Do Lock Unlock", "Pairing success");

                // Sent right after the connect request; onSettled sends it again once the link
                // settles unless motion is already reported.
                lockOrUnlock();

                if (connectionListener != null && !halted) {
                    connectionListener.LinkaConnectionActivity(ConnectionState.CONNECTING);
                }

                registerCallbacks();
            }

            @Override
            public void progressCallback(boolean isProgress, int step) {
            }
        });
    }

    /**
     * pendingAction is cleared before the listener is told, so it sees NO_ACTION. The
     * stateReceiver stays registered until Bluetooth turns on.
     */
    public void stop(){

        pendingAction = LockAction.NO_ACTION;
        if (connectionListener != null) {
            connectionListener.LinkaConnectionActivity(ConnectionState.STOP_CONNECTING);
        }

        // If scanning, stop scanning
        if (bluetoothAdapter != null) {
            if (Build.VERSION.SDK_INT >= 21) {
                BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
                if (scanner != null && scanCallback != null) {
                    scanner.stopScan(scanCallback);
                }
            } else if (leScanCallback != null) {
                bluetoothAdapter.stopLeScan(leScanCallback);
            }
        }

        // Set before disconnecting, so lockOrUnlock, onSettled and successCallback all treat the
        // attempt as stopped.
        stopped = true;

        if (lockController!=null) {
            lockController.doDisconnectDevice();
        }
    }

    //connect to lock
    public void connect(){
        LogHelper.e("LockConnectionService", "Calling Start Connecting");
        // Clears stopped so commands can flow again; without a controller nothing else happens.
        stopped = false;
        if (lockController != null) {
            lockController.doConnectDevice(true);
        }
    }

    /**
     * Sends at most one command. A lock is sent only while pendingLock is true. An unlock is
     * always sent for UNLOCK_AND_CONTINUE, but for UNLOCK_AND_START only when the battery is not
     * critically low. Nothing is sent when the attempt is stopped or has no controller.
     */
    public void lockOrUnlock(){

        if (stopped){
            return;
        }

        if (lockController == null){
            LogHelper.e("LockConnectionService", "LockController is Null");

            return;
        }

        if (pendingAction==LockAction.LOCK_AND_PAUSE || pendingAction==LockAction.LOCK_AND_END){

            if (!pendingLock){
                return;
            }

            LogHelper.e("LockConnectionService", "Calling Lock");

            lockController.doLock();
        }
        else if (pendingAction==LockAction.UNLOCK_AND_CONTINUE || !criticallyLowBattery && pendingAction == LockAction.UNLOCK_AND_START) {
            LogHelper.e("LockConnectionService", "Calling Unlock");

            lockController.doUnlock();
        }
    }

    /**
     * Resets all per-attempt flags, and with NO_ACTION returns after that. Otherwise it reports
     * PAIRING, starts the scan and then runs the connection path even when startScan returned
     * early with an error.
     */
    public void startPairing(){
        contextPacket = null;
        infoPacket = null;
        statusPacket = null;
        locking = false;
        unlocking = false;
        halted = false;
        stopped = false;
        pendingLock = false;
        lowBattery = false;
        criticallyLowBattery = false;
        unlockRetried = false;
        jamCount = 0;

        if (pendingAction == LockAction.NO_ACTION){
            return;
        } else if (pendingAction == LockAction.UNLOCK_AND_START || pendingAction == LockAction.UNLOCK_AND_CONTINUE){
            LogHelper.e("LockConnectionService", "START PAIRING !! --------------------- Unlocking ");
            // pendingLock is set only for unlock requests; lock requests leave it false.
            pendingLock = true;
        } else {
            LogHelper.e("LockConnectionService", "START PAIRING !! --------------------- Locking ");
        }

        if (connectionListener != null && !halted) {
            connectionListener.LinkaConnectionActivity(ConnectionState.PAIRING);
        }

        startScan();

        // The shared controller is reused only when it belongs to the same MAC address; otherwise
        // preparePairing obtains one from the API.
        lockController = AppDelegate.lockController;

        if (lockController != null && lockController.getLinka().getMACAddress().equals(lockAddress)){
            lockController.doDisconnectedState();
            lockController.doConnectDevice(true);

            LogHelper.e("Calling Do Lock Unlock", "Found lock scan");

            lockOrUnlock();

            if (connectionListener != null && !halted) {
                connectionListener.LinkaConnectionActivity(ConnectionState.CONNECTING);
            }
        } else {
            preparePairing(lockAddress);
        }
    }
}
