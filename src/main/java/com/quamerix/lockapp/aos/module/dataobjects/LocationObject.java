/*
 * Bean for a place: name, address, coordinates, a time and a distance, held in package-private
 * boxed fields with a getter and setter each. Every field stays null until set, so a caller
 * unboxing getTime or getDistance into an int gets a NullPointerException on an unset value.
 */
package com.quamerix.lockapp.aos.module.dataobjects;

public class LocationObject {

    Integer time;
    String placeName;
    Double longitude;
    Double latitude;
    String address;
    Integer distance;

    public String getAddress() {
        return address;
    }

    public Integer getDistance() {
        return distance;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getPlaceName() {
        return placeName;
    }

    public Integer getTime() {
        return time;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public void setTime(Integer time) {
        this.time = time;
    }
}
