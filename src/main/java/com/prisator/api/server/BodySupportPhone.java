/*
 * Response wrapper reading the Phone string, the same key BodyAccount writes; it is null if
 * absent.
 */
package com.prisator.api.server;

import com.google.gson.annotations.SerializedName;

class BodySupportPhone extends BodyAbstract {

    @SerializedName("Phone")
    private String phone;

    /* package */ BodySupportPhone() {
    }

    public String getPhone() {
        return phone;
    }
}
