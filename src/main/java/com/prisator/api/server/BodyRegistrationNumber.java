/*
 * Response wrapper reading RegistrationNumber; the empty constructor lets Gson create it, and the
 * getter returns null if the key is missing.
 */
package com.prisator.api.server;

import com.google.gson.annotations.SerializedName;

class BodyRegistrationNumber extends BodyAbstract {

    @SerializedName("RegistrationNumber")
    private String registrationNumber;

    /* package */ BodyRegistrationNumber() {
    }

    /* package */ String getRegistrationNumber() {
        return registrationNumber;
    }
}
