/*
 * Request body sending one VIN under the JSON key Vin, which BodyNewProfile also uses.
 */
package com.prisator.api.server;

import com.google.gson.annotations.SerializedName;

class BodyVinCheck extends BodyAbstract {

    @SerializedName("Vin")
    private final String vin;

    /* package */ BodyVinCheck(final String vin) {
        this.vin = vin;
    }
}
