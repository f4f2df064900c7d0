/*
 * Request body sending one phone number under MobilePhone, the same key BodyNewProfile uses.
 */
package com.prisator.api.server;

import com.google.gson.annotations.SerializedName;

class BodyPhoneCheck extends BodyAbstract {

    @SerializedName("MobilePhone")
    private final String mobilePhone;

    /* package */ BodyPhoneCheck(final String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }
}
