/*
 * Lists LocationObject entries as rows showing a geocoded place name, the stored address, and a
 * distance in metric or imperial units. The adapter keeps its own list in locationObjectDetails,
 * which getCount, getItem and getView read, and setLocationObjectDetails swaps that list and
 * refreshes. Each getView call starts a background Geocoder lookup. That lookup writes the place
 * name into the row on the UI thread and posts LINKA_ACTIVITY_ON_CHANGE on the EventBus.
 */
package com.quamerix.lockapp.aos.module.adapters;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.quamerix.lockapp.aos.aos.R;
import com.quamerix.lockapp.aos.module.dataobjects.LocationObject;
import com.quamerix.lockapp.aos.module.helpers.LogHelper;
import com.quamerix.lockapp.aos.module.helpers.PreferenceStore;
import com.quamerix.lockapp.aos.module.model.LinkaMerchantActivity;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationAdapter extends ArrayAdapter<LocationObject> {

    public LocationAdapter(Context context, int resource, List<LocationObject> items) {
        // The base ArrayAdapter is given no items, so counts come only from locationObjectDetails,
        // which must be non-null before getCount runs.
        super(context, resource);
        this.context = context;
        setLocationObjectDetails(items);
    }

    Context context;
    LoadingFinished loadingFinishedCallback;

    private List<LocationObject> locationObjectDetails;

    /**
     * Forwards a click on a child view to the ListView as an item click at the given position,
     * with id 0. parent must really be a ListView, or the cast throws.
     */
    public View.OnClickListener createOnClickListener(final int position, final ViewGroup parent) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ListView) parent).performItemClick(v, position, 0);
            }
        };
    }

    public void getAddressFromLocation(final double latitude, final double longitude,
                                       final Context context, final TextView placeTextView) {
        // Out-of-range coordinates are logged and the method returns before any thread starts,
        // leaving the TextView unchanged.
        if (longitude > 180 || longitude < -180 || latitude > 90 || latitude < -90) {
            LogHelper.e("Geocoder", "Invalid longitude or latitude values");
            return;
        }

        Thread thread = new Thread() {
            @Override
            public void run() {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                String result = "";
                try {
                    List<Address> addressList = geocoder.getFromLocation(
                            latitude, longitude, 1);
                    if (addressList != null && addressList.size() > 0) {
                        Address address = addressList.get(0);
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i <= address.getMaxAddressLineIndex() && i < 2; i++) {
                            sb.append(address.getAddressLine(i));
                            if (i < address.getMaxAddressLineIndex() && i < 1) {
                                sb.append(", ");
                            }
                        }
                        result = sb.toString();

                        // context must be an Activity for this cast. The text is set later on the
                        // UI thread, while the event below is posted from this worker thread at
                        // once, so the event can arrive before the text is shown.
                        final String finalResult = result;
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (placeTextView != null) {
                                    placeTextView.setText(finalResult);
                                }
                            }
                        });
                        EventBus.getDefault().post(LinkaMerchantActivity.LINKA_ACTIVITY_ON_CHANGE);
                    }
                } catch (IOException e) {
                    // A failed lookup only logs: placeName keeps its previous text and no event is
                    // posted.
                    LogHelper.e("Previous Locations", "Unable connect to Geocoder");
                }
            }
        };
        thread.start();
    }

    @Override
    public int getCount() {
        return locationObjectDetails.size();
    }

    @Override
    public LocationObject getItem(int position) {
        return locationObjectDetails.get(position);
    }

    public List<LocationObject> getLocationObjectDetails() {
        return locationObjectDetails;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        LayoutInflater inflater =
                (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.activity_previous_location_item, parent, false);

        LocationObject locationObject = getItem(position);
        TextView placeName = (TextView) rowView.findViewById(R.id.place_name);
        TextView address = (TextView) rowView.findViewById(R.id.address);
        TextView distanceView = (TextView) rowView.findViewById(R.id.distance_trip);

        if (locationObject != null) {
            getAddressFromLocation(locationObject.getLatitude(),
                    locationObject.getLongitude(), context, placeName );
            address.setText(locationObject.getAddress());
            boolean metric = PreferenceStore.isMetric();
            int meters = locationObject.getDistance();
            String distance;

            // Over 200 m, the distance shows as one-decimal kilometres, or as kilometres divided
            // by 1.6 for miles: 1500 m gives "1.5 km" or "0.9 mi". At 200 m or less, raw metres
            // show, or metres times 3.28 truncated to whole feet: 150 m gives "150 m" or "492
            // feet". The %.1f format follows the default locale's decimal separator.
            if (meters > 200) {
                double temp = meters/1000.0;
                distance = String.format("%.1f", temp) + " km";
                if (!metric) {
                    distance = String.format("%.1f", temp/1.6) + " mi";
                }
            } else {
                distance = String.valueOf(meters) + " m";
                if (!metric) {
                    distance = (int)(meters*3.28) + " feet";
                }
            }

            distanceView.setText(distance);
        }

        // The callback fires after every row that is built, not once per list load.
        if (loadingFinishedCallback != null) {
            loadingFinishedCallback.loadingFinishedCallback();
        }
        return rowView;
    }

    public void setLoadingFinishedCallbacks(LoadingFinished callback) {
        loadingFinishedCallback = callback;
    }

    public void setLocationObjectDetails(List<LocationObject> locationObjectDetails) {
        this.locationObjectDetails = locationObjectDetails;
        notifyDataSetChanged();
    }

    public interface LoadingFinished {
        void loadingFinishedCallback();
    }
}
