/*
 * Runs a state machine per lock, DISCONNECTED, CONNECTING, CONNECTED and SETTLED, driven by
 * doConnectDevice and by the DeviceLink callbacks of the proxy. Lock, unlock, stop and setting
 * writes all pass through sendCommand, which queues them until the link is SETTLED. settle then
 * writes the settings profile if initialize asked for it, replays the queue in order and reports
 * onSettled. Each connect makes a new DeviceLink, and every callback first checks that it is still
 * the controller's link, so late answers from an earlier connect change nothing.
 */
package com.quamerix.lockapp.aos.module.widget;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.quamerix.Lock.FirmwareAPI.packets.LockContextPacket;
import com.quamerix.Lock.FirmwareAPI.packets.LockInfoPacket;
import com.quamerix.Lock.FirmwareAPI.packets.LockSettingsPacket;
import com.quamerix.Lock.FirmwareAPI.packets.LockStatusPacket;
import com.quamerix.lockapp.aos.module.helpers.BLEHelpers;
import com.quamerix.lockapp.aos.module.helpers.LogHelper;
import com.quamerix.lockapp.aos.module.model.Linka;

import java.util.ArrayList;
import java.util.List;

import standin.LockBLEServiceProxy;

/**
 * Talks to one lock (the linka's MAC address) through the lock device proxy. Commands sent before
 * the link has settled are queued and sent once the first status packet has arrived. The device's
 * answers come back as connection and communication manager callbacks.
 */
public class LockController {

    /**
     * onConnect comes on the connected callback, onLostConnection on a disconnect of the current
     * link, and onSettled once queued commands have been sent.
     */
    public interface LinkaBLEConnectionManager {
        void onConnect(LockController controller);

        void onLostConnection(LockController controller);

        void onReadRSSI(LockController controller, int rssi);

        void onSettled(LockController controller);
    }

    /**
     * Gets the packets and warnings of the current link. While no manager is set, they are
     * dropped.
     */
    public interface LinkaBLECommunicationManager {
        void onFetchLockInfoPacket(LockController controller, LockInfoPacket info);

        void onFetchLockContextPacket(LockController controller, LockContextPacket context);

        void onFetchLockSettingsPacket(LockController controller, LockSettingsPacket settings);

        void onFetchLockStatusPacket(LockController controller, LockStatusPacket status);

        void onFetchLockTamperWarning(LockController controller, LockStatusPacket status);

        void onFetchLockBatteryLowWarning(LockController controller, LockStatusPacket status);

        void onFetchLockBatteryCriticallyLowWarning(LockController controller, LockStatusPacket status);

        void onFetchReadCharacteristic(LockController controller, String o);
    }

    /**
     * The state a write is sent with: the controller whose link carries it.
     */
    public static class LockControllerBundle {
        final LockController lockController;

        LockControllerBundle(LockController lockController) {
            this.lockController = lockController;
        }
    }

    public static class LockControllerActions {
        /**
         * source is only logged. The write goes through sendCommand, so it is queued like any
         * other command until the link settles.
         */
        public void doAction_WriteSetting(String source, int settingIndex, int settingValue, LockControllerBundle bundle) {
            LogHelper.d("LockController", source + ": write setting " + settingIndex + " = " + settingValue);
            bundle.lockController.sendCommand(new Command(CommandType.WRITE_SETTING, settingIndex, settingValue));
        }
    }

    enum LinkState {
        DISCONNECTED,
        CONNECTING,
        CONNECTED,
        SETTLED
    }

    enum CommandType {
        LOCK,
        UNLOCK,
        STOP,
        WRITE_SETTING
    }

    static class Command {
        final CommandType type;
        /**
         * Both are 0 for commands other than WRITE_SETTING.
         */
        final int settingIndex, settingValue;

        Command(CommandType type, int settingIndex, int settingValue) {
            this.type = type;
            this.settingIndex = settingIndex;
            this.settingValue = settingValue;
        }
    }

    public final LockControllerActions actions = new LockControllerActions();
    public final LockControllerBundle lockControllerBundle = new LockControllerBundle(this);

    Context context;
    Linka linka;
    LockBLEServiceProxy proxy;
    LinkaBLEConnectionManager connectionManager;
    LinkaBLECommunicationManager communicationManager;

    /**
     * Moves to CONNECTING in doConnectDevice, CONNECTED in onConnected and SETTLED in settle, and
     * back to DISCONNECTED in doDisconnectedState.
     */
    LinkState linkState = LinkState.DISCONNECTED;
    /**
     * The link of the latest connect. DeviceLink.current compares against it, so replacing or
     * nulling it silences the old link's callbacks.
     */
    DeviceLink link = null;
    /**
     * Commands in the order they were sent, waiting for SETTLED. Every disconnect clears it.
     */
    final List<Command> commandQueue = new ArrayList<>();
    /**
     * Set by initialize; the bikeshare's settings profile is written when the link next settles.
     */
    boolean writeSettingsProfile = false;

    public LockController(Context context, Linka linka, LinkaBLEConnectionManager connectionManager, LockBLEServiceProxy proxy) {
        this.context = context;
        this.linka = linka;
        this.connectionManager = connectionManager;
        this.proxy = proxy;
    }

    /**
     * Points this controller at another lock; the old link is closed first.
     */
    public void changeLinkaForThisLockController(Context context, Linka linka, LinkaBLEConnectionManager connectionManager, LockBLEServiceProxy proxy) {
        // Runs while the fields still hold the old proxy and link, so the disconnect goes to the
        // old lock. writeSettingsProfile is left as it was.
        doDisconnectDevice();
        this.context = context;
        this.linka = linka;
        this.connectionManager = connectionManager;
        this.proxy = proxy;
    }

    /**
     * Starts over with the current linka: disconnected, nothing queued, settings profile due.
     */
    public void initialize() {
        doDisconnectedState();
        // Set after the reset so the next settle writes the profile.
        writeSettingsProfile = true;
    }

    public Linka getLinka() {
        return linka;
    }

    public void setConnectionManager(LinkaBLEConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
    }

    public void setCommunicationManager(LinkaBLECommunicationManager communicationManager) {
        this.communicationManager = communicationManager;
    }

    /**
     * Connects to the linka's MAC address unless a link is already up or on its way. With
     * Bluetooth off or missing nothing happens.
     */
    public void doConnectDevice(boolean autoConnect) {
        // Returns early while CONNECTING, CONNECTED or SETTLED, so repeated calls do not start a
        // second connect.
        if (linkState != LinkState.DISCONNECTED) {
            return;
        }
        BluetoothAdapter adapter = BLEHelpers.checkBLESupportForAdapter(context);
        if (adapter == null || !adapter.isEnabled()) {
            LogHelper.e("LockController", "Bluetooth off, not connecting");
            return;
        }
        // getRemoteDevice throws IllegalArgumentException for a malformed MAC address.
        BluetoothDevice device = adapter.getRemoteDevice(linka.getMACAddress());
        LogHelper.d("LockController", "Connecting to " + device.getAddress());
        // State and link are set before proxy.connect, so a callback made during connect already
        // passes current() and a second call returns early.
        linkState = LinkState.CONNECTING;
        link = new DeviceLink();
        proxy.connect(device, autoConnect, link);
    }

    /**
     * Forgets the link without asking the device: answers on the old link are ignored and queued
     * commands are dropped.
     */
    public void doDisconnectedState() {
        // Sends nothing to the device. doDisconnectDevice adds proxy.disconnect before calling
        // this.
        link = null;
        linkState = LinkState.DISCONNECTED;
        commandQueue.clear();
    }

    public void doDisconnectDevice() {
        if (link != null) {
            // A disconnect is sent only when a link exists, so calling this while DISCONNECTED
            // just resets the state again.
            proxy.disconnect(link);
        }
        doDisconnectedState();
    }

    public void doLock() {
        sendCommand(new Command(CommandType.LOCK, 0, 0));
    }

    public void doUnlock() {
        sendCommand(new Command(CommandType.UNLOCK, 0, 0));
    }

    public void doStop() {
        sendCommand(new Command(CommandType.STOP, 0, 0));
    }

    public void clearCommandQueue() {
        commandQueue.clear();
    }

    /**
     * The lock refuses to lock while its battery percent is at or below this value.
     */
    public void doWriteMinBatteryLock(int batteryPercent) {
        actions.doAction_WriteSetting("LockController->doWriteMinBatteryLock",
                LockSettingsPacket.SETTING_MIN_BATTERY_LOCK, batteryPercent, lockControllerBundle);
    }

    void sendCommand(Command command) {
        // For example, doUnlock while CONNECTED is queued here, and settle sends it after the
        // first status packet arrives.
        if (linkState != LinkState.SETTLED) {
            commandQueue.add(command);
            return;
        }
        switch (command.type) {
            case LOCK:
                proxy.lock(link);
                break;
            case UNLOCK:
                proxy.unlock(link);
                break;
            case STOP:
                proxy.stop(link);
                break;
            case WRITE_SETTING:
                proxy.writeSetting(link, command.settingIndex, command.settingValue);
                break;
        }
    }

    /**
     * The first status packet after a connect settles the link: the settings profile is written if
     * due, queued commands go out, then onSettled.
     */
    void settle() {
        // Set before the replay, so sendCommand sends the queued commands instead of queuing them
        // again.
        linkState = LinkState.SETTLED;
        if (writeSettingsProfile) {
            // Cleared before the profile update, so it runs once per initialize.
            writeSettingsProfile = false;
            LockSettingsProfileManager.updateLockSettings(this);
        }
        // Copied and cleared before sending, so the loop does not walk a list that sendCommand or
        // a disconnect during a send could change.
        List<Command> queued = new ArrayList<>(commandQueue);
        commandQueue.clear();
        for (Command command : queued) {
            sendCommand(command);
        }
        if (connectionManager != null) {
            connectionManager.onSettled(this);
        }
    }

    /**
     * Answers from one connect; once the controller has moved on to another link they are ignored.
     */
    class DeviceLink implements LockBLEServiceProxy.LockLink {

        boolean current() {
            // Identity comparison: only the DeviceLink object made by the latest connect counts as
            // current.
            return link == this;
        }

        @Override
        public void onConnected() {
            if (!current()) return;
            linkState = LinkState.CONNECTED;
            if (connectionManager != null) connectionManager.onConnect(LockController.this);
        }

        @Override
        public void onDisconnected() {
            if (!current()) return;
            // The state is reset before the manager is told, so a manager that calls
            // doConnectDevice from onLostConnection passes the DISCONNECTED check.
            doDisconnectedState();
            if (connectionManager != null) connectionManager.onLostConnection(LockController.this);
        }

        @Override
        public void onInfo(LockInfoPacket info) {
            if (!current()) return;
            if (communicationManager != null) communicationManager.onFetchLockInfoPacket(LockController.this, info);
        }

        @Override
        public void onContext(LockContextPacket contextPacket) {
            if (!current()) return;
            if (communicationManager != null) communicationManager.onFetchLockContextPacket(LockController.this, contextPacket);
        }

        @Override
        public void onSettings(LockSettingsPacket settings) {
            if (!current()) return;
            if (communicationManager != null) communicationManager.onFetchLockSettingsPacket(LockController.this, settings);
        }

        @Override
        public void onStatus(LockStatusPacket status) {
            if (!current()) return;
            // Updated on the in-memory linka before the manager sees the packet.
            linka.batteryPercent = status.getBatteryPercent();
            if (communicationManager != null) communicationManager.onFetchLockStatusPacket(LockController.this, status);
            // current() is checked again because the manager's callback may have disconnected or
            // reconnected. Only the first status packet after onConnected settles the link, since
            // later ones find SETTLED.
            if (current() && linkState == LinkState.CONNECTED) {
                settle();
            }
        }

        @Override
        public void onBatteryWarning(LockStatusPacket status, boolean critical) {
            // Either warning is sent only to a current link's communication manager. critical
            // picks which of its two callbacks receives it.
            if (!current() || communicationManager == null) return;
            if (critical) {
                communicationManager.onFetchLockBatteryCriticallyLowWarning(LockController.this, status);
            } else {
                communicationManager.onFetchLockBatteryLowWarning(LockController.this, status);
            }
        }

        @Override
        public void onText(String text) {
            if (!current()) return;
            if (communicationManager != null) communicationManager.onFetchReadCharacteristic(LockController.this, text);
        }
    }
}
