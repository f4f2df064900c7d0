/*
 * Request body for removing a push token; it uses the same Platform and Token keys as
 * BodyPushSubscribe but has no BundleId.
 */
package com.prisator.api.server;

import com.google.gson.annotations.SerializedName;

class BodyPushUnsubscribe extends BodyAbstract {

    @SerializedName("Platform")
    private final int platform;


    @SerializedName("Token")
    private final String token;

    /* package */ BodyPushUnsubscribe(final int platform, final String token) {
        this.platform = platform;
        this.token = token;
    }
}
