/*
 * Carries the user's vehicle settings as exchanged with the server: start interval, modes, weekly
 * schedule, punch levels, temperature start thresholds, turbo timer, speed alert, door auto lock
 * and unlock, and notification flags. The copy constructor builds a separate instance with its own
 * ModesSettings, WeekSchedule and PunchSettings objects. toString turns the object into JSON with
 * Gson, whose default naming uses these field names as keys.
 */
package com.prisator.entity;

import com.google.gson.Gson;

public class UserSettings extends ServerResponseStatus {

  private int StartEngineInterval;
  private ModesSettings ModesSettings;

  /**
   * Not copied by the copy constructor, so a copy always has it null.
   */
  @Deprecated
  private PunchSettings TowingSettings;

  private WeekSchedule WeekSchedule;
  /**
   * Nothing here checks that the low punch level stays below the high one; the same holds for the
   * low and high temperature values.
   */
  private int PunchLowLevel;
  private int PunchHighLevel;

  /**
   * May be null after deserialization; both toString and the copy constructor handle that case.
   */
  private PunchSettings PunchSettings;
  private boolean StartByTempLowEnabled;
  private boolean StartByTempHighEnabled;

  private int StartByTempLowValue;
  private int StartByTempHighValue;

  private boolean IsTurboTimerEnabled;
  private int TurboTimerValue;
  private boolean EnableRelock;
  private boolean TurboTimerAvailable;
  private boolean EnableInfiniteEngineStart;

  private boolean SpeedAlertEnabled;
  private int SpeedAlertValue;

  /**
   * Neither Available flag has a setter; in this class they are written only by the copy
   * constructor, and Gson can fill them from JSON.
   */
  private boolean DoorsAutoLockAvailable;
  private boolean DoorsAutoLockEnabled;

  private boolean DoorsAutoUnlockAvailable;
  private boolean DoorsAutoUnlockEnabled;

  private boolean AllowedAreaEnabled;
  private boolean TowingNotificationEnabled;

  private boolean IgnitionButtonAvailable;
  private boolean IsOwner;

  private boolean StartByScheduleNotificationEnabled;
  private boolean StartByTemperatureNotificationEnabled;

  /**
   * Leaves every object field null, including WeekSchedule, so setWeekSchedule throws
   * NullPointerException unless Gson has filled the schedule.
   */
  public UserSettings() {
  }

  /**
   * Builds an independent copy: nested objects are new instances filled from the source rather
   * than shared, and primitive fields are copied directly. The source must be non-null, but its
   * WeekSchedule, PunchSettings and ModesSettings may each be null.
   */
  public UserSettings(UserSettings settings) {
    StartEngineInterval = settings.getStartEngineInterval();
    ModesSettings = new ModesSettings();
    WeekSchedule = new WeekSchedule();
    if (settings.WeekSchedule != null) {
      // The source's schedule list is handed over as getWeekScheduleAsList returns it; without a
      // source schedule, init() prepares the new one.
      WeekSchedule.setWeekScheduleAsList(settings.WeekSchedule.getWeekScheduleAsList());
    } else {
      WeekSchedule.init();
    }
    PunchLowLevel = settings.getPunchLowLevel();
    PunchHighLevel = settings.getPunchHighLevel();

    // Starts from a new PunchSettings, and only its send-push flag is taken from the source
    // further down, so other PunchSettings values are not carried over.
    PunchSettings = new PunchSettings();

    StartByTempLowEnabled = settings.StartByTempLowEnabled;
    StartByTempHighEnabled = settings.StartByTempHighEnabled;

    StartByTempLowValue = settings.StartByTempLowValue;
    StartByTempHighValue = settings.StartByTempHighValue;

    IsTurboTimerEnabled = settings.IsTurboTimerEnabled;
    TurboTimerValue = settings.TurboTimerValue;
    EnableRelock = settings.EnableRelock;

    TurboTimerAvailable = settings.TurboTimerAvailable;

    EnableInfiniteEngineStart = settings.EnableInfiniteEngineStart;

    // Left at its default when the source has no PunchSettings.
    if (settings.getPunchSettings() != null) {
      PunchSettings.setSendPush(settings.getPunchSettings().isSendPush());
    }

    // The speed alert and notification fields are read through getters instead of directly, and
    // here those getters return the fields unchanged.
    SpeedAlertEnabled = settings.isSpeedAlertEnabled();
    SpeedAlertValue = settings.getSpeedAlertValue();

    DoorsAutoLockAvailable = settings.DoorsAutoLockAvailable;
    DoorsAutoLockEnabled = settings.DoorsAutoLockEnabled;

    DoorsAutoUnlockAvailable = settings.DoorsAutoUnlockAvailable;
    DoorsAutoUnlockEnabled = settings.DoorsAutoUnlockEnabled;

    AllowedAreaEnabled = settings.AllowedAreaEnabled;
    TowingNotificationEnabled = settings.TowingNotificationEnabled;

    IgnitionButtonAvailable = settings.IgnitionButtonAvailable;

    IsOwner = settings.IsOwner;

    // ModesSettings was created at its defaults above; setModes fills it from the source only when
    // the source has one, so otherwise the copy keeps the default instance.
    if (settings.getModesSettings() != null) {
      ModesSettings.setModes(settings.getModesSettings());
    }

    StartByScheduleNotificationEnabled = settings.isStartByScheduleNotificationEnabled();
    StartByTemperatureNotificationEnabled = settings.isStartByTemperatureNotificationEnabled();
  }

  public WeekSchedule getWeekSchedule() {
    return this.WeekSchedule;
  }

  /**
   * Delegates one day's hour, minute and flag to the schedule's setDayValue, so WeekSchedule must
   * already be non-null.
   */
  public void setWeekSchedule(int day, int hour, int minute, boolean isEnabled) {
    this.WeekSchedule.setDayValue(day, hour, minute, isEnabled);
  }

  public boolean getEnableRelock() {
    return this.EnableRelock;
  }

  public void setEnableRelock(boolean isEnabled) {
    this.EnableRelock = isEnabled;
  }

  public boolean getStartByTempLowEnabled() {
    return this.StartByTempLowEnabled;
  }

  public boolean getStartByTempHighEnabled() {
    return this.StartByTempHighEnabled;
  }

  public boolean getTurboTimerAvailable() {
    return this.TurboTimerAvailable;
  }

  public void setStartByTempLowEnabled(boolean isEnabled) {
    this.StartByTempLowEnabled = isEnabled;
  }

  public void setStartByTempHighEnabled(boolean isEnabled) {
    this.StartByTempHighEnabled = isEnabled;
  }

  public void setTurboTimerAvailable(boolean isAvailable) {
    this.TurboTimerAvailable = isAvailable;
  }

  public boolean isEnableInfiniteEngineStart() {
    return EnableInfiniteEngineStart;
  }

  public void setEnableInfiniteEngineStart(boolean enableInfiniteEngineStart) {
    EnableInfiniteEngineStart = enableInfiniteEngineStart;
  }

  public boolean getIsTurboTimerEnabled() {
    return IsTurboTimerEnabled;
  }

  public void setIsTurboTimerEnabled(boolean isTurboTimerEnabled) {
    IsTurboTimerEnabled = isTurboTimerEnabled;
  }

  public void setTurboTimerValue(int value) {
    TurboTimerValue = value;
  }

  public int getTurboTimerValue() {
    return TurboTimerValue;
  }

  public void setStartByTempLowValue(int value) {
    StartByTempLowValue = value;
  }

  public int getStartByTempLowValue() {
    return StartByTempLowValue;
  }

  public void setStartByTempHighValue(int value) {
    StartByTempHighValue = value;
  }

  public int getStartByTempHighValue() {
    return StartByTempHighValue;
  }

  public int getPunchHighLevel() {
    return PunchHighLevel;
  }

  public void setPunchHighLevel(int punchHighLevel) {
    PunchHighLevel = punchHighLevel;
  }

  public int getPunchLowLevel() {
    return PunchLowLevel;
  }

  public void setPunchLowLevel(int punchLowLevel) {
    PunchLowLevel = punchLowLevel;
  }

  public int getStartEngineInterval() {
    return StartEngineInterval;
  }

  public void setStartEngineInterval(int startEngineInterval) {
    StartEngineInterval = startEngineInterval;
  }

  public PunchSettings getPunchSettings() {
    return PunchSettings;
  }

  public void setPunchSettings(PunchSettings punchSettings) {
    PunchSettings = punchSettings;
  }

  @Deprecated
  public PunchSettings getTowingSettings() {
    return TowingSettings;
  }

  @Deprecated
  public void setTowingSettings(PunchSettings towingSettings) {
    TowingSettings = towingSettings;
  }

  public boolean getIgnitionButtonAvailable() {
    return IgnitionButtonAvailable;
  }

  public void setIgnitionButtonAvailable(boolean isAvailable) {
    IgnitionButtonAvailable = isAvailable;
  }

  public boolean isSpeedAlertEnabled() {
    return SpeedAlertEnabled;
  }

  /**
   * The literal comparison is between two different strings, so it is false in this build and the
   * method returns SpeedAlertEnabled, just as isSpeedAlertEnabled does.
   */
  public boolean isSpeedSeekbarEnabled() {
    // the valet mode check only applies to the "nissanme" flavor; this build is "toyotame"
    if ("toyotame".equals("nissanme")) {
      if (this.getModesSettings() != null) {
        if (this.getModesSettings().isValetModeEnabled()) {
          return false;
        } else {
          return SpeedAlertEnabled;
        }
      }
    }
    return SpeedAlertEnabled;
  }

  public void setSpeedAlertEnabled(boolean speedAlertEnabled) {
    SpeedAlertEnabled = speedAlertEnabled;
  }

  public int getSpeedAlertValue() {
    return SpeedAlertValue;
  }

  public void setSpeedAlertValue(int speedAlertValue) {
    SpeedAlertValue = speedAlertValue;
  }

  public boolean isDoorsAutoLockAvailable() {
    return DoorsAutoLockAvailable;
  }

  public boolean isDoorsAutoLockEnabled() {
    return DoorsAutoLockEnabled;
  }

  public void setDoorsAutoLockEnabled(boolean doorsAutoLockEnabled) {
    DoorsAutoLockEnabled = doorsAutoLockEnabled;
  }

  public boolean isDoorsAutoUnlockAvailable() {
    return DoorsAutoUnlockAvailable;
  }

  public boolean isDoorsAutoUnlockEnabled() {
    return DoorsAutoUnlockEnabled;
  }

  public void setDoorsAutoUnlockEnabled(boolean doorsAutoUnlockEnabled) {
    DoorsAutoUnlockEnabled = doorsAutoUnlockEnabled;
  }

  public boolean isAllowedAreaEnabled() {
    return AllowedAreaEnabled;
  }

  public void setAllowedAreaEnabled(boolean allowedAreaEnabled) {
    AllowedAreaEnabled = allowedAreaEnabled;
  }

  public boolean isTowingNotificationEnabled() {
    return TowingNotificationEnabled;
  }

  public void setTowingNotificationEnabled(boolean towingNotificationEnabled) {
    TowingNotificationEnabled = towingNotificationEnabled;
  }

  /**
   * Returns the stored instance itself, so a caller that changes it changes these settings;
   * getPunchSettings behaves the same way.
   */
  public ModesSettings getModesSettings() {
    return ModesSettings;
  }

  public void setModesSettings(ModesSettings modesSettings) {
    this.ModesSettings = modesSettings;
  }

  public boolean isOwner() {
    return IsOwner;
  }

  public void setIsOwner(boolean isOwner) {
    IsOwner = isOwner;
  }

  public boolean isStartByScheduleNotificationEnabled() {
    return StartByScheduleNotificationEnabled;
  }

  public void setStartByScheduleNotificationEnabled(boolean startByScheduleNotificationEnabled) {
    StartByScheduleNotificationEnabled = startByScheduleNotificationEnabled;
  }

  public boolean isStartByTemperatureNotificationEnabled() {
    return StartByTemperatureNotificationEnabled;
  }

  public void setStartByTemperatureNotificationEnabled(boolean startByTemperatureNotificationEnabled) {
    StartByTemperatureNotificationEnabled = startByTemperatureNotificationEnabled;
  }

  /**
   * True only when both the schedule and the temperature start notifications are on; if either one
   * is off, the result is false.
   */
  public boolean isAutostartNotificationEnabled() {
    return StartByScheduleNotificationEnabled && StartByTemperatureNotificationEnabled;
  }

  /**
   * Creates a PunchSettings before serializing when none is set, so the JSON always carries that
   * object. This changes the instance as a side effect of calling toString.
   */
  @Override
  public String toString() {
    if (PunchSettings == null) {
      PunchSettings = new PunchSettings();
    }
    Gson gson = new Gson();

    return gson.toJson(this);
  }
}
