/*
 * Gson model of a city name and its UTC difference. The no-arg constructor lets Gson build it, and
 * the other constructor builds it in code.
 */
package com.prisator.api.model;

import com.google.gson.annotations.SerializedName;

public class City implements ModelAbstract {
    /**
     * Defaults to 0 when the JSON has no UtcDiff.
     */
    @SerializedName("UtcDiff")
    private int utcDiff;
    @SerializedName("Name")
    private String name;

    public City() {
    }

    public City(int utcDiff, String name) {
        this.utcDiff = utcDiff;
        this.name = name;
    }

    public int getUtcDiff() {
        return utcDiff;
    }

    public void setUtcDiff(int utcDiff) {
        this.utcDiff = utcDiff;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
