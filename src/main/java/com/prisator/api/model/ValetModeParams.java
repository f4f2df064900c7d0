/*
 * Carries the phone's current location as a request body under the CurrentPhoneLocation key; the
 * location stays null when the no-argument constructor is used.
 */
package com.prisator.api.model;

import com.google.gson.annotations.SerializedName;

public class ValetModeParams implements ModelAbstract {
    @SerializedName("CurrentPhoneLocation")
    private DeviceLocation deviceLocation;

    public ValetModeParams() {
    }

    public ValetModeParams(DeviceLocation deviceLocation) {
        this.deviceLocation = deviceLocation;
    }

    public DeviceLocation getDeviceLocation() {
        return deviceLocation;
    }

    public void setDeviceLocation(DeviceLocation deviceLocation) {
        this.deviceLocation = deviceLocation;
    }
}
