package com.prisator.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

/**
 * Speed chart and counters of one route, with the keys of DailyChart. Values holds the api
 * DateValuePair that LineView draws, so this cannot extend DailyChart.
 */
public class RouteChart implements ModelAbstract {
    @SerializedName("Values")
    private List<DateValuePair> values;
    @SerializedName("Date")
    private Date date;
    @SerializedName("Score")
    private int score;
    /**
     * In minutes.
     */
    @SerializedName("Duration")
    private int duration;
    @SerializedName("Mileage")
    private int mileage;
    @SerializedName("AccelerationsCount")
    private int accelerationsCount;
    @SerializedName("DeccelerationsCount")
    private int deccelerationsCount;
    @SerializedName("HighSpeedSeconds")
    private int highSpeedSeconds;

    public List<DateValuePair> getValues() {
        return values;
    }

    public Date getDate() {
        return date;
    }

    public int getScore() {
        return score;
    }

    public int getDuration() {
        return duration;
    }

    public int getMileage() {
        return mileage;
    }

    public int getAccelerationsCount() {
        return accelerationsCount;
    }

    public int getDeccelerationsCount() {
        return deccelerationsCount;
    }

    public int getHighSpeedSeconds() {
        return highSpeedSeconds;
    }
}
