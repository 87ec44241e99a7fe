/*
 * Shows the summary of one finished rental: the fare, or the estimated CO2 saved for merchants
 * without payments, plus duration, bike numbers, distance, calories and a route map. onCreate
 * injects the views, reads the isTripSummary extra, units and currency, takes the rental from
 * DataObjectsController and fills the text fields through updateTripInfo. The map-ready callback
 * zeroes distance and calls setMapMarkers, which places the markers, draws the route, sums its
 * length in meters and hands off to updateDistanceViews. setMapMarkers also starts a location
 * client whose updates end at the first fix or in onDestroy.
 */
package com.quamerix.lockapp.aos.module.pages.rental;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.activeandroid.Cache;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.quamerix.lockapp.aos.HomeScreenActivity;
import com.quamerix.lockapp.aos.aos.R;
import com.quamerix.lockapp.aos.module.core.CoreActivity;
import com.quamerix.lockapp.aos.module.dataobjects.Lock;
import com.quamerix.lockapp.aos.module.dataobjects.Rental;
import com.quamerix.lockapp.aos.module.helpers.MerchantTheme;
import com.quamerix.lockapp.aos.module.helpers.PreferenceStore;
import com.quamerix.lockapp.aos.module.helpers.RentalService;
import com.quamerix.lockapp.aos.module.i18n.__;
import com.quamerix.lockapp.aos.module.model.DataObjectsController;
import com.quamerix.lockapp.aos.module.pages.setup.HelpPageActivity;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.List;

/**
 * Show trip details
 *
 */
public class TripsDetailsActivity extends CoreActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    public static final int REQUEST_LOCATION_CODE = 99;

    @InjectView(R.id.total_fare)
    TextView totalFare;

    @InjectView(R.id.total_time)
    TextView totalTime;

    @InjectView(R.id.total_distance)
    TextView totalDistance;

    @InjectView(R.id.total_calories)
    TextView totalCalories;

    @InjectView(R.id.btn_help)
    Button btnHelp;

    @InjectView(R.id.help_row)
    LinearLayout helpRow;

    @InjectView(R.id.bike_number_card)
    LinearLayout bikeNumberCard;

    @InjectView(R.id.bike_number)
    TextView bikeNumber;

    @InjectView(R.id.fare_icon)
    ImageView fareIcon;

    @InjectView(R.id.fare_text)
    TextView fareText;

    @InjectView(R.id.free_trip_notice)
    LinearLayout freeTripNotice;

    @InjectView(R.id.btn_ok)
    Button btnOk;

    @InjectView(R.id.transparent)
    ImageView transparent;

    SupportMapFragment mapFragment;

    /**
     * Set only in the map-ready callback; setMapMarkers and drawRoute use it, so they must not run
     * before that callback.
     */
    private GoogleMap map;

    /**
     * Taken from DataObjectsController in onCreate. While it is null, updateTripInfo does nothing
     * and setMapMarkers fails inside its try block, so nothing is drawn.
     */
    Rental rental;

    /**
     * distance holds meters while setMapMarkers accumulates it, then updateDistanceViews
     * overwrites it in place with kilometers or miles. The map callback resets it to zero first,
     * so a second run does not add to a converted value.
     */
    double distance, pendingFare = 0.0, pendingDistance = 0.0;

    boolean useMetric;
    String currencySymbol;

    /**
     * Default unit label; onCreate switches it to mi when the stored preference is imperial,
     * matching the mile conversion in updateDistanceViews.
     */
    String distanceUnit = "km";
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;

    /**
     * Stays true when the intent has no extras or lacks the key. False hides the help row, skips
     * the refresh request and suppresses the free-trip notice.
     */
    boolean isTripSummary = true;

    /**
     * Draws the given points as one polyline in the merchant's secondary color; map must already
     * be set.
     */
    private void drawRoute(List<LatLng> points) {
        PolylineOptions route = new PolylineOptions();
        route.color(MerchantTheme.getSecondaryColorInt());
        route.width(12.0F);
        route.addAll(points);
        map.addPolyline(route);

    }

    /**
     * Fills the fare, bike list and duration from rental; the distance-based fields wait for
     * setMapMarkers.
     */
    private void updateTripInfo() {

        if (rental == null) {
            return;
        }

        // The fare is shown only when the merchant takes payments; otherwise updateDistanceViews
        // writes the CO2 estimate into the same text view.
        if (PreferenceStore.loadMerchantDetails().payments) {
            // The formatted fare is preferred. The notice appears only when it parses to exactly
            // zero, such as 0.00, on a trip summary. A value that does not parse leaves the notice
            // hidden, because the exception is swallowed.
            if (rental.totalFareFormatted != null) {
                totalFare.setText(currencySymbol + rental.totalFareFormatted);
                try {
                    if (Double.parseDouble(rental.totalFareFormatted) == 0 && isTripSummary) {
                        freeTripNotice.setVisibility(View.VISIBLE);
                        Animation slideIn = AnimationUtils.loadAnimation(HomeScreenActivity.instance, R.anim.anim_bottom_in);
                        freeTripNotice.startAnimation(slideIn);
                        // The overlay is shown together with the notice, and hideFreeTripNotice
                        // hides both.
                        transparent.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ignore) {
                }
            } else {
                totalFare.setText(currencySymbol + rental.totalFare);
            }
        }


        String bikes = __.i(R.string.bike_id) + ":";
        // Appends one line per lock that has a number, so locks without one add nothing and an
        // empty lock list leaves just the label.
        for (Lock lock : rental.locks) {
            if (lock.lock_number != null) {
                bikes += "\n" + lock.lock_number;
            }
        }
        bikeNumber.setText(bikes);

        Date enddate = rental.endDate;
        Date startdate = rental.startDate;
        // Duration in milliseconds; both dates must be non-null or this throws.
        long diff = enddate.getTime() - startdate.getTime();

        // Seconds are truncated, then split into hours and leftover minutes. For example,
        // 5,430,000 ms gives 5430 s and 90 min, shown as 1h 30m, while 2,700,000 ms gives 45 min
        // and uses the minutes-only format.
        int timeSeconds = (int) (diff / (1000));

        int timeMins = timeSeconds / 60;
        int timeHrs = timeMins / 60;
        int timeMin = timeMins % 60;
        if (timeHrs >= 1) {
            totalTime.setText(timeHrs + "h " + timeMin + "m");
        } else {
            totalTime.setText(timeMin + __.i(R.string.min));
        }

    }

    /**
     * Turns the meter total into kilometers or miles in place, so it must run once per
     * accumulation.
     */
    private void updateDistanceViews() {
        // Calories come from the meter value before conversion, so 5000 m gives 145 regardless of
        // units.
        double calories = distance * 0.029;
        distance = distance / 1000; // to KM
        if (!useMetric) {
            // 5000 m becomes 5 km, or 3.125 mi in imperial mode, shown as 3.1 mi with one decimal.
            distance = distance / 1.6; //from KM to miles
        }

        totalDistance.setText(String.format("%.1f", distance) + " " + distanceUnit);
        totalCalories.setText(String.format("%.0f", calories));
        if (!PreferenceStore.loadMerchantDetails().payments) {
            // The estimate is 130 g per unit of the already converted distance: 5 km gives 650 g,
            // and 10 km gives 1300 g, shown as 1.3 kg.
            double co2 = distance * 130.0;
            String str = "";
            if (co2 > 1000) {
                str += String.format("%.1f", co2/1000) + " kg";
            } else {
                str += String.format("%.0f", co2) + " g";
            }

            // In imperial mode the metric string is replaced and grams become pounds: 3.125 mi
            // gives about 406 g, shown as 0.9 lb.
            if (!useMetric) {
                str = String.format("%.1f", co2 / 454) + " lb";
            }
            totalFare.setText(str);
        }
    }

    /**
     * Called from onCreate after injection, since these fields are null before it.
     */
    void customizeColors() {
        MerchantTheme.applySecondaryButtonColor(btnHelp);
        MerchantTheme.applySecondaryTextColor(totalDistance);
        MerchantTheme.applySecondaryTextColor(totalTime);
        MerchantTheme.applySecondaryTextColor(totalCalories);
        MerchantTheme.applySecondaryTextColor(totalFare);
        MerchantTheme.applySecondaryTextColor(bikeNumber);
    }

    @OnClick(R.id.btn_help)
    void onHelp() {

        // Opens the help page flagged as outside a ride.
        Intent i = new Intent(getApplicationContext(), HelpPageActivity.class);
        i.putExtra("isInRide", false);
        startActivity(i);

    }

    /* Called by Location (from Google services) when current location changes */
    @Override
    public void onLocationChanged(Location location) {
        // The first fix ends the updates; the location itself is not used.
        if (apiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        }
    }

    /* Called by api client */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Builds a one-second, balanced-power request and subscribes only when fine location is
        // granted. Without that permission the client stays connected with no updates until
        // onDestroy.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(1000L);
        locationRequest.setFastestInterval(1000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        int locationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (locationPermission == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        }
    }

    /* Called by api client */
    @Override
    public void onConnectionSuspended(int i) {
    }

    /* Called by api client */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    /* Builds the Google API client used for location updates.
     */
    protected synchronized void buildGoogleApiClient() {
        // Connects asynchronously, so onConnected or onConnectionFailed follows. setMapMarkers
        // calls this each time the map becomes ready with permission granted.
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        apiClient.connect();
    }

    @OnClick(R.id.btn_ok)
    void hideFreeTripNotice() {
        // Undoes what updateTripInfo shows for a free trip, hiding the notice along with the
        // overlay.
        freeTripNotice.setVisibility(View.GONE);
        Animation slideOut = AnimationUtils.loadAnimation(HomeScreenActivity.instance, R.anim.anim_bottom_out);
        freeTripNotice.startAnimation(slideOut);
        transparent.setVisibility(View.GONE);
    }

    void fetchRentalData() {
        // Asks RentalService to refresh the rental state; onCreate calls this only for trip
        // summaries.
        RentalService.refreshRentalState(new RentalService.RentalCallback() {
            @Override
            public void callback(boolean success, String message, Rental rental) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.inject, since every injected view is required.
        setContentView(R.layout.activity_previous_trip_details);
        addToolbarView();

        ButterKnife.inject(this);

        TextView title = (TextView) findViewById(R.id.toolbar_title);
        MerchantTheme.applySecondaryTextColor(title);

        customizeColors();
        if (getIntent().getExtras() != null) {
            isTripSummary = getIntent().getExtras().getBoolean("isTripSummary", true);
        }

        if (isTripSummary) {
            fetchRentalData();
        }
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mapController) {
                map = mapController;
                map.clear();
                // Resets the route length so this map's sum starts from zero.
                distance = 0.0;
                setMapMarkers();
            }
        });

        // Without payments the fare slot becomes the CO2 slot, matching the text
        // updateDistanceViews writes there.
        if (!PreferenceStore.loadMerchantDetails().payments) {
            fareIcon.setImageResource(R.drawable.leaf);
            fareText.setText("CO2 Reduction");
        }

        useMetric = PreferenceStore.isMetric();
        if (!useMetric) {
            distanceUnit = "mi";
        }

        String merchantCurrency = PreferenceStore.loadMerchantDetails().currency;
        // Strips letters, digits and underscores from the symbol, so a locale form such as US$
        // becomes $.
        currencySymbol = Currency.getInstance(merchantCurrency).getSymbol().replaceAll("\\w", "");

        PreferenceStore.init(Cache.getContext());
        if (DataObjectsController.getInstance() != null) {

            // If the controller has no instance, rental stays null and only the map callback runs,
            // and its failure is caught inside setMapMarkers.
            rental = DataObjectsController.getInstance().getRentalData();
            if (!isTripSummary) {
                helpRow.setVisibility(View.GONE);
            }
            updateTripInfo();
        }
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    @Override
    protected void onDestroy() {
        // Before a first fix the updates are still requested, so they and the client end here.
        if (apiClient != null) {
            // removeLocationUpdates needs a connected client, hence the check; disconnect runs
            // either way.
            if (apiClient.isConnected()) LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            apiClient.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Does all its work only with fine location permission; otherwise distance stays zero and the
     * distance views are never filled. Any exception, such as from a missing rental location or
     * route, is printed and the remaining steps are skipped.
     */
    public void setMapMarkers() {
        try {
            int locationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            if (locationPermission == PackageManager.PERMISSION_GRANTED) {

                buildGoogleApiClient();
                map.setMyLocationEnabled(true);
                final LatLng startPoint = new LatLng(rental.startLocation.getLatitude(), rental.startLocation.getLongitude());
                final LatLng endPoint = new LatLng(rental.endLocation.getLatitude(), rental.endLocation.getLongitude());

                // The same options object is reused for the end marker. addMarker reads its values
                // at call time, so the start marker keeps its position and icon.
                MarkerOptions startMarker = new MarkerOptions();
                startMarker.position(startPoint);
                startMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.start_location));
                map.addMarker(startMarker);

                startMarker.position(endPoint);
                startMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.end_location));
                map.addMarker(startMarker);

                // Bounds are applied once the map has loaded, because newLatLngBounds with padding
                // 0 needs the map's laid-out size. A zoom-out 100 ms later keeps both markers off
                // the edges.
                map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        builder.include(startPoint);
                        builder.include(endPoint);
                        LatLngBounds bounds = builder.build();
                        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 0);
                        map.moveCamera(cu);

                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                map.animateCamera(CameraUpdateFactory.zoomOut());
                            }
                        }, 100);
                    }
                });


                // When the coordinate array is null, the route falls back to a straight line from
                // start to end, and distance is that line's length.
                double[][] routePoints = rental.route.geometry.coordinates;


                List<LatLng> route = new ArrayList<>();

                if (routePoints == null) { // without route points, draw a straight line from start to end

                    route.add(startPoint);
                    route.add(endPoint);
                    drawRoute(route);

                    Location locationA = new Location("");
                    locationA.setLatitude(startPoint.latitude);
                    locationA.setLongitude(startPoint.longitude);

                    Location locationB = new Location("");
                    locationB.setLatitude(endPoint.latitude);
                    locationB.setLongitude(endPoint.longitude);

                    // distanceTo returns meters, the unit updateDistanceViews expects.
                    distance = locationA.distanceTo(locationB);

                } else {
                    // timestamps run parallel to routePoints. The route starts and ends at the
                    // rental's own locations and visits the points in increasing timestamp order
                    // between them.
                    double[] timestamps = rental.route.properties.timestamp;
                    int lastest = 0;
                    double prev = 0.0;
                    double smallest;

                    route.add(startPoint);
                    Location prevLocation = new Location("");
                    prevLocation.setLatitude(startPoint.latitude);
                    prevLocation.setLongitude(startPoint.longitude);
                    for (int j = 0; j < routePoints.length; j++) {
                        // The sentinel caps the search, so a timestamp at or above it is never
                        // chosen.
                        smallest = 99999999999999.0;

                        // pick the point with the next larger timestamp
                        for (int i = 0; i < timestamps.length; i++) {
                            // Each pass takes the smallest timestamp strictly greater than the
                            // last one used: [30, 10, 20] visits indexes 1, 2, 0. When nothing
                            // qualifies, lastest keeps its previous index and that point is added
                            // again with zero distance, so [10, 10, 20] visits 0, 2, 2.
                            if (smallest > timestamps[i] && timestamps[i] > prev) {
                                smallest = timestamps[i];
                                lastest = i;
                            }
                        }

                        prev = timestamps[lastest];
                        // Coordinates are stored longitude first, the GeoJSON order, hence index 1
                        // for latitude.
                        LatLng point = new LatLng(routePoints[lastest][1], routePoints[lastest][0]);
                        route.add(point);

                        Location locationA = new Location("");
                        locationA.setLongitude(point.longitude);
                        locationA.setLatitude(point.latitude);

                        // Legs are summed in meters from the start point through each visited
                        // point; the last leg to the end point is added after the loop.
                        distance += prevLocation.distanceTo(locationA);
                        prevLocation = locationA;
                    }

                    Location locationB = new Location("");
                    locationB.setLatitude(endPoint.latitude);
                    locationB.setLongitude(endPoint.longitude);

                    distance += prevLocation.distanceTo(locationB);
                    route.add(endPoint);

                    drawRoute(route);
                }

                // Runs once per map-ready callback, after distance has been fully summed.
                updateDistanceViews();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
