/*
 * Groups MobilePhone, Pin and VehicleIdentifier strings with plain getters and setters; the fields
 * are package-private and start null until set.
 */
package com.prisator.entity;

public class PinConfirmationInfo {

    String MobilePhone;
    String Pin;
    String VehicleIdentifier;

    public String getPin() {
        return Pin;
    }

    public void setPin(String pin) {
        Pin = pin;
    }

    public String getMobilePhone() {
        return MobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        MobilePhone = mobilePhone;
    }

    public String getVehicleIdentifier() {
        return VehicleIdentifier;
    }

    public void setVehicleIdentifier(String vehicleIdentifier) {
        VehicleIdentifier = vehicleIdentifier;
    }
}
