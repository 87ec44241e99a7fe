/*
 * Network helpers. A static check reports whether an active network is connected. The class is
 * also a BroadcastReceiver for connectivity changes, and it notifies a ConnectivityListener when a
 * network becomes connected. registerReceiver returns the instance so the caller can attach a
 * listener and later unregister it.
 */
package com.quamerix.lockapp.aos.module.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quamerix.lockapp.aos.module.helpers.LogHelper;

public class HttpUtils extends BroadcastReceiver {
    ConnectivityListener listener;

    /**
     * The new receiver has no listener. Until setListener is called, broadcasts are only logged.
     */
    public static HttpUtils registerReceiver(Context mContext) {
        HttpUtils r = new HttpUtils();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(r, intentFilter);
        return r;
    }

    /**
     * Returns true only when an active network exists and is both connected and available. A null
     * active network returns false.
     */
    public static boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable()) {
            return true;
        } else {
            return false;
        }
    }

    public void setListener(ConnectivityListener listener) {
        this.listener = listener;
    }

    /**
     * Only the CONNECTED state notifies the listener. A disconnection with EXTRA_NO_CONNECTIVITY
     * set is logged, and any other state or a missing extras bundle does nothing.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        LogHelper.d("Network", "Network connectivity change");
        if (intent.getExtras() != null) {
            NetworkInfo ni = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {
                LogHelper.e("Network", "Network " + ni.getTypeName() + " connected");
                if (listener != null) {
                    listener.networkAvailable();
                }
                return;
            } else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
                LogHelper.e("Network", "There's no network connectivity");
            }
        }
    }

    public interface ConnectivityListener {
        void networkAvailable();
    }
}
