/*
 * Service window data mapped from JSON: start and end times kept as raw strings and an integer
 * status type. The two derived checks compare that type against the private constants 0, 1 and 2.
 */
package com.prisator.entity;

import com.google.gson.annotations.SerializedName;

public class ServerStatus {
    private static final int NoPendingService = 0;
    private static final int PendingService = 1;
    private static final int Service = 2;
    @SerializedName("ServiceEndUtc")
    String ServiceEndUtc;
    @SerializedName("ServiceStartUtc")
    String ServiceStartUtc;
    @SerializedName("ServiceStatusType")
    int ServiceStatusType;

    public String getServiceStartUtc() {
        return ServiceStartUtc;
    }

    public void setServiceStartUtc(String serviceStartUtc) {
        ServiceStartUtc = serviceStartUtc;
    }

    public String getServiceEndUtc() {
        return ServiceEndUtc;
    }

    public void setServiceEndUtc(String serviceEndUtc) {
        ServiceEndUtc = serviceEndUtc;
    }

    public int getServiceStatusType() {
        return ServiceStatusType;
    }

    public void setServiceStatusType(int serviceStatusType) {
        ServiceStatusType = serviceStatusType;
    }

    /**
     * True only for status 2; a pending value of 1 returns false.
     */
    public boolean serviceIsNow() {
        return ServiceStatusType == Service;
    }

    /**
     * True for any value other than 0, so 1, 2 and unknown codes such as 3 all return true.
     */
    public boolean showAttention() {
        return ServiceStatusType != NoPendingService;
    }
}
