/*
 * Holds process-wide static state for the API module and sets it up through initialize:
 * preferences, a local ActiveAndroid database, the BLE helpers, the locks controller and the
 * merchant API manager. Location and device-id queries are forwarded to the
 * LinkaMerchantAPIProtocol registered with setAPIProtocol. That registration must come before any
 * call to getLastKnownLocation or getSecureAndroidId, since both dereference apiProtocol directly.
 */
package com.quamerix.lockapp.aos.module.api;

import android.content.Context;
import android.location.Location;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.quamerix.lockapp.aos.module.helpers.BLEHelpers;
import com.quamerix.lockapp.aos.module.helpers.LogHelper;
import com.quamerix.lockapp.aos.module.model.Linka;
import com.quamerix.lockapp.aos.module.model.LinkaMerchantActivity;
import com.quamerix.lockapp.aos.module.widget.LocksController;
import com.pixplicity.easyprefs.library.Prefs;

public class LinkaAPIServiceConfig {
    public static final String URL = "https://app.bikeshare.example";
    public static final boolean isDebug = true;
    public static Context applicationContext;
    public static LinkaMerchantAPIProtocol apiProtocol;

    public static LinkaMerchantAPIProtocol getAPIProtocol() {
        return apiProtocol;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static Location getLastKnownLocation() {
        return LinkaAPIServiceConfig.getAPIProtocol().getLastKnownLocation();
    }

    public static String getSecureAndroidId() {
        return LinkaAPIServiceConfig.getAPIProtocol().getSecureAndroidId();
    }

    public static void initialize(Context context) {
        applicationContext = context;

        new Prefs.Builder()
                .setContext(context)
                .setMode(Context.MODE_PRIVATE)
                .setPrefsName(context.getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();

        // Linka.db is deleted before it is configured. Every initialize therefore starts the Linka
        // and LinkaMerchantActivity tables empty, and nothing stored there survives it.
        context.deleteDatabase("Linka.db");
        Configuration dbConfiguration = new Configuration.Builder(context)
                .setDatabaseName("Linka.db")
                .setDatabaseVersion(1)
                .setModelClasses(Linka.class, LinkaMerchantActivity.class)
                .create();

        ActiveAndroid.initialize(dbConfiguration);
        BLEHelpers.initialize(context);
        LocksController.init(context);

        // Called only to create the merchant service instance; the returned value is discarded.
        LinkaAPIServiceManager.getInstanceMerchant();

    }

    public static void log(String msg) {
        LogHelper.e("LinkaAPIService", msg);
    }

    public static void setAPIProtocol(LinkaMerchantAPIProtocol apiProtocol) {
        LinkaAPIServiceConfig.apiProtocol = apiProtocol;
    }
}
