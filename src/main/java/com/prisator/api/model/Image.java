/*
 * Gson-mapped image record that pairs an aspect ratio with a URL. The JSON keys are capitalized as
 * AcpectRatio and Url, and the fields match that spelling.
 */
package com.prisator.api.model;

import com.google.gson.annotations.SerializedName;

public class Image implements ModelAbstract {
    @SerializedName("AcpectRatio")
    private double acpectRatio;
    @SerializedName("Url")
    private String url;

    /**
     * Leaves acpectRatio at 0.0 and url null until they are set or deserialized.
     */
    public Image() {}
    public Image(double acpectRatio, String url) {
        this.acpectRatio = acpectRatio;
        this.url = url;
    }

    public double getAcpectRatio() {
        return acpectRatio;
    }

    public void setAcpectRatio(double acpectRatio) {
        this.acpectRatio = acpectRatio;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
