/*
 * Response body exposing one flag read from IsEngineRunning; a missing key leaves it false, the
 * Java default.
 */
package com.prisator.api.server;

import com.google.gson.annotations.SerializedName;

class BodyEngieStatus extends BodyAbstract {

    @SerializedName("IsEngineRunning")
    private boolean engineRunning;

    /* package */ BodyEngieStatus() {
    }

    /* package */ boolean isEngineRunning() {
        return engineRunning;
    }

}
