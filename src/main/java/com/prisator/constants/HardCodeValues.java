/*
 * Integer codes for history entry actions and for why the engine was started. The two groups reuse
 * the same numbers, for example 1 is both HISTORY_ACTION_TYPE_START_ENGINE and
 * REASON_START_ENGINE_MOBILE, so a value only has meaning once its group is known.
 */
package com.prisator.constants;

public final class HardCodeValues {
    // 1- типы действий в истории
    public static final int HISTORY_ACTION_TYPE_START_ENGINE = 1;
    /**
     * Action codes run contiguously from 1 to 16 before the jump to 99.
     */
    public static final int HISTORY_ACTION_TYPE_STOP_ENGINE = 2;
    public static final int HISTORY_ACTION_TYPE_OPEN_DOORS = 3;
    public static final int HISTORY_ACTION_TYPE_CLOSE_DOORS = 4;
    public static final int HISTORY_ACTION_TYPE_OPEN_TRUNK = 5;
    public static final int HISTORY_ACTION_TYPE_CLOSE_TRUNK = 6;
    public static final int HISTORY_ACTION_TYPE_HORN = 7;
    public static final int HISTORY_ACTION_TYPE_LIGHTS = 8;
    public static final int HISTORY_ACTION_TYPE_PUNCH = 9;
    public static final int HISTORY_ACTION_TYPE_SLOPE = 10;
    public static final int HISTORY_ACTION_SPEED_ALERT = 11;
    public static final int HISTORY_ACTION_ALLOWABLE_AREA = 12;
    public static final int HISTORY_ACTION_SPEED_ALERT_VALET_MODE = 13;
    public static final int HISTORY_ACTION_ALLOWABLE_AREA_VALET_MODE = 14;
    public static final int HISTORY_ACTION_SERVICE_MODE_ENABLED = 15;
    public static final int HISTORY_ACTION_SERVICE_MODE_DISABLED = 16;
    public static final int HISTORY_ACTION_NOTKNOWN = 99;                   // Неизвестная функция(результат в истории)
    /**
     * The alert codes 100 and 101 lie above the unknown marker 99, so 99 is not the highest action
     * code.
     */
    public static final int HISTORY_ACTION_PARKING_ALERT = 100;
    public static final int HISTORY_ACTION_TOWING_ALERT = 101;

    // 2- причины запуска двигателя
    public static final int REASON_START_ENGINE_UNKNOWN = 0;
    /**
     * Reason codes use 0 for unknown, unlike action codes, which use 99.
     */
    public static final int REASON_START_ENGINE_MOBILE = 1;
    public static final int REASON_START_ENGINE_TEMPERATURE = 2;
    public static final int REASON_START_ENGINE_SCHEDULING = 3;
    public static final int REASON_START_ENGINE_TOOLING = 4;
    public static final int REASON_START_ENGINE_CONFIGURATOR = 5;
    public static final int REASON_START_ENGINE_TRAVEL_MODE = 6;
}
