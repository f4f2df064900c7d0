/*
 * Request body for registering a push token: an int platform code, a bundle id and the token, sent
 * as Platform, BundleId and Token; the platform is always sent.
 */
package com.prisator.api.server;

import com.google.gson.annotations.SerializedName;

class BodyPushSubscribe extends BodyAbstract {

    @SerializedName("Platform")
    private final int platform;

    @SerializedName("BundleId")
    private final String bundleId;

    @SerializedName("Token")
    private final String token;

    /* package */ BodyPushSubscribe(final int platform, final String bundleId,
                                    final String token) {
        this.platform = platform;
        this.bundleId = bundleId;
        this.token = token;
    }
}
