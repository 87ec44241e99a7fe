/*
 * Describes an area as a list of latitude/longitude points plus a description, type and id.
 * makeGeoblock turns raw coordinate pairs into that form and fills in the other fields.
 */
package com.quamerix.lockapp.aos.module.dataobjects;

import java.util.ArrayList;
import java.util.List;

public class Geoblock {

    public List<Coordinates> coordinates;
    public String description;
    public String type;
    public String _id;


    public static class Coordinates {
        public double latitude;
        public double longitude;
    }

    /**
     * Starts with an empty list so makeGeoblock can add points directly.
     */
    public Geoblock() {
        this.coordinates = new ArrayList<Coordinates>();
    }

    /**
     * points must be non-null and each row needs at least two entries, or the loop throws; an
     * empty array gives a geoblock with no coordinates. For example, {{-123.1, 49.2}} yields one
     * point with latitude 49.2 and longitude -123.1.
     */
    public static Geoblock makeGeoblock(String description, String type, String id, double[][] points) {
        Geoblock geoblock = new Geoblock();

        for (int i = 0; i < points.length; i++) {
            // Each pair is given as [longitude, latitude]
            double lng = points[i][0];
            double lat = points[i][1];

            Geoblock.Coordinates coord = new Geoblock.Coordinates();
            coord.latitude = lat;
            coord.longitude = lng;

            geoblock.coordinates.add(coord);
        }

        geoblock.description = description;
        geoblock.type = type;
        geoblock._id = id;

        return geoblock;
    }
}
