/*
 * Network block mapped from JSON: a satellite count, a last sync date and a status string that
 * DeviceInfo.getDeviceStatus maps to 0, 1 or 2. Only the last sync date has a setter.
 */
package com.prisator.entity;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class NetworkDto {

    @SerializedName("SatellitesCount")
    private int mSatellitesCount;
    @SerializedName("LastSync")
    private Date mLastSync;
    @SerializedName("Status")
    private String mStatus;

    public int getSatellitesCount() {
        return mSatellitesCount;
    }

    public Date getLastSync() {
        return mLastSync;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setLastSync(Date lastSync) {
        mLastSync = lastSync;
    }
}
