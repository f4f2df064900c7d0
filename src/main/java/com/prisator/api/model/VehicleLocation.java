/*
 * Read-only vehicle coordinates parsed by Gson from Latitude and Longitude; an absent key yields
 * 0, which a caller cannot tell from a real zero.
 */
package com.prisator.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Current vehicle position from devices/location.
 */
public class VehicleLocation implements ModelAbstract {
    @SerializedName("Latitude")
    private double latitude;
    @SerializedName("Longitude")
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
