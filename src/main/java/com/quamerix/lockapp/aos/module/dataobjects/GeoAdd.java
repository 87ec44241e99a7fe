/*
 * Gathers a rental's recorded track as three lists (coordinates, altitudes and timestamps) that
 * Gson writes under the given names, tagged with the rental id.
 */
package com.quamerix.lockapp.aos.module.dataobjects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GeoAdd {

    @Expose
    @SerializedName(value="rental_id")
    public String rental_id;

    @Expose
    @SerializedName(value="coordinates")
    public List<Double[]> coordinates;

    @Expose
    @SerializedName(value="altitude")
    public List<Double> altitude;

    @Expose
    @SerializedName(value="timestamp")
    public List<Long> timestamp;

    /**
     * Lists start empty so entries can be added at once, and Gson writes them as [] instead of
     * omitting them as it does with null fields.
     */
    public GeoAdd() {
        this.coordinates = new ArrayList<Double[]>();
        this.altitude = new ArrayList<Double>();
        this.timestamp = new ArrayList<Long>();
    }

    /**
     * Empties all three lists in place; rental_id and the list objects themselves are kept.
     */
    public void clearGeoAdd() {
        this.coordinates.clear();
        this.altitude.clear();
        this.timestamp.clear();
    }

}
