/*
 * Top-level geocoder reply. isOk is true only when status equals exactly "OK".
 */
package com.prisator.api.model;

import com.google.gson.annotations.SerializedName;

public class AddressResult implements ModelAbstract {
    private static final String STATUS_OK = "OK";

    @SerializedName("status")
    public String status = "";

    @SerializedName("results")
    public Address[] results = new Address[0];

    public boolean isOk() {
        return STATUS_OK.equals(status);
    }
}
