/*
 * Serves a demo car's data locally in place of server calls, from bundled raw JSON resources plus
 * in-memory and preference state. On creation it builds a randomised route/parking timeline from
 * R.raw.history_list and precomputes one WeekChart for each consecutive past week that has items,
 * stopping at the first empty week. Settings are parsed once and then changed in memory by partial
 * JSON merges. Commands sent through postDeviceCommandInfo set the engine and trunk flags and a
 * status message, which getDeviceInfo reads back on its next call.
 */
package com.prisator.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.prisator.R;
import com.prisator.RemotoApplication;
import com.prisator.api.model.DeviceRouteItem;
import com.prisator.api.model.History;
import com.prisator.api.model.Routes;
import com.prisator.entity.AccountsInfo;
import com.prisator.entity.CommandInfo;
import com.prisator.entity.DailyChart;
import com.prisator.entity.DatePair;
import com.prisator.entity.DateValuePair;
import com.prisator.entity.DeviceInfo;
import com.prisator.entity.DoorsStatus;
import com.prisator.entity.RemotoOptions;
import com.prisator.entity.UserProfile;
import com.prisator.entity.UserSettings;
import com.prisator.entity.UserVehicleInfo;
import com.prisator.entity.WeekChart;
import com.prisator.util.DateUtil;
import com.prisator.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

public class RemotoServiceEmulator {

    /**
     * Eager singleton; loading the class runs the constructor, which needs
     * RemotoApplication.getContext() to be ready, and any exception it throws surfaces as an
     * ExceptionInInitializerError.
     */
    public final static RemotoServiceEmulator INSTANCE = new RemotoServiceEmulator();

    Context mContext;
    Calendar cal;
    RemotoOptions remotoOptions;

    static final String PREFS_NAME = "RemotoEmulatorStorage";
    static final String OPEN_TRUNK_STATUS = "TrankStatus";
    static final String START_ENGINE_STATUS = "EngineStatus";

    private SharedPreferences preferences;

    /**
     * In-memory engine flag that gates the RPM value; the engine flag in preferences is written at
     * the same time and feeds setEngineOn.
     */
    private boolean engineIsStarted = false;

    /**
     * Message from the last recognised command; it replaces the default demo message in
     * getDeviceInfo until another command overwrites it.
     */
    private String CommandMessage;
    /**
     * Precomputed charts keyed by Sunday-to-Saturday UTC week, looked up by getGraphs.
     */
    private Map<DatePair, WeekChart> weekCharts = new TreeMap<>();

    /**
     * Combined timeline of all ten generated batches.
     */
    private List<DeviceRouteItem> routes;

    /**
     * Lazily parsed settings tree; read it only through settings() so it is never null.
     */
    private JsonObject settings;

    private RemotoServiceEmulator() {
        // Must run first, because generateDeviceRoutes and readRawResource both use mContext.
        this.setContext(RemotoApplication.getContext());

        // Generate emulated routes
        this.routes = new LinkedList<>();
        // Each batch starts three days further back, e.g. i = 2 gives base offset -6, and each
        // pair within a batch steps one more day back, so batches with more than three pairs
        // overlap on the same days.
        for (int i = 0; i < 10; i ++) {
            this.routes.addAll(generateDeviceRoutes(-i * 3));
        }

        // Truncate today to midnight UTC, then step back to Sunday, so the week key starts at
        // Sunday 00:00:00.000.
        Calendar weekStart = DateUtil.getCalendarUTC();
        weekStart.set(Calendar.HOUR_OF_DAY, 0);
        weekStart.set(Calendar.MINUTE, 0);
        weekStart.set(Calendar.SECOND, 0);
        weekStart.set(Calendar.MILLISECOND, 0);
        while (weekStart.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            weekStart.add(Calendar.DAY_OF_WEEK, -1);
        }
        // The week end is Saturday 23:59:59 of the same week, reached by stepping forward day by
        // day.
        Calendar weekEnd = DateUtil.getCalendarUTC();
        weekEnd.set(Calendar.HOUR_OF_DAY, 23);
        weekEnd.set(Calendar.MINUTE, 59);
        weekEnd.set(Calendar.SECOND, 59);
        while (weekEnd.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
            weekEnd.add(Calendar.DAY_OF_WEEK, 1);
        }
        List<DeviceRouteItem> itemsThisWeek;
        // Walks backwards one week at a time and stops at the first week with no items, so an
        // empty week in the middle of the timeline also ends the walk.
        do {
            DatePair week = new DatePair();

            week.setStartDate(weekStart.getTime());
            week.setEndDate(weekEnd.getTime());

            itemsThisWeek = getRoutes(week);
            if (itemsThisWeek.size() > 0) {
                WeekChart weekChart = generateWeekChart(week, itemsThisWeek);
                Log.logLongText("Generated week chart: " + weekChart);
                this.weekCharts.put(week, weekChart);
            }

            weekStart.add(Calendar.DAY_OF_MONTH, -7);
            weekEnd.add(Calendar.DAY_OF_MONTH, -7);
        } while (itemsThisWeek.size() > 0);
    }

    /**
     * Keeps the time of day of date and moves it to the calendar day of day, e.g. a 14:30 route
     * start becomes 14:30 UTC on the target day.
     */
    private Date changeDateDay(Calendar day, Date date) {
        Calendar changedCalendar = DateUtil.getCalendarUTC();
        changedCalendar.setTime(date);
        changedCalendar.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        return changedCalendar.getTime();
    }

    /**
     * Generate one random route, one parking, one route, one parking ...
     * starting at the given day offset, one day earlier for each pair
     */
    private List<DeviceRouteItem> generateDeviceRoutes(int baseDayOffset) {
        // A fresh copy of the resource is parsed on every call, so each batch has its own item
        // objects and mutating them does not affect other batches.
        try {
            Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new JsonDateDeserializer()).create();
            Routes allRoutes = gson.fromJson(readRawResource(R.raw.history_list), Routes.class);

            List<DeviceRouteItem> routeItems = new ArrayList<>(allRoutes.getRouteItems());

            List<DeviceRouteItem> routes = new ArrayList<>();
            List<DeviceRouteItem> parkings = new ArrayList<>();

            List<DeviceRouteItem> randomizedItems = new ArrayList<>();

            for (DeviceRouteItem item : routeItems) {
                // Type 0 items are treated as routes and type 1 items as parkings; any other type
                // aborts generation.
                if (item.getType() == 0) {
                    routes.add(item);
                } else if (item.getType() == 1) {
                    parkings.add(item);
                } else {
                    throw new RuntimeException("Unknown type: " + item.getType());
                }
            }
            // Each loop iteration removes one of each, so the counts must match or the parkings
            // list would run out first.
            if (routes.size() != parkings.size()) {
                throw new RuntimeException("Number of routes and parkings must match");
            }

            int dayOffset = baseDayOffset;
            Random rand = new Random();
            DeviceRouteItem previousParkingItem = null;
            // Routes and parkings are paired in random order; each pair is placed on its own day,
            // starting at baseDayOffset and moving one day back per pair.
            while (routes.size() > 0) {
                DeviceRouteItem randomRoute = routes.remove(rand.nextInt(routes.size()));
                DeviceRouteItem randomParking = parkings.remove(rand.nextInt(parkings.size()));

                Calendar calendar = DateUtil.getCalendarUTC();
                // Offset from today in UTC; zero or negative offsets give today or earlier days.
                calendar.add(Calendar.DAY_OF_MONTH, dayOffset);

                Date routeStart = changeDateDay(calendar, randomRoute.getDateStart());
                Date routeEnd = changeDateDay(calendar, randomRoute.getDateEnd());

                if (previousParkingItem != null) {
                    // The previous parking starts where this route ends
                    previousParkingItem.setDateStart(routeEnd);
                }

                // Set route
                randomRoute.setDateStart(routeStart);
                randomRoute.setDateEnd(routeEnd);
                randomRoute.setId(UUID.randomUUID().toString());
                for (History event : randomRoute.getEvents()) {
                    event.setTime(changeDateDay(calendar, event.getTime()));
                    event.setId(UUID.randomUUID().toString());
                }

                // Set parking
                randomParking.setDateEnd(routeStart);
                randomParking.setDateStart(new Date(routeStart.getTime() - 3600 * 1000)); // 1 hour before
                randomParking.setPointStart(randomRoute.getPointStart());
                randomParking.setPointEnd(randomRoute.getPointEnd());
                randomParking.setId(UUID.randomUUID().toString());
                // Midpoint of the parking's current one-hour window, i.e. 30 minutes before the
                // route starts; it is computed before a later pair moves the parking start
                // earlier.
                Date middle = new Date(randomParking.getDateStart().getTime() +
                        (randomParking.getDateEnd().getTime() - randomParking.getDateStart().getTime()) / 2);
                int timeOffset = 0;
                for (History event : randomParking.getEvents()) {
                    event.setTime(new Date(middle.getTime() + timeOffset));
                    // Parking events are placed at the parking's end location.
                    LatLng coordinate = new LatLng(randomParking.getLocationEnd().lat, randomParking.getLocationEnd().lng);
                    event.setLatitude(coordinate.getLatitude());
                    event.setLongitude(coordinate.getLongitude());
                    event.setId(UUID.randomUUID().toString());
                }

                randomizedItems.add(randomRoute);
                randomizedItems.add(randomParking);

                previousParkingItem = randomParking;
                // Moves the next pair one day earlier, so the parking just added later gets its
                // start set from the end of that earlier route.
                dayOffset--;
            }

            return randomizedItems;
        } catch (Exception e) {
            // Any parsing or data error, including the type and count checks above, is wrapped and
            // rethrown unchecked.
            throw new RuntimeException("Cannot generate demo routes", e);
        }
    }

    /**
     * Routes and parkings starting within the given period
     */
    private List<DeviceRouteItem> getRoutes(DatePair period) {
        List<DeviceRouteItem> items = new ArrayList<>();
        for (DeviceRouteItem item : this.routes) {
            // Both bounds are exclusive, so an item starting exactly at the period start or end is
            // left out.
            if (item.getDateStart().after(period.getStartDate()) && item.getDateStart().before(period.getEndDate())) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Generate week chart from generated list of routes
     */
    private static WeekChart generateWeekChart(DatePair period, List<DeviceRouteItem> routes) {
        List<DailyChart> dailyCharts = new ArrayList<>();

        // Builds seven consecutive 24-hour windows starting at the period start; the route list
        // can be longer than the week because each window filters it again.
        Calendar dayStart = DateUtil.getCalendarUTC();
        dayStart.setTime(period.getStartDate());
        Calendar dayEnd = DateUtil.getCalendarUTC();
        dayEnd.setTime(period.getStartDate());
        dayEnd.add(Calendar.DATE, 1);

        Random rand = new Random();
        for (int i = 0; i < 7; i++) {
            DailyChart dailyChart;
            dailyChart = new DailyChart();
            List<DateValuePair> speedValues = new ArrayList<>(); // Date-value pairs.
            int dailyScoreSum = 0;
            int dailyScoreCount = 0;
            int dailyMileage = 0;
            int dailyDuration = 0;
            int dailyAccelerationsCount = 0;
            int dailyDecelerationsCount = 0;
            int dailyHighSpeedSeconds = 0;
            for (DeviceRouteItem route : routes) {
                // Only routes (type 0) count toward a day, and only when their start lies strictly
                // inside that day's window.
                if (route.getType() == 0 &&
                        route.getDateStart().after(dayStart.getTime()) && route.getDateStart().before(dayEnd.getTime())) {
                    long durationMs = route.getDateEnd().getTime() - route.getDateStart().getTime();
                    long durationMinutes = (durationMs / 1000) / 60;

                    Calendar temp = DateUtil.getCalendarUTC();
                    // The speed curve for each route has three points: zero at the start, the
                    // average speed at the midpoint, and zero at the end.
                    temp.setTime(new Date(route.getDateStart().getTime() + durationMs / 2));

                    speedValues.add(new DateValuePair(route.getDateStart(), 0));
                    speedValues.add(new DateValuePair(temp.getTime(), route.getAverageSpeed()));
                    speedValues.add(new DateValuePair(route.getDateEnd(), 0));

                    // Speed in km/h times duration in minutes, divided by 60, gives kilometres,
                    // e.g. 60 km/h for 90 minutes gives 90 km; duration is in whole minutes, so
                    // seconds are dropped.
                    dailyMileage += route.getAverageSpeed() * durationMinutes / 60; // km/h => km
                    dailyDuration += durationMinutes;
                    // Acceleration, deceleration and speeding figures are random (2 to 6 per route
                    // or event), so charts built twice from the same routes differ.
                    dailyAccelerationsCount += rand.nextInt(5) + 2;
                    dailyDecelerationsCount += rand.nextInt(5) + 2;
                    dailyScoreSum += route.getKpd();
                    dailyScoreCount++;

                    // Count speeding events (number of seconds)
                    for (History event : route.getEvents()) {
                        if (event.getActionType() == 11) {
                            dailyHighSpeedSeconds += rand.nextInt(5) + 2;
                        }
                    }
                }
            }
            dailyChart.setValues(speedValues);
            dailyChart.setDate(dayStart.getTime());
            // Integer average of route scores, e.g. 80 and 75 give 77; a day with no routes scores
            // 0.
            if (dailyScoreCount > 0) {
                dailyChart.setScore(dailyScoreSum / dailyScoreCount);
            } else {
                dailyChart.setScore(0);
            }
            dailyChart.setDuration(dailyDuration);
            dailyChart.setMileage(dailyMileage);
            dailyChart.setAccelerationsCount(dailyAccelerationsCount);
            dailyChart.setDeccelerationsCount(dailyDecelerationsCount);
            dailyChart.setHighSpeedSeconds(dailyHighSpeedSeconds);

            dailyCharts.add(dailyChart);
            dayStart.add(Calendar.DATE, 1);
            dayEnd.add(Calendar.DATE, 1);
        }

        int scoreSum = 0;
        int scoreCount = 0;
        int duration = 0;
        int mileage = 0;
        int accelerationsCount = 0;
        int decelerationsCount = 0;
        int highSpeedSeconds = 0;
        WeekChart chart = new WeekChart(period);
        chart.setDailyCharts(dailyCharts);
        for (DailyChart dailyChart : dailyCharts) {
            // Days scoring 0 are skipped, so the week score averages only days with routes
            // (assuming route scores above 0).
            if (dailyChart.getScore() > 0) {
                scoreSum += dailyChart.getScore();
                scoreCount++;
            }
            duration += dailyChart.getDuration();
            mileage += dailyChart.getMileage();
            accelerationsCount += dailyChart.getAccelerationsCount();
            decelerationsCount += dailyChart.getDeccelerationsCount();
            highSpeedSeconds += dailyChart.getHighSpeedSeconds();
        }
        if (scoreCount > 0) {
            chart.setScore(scoreSum / scoreCount);
        } else {
            chart.setScore(0);
        }
        chart.setDuration(duration);
        chart.setMileage(mileage);
        chart.setAccelerationsCount(accelerationsCount);
        chart.setDeccelerationsCount(decelerationsCount);
        chart.setHighSpeedSeconds(highSpeedSeconds);
        return chart;
    }

    public void setContext(Context context) {
        // Only the first non-null context is used and later calls change nothing; on that first
        // call the emulator preference file is opened and wiped.
        if (mContext == null) {
            mContext = context;
            preferences = context.getSharedPreferences(
                    PREFS_NAME, Context.MODE_PRIVATE);
            remotoOptions = RemotoOptions.getInstance(context);

            cal = Calendar.getInstance();
            SharedPreferences.Editor editor = preferences.edit();

            // Because save is fixed to false, the clear branch always runs, so stored engine and
            // trunk flags start false each time the emulator is created.
            final boolean save = false;
            if (save) {
                editor.apply();
            } else {
                editor.clear().apply();
            }
        }
    }

    public UserSettings getUserSettings() {
        UserSettings resp = null;
        try {
            Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new JsonDateDeserializer()).create();
            // Deserialises the current merged tree, so changes made by postSpecifiedSettings show
            // up here; returns null if deserialisation fails.
            resp = gson.fromJson(settings(), UserSettings.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resp;
    }

    /**
     * Merges the changed settings, a partial JSON as posted to the server, into the demo car's
     * settings; nested objects are merged key by key.
     */
    public void postSpecifiedSettings(String json) {
        // Changes live only in the in-memory tree and are lost when the instance goes away;
        // malformed JSON throws from the parser.
        merge(settings(), new JsonParser().parse(json).getAsJsonObject());
    }

    /**
     * The demo car's settings, as R.raw.settings holds them until the user changes them.
     */
    private JsonObject settings() {
        if (settings == null) {
            settings = new JsonParser().parse(readRawResource(R.raw.settings)).getAsJsonObject();
        }
        return settings;
    }

    /**
     * Recursive merge: when both sides hold objects under a key, they are merged; otherwise the
     * part's value replaces the old one, arrays included, e.g. {"a":{"x":1,"y":2}} merged with
     * {"a":{"y":3}} gives {"a":{"x":1,"y":3}}.
     */
    private static void merge(JsonObject into, JsonObject part) {
        for (Map.Entry<String, JsonElement> entry : part.entrySet()) {
            JsonElement old = into.get(entry.getKey());
            if (old != null && old.isJsonObject() && entry.getValue().isJsonObject()) {
                merge(old.getAsJsonObject(), entry.getValue().getAsJsonObject());
            } else {
                into.add(entry.getKey(), entry.getValue());
            }
        }
    }

    public UserProfile getUserProfile() {
        UserProfile resp = null;
        try {
            Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new JsonDateDeserializer()).create();
            resp = gson.fromJson(readRawResource(R.raw.me), UserProfile.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resp;
    }

    public AccountsInfo getAccountsInfo() {
        AccountsInfo resp = null;
        try {
            Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new JsonDateDeserializer()).create();
            resp = gson.fromJson(readRawResource(R.raw.phones), AccountsInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resp;
    }

    public UserVehicleInfo getUserVehicleInfo() {
        UserVehicleInfo resp = null;
        try {
            Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new JsonDateDeserializer()).create();
            resp = gson.fromJson(readRawResource(R.raw.vehicleinfo), UserVehicleInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resp;
    }

    public WeekChart generateWeekChart(Date weekStart) {
        // Computes a fresh chart for the seven days from weekStart over all routes, with new
        // random counts; weekCharts is neither read nor updated here.
        Calendar weekEnd = DateUtil.getCalendar();
        weekEnd.setTimeZone(TimeZone.getTimeZone("UTC"));
        weekEnd.setTime(weekStart);
        weekEnd.add(Calendar.DATE, 7);

        DatePair pair = new DatePair();
        pair.setStartDate(weekStart);
        pair.setEndDate(weekEnd.getTime());

        return generateWeekChart(pair, this.routes);
    }

    /**
     * Returns the cached chart whose week contains the timestamp, bounds inclusive, or null if
     * none does.
     */
    public WeekChart getGraphs(long dateTimestamp) {
        Date date = new Date(dateTimestamp);

        WeekChart chart = null;
        for (DatePair week : this.weekCharts.keySet()) {
            if (!date.before(week.getStartDate()) && !date.after(week.getEndDate())) {
                chart = this.weekCharts.get(week);
                break;
            }
        }
        return chart;
    }

    public DeviceInfo getDeviceInfo() {
        DeviceInfo resp = null;
        try {
            String deviceNfo = readRawResource(R.raw.deviceinfo);

            Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new JsonDateDeserializer()).create();
            resp = gson.fromJson(deviceNfo, DeviceInfo.class);
            // The sync time is always the current time, so the demo car always looks freshly
            // synced.
            resp.setLastSync(new Date());

            resp.setEngineOn(preferences.getBoolean(START_ENGINE_STATUS, false));
            DoorsStatus doorsStatus = new DoorsStatus();
            doorsStatus.setTrunk(preferences.getBoolean(OPEN_TRUNK_STATUS, false));
            resp.setDoorsStatus(doorsStatus);
            // The RPM is set only from the in-memory flag, which changes only through
            // postDeviceCommandInfo.
            if (engineIsStarted) {
                resp.setEngineRPM(820);
            }

            // Shows the message from the last command, falling back to the demo-mode string; the
            // result is null if reading or parsing fails early.
            if (CommandMessage != null && CommandMessage.length() > 0) {
                resp.setInfoMessage(CommandMessage);
            } else {
                resp.setInfoMessage(mContext.getResources().getString(R.string.login_demo_mode));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resp;
    }

    public void postDeviceCommandInfo(CommandInfo commandInfo) {
        // Commands 100/102 set the engine flag and 107/106 set the trunk flag; the others only
        // change the message, and unknown types leave all state unchanged.
        switch (commandInfo.getInfo().getCommandType()) {
            case 100:
                preferences.edit().putBoolean(START_ENGINE_STATUS, true).apply();
                this.engineIsStarted = true;
                CommandMessage = mContext.getResources().getString(R.string.demo_demo_engine_on);
                break;
            case 102:
                preferences.edit().putBoolean(START_ENGINE_STATUS, false).apply();
                this.engineIsStarted = false;
                CommandMessage = mContext.getResources().getString(R.string.demo_demo_engine_off);
                break;
            case 109:
                CommandMessage = mContext.getResources().getString(R.string.demo_demo_doors_open);
                break;
            case 108:
                CommandMessage = mContext.getResources().getString(R.string.demo_demo_doors_close);
                break;
            case 107:
                preferences.edit().putBoolean(OPEN_TRUNK_STATUS, true).apply();
                CommandMessage = mContext.getResources().getString(R.string.demo_demo_trunk);
                break;
            case 106:
                preferences.edit().putBoolean(OPEN_TRUNK_STATUS, false).apply();
                CommandMessage = mContext.getResources().getString(R.string.timeline_close_trunk);
                break;
            case 103:
                CommandMessage = mContext.getResources().getString(R.string.demo_demo_lights_and_horn);
                break;
        }
    }

    /**
     * Reads the whole raw resource into a string using the platform default charset; returns null
     * if reading fails, and always closes the stream.
     */
    public String readRawResource(int id) {
        InputStream fis = mContext.getResources().openRawResource(id);
        String resp = null;
        try {
            // The buffer is sized from available() and filled with a single read call.
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            resp = new String(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resp;
    }

}
