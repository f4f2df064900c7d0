package com.prisator.entity;

/**
 * Profile "Vehicle" block: the api model's Vin and Model plus the unit's firmware version.
 */
public class Vehicle extends com.prisator.api.model.Vehicle {
    String Firmware;

    public String getFirmware() {
        return Firmware;
    }
}
