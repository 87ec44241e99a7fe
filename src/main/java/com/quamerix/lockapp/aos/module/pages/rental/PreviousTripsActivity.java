/*
 * Shows the user's ended rentals as a list of end dates and travelled distances, and opens a
 * detail screen when one is tapped. onCreate requests the route history, and the response refills
 * the shared route_histories in DataObjectsController with ended, non-canceled rentals.
 * saveAddressForLatLng then builds one LocationObject per rental into locations, in the same
 * order, and populateList binds them to the ListView on the UI thread. The click handler relies on
 * that matching order to map a tapped row back to its rental.
 */
package com.quamerix.lockapp.aos.module.pages.rental;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.android.gms.maps.model.LatLng;
import com.quamerix.lockapp.aos.aos.R;
import com.quamerix.lockapp.aos.module.adapters.LocationAdapter;
import com.quamerix.lockapp.aos.module.api.LinkaAPIServiceResponse;
import com.quamerix.lockapp.aos.module.api.LinkaMerchantAPIServiceImpl;
import com.quamerix.lockapp.aos.module.api.ResponseCallback;
import com.quamerix.lockapp.aos.module.core.CoreActivity;
import com.quamerix.lockapp.aos.module.dataobjects.LocationObject;
import com.quamerix.lockapp.aos.module.dataobjects.Rental;
import com.quamerix.lockapp.aos.module.helpers.MerchantTheme;
import com.quamerix.lockapp.aos.module.model.DataObjectsController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class PreviousTripsActivity extends CoreActivity {

    LocationAdapter locationAdapter;
    /**
     * Holds one entry per kept rental, in route_histories order; item clicks index into it by row
     * position.
     */
    List<LocationObject> locations = new ArrayList<>();
    @InjectView(R.id.locations_list)
    ListView locationsList;
    @InjectView(R.id.no_rides)
    TextView noRides;

    /**
     * Number of rentals the server returned, counted before the ended and canceled filter.
     */
    int rentalCount = 0;
    int loadCount = 0;

    /**
     * Becomes true once populateList has attached the adapter.
     */
    boolean adapterReady = false;

    @Override
    public void onBackPressed() {
        // Back leaves through the base class's closeActivity rather than the default back
        // handling.
        super.closeActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_previous_locations);
        addToolbarView();
        // Must follow setContentView so the injected views exist in the inflated layout.
        ButterKnife.inject(this);

        MerchantTheme.applySecondaryTextColor((TextView) findViewById(R.id.toolbar_title));

        Toast.makeText(instance, R.string.loading, Toast.LENGTH_SHORT).show();

        // Starting empty keeps the size check in saveAddressForLatLng counting only this load's
        // entries.
        locations.clear();
        loadCount = 0;

        LinkaMerchantAPIServiceImpl.route_history(this, new ResponseCallback<LinkaAPIServiceResponse.rentalResponse>() {
            @Override
            public void onResponse(Response<LinkaAPIServiceResponse.rentalResponse> response) {
                if (LinkaMerchantAPIServiceImpl.check(response, false, null)) {
                    if (DataObjectsController.getInstance() != null) {
                        // Clearing first keeps rentals from an earlier load out of the refilled
                        // history.
                        DataObjectsController.getInstance().clearRouteHistories();
                        rentalCount = response.body().data.size();
                        for (LinkaAPIServiceResponse.RentalData rentalData : response.body().data) {
                            Rental rental = Rental.makeRental(null, rentalData);
                            // Skip rentals that haven't ended or whose fare was canceled
                            if (rental.endDate != null && !rentalData.fare_canceled) {
                                DataObjectsController.getInstance().route_histories.add(rental);
                            }
                        }
                        // With no ended rentals the list is hidden. saveAddressForLatLng still
                        // runs and sets an empty adapter.
                        if (DataObjectsController.getInstance().route_histories.size() == 0) {
                            locationsList.setVisibility(View.GONE);
                            noRides.setVisibility(View.VISIBLE);
                        }
                        saveAddressForLatLng();
                    }
                } else if (response == null) {
                    // route_history shows a server error itself; a network failure comes as none.
                    Toast.makeText(PreviousTripsActivity.this, R.string.check_internet, Toast.LENGTH_SHORT).show();
                }
            }

            // Errors reported here get no handling, so the screen keeps its current state.
            @Override
            public void onError(int responseCode, String responseDescription) {

            }
        });


    }

    private void populateList() {
        // Wraps the work in runOnUiThread because the view work must run on the UI thread and
        // populateList is called from the response callback.
        runOnUiThread(new Runnable() {
            public void run() {
                locationAdapter = new LocationAdapter(PreviousTripsActivity.this, R.layout.activity_previous_location_item, locations);
                locationsList.setAdapter(locationAdapter);
                locationAdapter.setLoadingFinishedCallbacks(new LocationAdapter.LoadingFinished() {
                    @Override
                    public void loadingFinishedCallback() {
                        // The list is shown only once the adapter reports that its loading is
                        // finished.
                        locationsList.setVisibility(View.VISIBLE);
                    }
                });
                adapterReady = true;

                locationsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View sender, int i, long l) {
                        // The row position indexes locations directly; a null entry shows an error
                        // toast instead of opening details.
                        LocationObject clickedLocation = locations.get(i);
                        if (clickedLocation == null) {
                            Toast.makeText(PreviousTripsActivity.this, R.string.could_not_load_trip, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Find the rental whose end location matches, from the clicked position on,
                        // so an earlier trip that ended at the same place is not taken; fall back to
                        // the clicked position
                        for (int j = i; j < DataObjectsController.getInstance().route_histories.size(); j++) {
                            Rental rental = DataObjectsController.getInstance().route_histories.get(j);
                            if (clickedLocation.getLatitude() == rental.endLocation.getLatitude() &&
                                    clickedLocation.getLongitude() == rental.endLocation.getLongitude()) {
                                i = j;
                                break;
                            }
                        }
                        // If no later rental matched, i is still the tapped position. Example:
                        // ends at A, B, A and row 2 is tapped, so the search starts at 2 and picks
                        // rental 2, not rental 0.
                        Rental selectedRental = DataObjectsController.getInstance().route_histories.get(i);
                        // The chosen rental is stored in the shared controller so the detail
                        // screen can read it.
                        DataObjectsController.getInstance().setRentalData(selectedRental);

                        Intent intent = new Intent(PreviousTripsActivity.this, TripsDetailsActivity.class);
                        // Marks the detail screen as opened from history rather than as a trip
                        // summary.
                        intent.putExtra("isTripSummary", false);

                        startActivity(intent);
                    }
                });
            }
        });
    }

    /**
     * Despite its name, the address field gets the rental's formatted end date (weekday, month,
     * day, year), and the distance field gets computeDistance's meters.
     */
    public void saveAddressForLatLng() {
        for (Rental rental : DataObjectsController.getInstance().route_histories) {
            LocationObject locationObject = new LocationObject();
            locationObject.setLongitude(rental.endLocation.getLongitude());
            locationObject.setLatitude(rental.endLocation.getLatitude());
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM d, yyyy");
            locationObject.setAddress(dateFormat.format(rental.endDate));
            locationObject.setDistance(computeDistance(rental));
            locations.add(locationObject);
        }
        // After the loop locations has one entry per rental, so this holds whenever locations
        // started empty, including when there are no rentals.
        if (locations.size() >= DataObjectsController.getInstance().route_histories.size()) {
            populateList();
        }
    }

    /**
     * Returns the route length in meters, truncated to an int. With no route coordinates it uses
     * the straight line from start to end. Otherwise it sums the path start, then each coordinate,
     * then end. Example: legs of 100, 250.7 and 30 meters give 380.7, returned as 380.
     */
    private int computeDistance(Rental rental) {
        // Reads rental.route.geometry, so both must be non-null even when coordinates are null.
        double[][] routeCoordinates = rental.route.geometry.coordinates;
        LatLng start = new LatLng(rental.startLocation.getLatitude(), rental.startLocation.getLongitude());
        LatLng end = new LatLng(rental.endLocation.getLatitude(), rental.endLocation.getLongitude());
        if (routeCoordinates == null) {
            Location startLocation = new Location("");
            startLocation.setLatitude(start.latitude);
            startLocation.setLongitude(start.longitude);
            Location endLocation = new Location("");
            endLocation.setLatitude(end.latitude);
            endLocation.setLongitude(end.longitude);
            return (int) startLocation.distanceTo(endLocation);
        } else {
            double dist = 0.0;
            LatLng curr;
            Location ploc = new Location("");
            ploc.setLatitude(start.latitude);
            ploc.setLongitude(start.longitude);
            // Route coordinates are stored as [longitude, latitude]
            for (int i = 0; i < routeCoordinates.length; i++) {
                curr = new LatLng(routeCoordinates[i][1], routeCoordinates[i][0]);
                Location loc = new Location("");
                loc.setLongitude(curr.longitude);
                loc.setLatitude(curr.latitude);
                dist += ploc.distanceTo(loc);
                // Advancing the previous point makes each segment count exactly once.
                ploc = loc;
            }
            Location endLocation = new Location("");
            endLocation.setLatitude(end.latitude);
            endLocation.setLongitude(end.longitude);
            // Closes the path from the last route point to the rental's recorded end location.
            dist += ploc.distanceTo(endLocation);
            return (int) dist;
        }
    }
}
