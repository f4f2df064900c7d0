/*
 * Gson-mapped pair of an Enabled flag and a WeekSchedule, with bean accessors and no logic of its
 * own.
 */
package com.prisator.api.model;

import com.google.gson.annotations.SerializedName;

public class ScheduleInfo implements ModelAbstract {
    @SerializedName("Enabled")
    private boolean enabled;
    @SerializedName("WeekSchedule")
    private WeekSchedule weekSchedule;

    /**
     * After this constructor, enabled is false and weekSchedule is null, and both stay that way if
     * the JSON lacks those keys.
     */
    public ScheduleInfo() { }
    public ScheduleInfo(boolean enabled, WeekSchedule weekSchedule) {
        this.enabled = enabled;
        this.weekSchedule = weekSchedule;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public WeekSchedule getWeekSchedule() {
        return weekSchedule;
    }

    public void setWeekSchedule(WeekSchedule weekSchedule) {
        this.weekSchedule = weekSchedule;
    }
}
