/*
 * Request body carrying one phone number, which Gson serializes under the JSON key Phone.
 */
package com.prisator.api.server;

import com.google.gson.annotations.SerializedName;

class BodyAccount extends BodyAbstract {

    @SerializedName("Phone")
    private final String phone;

    /* package */ BodyAccount(final String phone) {
        this.phone = phone;
    }
}
