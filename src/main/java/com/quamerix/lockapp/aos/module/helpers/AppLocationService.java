/*
 * Android service that follows device location through Google Play services during a rental,
 * appending kept fixes to stored geo-data and reporting every update to an optional callback.
 * initInstance creates the shared static instance; startTracking then seeds a last known fix and
 * connects the GoogleApiClient, whose onConnected calls requestLocationUpdates to subscribe for
 * high-accuracy fixes. Each fix passes through onLocationChanged into recordLocation, which writes
 * to PreferenceStore only while the stored state is "In Rental". On destruction or task removal
 * the service broadcasts "RestartService" so tracking can be restarted.
 */
package com.quamerix.lockapp.aos.module.helpers;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.quamerix.lockapp.aos.AppDelegate;
import com.quamerix.lockapp.aos.aos.R;
import com.quamerix.lockapp.aos.module.dataobjects.GeoAdd;

import java.util.Calendar;
import java.util.Date;

/**
 * this copy uses google play services to retrieve coordinates
 */
public class AppLocationService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * Static instance shared with the broadcast receiver; the context constructor always
     * overwrites it with the new object.
     */
    public static AppLocationService instance;
    private static final int NOTIFICATION_ID = AppDelegate.notificationId;
    /**
     * Used only by getLastLocation, so initInstance must have run before that method is called.
     */
    private static FusedLocationProviderClient locationApi;
    private LocationManager locationManager = null;
    private static GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    public double originLatitude = 0;
    public double originLongitude = 0;
    /**
     * The system uses this no-argument constructor when it starts the service itself, which leaves
     * context null until onStartCommand sets it.
     */
    public AppLocationService() {


    }

    public static AppLocationService getInstance() {
        return instance;
    }

    Context context;

    /**
     * A null argument leaves context null, and connectGoogleApi then returns without connecting.
     */
    public AppLocationService(Context applicationContext) {
        super();
        LogHelper.e("LOCATION", "AppLocationService");
        instance = this;
        if (applicationContext != null)
            this.context = applicationContext;
    }

    public static AppLocationService initInstance(Context context) {

        locationApi = LocationServices.getFusedLocationProviderClient(context);

        if (instance == null) {
            instance = new AppLocationService(context);
        }
        return instance;
    }

    /**
     * Called by onLocationChanged. While in a rental, stores a geoadd when the location moved more than 50 m
     * or more than two minutes passed since the last one, and returns the distance moved.
     */
    double recordLocation(Location location, double currentSpeedKmh) {

        // Initialises PreferenceStore on demand, since every load below reads from it.
        if (PreferenceStore.prefs == null) {
            PreferenceStore.init(context);
        }
        //only track if you are in an active Rental
        if (!PreferenceStore.loadCurrentState().equals("In Rental")) {
            // empty geoadds in case it's still filled after lock has been ended
            if(PreferenceStore.loadCurrentState().equals("Ended")){
                // Only the "Ended" state clears stored points; other non-rental states leave them
                // untouched.
                PreferenceStore.clearGeoAdds();
            }
            return 0;
        }
        boolean changed = false;
        Date fixTime = Calendar.getInstance().getTime();
        // A fix is kept when it is the first, lies more than 50 m from the last kept fix, or
        // arrives over 120000 ms after it; e.g. a fix 20 m away after 90 s is dropped, the same
        // fix after 130 s is kept.
        if (lastLocation == null || lastLocation.distanceTo(location) > 50 || (fixTime.getTime() - lastFixTime.getTime() > 120000)) {
            changed = true;
        }
        if (changed) {
            // Longitude comes first, and each point is appended together with its timestamp and
            // altitude so the three lists stay index-aligned.
            Double[] coordinates = new Double[2];
            coordinates[0] = location.getLongitude(); // longitude
            coordinates[1] = location.getLatitude(); //latitude
            long time = fixTime.getTime();
            double altitude = location.getAltitude();

            // Extract geoadds
            GeoAdd geoAdd = PreferenceStore.loadGeoAdds();
            geoAdd.coordinates.add(coordinates);
            geoAdd.timestamp.add(time);
            geoAdd.altitude.add(altitude);
            PreferenceStore.saveGeoAdd(geoAdd);

            lastFixTime = fixTime;
            // Distance is measured from the previously kept fix, so the first kept fix returns 0.
            double deltaDistance = 0;
            if (lastLocation != null) {
                deltaDistance = lastLocation.distanceTo(location);
            }
            lastLocation = location;

            LogHelper.e("Geoadding", "Distance Changed = " + deltaDistance + " , coordinates = " + coordinates[0] + ", " + coordinates[1]);
            return deltaDistance;
        }
        return 0;
    }
    /**
     * Optional listener; when null, fixes are still recorded but not reported.
     */
    private LocationCallback locationCallback;
    public interface LocationCallback {
        void OnLocationChangedCallback(Location location, double currentSpeedKmh, double deltaDistance, double deltaTime);
    }

    public void setLocationCallback(LocationCallback locationCallback) {
        LogHelper.e("AppLocationService","Setting Location Callback");
        this.locationCallback = locationCallback;
    }

    public void startTracking() {
        LogHelper.e("LOCATION", "onCreate");
        getLastLocation();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasLocationPermission();
        }
        lastFixTime = new Date();
        connectGoogleApi();
    }

    public boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void requestLocationUpdates() {
        LogHelper.e("AppLocationService " + System.identityHashCode(this), "Requesting Location Updates");

        // Asks for high-accuracy fixes every 3000 ms, with no faster delivery allowed.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(3000);
        locationRequest.setFastestInterval(3000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Without a connected client this only starts connecting; onConnected calls this method
        // again once connected, and the request is made then.
        if (googleApiClient == null || !googleApiClient.isConnected()) {
            connectGoogleApi();
        } else {
            // Without fine-location permission it returns silently and nothing here retries the
            // request.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            // Seeding currentLocation lets onLocationChanged process the next fix instead of only
            // storing it.
            currentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

        }
    }

    protected synchronized void connectGoogleApi() {
        if (context == null) {
            return;
        }

        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        // Any result other than SUCCESS only shows a toast; building and connecting the client
        // still go ahead.
        if (resultCode != ConnectionResult.SUCCESS) {
            Toast.makeText(context, R.string.google_play_updating, Toast.LENGTH_LONG).show();
        }

        // The static client is built and connected once; calls made while it is still connecting
        // do nothing and rely on onConnected.
        if (googleApiClient == null) {

            googleApiClient = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            googleApiClient.connect();
        }
        else if(googleApiClient.isConnected()){
            requestLocationUpdates();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    /**
     * lastUpdateTime and currentLocation follow every delivered fix; lastLocation and lastFixTime
     * follow only fixes that recordLocation kept.
     */
    Date lastUpdateTime;
    Location lastLocation;
    Date lastFixTime;

    private Location currentLocation;
    @Override
    public void onLocationChanged(final Location location) {
        Calendar cal = Calendar.getInstance();
        Date now = cal.getTime();
        // The first fix only primes currentLocation and lastUpdateTime; processing starts with the
        // next one, since deltaTime needs a previous update time.
        if (location!=null && currentLocation != null && lastUpdateTime != null) {
            LogHelper.i("AppLocationService", "On Location Changed - latitude: " + location.getLatitude() + " longitude: " + location.getLongitude() + " Accuracy = " + location.getAccuracy());

            float speed = location.getSpeed();
            // Converts m/s to km/h: 5 m/s gives 5 * 3600 / 1000 = 18 km/h.
            double currentSpeedKmh = (speed * 3600) / 1000;
            // Whole seconds since the previous delivered fix, truncated by integer division; 2999
            // ms yields 2.
            long deltaTime = (now.getTime() - lastUpdateTime.getTime()) / 1000;
            double deltaDistance=0;
            // Fixes less accurate than 30 m are reported with zero distance and never stored.
            if (location.getAccuracy()<=30) {
                deltaDistance = recordLocation(location,currentSpeedKmh);
            }
            if (locationCallback != null) {
                locationCallback.OnLocationChangedCallback(location, currentSpeedKmh, deltaDistance, deltaTime);
            }
        }
        // Runs even for skipped or null fixes, so a null location clears currentLocation.
        lastUpdateTime = now;
        currentLocation = location;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        requestLocationUpdates();
        LogHelper.e("AppLocationService", "Connected to Fused Location");

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Returns the cached fix at once; when there is none it asks the fused client asynchronously
     * and feeds a success through onLocationChanged, which this call's return value cannot
     * include.
     */
    public Location getLastLocation() {
        if (!hasLocationPermission()) {
            return null;
        }
        if (currentLocation == null) {
            locationApi.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    // Rechecked because a live update may have arrived before this callback ran.
                    if (currentLocation == null) {
                        onLocationChanged(location);
                    }
                }
            });
        }
        return currentLocation;
    }


    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogHelper.e("LOCATION", "onDestroy");
        // Updates are removed only when the client is connected; the static client itself is kept.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
        Intent broadcastIntent = new Intent("RestartService");
        sendBroadcast(broadcastIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogHelper.e("LOCATION", "onStartCommand");
        super.onStartCommand(intent, flags, startId);
        // Reinitialises only when context or instance is missing, and resumes tracking only if the
        // stored state is "In Rental".
        if (context == null || instance == null) {
            PreferenceStore.init(this.getApplicationContext());
            if (PreferenceStore.loadCurrentState().equals("In Rental")) {
                LogHelper.e("LOCATION", "onStartCommand2");
                context = getApplicationContext();
                initInstance(context);
                startTracking();
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed, with a null
        // intent.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        LogHelper.e("LOCATION", "onTaskRemoved");
        // Sends the same restart broadcast as onDestroy when the app's task is removed.
        Intent restartServiceIntent = new Intent("RestartService");
        sendBroadcast(restartServiceIntent);
    }
}
