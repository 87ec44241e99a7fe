/*
 * Restarts location tracking when a broadcast arrives, but only if the stored state is "In
 * Rental"; it starts the service and also drives the shared AppLocationService instance directly.
 */
package com.quamerix.lockapp.aos.module.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppLocationServiceBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogHelper.e("App location Service Receiver", "Service Stops!!!!");
        // check if ride in progress
        PreferenceStore.init(context);
        if (PreferenceStore.loadCurrentState().equals("In Rental")) {
            context.startService(new Intent(context, AppLocationService.class));
            LogHelper.e("App location Service Receiver", "Restarting App Location Service...");
            if(AppLocationService.getInstance() == null) {
                AppLocationService.initInstance(context);
            }
            // initInstance above ensures the static instance exists before startTracking is called
            // on it.
            AppLocationService.getInstance().startTracking();
        }
    }
}
