/*
 * Gson model for one part of a geocoder address. Its names default to empty strings, and its types
 * array holds strings like the constants below.
 */
package com.prisator.api.model;

import com.google.gson.annotations.SerializedName;

public class AddressComponent implements ModelAbstract {
    /**
     * Values compared against the types array. The array can list several, for example political
     * alongside locality.
     */
    public static final String COUNTRY = "country";
    public static final String ADMINISTRATIVE_AREA_LEVEL_1 = "administrative_area_level_1";
    public static final String POLITICAL = "political";
    public static final String LOCALITY = "locality";
    public static final String SUBLOCALITY = "sublocality";
    public static final String SUBLOCALITY_LEVEL_1 = "sublocality_level_1";
    public static final String ROUTE = "route";
    public static final String STREET_ADDRESS = "street_address";
    public static final String STREET_NUMBER = "street_number";

    @SerializedName("long_name")
    public String longName = "";
    @SerializedName("short_name")
    public String shortName = "";
    @SerializedName("types")
    public String[] types = new String[0];
}
