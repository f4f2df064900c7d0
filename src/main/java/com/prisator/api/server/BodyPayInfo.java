/*
 * Immutable request body sending a device id, a phone and a signature under DeviceId, Phone and
 * Signature; the constructor takes them in that order.
 */
package com.prisator.api.server;

import com.google.gson.annotations.SerializedName;

class BodyPayInfo extends BodyAbstract {

    @SerializedName("DeviceId")
    private final String deviceId;

    @SerializedName("Phone")
    private final String phone;

    @SerializedName("Signature")
    private final String signature;

    /* package */ BodyPayInfo(String deviceId, String phone, String signature) {
        this.deviceId = deviceId;
        this.phone = phone;
        this.signature = signature;
    }
}
