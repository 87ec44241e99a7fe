/*
 * Sets up process-wide services once when the application starts: preferences, the stored
 * registration id, BLE helpers, API service singletons, the saved language, lock connection and
 * rental services, and a one-time launcher shortcut. It also holds static flags that screens
 * share, such as session state, plus a static reference to itself reached through getInstance. The
 * order in onCreate matters because Prefs must be built before anything that reads preferences,
 * such as the registration id, the saved language and the shortcut flag.
 */
package com.quamerix.lockapp.aos;

import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.support.multidex.MultiDexApplication;

import com.activeandroid.ActiveAndroid;
import com.quamerix.lockapp.aos.module.api.LinkaAPIServiceConfig;
import com.quamerix.lockapp.aos.module.api.LinkaAPIServiceManager;
import com.quamerix.lockapp.aos.module.helpers.BLEHelpers;
import com.quamerix.lockapp.aos.module.helpers.GcmPrefs;
import com.quamerix.lockapp.aos.module.helpers.LockConnectionService;
import com.quamerix.lockapp.aos.module.helpers.LogHelper;
import com.quamerix.lockapp.aos.module.helpers.RentalService;
import com.quamerix.lockapp.aos.module.widget.LockController;
import com.pixplicity.easyprefs.library.Prefs;
import com.zopim.android.sdk.R;

public class AppDelegate extends MultiDexApplication {

    public static boolean autoLoginEnabled = true;

    public static int notificationId = 10000;
    public static boolean sessionActive = false;
    public static boolean reserved = false;
    public static boolean featureFlag = false;
    public static boolean firstOptionEnabled = true;
    public static boolean secondOptionEnabled = true;

    private static boolean sessionFlag = false;
    public static String senderId = "YOUR_GCM_SENDER_ID";
    public static LockController lockController;

    /**
     * Set only in onCreate, so getInstance returns null until the application object has been
     * created.
     */
    public static AppDelegate instance = null;

    public static AppDelegate getInstance() {
        return instance;
    }

    /**
     * These two methods keep the private sessionFlag and the public sessionActive in step; writing
     * sessionActive directly would let the two differ.
     */
    public static void enableSession() { sessionFlag = true; sessionActive = true;}
    public static void disableSession() { sessionFlag = false; sessionActive = false; }

    /**
     * Sends the launcher install-shortcut broadcast only while the SHORTCUT_ADDED preference is
     * false. The flag is then stored with commit, which writes synchronously, so later starts
     * return early and no duplicate shortcut is requested.
     */
    void createShortcut() {
        SharedPreferences prefs = Prefs.getPreferences();

        boolean shortcutFlag = prefs.getBoolean("SHORTCUT_ADDED", false);
        if (shortcutFlag == true)
            return;

        // NEW_TASK and CLEAR_TOP make the shortcut reopen the splash screen on top of a fresh or
        // cleared task rather than stacking a second copy.
        Intent shortcutIntent = new Intent(getApplicationContext(), AppSplashActivity.class);

        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(), com.quamerix.lockapp.aos.aos.R.mipmap.ic_launcher));
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        getApplicationContext().sendBroadcast(addIntent);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("SHORTCUT_ADDED", true);
        editor.commit();
    }

    // Returns the device's Android ID
    public String getAndroidId() {
        String androidId = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return androidId;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The log level is set first so that the rest of start-up already logs at debug level.
        LogHelper.logLevel = LogHelper.LogLevel.DEBUG;
        instance = this;

        // The library is set to use the default shared preferences, which GcmPrefs, the language
        // lookup and createShortcut all read afterwards.
        new Prefs.Builder()
                .setContext(this)
                .setMode(MODE_PRIVATE)
                .setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();

        GcmPrefs.loadRegistrationId();

        org.a.a_2.a(this);
        f.a.a.a.a_2.a(this);

        BLEHelpers.initialize(this);

        // Called only to create the merchant API singleton early; the returned instance is not
        // kept here.
        LinkaAPIServiceManager.getInstanceMerchant();

        // Applies the saved language to the application context. When nothing was saved, an empty
        // string comes back and applyLanguage leaves the system locale in place.
        String language = AppLanguagePickerActivity.getSavedLanguage();
        AppLanguagePickerActivity.applyLanguage(language, this);

        LinkaAPIServiceConfig.initialize(this);
        // Like the two calls around it, this creates the shared service instance at start-up so
        // later screens find it ready.
        LockConnectionService.getInstance(this);
        RentalService.getInstance();

        createShortcut();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Releases the ActiveAndroid database resources when the application terminates.
        ActiveAndroid.dispose();
    }
}
