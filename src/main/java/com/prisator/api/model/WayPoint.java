/*
 * Timestamped coordinate parsed by Gson; Time becomes a java.util.Date through the date handling
 * of the Gson instance that reads it, so its text must match that format.
 */
package com.prisator.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * One recorded point of a route (BodyRoute "Data").
 */
public class WayPoint implements ModelAbstract {
    @SerializedName("Time")
    private Date time;
    @SerializedName("Latitude")
    private double latitude;
    @SerializedName("Longitude")
    private double longitude;

    public Date getTime() {
        return time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
