package com.prisator.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * One vertex of the allowed-area polygon, read from and sent under BodyAreas "Polygon".
 */
public class SettingsArea implements ModelAbstract {
    @SerializedName("Latitude")
    private double latitude;
    @SerializedName("Longitude")
    private double longitude;

    public SettingsArea() {
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
