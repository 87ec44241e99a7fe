/*
 * Handles scheduled alarm broadcasts by posting one of two reminder notifications, chosen by the
 * integer extra "id". The id is compared with AlarmScheduler.primaryRequestCode and
 * secondaryRequestCode, and the matching code is passed on as the notification's request code. An
 * intent without extras is handled as id 0. An id that matches neither code posts nothing.
 */
package com.quamerix.lockapp.aos.module.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.quamerix.lockapp.aos.AppDelegate;
import com.quamerix.lockapp.aos.AppSplashActivity;
import com.quamerix.lockapp.aos.aos.R;

import b.a.a.a.a.c_2;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

    /**
     * Returns true whatever the chained calls do.
     */
    public boolean showNotification(String title, String message, int requestCode){

        LogHelper.e("NOTIFICATION", "Running Notification");
        c_2.a(AppDelegate.getInstance()).a().a(true)
                .a(requestCode)
                .a(title)
                .b(message)
                .b(R.drawable.ic_stat_name)
                .c(R.mipmap.ic_launcher)
                .d(Color.WHITE)
                .a(AppSplashActivity.class)
                .a().a();

        return true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle wrapper = intent.getExtras();
        int requestCode;

        if (wrapper != null){
            requestCode = wrapper.getInt("id");
        } else {
            requestCode = 0;
        }

        LogHelper.e("NOTIFICATION", "Got Intent for notification");

        // The two checks are independent ifs rather than else-if, and each compares the same
        // requestCode.
        if (requestCode==AlarmScheduler.primaryRequestCode){

            //Show notification here.
            showNotification("Still Riding?", "You're still on an active bike rental. Don't forget to end your ride if you're done.", AlarmScheduler.primaryRequestCode);
        }

        if (requestCode==AlarmScheduler.secondaryRequestCode){
            //Show notification here.
            showNotification("Your reservation ends soon", "It's almost time to return your bike. Avoid any late fees by returning your bike on time", AlarmScheduler.secondaryRequestCode);
        }

    }
}
