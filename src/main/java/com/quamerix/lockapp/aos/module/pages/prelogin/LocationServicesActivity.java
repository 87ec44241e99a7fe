/*
 * Asks the user for fine location permission and, once it is granted, starts the shared
 * AppLocationService and moves on to ChooseServiceActivity. The button requests the permission
 * when it is missing and starts tracking. onResume checks the permission again each time the
 * screen comes to the foreground. Because no permission-result handler is overridden here, that
 * onResume check is what moves a user who granted access on to the next screen.
 */
package com.quamerix.lockapp.aos.module.pages.prelogin;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.quamerix.lockapp.aos.aos.R;
import com.quamerix.lockapp.aos.module.core.CoreActivity;
import com.quamerix.lockapp.aos.module.helpers.AppLocationService;
import com.quamerix.lockapp.aos.module.helpers.TypefaceHelper;

public class LocationServicesActivity extends CoreActivity {

    @InjectView(R.id.btn_sure)
    Button btnSure;

    /**
     * Request code sent with the permission request so its result can be told apart from other
     * requests.
     */
    public static final int REQUEST_LOCATION_CODE = 99;

    @OnClick(R.id.btn_sure)
    void requestLocationAccess() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION);
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_LOCATION_CODE);

        }

        // The location service is a lazily created singleton, initialised with this activity on
        // first use so that getInstance() is non-null before startTracking.
        if (AppLocationService.getInstance() == null) {
            AppLocationService.initInstance(this);
        }

        AppLocationService.getInstance().startTracking();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //hide notification bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_location_services);
        ButterKnife.inject(this);
        TypefaceHelper.setLightFontOnViews(getApplicationContext(), btnSure);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // With permission already held, tracking starts, ChooseServiceActivity opens, and
            // finish() removes this screen so back does not return to it.
            if (AppLocationService.getInstance() == null) {
                AppLocationService.initInstance(this);
            }
            AppLocationService.getInstance().startTracking();
            Intent intent = new Intent(getApplicationContext(), ChooseServiceActivity.class);
            startActivity(intent);
            finish();
        }
    }

}
