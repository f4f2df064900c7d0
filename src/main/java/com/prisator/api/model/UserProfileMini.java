/*
 * Short profile read by Gson: names and vehicle model as strings, plus a nested Thumbnail object
 * parsed with its own key mapping.
 */
package com.prisator.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Short profile (users/minime) shown in the drawer header.
 */
public class UserProfileMini implements ModelAbstract {
    @SerializedName("FirstName")
    private String firstName;
    @SerializedName("LastName")
    private String lastName;
    /**
     * Gson builds a Thumbnail from this key's JSON object and leaves it null when the key is
     * absent, so callers of getThumbnail must check.
     */
    @SerializedName("Thumbnail")
    private Thumbnail thumbnail;
    @SerializedName("VehicleModel")
    private String vehicleModel;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public Thumbnail getThumbnail() {
        return thumbnail;
    }

    public String getVehicleModel() {
        return vehicleModel;
    }
}
