package com.prisator.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * A case at a place, sent to geo/case; the answer carries the id the server gave it.
 */
public class CaRMaCase implements ModelAbstract {
    @SerializedName("Id")
    private String id;
    @SerializedName("Latitude")
    private double latitude;
    @SerializedName("Longitude")
    private double longitude;

    public CaRMaCase(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
