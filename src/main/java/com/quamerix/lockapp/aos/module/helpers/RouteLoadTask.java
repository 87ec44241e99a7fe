/*
 * Downloads route text on a background thread and draws the route on a GoogleMap on the UI thread.
 * execute takes the map, the request URL, the origin and destination LatLngs, and optionally a
 * TextView for the distance. RouteParser turns the response into encoded polyline steps and a
 * distance. Each step becomes a polyline in the MerchantTheme secondary color, and the steps are
 * kept in the static lastRouteSteps when a map was given.
 */
package com.quamerix.lockapp.aos.module.helpers;

import android.os.AsyncTask;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.quamerix.lockapp.aos.HomeScreenActivity;
import com.quamerix.lockapp.aos.aos.R;
import com.quamerix.lockapp.aos.module.i18n.__;

import java.io.IOException;
import java.util.List;

public class RouteLoadTask extends AsyncTask<Object, Void, String> {

	String url;
	GoogleMap map;
	String responseText;
	LatLng origin;
	LatLng destination;
	public static String[] lastRouteSteps;
	TextView distanceView;

	@Override
	protected String doInBackground(Object... args) {
		return fetchRoute(args);
	}

	@Override
	protected void onPostExecute(String result) {
		drawRoute(result);
	}

	private void addEndMarker(LatLng position, boolean isOrigin, GoogleMap map) {
		final MarkerOptions marker = new MarkerOptions();
		marker.position(position);
		// only the destination gets a marker
		if (isOrigin) {
			return;
		}
		if (map != null) {
			map.addMarker(marker);
		}
	}

	protected String fetchRoute(Object... args) {
		map = (GoogleMap) args[0];
		url = (String) args[1];
		origin = (LatLng) args[2];
		destination = (LatLng) args[3];
		if (args.length >= 5){
			distanceView = (TextView) args[4];
		}
		RemoteTextDownloader downloader = new RemoteTextDownloader();

		try {
			// If downloadText throws, responseText stays null on a fresh task, and that null is
			// what drawRoute receives.
			responseText = downloader.downloadText(url);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return responseText;

	}

	protected void drawRoute(String result) {

		RouteParser parser = new RouteParser();
		String[] steps = parser.getSteps(result);

		// A null steps array stops here, so neither the distance view nor the map is touched.
		if (steps == null) {
			return;
		}
		String distanceString = parser.getDistance(result);
		showDistance(distanceString, distanceView);
		drawSteps(steps, map, true);
		if (map!= null) lastRouteSteps = steps;

	}

	public void showDistance(String distance, TextView textView){
		if (textView == null || distance == null ) return;
		textView.setText(__.translate(R.string.estimated_distance, distance, HomeScreenActivity.instance));
	}

	public void drawSteps(String[] steps, GoogleMap map, boolean displayDirections) {
		int stepsCount = steps.length;
		for (int i=0; i < stepsCount; i++){
			PolylineOptions line = new PolylineOptions();
			int color = MerchantTheme.getSecondaryColorInt();
			line.color(color);
			line.width(13.0f);
			// PolyUtil.decode turns an encoded polyline string into its list of points; the first
			// point of step 0 and the last point of the final step are the route ends.
			List<LatLng> points = PolyUtil.decode(steps[i]);
			// addEndMarker returns early for the origin, so with three steps the only marker added
			// sits on the last point of steps[2].
			if (i==0) addEndMarker(points.get(0), true, map);
			if (i==stepsCount-1) addEndMarker(points.get(points.size()-1), false, map);
			line.addAll(points);
			if (map != null) {
				map.addPolyline(line);
			}
		}
		if (map != null && displayDirections) Toast.makeText(HomeScreenActivity.instance, R.string.showing_directions, Toast.LENGTH_SHORT).show();
	}
}
