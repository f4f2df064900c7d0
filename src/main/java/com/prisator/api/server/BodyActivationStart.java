/*
 * Request body pairing a phone number and a vehicle identifier, which Gson writes as PhoneNumber
 * and VehicleIdentifier.
 */
package com.prisator.api.server;

import com.google.gson.annotations.SerializedName;

class BodyActivationStart extends BodyAbstract {

    @SerializedName("PhoneNumber")
    private final String phone;

    @SerializedName("VehicleIdentifier")
    private final String vehicleId;

    /* package */ BodyActivationStart(String phone, String vehicleId) {
        this.phone = phone;
        this.vehicleId = vehicleId;
    }
}
