/*
 * Schedules and cancels exact wake-up alarms that broadcast to NotificationBroadcastReceiver, each
 * keyed by an int request code such as primaryRequestCode or secondaryRequestCode. Both public
 * methods go through buildPendingIntent, which also stores the AlarmManager in the shared static
 * field. Because the same request code rebuilds an equal PendingIntent, cancelAlarm matches the
 * alarm that scheduleAlarm set with that code.
 */
package com.quamerix.lockapp.aos.module.helpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.quamerix.lockapp.aos.AppDelegate;

public class AlarmScheduler {
    public static int primaryRequestCode = 1001;
    public static int secondaryRequestCode = 1002;
    static AlarmManager alarmManager;

    public static void cancelAlarm(int requestCode) {
        PendingIntent pendingIntent = buildPendingIntent(requestCode);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
    }

    public static void scheduleAlarm(int requestCode, long timeMillis) {
        LogHelper.e("NOTIFICATION","Creating Intent");
        PendingIntent pendingIntent = buildPendingIntent(requestCode);

        // alarmManager is assigned by the buildPendingIntent call above, so that call must come
        // first. timeMillis is wall-clock epoch time, and RTC_WAKEUP wakes the device to fire the
        // alarm.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeMillis, pendingIntent);
    }

    static PendingIntent buildPendingIntent(int requestCode) {
        alarmManager = (AlarmManager) AppDelegate.getInstance().getSystemService(Context.ALARM_SERVICE);
        Intent notifyIntent = new Intent(AppDelegate.getInstance(), NotificationBroadcastReceiver.class);
        notifyIntent.putExtra("id", requestCode);
        return PendingIntent.getBroadcast(AppDelegate.getInstance(), requestCode, notifyIntent, 0);
    }
}
