/*
 * Holds driving figures for a period: a score, duration, mileage, counts of accelerations and
 * decelerations, and seconds at high speed. It also keeps the covered period and a list of per-day
 * charts. Values come from JSON through Gson, and the class only stores and returns them. It never
 * derives the totals from the daily charts.
 */
package com.prisator.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WeekChart implements ModelAbstract {
    @SerializedName("Score")
    private int score;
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
    @SerializedName("Period")
    private DateRange period;
    @SerializedName("DailyCharts")
    private List<ChartDaily> dailyCharts;

    public WeekChart() {
    }

    /**
     * Builds a placeholder for a period before data arrives: every counter is 0 and dailyCharts is
     * null, so callers must null-check the list.
     */
    public WeekChart(DateRange period) {
        this.period = period;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getMileage() {
        return mileage;
    }

    public void setMileage(int mileage) {
        this.mileage = mileage;
    }

    public int getAccelerationsCount() {
        return accelerationsCount;
    }

    public void setAccelerationsCount(int accelerationsCount) {
        this.accelerationsCount = accelerationsCount;
    }

    public int getDeccelerationsCount() {
        return deccelerationsCount;
    }

    public void setDeccelerationsCount(int deccelerationsCount) {
        this.deccelerationsCount = deccelerationsCount;
    }

    public int getHighSpeedSeconds() {
        return highSpeedSeconds;
    }

    public void setHighSpeedSeconds(int highSpeedSeconds) {
        this.highSpeedSeconds = highSpeedSeconds;
    }

    public DateRange getPeriod() {
        return period;
    }

    public void setPeriod(DateRange period) {
        this.period = period;
    }

    /**
     * Returns the stored list itself, not a copy; it is null when the JSON lacks DailyCharts.
     */
    public List<ChartDaily> getDailyCharts() {
        return dailyCharts;
    }

    public void setDailyCharts(List<ChartDaily> dailyCharts) {
        this.dailyCharts = dailyCharts;
    }
}
