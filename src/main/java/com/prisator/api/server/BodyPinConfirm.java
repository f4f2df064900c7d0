/*
 * Request body sending a PIN together with a phone and a vehicle identifier, keyed Pin,
 * MobilePhone and VehicleIdentifier; Pin is the same key BodyPin reads.
 */
package com.prisator.api.server;

import com.google.gson.annotations.SerializedName;

class BodyPinConfirm extends BodyAbstract {

    @SerializedName("Pin")
    private final String pin;

    @SerializedName("MobilePhone")
    private final String phone;

    @SerializedName("VehicleIdentifier")
    private final String vehicleId;

    /* package */ BodyPinConfirm(final String pin, final String phone, final String vehicleId) {
        this.pin = pin;
        this.phone = phone;
        this.vehicleId = vehicleId;
    }
}
