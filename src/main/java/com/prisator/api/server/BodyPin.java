/*
 * Response wrapper reading the Pin string; it is null if the response omits it.
 */
package com.prisator.api.server;

import com.google.gson.annotations.SerializedName;

class BodyPin extends BodyAbstract {

    @SerializedName("Pin")
    private String pin;

    /* package */ String getPin() {
        return pin;
    }
}
