/*
 * Response wrapper reading the VerificationCode string into code; it is null if the key is absent.
 */
package com.prisator.api.server;

import com.google.gson.annotations.SerializedName;

class BodyVerification extends BodyAbstract {

    @SerializedName("VerificationCode")
    private String code;

    /* package */ String getCode() {
        return code;
    }
}
