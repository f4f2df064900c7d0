/*
 * Gson-mapped day, hour and minute for travel mode, plus a day string that no method in this class
 * reads or writes.
 */
package com.prisator.api.model;

import com.google.gson.annotations.SerializedName;

public class TravelModeParams implements ModelAbstract {
    @SerializedName("TravelModeDayWeek")
    private int travelModeDayWeek;
    @SerializedName("TravelModeHour")
    private int travelModeHour;
    @SerializedName("TravelModeMinute")
    private int travelModeMinute;
    /**
     * Filled only when Gson deserializes the key; the three-argument constructor leaves it null.
     */
    @SerializedName("TravelModeDayWeekString")
    private String travelModeDayWeekString;

    public TravelModeParams() { }
    /**
     * SettingsMode.setModes calls this to rebuild a copy. Day, hour and minute are stored without
     * range checks.
     */
    public TravelModeParams(int travelModeDayWeek, int travelModeHour, int travelModeMinute) {
        this.travelModeDayWeek = travelModeDayWeek;
        this.travelModeHour = travelModeHour;
        this.travelModeMinute = travelModeMinute;
    }

    public int getTravelModeDayWeek() {
        return travelModeDayWeek;
    }

    public int getTravelModeHour() {
        return travelModeHour;
    }

    public int getTravelModeMinute() {
        return travelModeMinute;
    }

    public void setTravelModeDayWeek(int travelModeDayWeek) {
        this.travelModeDayWeek = travelModeDayWeek;
    }

    public void setTravelModeHour(int travelModeHour) {
        this.travelModeHour = travelModeHour;
    }

    public void setTravelModeMinute(int travelModeMinute) {
        this.travelModeMinute = travelModeMinute;
    }
}
