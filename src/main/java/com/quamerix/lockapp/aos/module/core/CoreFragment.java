/*
 * Shares screen helpers with every fragment: loading dialogs are forwarded to the hosting
 * CoreActivity, location permission is checked or requested, and URLs for the directions and
 * weather services are built on base URLs a system property can replace.
 * getLatLngBoundsAroundLocations frames two points for a map camera. getWeatherInfo reads the last
 * fix and the unit setting on the main thread, downloads and parses the JSON on a background
 * thread, then writes temperature, condition and icon into this fragment's views back on the main
 * thread.
 */
package com.quamerix.lockapp.aos.module.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.quamerix.lockapp.aos.aos.R;
import com.quamerix.lockapp.aos.module.dataobjects.Weather;
import com.quamerix.lockapp.aos.module.helpers.AppLocationService;
import com.quamerix.lockapp.aos.module.helpers.LogHelper;
import com.quamerix.lockapp.aos.module.helpers.PreferenceStore;
import com.quamerix.lockapp.aos.module.helpers.RemoteTextDownloader;
import com.quamerix.lockapp.aos.module.utils.HttpUtils;

import org.json.JSONObject;

/**
 * Base of every fragment: loading dialog, location permission, directions URLs, map bounds and the
 * weather line of the map screen.
 */
public class CoreFragment extends Fragment {

    /**
     * The directions and weather services' base URLs are settings (Java system properties), so runs
     * and tests can point them at a local server.
     */
    public static final String DIRECTIONS_API_URL_PROPERTY = "directions.api.url";
    /**
     * Used when the property is unset; it ends in '/' so "json?..." is appended directly after it.
     */
    public static final String DIRECTIONS_API_URL = "https://maps.googleapis.com/maps/api/directions/";
    public static final String WEATHER_API_URL_PROPERTY = "weather.api.url";
    public static final String WEATHER_API_URL = "https://api.openweathermap.org/data/2.5/";

    /**
     * Distinct from CoreActivity's 101, so the two permission requests can be told apart by their
     * code.
     */
    static final int REQUEST_LOCATION_PERMISSION = 102;

    /**
     * Requires the fragment to be attached to a CoreActivity, since the host is cast to it.
     */
    public void showLoading(String message) {
        ((CoreActivity) getActivity()).showLoading(message);
    }

    public void hideLoading() {
        ((CoreActivity) getActivity()).hideLoading();
    }

    /**
     * Returns whether fine location is granted, and asks for it when it is not.
     */
    public boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Fragment.requestPermissions, so the answer comes back to this fragment's
        // onRequestPermissionsResult with code 102; false is returned straight away, before the
        // user answers.
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        return false;
    }

    public String getWalkingDirectionsUrl(double originLatitude, double originLongitude, double destinationLatitude, double destinationLongitude) {
        return buildDirectionsUrl(originLatitude, originLongitude, destinationLatitude, destinationLongitude, "walking");
    }

    /**
     * Directions for the rider to a searched destination, so by bicycle.
     */
    public String getDirectionsUrl(double originLatitude, double originLongitude, double destinationLatitude, double destinationLongitude) {
        return buildDirectionsUrl(originLatitude, originLongitude, destinationLatitude, destinationLongitude, "bicycling");
    }

    String buildDirectionsUrl(double originLatitude, double originLongitude, double destinationLatitude, double destinationLongitude, String mode) {
        // Coordinates use Java's default double text, e.g. walking from 52.5,13.4 to 52.52,13.41
        // gives the base plus "json?origin=52.5,13.4&destination=52.52,13.41&mode=walking".
        return System.getProperty(DIRECTIONS_API_URL_PROPERTY, DIRECTIONS_API_URL)
                + "json?origin=" + originLatitude + "," + originLongitude
                + "&destination=" + destinationLatitude + "," + destinationLongitude
                + "&mode=" + mode;
    }

    /**
     * Bounds holding both points with a fifth of their span spare on every side. With
     * roomForPanel the south edge moves down by a further half span, so the points stay clear of
     * the sliding panel over the bottom of the ride map.
     */
    public LatLngBounds getLatLngBoundsAroundLocations(boolean roomForPanel, LatLng first, LatLng second) {
        double latitudeSpan = Math.abs(first.latitude - second.latitude);
        double longitudeSpan = Math.abs(first.longitude - second.longitude);
        // For points at latitudes 10 and 20 the span is 10: north becomes 22, and south becomes 8,
        // or 3 with roomForPanel.
        double north = Math.max(first.latitude, second.latitude) + latitudeSpan * 0.2;
        double south = Math.min(first.latitude, second.latitude) - latitudeSpan * (roomForPanel ? 0.7 : 0.2);
        double east = Math.max(first.longitude, second.longitude) + longitudeSpan * 0.2;
        double west = Math.min(first.longitude, second.longitude) - longitudeSpan * 0.2;
        // Only the two opposite corners are included and the builder spans them; two identical
        // points give zero span and bounds of that single point.
        return new LatLngBounds.Builder()
                .include(new LatLng(north, east))
                .include(new LatLng(south, west))
                .build();
    }

    /**
     * Fetches the current weather at the last known location off the main thread and fills the
     * weather_celsius, weather_info and weather_icon views of this fragment. Nothing happens
     * offline or before the first location fix.
     */
    public void getWeatherInfo(Context context) {
        Location location = AppLocationService.getInstance().getLastLocation();
        // Returning here leaves the views unchanged and shows no error.
        if (location == null || !HttpUtils.isNetworkAvailable(context)) {
            return;
        }
        // Read once here and captured, so the unit in the URL and the suffix shown on screen
        // always agree even if the setting changes during the request.
        final boolean metric = PreferenceStore.isMetric();
        final String url = System.getProperty(WEATHER_API_URL_PROPERTY, WEATHER_API_URL)
                + "weather?lat=" + location.getLatitude()
                + "&lon=" + location.getLongitude()
                + "&units=" + (metric ? "metric" : "imperial");

        new AsyncTask<Void, Void, Weather>() {
            @Override
            protected Weather doInBackground(Void... params) {
                try {
                    // Any failure, whether download, bad JSON, missing key or empty weather array,
                    // ends in the catch and yields null, which onPostExecute ignores.
                    JSONObject response = new JSONObject(new RemoteTextDownloader().downloadText(url));
                    // Only the first condition entry is used.
                    JSONObject condition = response.getJSONArray("weather").getJSONObject(0);
                    Weather weather = new Weather();
                    weather.setTemp(response.getJSONObject("main").getDouble("temp"));
                    weather.setMain(condition.getString("main"));
                    weather.setIcon(condition.getString("icon"));
                    return weather;
                } catch (Exception e) {
                    LogHelper.e("Weather", "No weather: " + e.getMessage());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Weather weather) {
                // getView is null once the fragment's view has been destroyed during the download,
                // so late results are dropped.
                View view = getView();
                if (weather == null || view == null) {
                    return;
                }
                TextView celsius = (TextView) view.findViewById(R.id.weather_celsius);
                TextView info = (TextView) view.findViewById(R.id.weather_info);
                ImageView icon = (ImageView) view.findViewById(R.id.weather_icon);
                // Rounded to a whole number, e.g. 21.6 shows "22°C" in metric or "22°F" in
                // imperial.
                celsius.setText(Math.round(weather.getTemp()) + (metric ? "°C" : "°F"));
                info.setText(weather.getMain());
                icon.setImageResource(weatherIconResource(weather.getIcon()));
            }
        }.execute();
    }

    /**
     * The service's icon codes start with two digits for the kind of sky: 01 clear, 02 to 04 and 50
     * clouds or mist, 09 to 11 rain and storms, 13 snow.
     */
    static int weatherIconResource(String iconCode) {
        // Only the first two characters decide, e.g. "10n" maps to rain; shorter codes are
        // compared whole, and a null code throws.
        String kind = iconCode.length() >= 2 ? iconCode.substring(0, 2) : iconCode;
        switch (kind) {
            case "01":
                return R.drawable.weather_clear;
            case "09":
            case "10":
            case "11":
                return R.drawable.weather_rain;
            case "13":
                return R.drawable.weather_snow;
            // 02, 03, 04, 50 and any unknown code all fall through to clouds.
            default:
                return R.drawable.weather_clouds;
        }
    }
}
