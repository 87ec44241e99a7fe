/*
 * Shows a full-screen splash and, once the screen has stayed in the foreground for two seconds,
 * routes the user. Logged-out users go to the service chooser. Logged-in users have their ride
 * reminder alarms cancelled, their rental state refreshed and their payment info loaded, and the
 * rental state decides which home screen fragment opens. The delayed runnable is posted in
 * onResume and removed in onPause, so leaving before the delay restarts the countdown on return. A
 * granted result for permission request 1 also routes at once, and a session the server rejects
 * logs the user out to the chooser.
 */
package com.quamerix.lockapp.aos;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.quamerix.lockapp.aos.aos.R;
import com.quamerix.lockapp.aos.module.api.LinkaMerchantAPIServiceImpl;
import com.quamerix.lockapp.aos.module.api.ResponseCallback;
import com.quamerix.lockapp.aos.module.dataobjects.Rental;
import com.quamerix.lockapp.aos.module.helpers.AlarmScheduler;
import com.quamerix.lockapp.aos.module.helpers.AppLocationService;
import com.quamerix.lockapp.aos.module.helpers.PreferenceStore;
import com.quamerix.lockapp.aos.module.helpers.RentalService;
import com.quamerix.lockapp.aos.module.pages.prelogin.ChooseServiceActivity;

import d.a.a.a.c_2;

import java.util.Locale;

import retrofit2.Response;

public class AppSplashActivity extends Activity {
    static {
        // Enabled in a static block so that vector drawables can be loaded from resources before
        // any layout of this class is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    Handler handler = null;
    /**
     * The runnable runs on the main-thread handler, so runOnUiThread executes goToNextScreen
     * directly. Nulling the handler afterwards means onPause finds nothing left to remove.
     */
    Runnable splashRunnable = new Runnable() {
        @Override
        public void run() {

            AppSplashActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    goToNextScreen();
                }
            });


            handler = null;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature must be requested before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);

        c_2.a(this, new com.b.a.a_2());

        PreferenceStore.init(getApplicationContext());

        // The data controller is created only when missing, but geoblocks are cleared every time
        // the splash is created.
        if (com.quamerix.lockapp.aos.module.model.DataObjectsController.getInstance() == null)
            com.quamerix.lockapp.aos.module.model.DataObjectsController.init(getApplicationContext());
        com.quamerix.lockapp.aos.module.model.DataObjectsController.getInstance().clearGeoblocks();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cancelling here means a user who leaves during the two seconds is not routed from the
        // background.
        if (handler != null) {
            handler.removeCallbacks(splashRunnable);
            handler = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                {
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // permission was granted
                        Log.d("AppSplashActivity", "coarse location permission granted");
                        // Only a granted first result triggers routing; a denied or empty result
                        // does nothing here.
                        goToNextScreen();
                    }
                    break;
                }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Any earlier callback is removed before posting, so only one is pending. For example,
        // resuming, pausing at 1.5 s and resuming again routes 2 s after the second resume.
        if (handler != null) {
            handler.removeCallbacks(splashRunnable);
            handler = null;
        }

        handler = new Handler();
        handler.postDelayed(splashRunnable, 2000);
    }

    void goToNextScreen() {
        // The metric flag is true for every country except the USA; for example, a German locale
        // with ISO3 code "DEU" saves true.
        PreferenceStore.saveMetric(!Locale.getDefault().getISO3Country().equals("USA"));

        // The location service is created and started only once per process; later calls just
        // restart tracking.
        if (AppLocationService.getInstance() == null) {
            AppLocationService.initInstance(this);
            startService(new Intent(this, AppLocationService.class));
        }
        AppLocationService.getInstance().startTracking();

        Intent intent;
        // The logged-in branch does not finish here; finish happens later in openHomeScreen or in
        // the logout callbacks once the rental check answers.
        if(LinkaMerchantAPIServiceImpl.isLoggedIn()) {
            cancelRideReminders();

            checkRentalStatus();

            getMerchantPaymentInfo();
        } else {
            intent = new Intent(this, ChooseServiceActivity.class);
            startActivity(intent);

            finish();
        }
    }

    private void checkRentalStatus() {
        RentalService.refreshRentalState(new RentalService.RentalCallback() {
            @Override
            public void callback(boolean success, String state, Rental rental) {
                if(success) {
                    // On success, "In Rental" opens fragment 2 and "Ended" opens fragment 1.
                    switch (state) {
                        case "In Rental":
                            openHomeScreen(2);
                            break;
                        case "Ended":
                            openHomeScreen(1);
                            break;
                    }
                } else {
                    // On failure the state string carries the error text. A message containing
                    // "must be logged in" means the session is no longer accepted, so the user is
                    // logged out; any other error opens the home screen with state 0.
                    if (state.contains("must be logged in")) {

                        logoutAndGoToChooser();

                    } else {
                        openHomeScreen(0);
                    }
                }
            }
        });
    }

    void openHomeScreen(int state) {
        Intent intent = new Intent(this, HomeScreenActivity.class);
        // State 0 opens fragment 1 and marks hasUserStateReturned false. Any other value is passed
        // through unchanged as the fragment number, so state 2 opens fragment 2.
        if(state == 0) {
            intent.putExtra("fragment", 1);
            intent.putExtra("hasUserStateReturned", false);
        } else {
            intent.putExtra("fragment", state);
        }

        startActivity(intent);
        finish();
    }


    void cancelRideReminders() {

        AlarmScheduler.cancelAlarm(AlarmScheduler.primaryRequestCode);
        AlarmScheduler.cancelAlarm(AlarmScheduler.secondaryRequestCode);
    }

    public void logoutAndGoToChooser() {

        // Both the response and the error path open the chooser and finish, so a failed logout
        // still moves the user off the splash.
        LinkaMerchantAPIServiceImpl.logout(this, new ResponseCallback() {
            @Override
            public void onResponse(Response response) {
                Intent intent = new Intent(AppSplashActivity.this, ChooseServiceActivity.class);

                startActivity(intent);

                finish();
            }

            @Override
            public void onError(int code, String msg) {
                Intent intent = new Intent(AppSplashActivity.this, ChooseServiceActivity.class);

                startActivity(intent);

                finish();
            }
        });
    }
    public void getMerchantPaymentInfo() {
        RentalService.loadPaymentInfo();
    }
}
