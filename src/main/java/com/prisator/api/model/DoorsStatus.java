/*
 * Gson model of a vehicle's door, trunk and central-lock flags, each read from a JSON boolean and
 * exposed through a getter and setter. Every flag defaults to false when its key is absent.
 */
package com.prisator.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Contains information about device door opened status.
 */
public class DoorsStatus implements ModelAbstract {
    /**
     * Read from the CentralLocking key. The field and getter names differ from the JSON key.
     */
    @SerializedName("CentralLocking")
    private boolean centralLockOpened;
    /**
     * Held apart from centralLockOpened. It is false when the key is missing.
     */
    @SerializedName("CentralLockingAvailable")
    private boolean centralLockAvailable;
    /**
     * Each door flag maps to its own key: Passenger, LeftRear, RightRear, Driver and Trunk.
     */
    @SerializedName("Passenger")
    private boolean passengerOpened;
    @SerializedName("LeftRear")
    private boolean leftRearOpened;
    @SerializedName("RightRear")
    private boolean rightRearOpened;
    @SerializedName("Driver")
    private boolean driverOpened;
    @SerializedName("Trunk")
    private boolean trunkOpened;

    public boolean isCentralLockOpened() {
        return centralLockOpened;
    }

    public void setCentralLockOpened(boolean centralLockOpened) {
        this.centralLockOpened = centralLockOpened;
    }

    public boolean isCentralLockAvailable() {
        return centralLockAvailable;
    }

    public void setCentralLockAvailable(boolean centralLockAvailable) {
        this.centralLockAvailable = centralLockAvailable;
    }

    public boolean isPassengerOpened() {
        return passengerOpened;
    }

    public void setPassengerOpened(boolean passengerOpened) {
        this.passengerOpened = passengerOpened;
    }

    public boolean isLeftRearOpened() {
        return leftRearOpened;
    }

    public void setLeftRearOpened(boolean leftRearOpened) {
        this.leftRearOpened = leftRearOpened;
    }

    public boolean isRightRearOpened() {
        return rightRearOpened;
    }

    public void setRightRearOpened(boolean rightRearOpened) {
        this.rightRearOpened = rightRearOpened;
    }

    public boolean isDriverOpened() {
        return driverOpened;
    }

    public void setDriverOpened(boolean driverOpened) {
        this.driverOpened = driverOpened;
    }

    public boolean isTrunkOpened() {
        return trunkOpened;
    }

    public void setTrunkOpened(boolean trunkOpened) {
        this.trunkOpened = trunkOpened;
    }
}
