/*
 * Flags for each door, the trunk and central locking, filled from JSON keys named by
 * SerializedName and read through is-getters. Only the trunk flag has a setter; the other flags
 * have no mutator in this class.
 */
package com.prisator.entity;

import com.google.gson.annotations.SerializedName;

public class DoorsStatus {

    /**
     * Keys missing from the JSON leave these booleans false.
     */
    @SerializedName("CentralLocking")
    private boolean mCentralLocking;
    @SerializedName("CentralLockingAvailable")
    private boolean mCentralLockingAvailable;
    @SerializedName("LeftRear")
    private boolean mLeftRear;
    @SerializedName("RightRear")
    private boolean mRightRear;
    @SerializedName("Passenger")
    private boolean mPassenger;
    @SerializedName("Driver")
    private boolean mDriver;
    @SerializedName("Trunk")
    private boolean mTrunk;

    public boolean isCentralLocking() {
        return mCentralLocking;
    }

    public boolean isCentralLockingAvailable() {
        return mCentralLockingAvailable;
    }

    public boolean isTrunk() {
        return mTrunk;
    }

    public void setTrunk(boolean isTrunk) {
        mTrunk = isTrunk;
    }

    public boolean isPassenger() {
        return mPassenger;
    }

    public boolean isLeftRear() {
        return mLeftRear;
    }

    public boolean isRightRear() {
        return mRightRear;
    }

    public boolean isDriver() {
        return mDriver;
    }
}
