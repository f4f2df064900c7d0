package com.prisator.api.model;

/**
 * Street address and region of a point, filled by GeoUtil.positionToLocalAddress.
 */
public class LocalAddress implements ModelAbstract {
    private String address;
    private String region;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}
