/*
 * Holds two corner Locations, each pre-created so missing JSON keys leave them non-null.
 */
package com.prisator.api.model;

import com.google.gson.annotations.SerializedName;

public class Viewport implements ModelAbstract {
    @SerializedName("northeast")
    public Location northeast = new Location();
    @SerializedName("southwest")
    public Location southwest = new Location();
}
