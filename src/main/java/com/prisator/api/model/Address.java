/*
 * Gson model for one geocoder result. Every field, geometry included, starts with a non-null
 * default, so keys missing from the JSON leave empty values instead of nulls.
 */
package com.prisator.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Google geocoder complex address model.
 */
public class Address implements ModelAbstract {

    @SerializedName("address_components")
    public AddressComponent[] addressComponents = new AddressComponent[0];

    @SerializedName("formatted_address")
    public String formattedAddress = "";

    @SerializedName("place_id")
    public String placeId = "";

    @SerializedName("types")
    public String[] types = new String[0];

    @SerializedName("geometry")
    public Geometry geometry = new Geometry();
}
