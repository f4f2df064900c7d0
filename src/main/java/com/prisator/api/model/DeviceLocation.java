/*
 * Holds a latitude and longitude fixed in the constructor; Gson writes them under the keys Lat and
 * Lon.
 */
package com.prisator.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Phone location sent in ValetModeParams "CurrentPhoneLocation".
 */
public class DeviceLocation implements ModelAbstract {
    /**
     * Degrees exactly as given to the constructor; no range is checked.
     */
    @SerializedName("Lat")
    private double latitude;
    @SerializedName("Lon")
    private double longitude;

    public DeviceLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
