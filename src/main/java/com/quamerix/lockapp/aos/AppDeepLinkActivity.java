/*
 * Handles an incoming link whose "action" query parameter decides what happens after a one-second
 * delay. "email_verified" opens sign-in when no user is logged in. "giropay_payment_confirmed"
 * clears the post-payment flag on the shared rental data and restarts the home screen with
 * fragment 4. The activity finishes itself after the delayed step whichever branch ran.
 */
package com.quamerix.lockapp.aos;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.activeandroid.Cache;
import com.quamerix.lockapp.aos.module.api.LinkaMerchantAPIServiceImpl;
import com.quamerix.lockapp.aos.module.dataobjects.Rental;
import com.quamerix.lockapp.aos.module.model.DataObjectsController;
import com.quamerix.lockapp.aos.module.pages.prelogin.SignInActivity;

public class AppDeepLinkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent mIntent = getIntent();
        Uri intentData = mIntent.getData();
        String scheme = intentData.getScheme();
        String host = intentData.getHost();
        // The action is captured as final so the delayed runnable can read it after onCreate
        // returns.
        final String action = intentData.getQueryParameter("action");

        final Handler handler = new Handler();
        // The handler is created on the main thread, so the runnable and the activity launches
        // inside it run there one second later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e("action", String.valueOf(action));
                if (action != null) {

                    if (action.equals("email_verified")) {
                        if(!LinkaMerchantAPIServiceImpl.isLoggedIn()) {
                            Intent intent = new Intent(Cache.getContext(), SignInActivity.class);
                            startActivity(intent);
                        }

                    }
                    if (action.equals("giropay_payment_confirmed")) {
                        // The flag is cleared only when the shared controller exists; otherwise
                        // only the home screen restart below can happen.
                        if (DataObjectsController.getInstance() != null) {
                            Rental rental = DataObjectsController.getInstance().getRentalData();
                            rental.need_to_post_pay = false;
                            DataObjectsController.getInstance().setRentalData(rental);
                        }

                        if (HomeScreenActivity.instance != null) {
                            Intent i = new Intent(HomeScreenActivity.instance, HomeScreenActivity.class);
                            // Clearing the task drops any existing stack, so the home screen
                            // starts alone and receives fragment 4 in its extras.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            i.putExtra("fragment", 4);
                            startActivity(i);
                        }
                    }
                }
                // finish runs for null, unknown and handled actions alike, so this activity never
                // stays behind the screen it opened.
                finish();
            }
        }, 1000);
    }
}
