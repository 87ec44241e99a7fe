/*
 * Reads the step polylines and the distance text out of a directions JSON answer, and both go
 * through firstLeg to reach routes[0].legs[0]. A missing key or index makes org.json throw
 * JSONException. Both public methods turn that into a logged null, so callers test for null rather
 * than catch.
 */
package com.quamerix.lockapp.aos.module.helpers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a directions answer (routes[0].legs[0]) as asked for by CoreFragment's directions URLs.
 */
public class RouteParser {

    /**
     * The encoded polyline of every step of the first leg, in order. Null when the answer has no
     * route or does not parse.
     */
    public String[] getSteps(String json) {
        try {
            // An empty routes or legs array makes getJSONObject(0) throw, which lands in the catch
            // below.
            JSONArray steps = firstLeg(json).getJSONArray("steps");
            // A leg with no steps also gives null, not an empty array, so callers have a single
            // check to make.
            if (steps.length() == 0) {
                return null;
            }
            String[] polylines = new String[steps.length()];
            for (int i = 0; i < steps.length(); i++) {
                // Each entry is a step's encoded polyline string, left undecoded. A step without
                // polyline.points fails the whole call.
                polylines[i] = steps.getJSONObject(i).getJSONObject("polyline").getString("points");
            }
            return polylines;
        } catch (JSONException | NullPointerException e) {
            LogHelper.e("RouteParser", "No route in answer: " + e.getMessage());
            return null;
        }
    }

    /**
     * The first leg's distance as the service words it, e.g. "1.2 km". Null when missing.
     */
    public String getDistance(String json) {
        try {
            return firstLeg(json).getJSONObject("distance").getString("text");
        } catch (JSONException | NullPointerException e) {
            LogHelper.e("RouteParser", "No distance in answer: " + e.getMessage());
            return null;
        }
    }

    private JSONObject firstLeg(String json) throws JSONException {
        // Always the first route and the first leg, so any other routes or legs in the answer are
        // ignored.
        return new JSONObject(json).getJSONArray("routes").getJSONObject(0).getJSONArray("legs").getJSONObject(0);
    }
}
