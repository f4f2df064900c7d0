/*
 * Keeps one start-engine time for each weekday, both as public fields mapped to JSON and as a
 * seven-item list ordered Monday to Sunday. The index constants tie the two views together:
 * position i in getWeekScheduleAsList is the day that setDayValue(i, ...) updates. Updates copy
 * hour, minute and enabled into the existing day objects rather than replacing them.
 */
package com.prisator.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class WeekSchedule implements ModelAbstract {
    /**
     * Indexes 0 to 6 match the list order; setDayValue ignores any value outside this range.
     */
    public final static int MONDAY = 0;
    public final static int TUESDAY = 1;
    public final static int WEDNESDAY = 2;
    public final static int THIRSDAY = 3;
    public final static int FRIDAY = 4;
    public final static int SATURDAY = 5;
    public final static int SUNDAY = 6;

    @SerializedName("Monday")
    public StartEngineTime monday;
    @SerializedName("Tuesday")
    public StartEngineTime tuesday;
    @SerializedName("Wednesday")
    public StartEngineTime wednesday;
    @SerializedName("Thirsday")
    public StartEngineTime thirsday;
    @SerializedName("Friday")
    public StartEngineTime friday;
    @SerializedName("Saturday")
    public StartEngineTime saturday;
    @SerializedName("Sunday")
    public StartEngineTime sunday;

    /**
     * Gson uses this no-argument constructor, so days missing from the JSON keep the empty objects
     * from init.
     */
    public WeekSchedule() {
        init();
    }

    /**
     * Replaces all seven objects, so lists obtained earlier no longer reflect the schedule.
     */
    public void init() {
        monday = new StartEngineTime();
        tuesday = new StartEngineTime();
        wednesday = new StartEngineTime();
        thirsday = new StartEngineTime();
        friday = new StartEngineTime();
        saturday = new StartEngineTime();
        sunday = new StartEngineTime();
    }

    public List<StartEngineTime> getWeekScheduleAsList() {
        // Builds a new list on each call, but its items are the schedule's own objects, so editing
        // one edits the schedule.
        List<StartEngineTime> listOfDays = new ArrayList<>();
        listOfDays.add(monday);
        listOfDays.add(tuesday);
        listOfDays.add(wednesday);
        listOfDays.add(thirsday);
        listOfDays.add(friday);
        listOfDays.add(saturday);
        listOfDays.add(sunday);
        return listOfDays;
    }

    public void setWeekScheduleAsList(List<StartEngineTime> items) {
        // Items map by position: with three items only Monday to Wednesday change, and items past
        // the seventh fall through setDayValue unused. Items must be non-null.
        for (int i = 0; i < items.size(); i++) {
            setDayValue(i,
                        items.get(i).getHour(),
                        items.get(i).getMinute(),
                        items.get(i).isEnabled());
        }
    }

    public void setDayValue(int day, int hour, int minute, boolean enabled) {
        switch (day) {
            case MONDAY:
                monday.set(hour, minute, enabled);
                break;
            case TUESDAY:
                tuesday.set(hour, minute, enabled);
                break;
            case WEDNESDAY:
                wednesday.set(hour, minute, enabled);
                break;
            case THIRSDAY:
                thirsday.set(hour, minute, enabled);
                break;
            case FRIDAY:
                friday.set(hour, minute, enabled);
                break;
            case SATURDAY:
                saturday.set(hour, minute, enabled);
                break;
            case SUNDAY:
                sunday.set(hour, minute, enabled);
                break;
        }
    }
}
