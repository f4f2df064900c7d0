/*
 * Gson-mapped settings made of numeric levels and values, availability and enable flags, a week
 * schedule, punch settings and mode settings. The copy constructor builds a separate object and
 * creates new WeekSchedule, SettingsPunch and SettingsMode instances instead of sharing the
 * source's nested objects. Edits to a single day go through the four-argument setWeekSchedule.
 * isSpeedSeekbarEnabled combines the speed alert flag with the valet state read from
 * modesSettings.
 */
package com.prisator.api.model;

import com.google.gson.annotations.SerializedName;

public class Settings implements ModelAbstract {
    /**
     * Integer values default to 0 when their key is absent. Nothing here checks ranges, or that a
     * low value stays below its high partner.
     */
    @SerializedName("StartEngineInterval")
    private int startEngineInterval;
    @SerializedName("PunchLowLevel")
    private int punchLowLevel;
    @SerializedName("PunchHighLevel")
    private int punchHighLevel;
    @SerializedName("StartByTempLowValue")
    private int startByTempLowValue;
    @SerializedName("StartByTempHighValue")
    private int startByTempHighValue;
    @SerializedName("TurboTimerValue")
    private int turboTimerValue;
    @SerializedName("SpeedAlertValue")
    private int speedAlertValue;
    /**
     * Boolean flags default to false when their keys are missing. Several features have both an
     * Available flag and an Enabled flag; both are stored, and neither constrains the other.
     */
    @SerializedName("IgnitionButtonAvailable")
    private boolean ignitionButtonAvailable;
    @SerializedName("SpeedAlertEnabled")
    private boolean speedAlertEnabled;
    @SerializedName("StartByTempLowEnabled")
    private boolean startByTempLowEnabled;
    @SerializedName("StartByTempHighEnabled")
    private boolean startByTempHighEnabled;
    /**
     * The JSON key carries an Is prefix that the field name drops.
     */
    @SerializedName("IsTurboTimerEnabled")
    private boolean turboTimerEnabled;
    @SerializedName("EnableRelock")
    private boolean enableRelock;
    @SerializedName("TurboTimerAvailable")
    private boolean turboTimerAvailable;
    /**
     * The key EnableInfiniteEngineStart lands in infiniteEngineStartEnabled, so searching by key
     * name needs the annotation, not the field name.
     */
    @SerializedName("EnableInfiniteEngineStart")
    private boolean infiniteEngineStartEnabled;
    @SerializedName("DoorsAutoLockAvailable")
    private boolean doorsAutoLockAvailable;
    @SerializedName("DoorsAutoLockEnabled")
    private boolean doorsAutoLockEnabled;
    @SerializedName("DoorsAutoUnlockAvailable")
    private boolean doorsAutoUnlockAvailable;
    @SerializedName("DoorsAutoUnlockEnabled")
    private boolean doorsAutoUnlockEnabled;
    @SerializedName("AllowedAreaEnabled")
    private boolean allowedAreaEnabled;
    @SerializedName("TowingNotificationEnabled")
    private boolean towingNotificationEnabled;
    /**
     * Read from IsOwner; the getter isOwner follows the field name owner.
     */
    @SerializedName("IsOwner")
    private boolean owner;
    @SerializedName("StartByScheduleNotificationEnabled")
    private boolean startByScheduleNotificationEnabled;
    @SerializedName("StartByTemperatureNotificationEnabled")
    private boolean startByTemperatureNotificationEnabled;
    /**
     * Nested objects stay null after Gson if their keys are absent. Methods below that dereference
     * them depend on them being present.
     */
    @SerializedName("WeekSchedule")
    private WeekSchedule weekSchedule;
    @SerializedName("PunchSettings")
    private SettingsPunch punchSettings;
    @SerializedName("ModesSettings")
    private SettingsMode modesSettings;

    /**
     * Gson uses this constructor, so missing fields keep Java defaults: 0, false, and null for the
     * nested objects.
     */
    public Settings() { }
    /**
     * Copies every scalar field by value, then builds new nested objects. The source must be
     * non-null and must have non-null punchSettings and modesSettings, since both are
     * dereferenced. Only weekSchedule may be null.
     */
    public Settings(Settings settings) {
        this.startEngineInterval = settings.startEngineInterval;
        this.punchLowLevel = settings.punchLowLevel;
        this.punchHighLevel = settings.punchHighLevel;
        this.startByTempLowValue = settings.startByTempLowValue;
        this.startByTempHighValue = settings.startByTempHighValue;
        this.turboTimerValue = settings.turboTimerValue;
        this.speedAlertValue = settings.speedAlertValue;
        this.ignitionButtonAvailable = settings.ignitionButtonAvailable;
        this.speedAlertEnabled = settings.speedAlertEnabled;
        this.startByTempLowEnabled = settings.startByTempLowEnabled;
        this.startByTempHighEnabled = settings.startByTempHighEnabled;
        this.turboTimerEnabled = settings.turboTimerEnabled;
        this.enableRelock = settings.enableRelock;
        this.turboTimerAvailable = settings.turboTimerAvailable;
        this.infiniteEngineStartEnabled = settings.infiniteEngineStartEnabled;
        this.doorsAutoLockAvailable = settings.doorsAutoLockAvailable;
        this.doorsAutoLockEnabled = settings.doorsAutoLockEnabled;
        this.doorsAutoUnlockAvailable = settings.doorsAutoUnlockAvailable;
        this.doorsAutoUnlockEnabled = settings.doorsAutoUnlockEnabled;
        this.allowedAreaEnabled = settings.allowedAreaEnabled;
        this.towingNotificationEnabled = settings.towingNotificationEnabled;
        this.owner = settings.owner;
        this.startByScheduleNotificationEnabled = settings.startByScheduleNotificationEnabled;
        this.startByTemperatureNotificationEnabled = settings.startByTemperatureNotificationEnabled;
        // A new WeekSchedule is always created. It takes the source's list when there is one, and
        // init() prepares it otherwise, so the copy never has a null schedule.
        this.weekSchedule = new WeekSchedule();
        if (settings.weekSchedule != null)
            this.weekSchedule.setWeekScheduleAsList(settings.weekSchedule.getWeekScheduleAsList());
        else
            this.weekSchedule.init();
        // SettingsPunch holds only sendPush, so copying that flag reproduces the source's punch
        // settings.
        this.punchSettings = new SettingsPunch();
        this.punchSettings.setSendPush(settings.punchSettings.isSendPush());
        // setModes copies flags through the masking getters. A source in service mode therefore
        // gives a copy whose stored travel and valet flags are false.
        this.modesSettings = new SettingsMode();
        this.modesSettings.setModes(settings.modesSettings);
    }

    /**
     * None of these accessors validate or clamp values, so whatever Gson read or a caller sets is
     * kept as is.
     */
    public int getStartEngineInterval() {
        return startEngineInterval;
    }

    public void setStartEngineInterval(int startEngineInterval) {
        this.startEngineInterval = startEngineInterval;
    }

    public int getPunchLowLevel() {
        return punchLowLevel;
    }

    public void setPunchLowLevel(int punchLowLevel) {
        this.punchLowLevel = punchLowLevel;
    }

    public int getPunchHighLevel() {
        return punchHighLevel;
    }

    public void setPunchHighLevel(int punchHighLevel) {
        this.punchHighLevel = punchHighLevel;
    }

    public int getStartByTempLowValue() {
        return startByTempLowValue;
    }

    public void setStartByTempLowValue(int startByTempLowValue) {
        this.startByTempLowValue = startByTempLowValue;
    }

    public int getStartByTempHighValue() {
        return startByTempHighValue;
    }

    public void setStartByTempHighValue(int startByTempHighValue) {
        this.startByTempHighValue = startByTempHighValue;
    }

    public int getTurboTimerValue() {
        return turboTimerValue;
    }

    public void setTurboTimerValue(int turboTimerValue) {
        this.turboTimerValue = turboTimerValue;
    }

    public int getSpeedAlertValue() {
        return speedAlertValue;
    }

    public void setSpeedAlertValue(int speedAlertValue) {
        this.speedAlertValue = speedAlertValue;
    }

    /**
     * Availability flags like this one are only stored; the matching Enabled setters do not
     * consult them.
     */
    public boolean isIgnitionButtonAvailable() {
        return ignitionButtonAvailable;
    }

    public void setIgnitionButtonAvailable(boolean ignitionButtonAvailable) {
        this.ignitionButtonAvailable = ignitionButtonAvailable;
    }

    public boolean isSpeedAlertEnabled() {
        return speedAlertEnabled;
    }

    public void setSpeedAlertEnabled(boolean speedAlertEnabled) {
        this.speedAlertEnabled = speedAlertEnabled;
    }

    public boolean isStartByTempLowEnabled() {
        return startByTempLowEnabled;
    }

    public void setStartByTempLowEnabled(boolean startByTempLowEnabled) {
        this.startByTempLowEnabled = startByTempLowEnabled;
    }

    public boolean isStartByTempHighEnabled() {
        return startByTempHighEnabled;
    }

    public void setStartByTempHighEnabled(boolean startByTempHighEnabled) {
        this.startByTempHighEnabled = startByTempHighEnabled;
    }

    public boolean isTurboTimerEnabled() {
        return turboTimerEnabled;
    }

    public void setTurboTimerEnabled(boolean turboTimerEnabled) {
        this.turboTimerEnabled = turboTimerEnabled;
    }

    public boolean isEnableRelock() {
        return enableRelock;
    }

    public void setEnableRelock(boolean enableRelock) {
        this.enableRelock = enableRelock;
    }

    public boolean isTurboTimerAvailable() {
        return turboTimerAvailable;
    }

    public void setTurboTimerAvailable(boolean turboTimerAvailable) {
        this.turboTimerAvailable = turboTimerAvailable;
    }

    public boolean isInfiniteEngineStartEnabled() {
        return infiniteEngineStartEnabled;
    }

    public void setInfiniteEngineStartEnabled(boolean infiniteEngineStartEnabled) {
        this.infiniteEngineStartEnabled = infiniteEngineStartEnabled;
    }

    public boolean isDoorsAutoLockAvailable() {
        return doorsAutoLockAvailable;
    }

    public void setDoorsAutoLockAvailable(boolean doorsAutoLockAvailable) {
        this.doorsAutoLockAvailable = doorsAutoLockAvailable;
    }

    public boolean isDoorsAutoLockEnabled() {
        return doorsAutoLockEnabled;
    }

    public void setDoorsAutoLockEnabled(boolean doorsAutoLockEnabled) {
        this.doorsAutoLockEnabled = doorsAutoLockEnabled;
    }

    public boolean isDoorsAutoUnlockAvailable() {
        return doorsAutoUnlockAvailable;
    }

    public void setDoorsAutoUnlockAvailable(boolean doorsAutoUnlockAvailable) {
        this.doorsAutoUnlockAvailable = doorsAutoUnlockAvailable;
    }

    public boolean isDoorsAutoUnlockEnabled() {
        return doorsAutoUnlockEnabled;
    }

    public void setDoorsAutoUnlockEnabled(boolean doorsAutoUnlockEnabled) {
        this.doorsAutoUnlockEnabled = doorsAutoUnlockEnabled;
    }

    public boolean isAllowedAreaEnabled() {
        return allowedAreaEnabled;
    }

    public void setAllowedAreaEnabled(boolean allowedAreaEnabled) {
        this.allowedAreaEnabled = allowedAreaEnabled;
    }

    public boolean isTowingNotificationEnabled() {
        return towingNotificationEnabled;
    }

    public void setTowingNotificationEnabled(boolean towingNotificationEnabled) {
        this.towingNotificationEnabled = towingNotificationEnabled;
    }

    public boolean isOwner() {
        return owner;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    public boolean isStartByScheduleNotificationEnabled() {
        return startByScheduleNotificationEnabled;
    }

    public void setStartByScheduleNotificationEnabled(boolean startByScheduleNotificationEnabled) {
        this.startByScheduleNotificationEnabled = startByScheduleNotificationEnabled;
    }

    public boolean isStartByTemperatureNotificationEnabled() {
        return startByTemperatureNotificationEnabled;
    }

    public void setStartByTemperatureNotificationEnabled(boolean startByTemperatureNotificationEnabled) {
        this.startByTemperatureNotificationEnabled = startByTemperatureNotificationEnabled;
    }

    /**
     * Returns the held object itself, so callers that edit it also change this Settings. The same
     * holds for getPunchSettings and getModesSettings.
     */
    public WeekSchedule getWeekSchedule() {
        return weekSchedule;
    }

    /**
     * Replaces the reference. Passing null makes the four-argument overload throw a
     * NullPointerException until a schedule is set again.
     */
    public void setWeekSchedule(WeekSchedule weekSchedule) {
        this.weekSchedule = weekSchedule;
    }

    public SettingsPunch getPunchSettings() {
        return punchSettings;
    }

    public void setPunchSettings(SettingsPunch punchSettings) {
        this.punchSettings = punchSettings;
    }

    public SettingsMode getModesSettings() {
        return modesSettings;
    }

    public void setModesSettings(SettingsMode modesSettings) {
        this.modesSettings = modesSettings;
    }

    /**
     * Edits one day in place instead of replacing the schedule. weekSchedule must be non-null,
     * which the copy constructor guarantees but Gson does not when the WeekSchedule key is absent.
     */
    public void setWeekSchedule(int day, int hour, int minute, boolean enable) {
        this.weekSchedule.setDayValue(day, hour, minute, enable);
    }

    /**
     * True only when speedAlertEnabled is set and valet mode does not read as on. Valet reads off
     * when modesSettings is null or its valet getter returns false, which includes service mode
     * being on. Example: speed alert true, valet true and service false give false; with service
     * true it gives true.
     */
    public boolean isSpeedSeekbarEnabled() {
        return (modesSettings == null || !modesSettings.isValetModeEnabled()) && speedAlertEnabled;
    }
}
