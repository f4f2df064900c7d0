/*
 * Plain JSON holder for location_type, location and viewport, read and written through public
 * fields.
 */
package com.prisator.api.model;

import com.google.gson.annotations.SerializedName;

public class Geometry implements ModelAbstract {
    @SerializedName("location_type")
    public String    locationType;
    @SerializedName("location")
    public Location  location;
    @SerializedName("viewport")
    public Viewport  viewport;

    /**
     * Gson runs this constructor first, so a missing key leaves an empty value instead of null.
     */
    public Geometry() {
        locationType = "";
        location = new Location();
        viewport = new Viewport();
    }
}
