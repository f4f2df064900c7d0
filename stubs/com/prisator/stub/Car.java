package com.prisator.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * A car with the maker's unit, as the stand-in server keeps it: what registration said about it,
 * the state its commands change, its settings and allowed area, and the events that make its
 * history feed and charts. The car stays where the unit was installed until a test moves it.
 */
final class Car {

    static final long DAY = TimeUnit.DAYS.toMillis(1);

    /**
     * Settings of a car nobody has changed yet: every feature available, none switched on.
     */
    private static final String DEFAULT_SETTINGS = "{\"StartEngineInterval\":10,"
            + "\"ModesSettings\":{\"IsServiceModeEnabled\":false,\"IsTravelModeEnabled\":false,\"IsValetModeEnabled\":false},"
            + "\"WeekSchedule\":{},\"PunchLowLevel\":15,\"PunchHighLevel\":25,\"PunchSettings\":{\"SendPush\":false},"
            + "\"TowingSettings\":{\"SendPush\":false},\"StartByTempLowEnabled\":false,\"StartByTempLowValue\":-15,"
            + "\"StartByTempHighEnabled\":false,\"StartByTempHighValue\":30,\"IsTurboTimerEnabled\":false,"
            + "\"TurboTimerValue\":2,\"TurboTimerAvailable\":true,\"EnableRelock\":false,\"EnableInfiniteEngineStart\":false,"
            + "\"SpeedAlertEnabled\":false,\"SpeedAlertValue\":110,\"DoorsAutoLockAvailable\":true,"
            + "\"DoorsAutoLockEnabled\":false,\"DoorsAutoUnlockAvailable\":true,\"DoorsAutoUnlockEnabled\":false,"
            + "\"AllowedAreaEnabled\":false,\"TowingNotificationEnabled\":false,\"IgnitionButtonAvailable\":true,"
            + "\"StartByScheduleNotificationEnabled\":false,\"StartByTemperatureNotificationEnabled\":false}";

    /**
     * Command type, history action type (0: none) and the text the car reports afterwards.
     */
    private static final Object[][] COMMANDS = {
            {100, 1, "Engine started"}, {102, 2, "Engine stopped"}, {103, 7, "Lights and horn"},
            {104, 8, "Alarm on"}, {105, 0, "Alarm off"}, {106, 6, "Trunk locked"},
            {107, 5, "Trunk unlocked"}, {108, 4, "Doors locked"}, {109, 3, "Doors unlocked"},
    };

    /**
     * Where a unit is installed when nothing else is known.
     */
    static final double HOME_LATITUDE = 25.2048;
    static final double HOME_LONGITUDE = 55.2708;

    /**
     * The earth's mean radius in km, for distances along its surface.
     */
    private static final double EARTH_RADIUS = 6371.0;

    final String vin;
    final long since;
    String modelId = Catalogue.FIRST_MODEL;
    String modificationId = Catalogue.FIRST_MODIFICATION;
    int transmission = 1;
    int year = 2017;
    int mileage;
    String plate = "";
    String firmware = "2.1.0";
    boolean paid;
    long payTo;

    boolean engineOn;
    boolean locked = true;
    boolean trunkOpen;
    boolean online = true;
    double latitude = HOME_LATITUDE;
    double longitude = HOME_LONGITUDE;
    long lastCommand;
    String lastCommandText = "Unit installed";

    JsonObject settings = new JsonParser().parse(DEFAULT_SETTINGS).getAsJsonObject();
    JsonArray area = new JsonArray();
    final List<JsonObject> events = new ArrayList<>();

    Car(String vin, long now) {
        this.vin = vin;
        this.since = now;
        this.lastCommand = now;
        // Not paid: the pay-by date has passed.
        this.payTo = now - DAY;
    }

    /**
     * Carries out a command and records its event. False for an unknown command type.
     */
    boolean command(int type, long now) {
        for (Object[] c : COMMANDS) {
            if ((int) c[0] == type) {
                switch (type) {
                    case 100: engineOn = true; break;
                    case 102: engineOn = false; break;
                    case 106: trunkOpen = false; break;
                    case 107: trunkOpen = true; break;
                    case 108: locked = true; break;
                    case 109: locked = false; break;
                    default: break;
                }
                lastCommand = now;
                lastCommandText = (String) c[2];
                if ((int) c[1] != 0) {
                    JsonObject event = new JsonObject();
                    event.addProperty("Id", vin + "-e" + events.size());
                    event.addProperty("ActionType", (int) c[1]);
                    // Sent from the phone.
                    event.addProperty("ActionReason", 1);
                    event.add("FailReason", JsonNull.INSTANCE);
                    event.addProperty("Time", StubServer.date(now));
                    event.addProperty("Latitude", latitude);
                    event.addProperty("Longitude", longitude);
                    events.add(event);
                }
                return true;
            }
        }
        return false;
    }

    JsonObject deviceInfo(long now) {
        JsonObject info = new JsonObject();
        info.addProperty("Date", StubServer.date(lastCommand));
        info.addProperty("Message", lastCommandText);
        JsonObject engine = new JsonObject();
        engine.addProperty("IsOn", engineOn);
        engine.addProperty("Rpm", engineOn ? 800 : 0);
        engine.addProperty("Speed", 0);
        engine.addProperty("Mileage", mileage);
        JsonObject doors = new JsonObject();
        doors.addProperty("CentralLocking", locked);
        doors.addProperty("CentralLockingAvailable", true);
        for (String door : new String[]{"LeftRear", "RightRear", "Passenger", "Driver"}) {
            doors.addProperty(door, false);
        }
        doors.addProperty("Trunk", trunkOpen);
        JsonObject weather = new JsonObject();
        weather.addProperty("InnerTemperature", engineOn ? 22 : 18);
        weather.addProperty("OuterTemperature", 18);
        weather.addProperty("WeatherIconType", 1);
        JsonObject network = new JsonObject();
        network.addProperty("SatellitesCount", 8);
        network.addProperty("LastSync", StubServer.date(now));
        // Online, offline, or online in service mode.
        network.addProperty("Status", !online ? "1" : serviceMode() ? "2" : "0");
        JsonObject body = new JsonObject();
        body.add("Info", info);
        body.addProperty("FuelLevel", 42);
        body.add("Engine", engine);
        body.add("Doors", doors);
        body.addProperty("Voltage", engineOn ? 14.2 : 12.6);
        body.add("Weather", weather);
        body.add("Network", network);
        return body;
    }

    boolean serviceMode() {
        JsonObject modes = settings.getAsJsonObject("ModesSettings");
        return modes != null && modes.has("IsServiceModeEnabled") && modes.get("IsServiceModeEnabled").getAsBoolean();
    }

    String modelName() {
        String[] brand = Catalogue.brandOf(modelId);
        String[] model = Catalogue.model(modelId);
        return brand == null || model == null ? "" : brand[1] + " " + model[1];
    }

    JsonObject location() {
        JsonObject body = new JsonObject();
        body.addProperty("Latitude", latitude);
        body.addProperty("Longitude", longitude);
        return body;
    }

    /**
     * Merges a partial settings object into the settings, nested objects key by key.
     */
    static void merge(JsonObject into, JsonObject part) {
        for (Map.Entry<String, JsonElement> e : part.entrySet()) {
            JsonElement old = into.get(e.getKey());
            if (old != null && old.isJsonObject() && e.getValue().isJsonObject()) {
                merge(old.getAsJsonObject(), e.getValue().getAsJsonObject());
            } else {
                into.add(e.getKey(), e.getValue());
            }
        }
    }

    // --- history -------------------------------------------------------------------------------

    /**
     * The feed, newest item first: the car stands parked (type 1) from the day its unit was
     * installed; an engine start opens a trip (type 0) and an engine stop ends it. A trip's
     * AverageSpeed, in km/h, is its kilometres over its duration.
     */
    List<JsonObject> items(long now) {
        List<JsonObject> items = new ArrayList<>();
        JsonObject current = item(items.size(), 1, since, events.isEmpty() ? place(latitude, longitude) : place(events.get(0)));
        for (JsonObject event : events) {
            int action = event.get("ActionType").getAsInt();
            long time = StubServer.millis(event.get("Time").getAsString());
            boolean trip = current.get("Type").getAsInt() == 0;
            if (action == 1 && !trip) {
                end(current, time, place(event));
                items.add(current);
                current = item(items.size(), 0, time, place(event));
            }
            current.getAsJsonArray("Events").add(event.deepCopy());
            if (action == 2 && trip) {
                end(current, time, place(event));
                items.add(current);
                current = item(items.size(), 1, time, place(event));
            }
        }
        end(current, now, place(latitude, longitude));
        items.add(current);
        Collections.reverse(items);
        return items;
    }

    /**
     * The score of a trip without harsh acceleration, braking or speeding: every trip, as none of
     * them is recorded here.
     */
    private static final int TRIP_SCORE = 100;

    /**
     * An item starting where and when the car was then; a trip ends where its stop was sent.
     */
    private JsonObject item(int index, int type, long start, String point) {
        JsonObject item = new JsonObject();
        item.addProperty("Id", vin + "-" + index);
        item.addProperty("Type", type);
        item.addProperty("AverageSpeed", 0);
        item.addProperty("Kpd", type == 0 ? TRIP_SCORE : 0);
        item.addProperty("StartDate", StubServer.date(start));
        item.add("From", JsonNull.INSTANCE);
        item.add("To", JsonNull.INSTANCE);
        item.addProperty("StartPoint", point);
        item.addProperty("EndPoint", point);
        item.add("Events", new JsonArray());
        return item;
    }

    private static void end(JsonObject item, long time, String point) {
        item.addProperty("EndDate", StubServer.date(time));
        item.addProperty("EndPoint", point);
        if (item.get("Type").getAsInt() == 0) {
            List<double[]> positions = positions(item);
            double kilometres = 0;
            for (int i = 1; i < positions.size(); i++) {
                kilometres += kilometres(positions.get(i - 1), positions.get(i));
            }
            item.addProperty("AverageSpeed", Math.round(speed(kilometres, time - positions.get(0)[0])));
        }
    }

    /**
     * Where a feed item was and when, in order: its start, each of its events, its end; each as
     * {time, latitude, longitude}.
     */
    private static List<double[]> positions(JsonObject item) {
        List<double[]> positions = new ArrayList<>();
        positions.add(position(item.get("StartDate").getAsString(), item.get("StartPoint").getAsString()));
        for (JsonElement e : item.getAsJsonArray("Events")) {
            JsonObject event = e.getAsJsonObject();
            positions.add(new double[]{StubServer.millis(event.get("Time").getAsString()),
                    event.get("Latitude").getAsDouble(), event.get("Longitude").getAsDouble()});
        }
        positions.add(position(item.get("EndDate").getAsString(), item.get("EndPoint").getAsString()));
        return positions;
    }

    private static double[] position(String date, String place) {
        String[] latLng = place.split(",");
        return new double[]{StubServer.millis(date), Double.parseDouble(latLng[0].trim()),
                Double.parseDouble(latLng[1].trim())};
    }

    /**
     * Kilometres between two positions along the earth's surface (the haversine formula).
     */
    private static double kilometres(double[] from, double[] to) {
        double latitude = Math.toRadians(to[1] - from[1]);
        double longitude = Math.toRadians(to[2] - from[2]);
        double a = Math.pow(Math.sin(latitude / 2), 2) + Math.cos(Math.toRadians(from[1]))
                * Math.cos(Math.toRadians(to[1])) * Math.pow(Math.sin(longitude / 2), 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
    }

    /**
     * Km/h of kilometres driven in that many milliseconds; 0 in no time.
     */
    private static double speed(double kilometres, double millis) {
        return millis > 0 ? kilometres / millis * TimeUnit.HOURS.toMillis(1) : 0;
    }

    private static String place(double latitude, double longitude) {
        return String.format(Locale.US, "%f, %f", latitude, longitude);
    }

    private static String place(JsonObject event) {
        return place(event.get("Latitude").getAsDouble(), event.get("Longitude").getAsDouble());
    }

    JsonObject item(String id, long now) {
        for (JsonObject item : items(now)) {
            if (item.get("Id").getAsString().equals(id)) {
                return item;
            }
        }
        return null;
    }

    JsonObject event(String id) {
        for (JsonObject event : events) {
            if (event.get("Id").getAsString().equals(id)) {
                return event;
            }
        }
        return null;
    }

    /**
     * Chart of the trips that started in [from, to): minutes and kilometres driven, and speed
     * points in km/h, 0 at a trip's start and end and each leg's speed halfway through it. No
     * speeding is recorded, so a day with trips scores full marks (see TRIP_SCORE).
     */
    JsonObject chart(long from, long to, long now) {
        JsonArray values = new JsonArray();
        long minutes = 0;
        double kilometres = 0;
        for (JsonObject item : items(now)) {
            long start = StubServer.millis(item.get("StartDate").getAsString());
            long end = StubServer.millis(item.get("EndDate").getAsString());
            if (item.get("Type").getAsInt() == 0 && start >= from && start < to) {
                values.add(point(start, 0));
                List<double[]> positions = positions(item);
                for (int i = 1; i < positions.size(); i++) {
                    double[] a = positions.get(i - 1);
                    double[] b = positions.get(i);
                    double leg = kilometres(a, b);
                    kilometres += leg;
                    if (b[0] > a[0]) {
                        values.add(point((long) ((a[0] + b[0]) / 2), speed(leg, b[0] - a[0])));
                    }
                }
                values.add(point(end, 0));
                minutes += TimeUnit.MILLISECONDS.toMinutes(end - start);
            }
        }
        JsonObject chart = new JsonObject();
        chart.add("Values", values);
        chart.addProperty("Date", StubServer.date(from));
        chart.addProperty("Score", values.size() > 0 ? TRIP_SCORE : 0);
        chart.addProperty("Duration", minutes);
        chart.addProperty("Mileage", Math.round(kilometres));
        chart.addProperty("AccelerationsCount", 0);
        chart.addProperty("DeccelerationsCount", 0);
        chart.addProperty("HighSpeedSeconds", 0);
        return chart;
    }

    private static JsonObject point(long time, double speed) {
        JsonObject point = new JsonObject();
        point.addProperty("Date", StubServer.date(time));
        point.addProperty("Value", Math.round(speed));
        return point;
    }

    /**
     * The week's chart with one chart per day, from weekStart on.
     */
    JsonObject weekChart(long weekStart, long now) {
        JsonObject week = chart(weekStart, weekStart + 7 * DAY, now);
        week.remove("Values");
        week.remove("Date");
        JsonArray days = new JsonArray();
        for (int d = 0; d < 7; d++) {
            days.add(chart(weekStart + d * DAY, weekStart + (d + 1) * DAY, now));
        }
        week.add("DailyCharts", days);
        JsonObject period = new JsonObject();
        period.addProperty("StartDate", StubServer.date(weekStart));
        period.addProperty("EndDate", StubServer.date(weekStart + 7 * DAY - 1));
        week.add("Period", period);
        return week;
    }

    /**
     * Sunday 00:00 UTC of the week holding the given time, as the app's weeks start
     * (StatisticsWeekly).
     */
    static long weekStart(long time) {
        long day = Math.floorDiv(time, DAY);
        // 1970-01-01 was a Thursday.
        return (day - Math.floorMod(day + 4, 7)) * DAY;
    }
}
