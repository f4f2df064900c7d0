/*
 * Holds inside and outside temperatures plus an icon type code, all plain ints mapped from JSON
 * keys; this class enforces no units or ranges.
 */
package com.prisator.api.model;

import com.google.gson.annotations.SerializedName;

public class Weather implements ModelAbstract {
    @SerializedName("InnerTemperature")
    private int innerTemperature;
    @SerializedName("OuterTemperature")
    private int outerTemperature;
    /**
     * An integer code passed through unchanged; this class gives it no meaning.
     */
    @SerializedName("WeatherIconType")
    private int weatherIconType;

    /**
     * Used by Gson; fields keep 0 when the JSON omits them, so a reading of 0 cannot be told apart
     * from a missing one.
     */
    public Weather() {
    }

    public Weather(int innerTemperature, int outerTemperature, int weatherIconType) {
        this.innerTemperature = innerTemperature;
        this.outerTemperature = outerTemperature;
        this.weatherIconType = weatherIconType;
    }

    public int getInnerTemperature() {
        return innerTemperature;
    }

    public void setInnerTemperature(int innerTemperature) {
        this.innerTemperature = innerTemperature;
    }

    public int getOuterTemperature() {
        return outerTemperature;
    }

    public void setOuterTemperature(int outerTemperature) {
        this.outerTemperature = outerTemperature;
    }

    public int getWeatherIconType() {
        return weatherIconType;
    }

    public void setWeatherIconType(int weatherIconType) {
        this.weatherIconType = weatherIconType;
    }
}
