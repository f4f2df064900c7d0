/*
 * Gson-mapped service window. The start and end times are kept as raw strings, and an integer
 * status type is turned into display decisions by the two boolean helpers.
 */
package com.prisator.api.model;

import com.google.gson.annotations.SerializedName;

public class ServerStatus implements ModelAbstract {

    /**
     * Codes compared against statusType, which stays a plain int as read from the JSON.
     */
    private static final int NO_PENDING_SERVICE = 0;
    private static final int PENDING_SERVICE = 1;
    private static final int SERVICE = 2;

    public ServerStatus() {
    }

    @SerializedName("ServiceStartUtc")
    private String startUtc;
    @SerializedName("ServiceEndUtc")
    private String endUtc;
    @SerializedName("ServiceStatusType")
    private int statusType;

    public String getStartUtc() {
        return startUtc;
    }

    public void setStartUtc(String startUtc) {
        this.startUtc = startUtc;
    }

    public String getEndUtc() {
        return endUtc;
    }

    public void setEndUtc(String endUtc) {
        this.endUtc = endUtc;
    }

    public int getStatusType() {
        return statusType;
    }

    public void setStatusType(int statusType) {
        this.statusType = statusType;
    }

    /**
     * True only for code 2.
     */
    public boolean serviceIsNow(){
        return statusType == SERVICE;
    }

    /**
     * True for every code other than 0, so 1, 2 or any unknown value asks for attention. For
     * example, statusType 1 gives true here but false from serviceIsNow.
     */
    public boolean showAttention(){
        return statusType != NO_PENDING_SERVICE;
    }
}
