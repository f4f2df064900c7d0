/*
 * Maps numeric history action codes and cause codes to the drawable and string resource IDs used
 * for timeline entries. Every mapper uses a switch, and for codes it does not know, most of them
 * return RES_EMPTY (0) so that callers can test for "no resource". Descriptions combine two codes:
 * the start-engine action is refined by its cause, while every other action ignores the cause.
 */
package com.prisator.util;

import com.prisator.R;

public class ResourceUtil {
  /**
   * Returned for unmapped codes; 0 is never a valid resource ID, so callers can compare against
   * it.
   */
  public static int RES_EMPTY = 0;

  public static int historyActionIcon(int action){
    switch (action){
      case 1:
        return R.drawable.fragment_history_engine_started;
      case 2:
        return R.drawable.fragment_history_engine_stoped;
      case 3:
        return R.drawable.fragment_history_doors_opened;
      case 4:
        return R.drawable.fragment_history_doors_locked;
      case 5:
        return R.drawable.fragment_history_trunk_opened;
      case 6:
        return R.drawable.fragment_history_trunk_closed;
      // Actions 7 to 10 all share the warning icon.
      case 7:
      case 8:
      case 9:
      case 10:
        return R.drawable.fragment_history_warning;
      // The icons pair 12 with 14 and 11 with 13, while the titles below give only 11 and 12 a
      // string.
      case 12:
      case 14:
        return R.drawable.fragment_history_area;
      case 11:
      case 13:
        return R.drawable.limit_speed;
      case 15:
        return R.drawable.fragment_history_service_mode_on;
      case 16:
        return R.drawable.fragment_history_service_mode_off;
      case 100:
        return R.drawable.parking_list;
      case 101:
        return R.drawable.evacuation;
      default:
        return RES_EMPTY;
    }
  }

  public static int actionCauseIcon(int cause){
    switch (cause){
      // Cause 0 maps to the transparent color rather than RES_EMPTY, so it still yields a drawable
      // that clears the image.
      case 0:
        return android.R.color.transparent;
      case 1:
        return R.drawable.reason_mobile;
      case 2:
        return R.drawable.reason_temperature;
      case 3:
        return  R.drawable.reason_scheduling;
      case 4:
      case 5:
        return R.drawable.reason_tooling;
      default:
        return RES_EMPTY;
    }
  }

  /**
   * Only action 1 looks at hasError, choosing a failure title; actions 7 and 8 share one title,
   * and 13 and 14 have none.
   */
  public static int historyActionTitle(int action, boolean hasError){
    switch (action){
      case 1:
        return hasError ? R.string.timeline_engine_start_fail : R.string.timeline_engine_start;
      case 2:
        return R.string.timeline_engine_stop;
      case 3:
        return R.string.timeline_door_unlock;
      case 4:
        return R.string.timeline_door_lock;
      case 5:
        return R.string.timeline_open_trunk;
      case 6:
        return R.string.timeline_close_trunk;
      case 7:
        return R.string.timeline_horn;
      case 8:
        return R.string.timeline_horn;
      case 9:
        return R.string.timeline_punch;
      case 10:
        return R.string.timeline_slope;
      case 11:
        return R.string.timeline_speed_alarm;
      case 12:
        return R.string.timeline_area;
      case 13:
      case 14:
        return RES_EMPTY;
      case 15:
        return R.string.timeline_service_mode_on;
      case 16:
        return R.string.timeline_service_mode_off;
      case 100:
        return R.string.timeline_parking;
      case 101:
        return R.string.timeline_event_towing;
      default:
        return RES_EMPTY;
    }
  }

  /**
   * The cause matters only for action 1; for example, action 1 with cause 2 gives the temperature
   * reason string, while action 2 with any cause gives the stop-engine text.
   */
  public static int historyActionDescription(int action, int cause){
    switch (action){
      case 1:
        return startEngineDescription(cause);
      case 2:
        return R.string.timeline_event_stop_engine;
      case 3:
        return R.string.timeline_event_open_doors;
      case 4:
        return R.string.timeline_event_close_doors;
      case 5:
        return R.string.timeline_event_open_trunk;
      case 6:
        return R.string.timeline_event_close_trunk;
      case 7:
        return R.string.timeline_event_horn;
      case 8:
        return R.string.timeline_event_lights;
      case 9:
        return R.string.timeline_event_punch;
      case 10:
        return R.string.timeline_event_slope;
      case 11:
        return R.string.timeline_event_speed_alarm;
      case 12:
        return R.string.timeline_event_area;
      case 13:
      case 14:
        return RES_EMPTY;
      case 15:
        return R.string.timeline_event_service_mode_on;
      case 16:
        return R.string.timeline_event_service_mode_off;
      case 100:
        return R.string.timeline_event_parking;
      case 101:
        return R.string.timeline_event_towing_description;
      default:
        return RES_EMPTY;
    }
  }

  /**
   * Unknown causes fall back to the generic start-engine description instead of RES_EMPTY, so
   * action 1 always has text; for example, cause 9 gives that generic string.
   */
  private static int startEngineDescription(int cause) {
    switch (cause){
      case 0:
        return R.string.timeline_engine_start;
      case 1:
        return R.string.timeline_engine_reason_mobile;
      case 2:
        return R.string.timeline_engine_reason_temperature;
      case 3:
        return  R.string.timeline_engine_reason_scheluding;
      case 4:
        return R.string.timeline_engine_reason_tooling;
      case 5:
        return R.string.timeline_engine_reason_configurator;
      default:
        return R.string.timeline_event_start_engine;
    }
  }
}
