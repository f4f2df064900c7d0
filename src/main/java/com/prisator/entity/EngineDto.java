/*
 * Engine readings mapped from the JSON keys IsOn, Rpm, Speed and Mileage, each with a getter and
 * setter; DeviceInfo reads and writes them through its own engine accessors. The ints and the
 * boolean stay 0 and false when not set.
 */
package com.prisator.entity;

import com.google.gson.annotations.SerializedName;

public class EngineDto {

    @SerializedName("IsOn")
    private boolean mOn;
    @SerializedName("Rpm")
    private int mRpm;
    @SerializedName("Speed")
    private int mSpeed;
    @SerializedName("Mileage")
    private int mMileage;

    public boolean isOn() {
        return mOn;
    }

    public int getRpm() {
        return mRpm;
    }

    public int getSpeed() {
        return mSpeed;
    }

    public int getMileage() {
        return mMileage;
    }

    public void setOn(boolean on) {
        mOn = on;
    }

    public void setRpm(int rpm) {
        mRpm = rpm;
    }

    public void setSpeed(int speed) {
        mSpeed = speed;
    }

    public void setMileage(int mileage) {
        mMileage = mileage;
    }
}
