/*
 * A process-wide holder that owns one LockBLEServiceProxy for LockControllers to share.
 * getInstance returns null until init has run, and each init replaces the holder, and with it the
 * proxy.
 */
package com.quamerix.lockapp.aos.module.widget;

import android.content.Context;

import com.quamerix.lockapp.aos.module.helpers.LogHelper;

import standin.LockBLEServiceProxy;

/**
 * Holds the one link to the lock device that every LockController talks through.
 */
public class LocksController {

    static LocksController instance = null;

    public LockBLEServiceProxy lockBLEServiceProxy;

    public static void init(Context context) {
        LogHelper.d("LocksController", "init");
        instance = new LocksController();
    }

    public static LocksController getInstance() {
        return instance;
    }

    LocksController() {
        lockBLEServiceProxy = new LockBLEServiceProxy();
    }
}
