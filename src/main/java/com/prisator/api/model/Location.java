/*
 * Coordinate pair with public, writable fields, either read by Gson or built in code.
 */
package com.prisator.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Geocoder point with lowercase keys, like Viewport.
 */
public class Location implements ModelAbstract {
    @SerializedName("lat")
    public double lat;
    @SerializedName("lng")
    public double lng;

    /**
     * No-argument constructor for Gson; coordinates stay 0 for keys absent from the JSON.
     */
    public Location() {
    }

    public Location(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }
}
