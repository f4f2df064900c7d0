/*
 * Holds a BundleId, a Token and an integer Platform with plain getters and setters; Platform is 0
 * and the strings are null until set, and no platform codes are defined here.
 */
package com.prisator.entity;

public class PushSubsribtion {

    String BundleId;
    String Token;
    int Platform;

    public String getBundleId() {
        return BundleId;
    }

    public void setBundleId(String bundleId) {
        BundleId = bundleId;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }

    public int getPlatform() {
        return Platform;
    }

    public void setPlatform(int platform) {
        Platform = platform;
    }



}
