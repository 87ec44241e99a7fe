/*
 * Keeps the Bluetooth manager in a static field set by initialize; checkBLESupportForAdapter
 * checks the LE feature, then reads the adapter from that field. initialize must run first,
 * because before it the check returns null even on a phone with LE.
 */
package com.quamerix.lockapp.aos.module.helpers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Finds the phone's Bluetooth adapter for the lock connection. initialize may be called more than
 * once; each call takes the Bluetooth manager from the application context again.
 */
public class BLEHelpers {

    static BluetoothManager bluetoothManager;

    public static void initialize(Context context) {
        // Taken from the application context, so the static field holds no activity.
        bluetoothManager = (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        LogHelper.d("BLEHelpers", "Bluetooth manager " + (bluetoothManager != null ? "found" : "missing"));
    }

    /**
     * Returns the adapter, or null when the phone has no Bluetooth LE. The adapter may still be
     * turned off.
     */
    public static BluetoothAdapter checkBLESupportForAdapter(Context context) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            LogHelper.e("BLEHelpers", "Bluetooth LE not supported");
            return null;
        }
        // Null when initialize has not run or the system returned no Bluetooth service.
        if (bluetoothManager == null) {
            return null;
        }
        return bluetoothManager.getAdapter();
    }
}
