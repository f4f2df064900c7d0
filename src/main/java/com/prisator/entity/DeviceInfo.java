/*
 * Vehicle state snapshot filled from JSON through Gson SerializedName mappings, grouping info,
 * engine, doors, weather and network sub-objects plus fuel level and voltage. Getters for engine,
 * weather and network values fall back to 0 or null when the sub-object is absent, while the
 * matching setters call straight into the sub-object and so need it to be present.
 */
package com.prisator.entity;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class DeviceInfo extends ServerResponseStatus {

    /**
     * Network status strings compared by getDeviceStatus; each maps to the int with the same
     * digit.
     */
    private static final String STATUS_ONLINE = "0";
    private static final String STATUS_OFFLINE = "1";
    private static final String STATUS_SERVICE = "2";

    @SerializedName("Info")
    private InfoDto mInfo;
    @SerializedName("FuelLevel")
    private float mFuelLevel;
    @SerializedName("Engine")
    private EngineDto mEngine;
    @SerializedName("Doors")
    private DoorsStatus mDoors;
    @SerializedName("Voltage")
    private float mVoltage;
    @SerializedName("Weather")
    private WeatherDto mWeather;
    @SerializedName("Network")
    private NetworkDto mNetwork;

    @Deprecated
    public int getFirmwareVersion() {
        return 0;
    }

    public int getDeviceStatus() {
        // Defaults to 1, the same code as offline, when no network block was received.
        int ret = 1;

        if (mNetwork != null) {
            if (STATUS_ONLINE.equals(mNetwork.getStatus())) {
                ret = 0;
            } else if (STATUS_OFFLINE.equals(mNetwork.getStatus())) {
                ret = 1;
            } else {
                // Any other status, including a null status string, yields 2; for example "5" maps
                // to 2.
                ret = Integer.parseInt(STATUS_SERVICE);
            }
        }
        return ret;
    }

    public boolean isEngineOn() {
        if (mEngine == null) return false;
        return mEngine.isOn();
    }
    /**
     * Requires mEngine to be non-null; without an engine block this throws NullPointerException.
     */
    public void setEngineOn(boolean isOn) {
        mEngine.setOn(isOn);
    }

    public int getEngineRPM() {
        // Returns 0 when no engine block exists, so a zero here does not tell a stopped engine
        // from missing data.
        return mEngine != null ? mEngine.getRpm() : 0;
    }
    public void setEngineRPM(int rpm) {
        mEngine.setRpm(rpm);
    }

    public int getSpeed() {
        return mEngine != null ? mEngine.getSpeed() : 0;
    }
    public void setSpeed(int speed) {
        mEngine.setSpeed(speed);
    }

    public int getMileage() {
        return mEngine != null ? mEngine.getMileage() : 0;
    }
    public void setMileage(int mileage) {
        mEngine.setMileage(mileage);
    }

    public int getTemperature() {
        return mWeather != null ? mWeather.getInnerTemperature() : 0;
    }
    public void setTemperature(int temperature) {
        mWeather.setInnerTemperature(temperature);
    }

    public int getOuterTemp() {
        return mWeather != null ? mWeather.getOuterTemperature() : 0;
    }

    public Date getLastSync() {
        // Null when the network block is missing, so callers must handle a null date.
        return mNetwork != null ? mNetwork.getLastSync() : null;
    }
    public void setLastSync(Date lastSync) {
        mNetwork.setLastSync(lastSync);
    }

    public DoorsStatus getDoorsStatus() {
        return mDoors;
    }
    public void setDoorsStatus(DoorsStatus doorsStatus) {
        mDoors = doorsStatus;
    }

    public InfoDto getInfo() {
        return mInfo;
    }

    /**
     * Stays 0 if the JSON never supplied a fuel level.
     */
    public float getFuelLevel() {
        return mFuelLevel;
    }

    public float getVoltage() {
        return mVoltage;
    }

    @Deprecated
    public void setInfoMessage(String message) {
        mInfo.setMessage(message);
    }

    @Override
    public String toString() {
        // Serializes this object with a fresh Gson, so the output uses the SerializedName keys
        // rather than the m-prefixed field names, and the static status constants are left out.
        return new Gson().toJson(this);
    }
}
