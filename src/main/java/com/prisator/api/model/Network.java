/*
 * Gson-mapped network status made of a satellite count, a last-sync time and a status string, each
 * behind a getter and setter.
 */
package com.prisator.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Network implements ModelAbstract {
    @SerializedName("SatellitesCount")
    private int satellitesCount;
    @SerializedName("LastSync")
    private Date lastSync;
    @SerializedName("Status")
    private String status;

    /**
     * Leaves satellitesCount at 0 and the other fields null until they are set or deserialized.
     */
    public Network() { }
    public Network(int satellitesCount, Date lastSync, String status) {
        this.satellitesCount = satellitesCount;
        this.lastSync = lastSync;
        this.status = status;
    }

    public int getSatellitesCount() {
        return satellitesCount;
    }

    public void setSatellitesCount(int satellitesCount) {
        this.satellitesCount = satellitesCount;
    }

    public Date getLastSync() {
        return lastSync;
    }

    public void setLastSync(Date lastSync) {
        this.lastSync = lastSync;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
