package com.prisator.entity;

import com.prisator.api.model.DeviceLocation;

/**
 * Phone position sent with valet mode; the "Lat"/"Lon" keys come from DeviceLocation.
 */
public class CurrentPhoneLocation extends DeviceLocation {

    public CurrentPhoneLocation(double lat, double lon) {
        super(lat, lon);
    }

    public double getLat() {
        return getLatitude();
    }

    public double getLon() {
        return getLongitude();
    }
}
