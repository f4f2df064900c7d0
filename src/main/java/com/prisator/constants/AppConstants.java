/*
 * Shared app-wide values: app and map-screen enums, a voltage warning threshold, two intent action
 * strings and the key strings used to read and write vehicle settings. Keys without slashes are
 * flat names, while keys with slashes spell a path through nested settings.
 */
package com.prisator.constants;

public class AppConstants {

    /**
     * Two app variants; no logic here depends on which one is chosen.
     */
    public enum AppType {
        OLD,
        NEW
    }

    public static final float VOLTAGE_WARNING_VALUE = 11.5f;
    
    /**
     * Action strings carry the class's full name as a prefix, keeping them apart from actions with
     * the same short name elsewhere.
     */
    public static String Action_startCheckServiceStatus = "com.prisator.constants.AppConstants.Action_startCheckServiceStatus";
    public static String Action_stopCheckServiceStatus = "com.prisator.constants.AppConstants.Action_stopCheckServiceStatus";
    
    /**
     * Flat keys, each equal to its own setting name with no path segments.
     */
    public static String SETTING_START_ENGINE_INTERVAL = "StartEngineInterval";
    public static String SETTING_PUNCH_LOW_LEVEL = "PunchLowLevel";
    public static String SETTING_PUNCH_HIGH_LEVEL = "PunchHighLevel";
    
    public static String SETTING_START_BY_TEMP_LOW_VALUE = "StartByTempLowValue";
    public static String SETTING_START_BY_TEMP_HIGH_VALUE = "StartByTempHighValue";
    
    public static String SETTING_TURBOTIMER_VALUE = "TurboTimerValue";

    public static String SETTING_START_BY_TEMP_LOW_ENABLED = "StartByTempLowEnabled";
    public static String SETTING_START_BY_TEMP_HIGH_ENABLED = "StartByTempHighEnabled";
    public static String SETTING_IS_TURBOTIMER_ENABLED = "IsTurboTimerEnabled";
    public static String SETTING_ENABLE_RELOCK = "EnableRelock";
    public static String SETTING_SPEED_ALERT_ENABLED = "SpeedAlertEnabled";
    public static String SETTING_SPEED_ALERT_VALUE = "SpeedAlertValue";
    
    public static String SETTING_DOORS_AUTO_LOCK_ENABLED = "DoorsAutoLockEnabled";
    public static String SETTING_DOORS_AUTO_UNLOCK_ENABLED = "DoorsAutoUnlockEnabled";
    
    public static String SETTING_ALLOWED_AREA_ENABLED = "AllowedAreaEnabled";
    
    public static String SETTING_START_BY_SCHEDULE_NOTIFICATION_ENABLED = "StartByScheduleNotificationEnabled";
    public static String SETTING_START_BY_TEMPERATURE_NOTIFICATION_ENABLED = "StartByTemperatureNotificationEnabled";

    /**
     * Despite the NEW_API name this holds a flat key, whereas the towing key below uses a slash
     * path ending in SendPush.
     */
    public static String SETTING_TOWING_SETTINGS_NEW_API = "TowingNotificationEnabled";
    public static String SETTING_PUNCH_SETTINGS = "PunchSettings/SendPush";
    public static String SETTING_TOWING_SETTINGS = "TowingSettings/SendPush";
    
    /**
     * Travel mode parameters sit under ModesSettings/TravelModeParams, alongside the enabled flag
     * one level up.
     */
    public static String SETTING_IS_TRAVEL_MODE_ENABLED = "ModesSettings/IsTravelModeEnabled";
    public static String SETTING_TRAVEL_MODE_DAY_WEEK = "ModesSettings/TravelModeParams/TravelModeDayWeek";
    public static String SETTING_TRAVEL_MODE_HOUR = "ModesSettings/TravelModeParams/TravelModeHour";
    public static String SETTING_TRAVEL_MODE_MINUTE = "ModesSettings/TravelModeParams/TravelModeMinute";

    public static String SETTING_IS_VALET_MODE_ENABLED = "ModesSettings/IsValetModeEnabled";
    /**
     * Latitude and longitude are separate keys under the same CurrentPhoneLocation node.
     */
    public static String SETTING_VALET_MODE_LAT = "ModesSettings/ValetModeParams/CurrentPhoneLocation/Lat";
    public static String SETTING_VALET_MODE_LON = "ModesSettings/ValetModeParams/CurrentPhoneLocation/Lon";
    
    /**
     * The literal segment _DAY_OF_WEEK is kept as written; nothing in this class replaces it with
     * a day.
     */
    public static String SETTING_WEEK_SCHEDULE_HOUR = "WeekSchedule/_DAY_OF_WEEK/Hour";
    public static String SETTING_WEEK_SCHEDULE_MINUTE = "WeekSchedule/_DAY_OF_WEEK/Minute";
    public static String SETTING_WEEK_SCHEDULE_IS_ENABLE = "WeekSchedule/_DAY_OF_WEEK/IsEnabled";
    
    /**
     * Modes a map screen can open in; no values or ordering depend on them here.
     */
    public static enum MapType {
        LOCATION,
        ROUTE,
        ACTION,
        EVACUATION,
        ROAD_HELP,
        ZONE,
        ZONE_DRAW
    }
}
