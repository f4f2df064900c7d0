/*
 * Base class that gives AccountsInfo, DailyChart and DeviceInfo a ResponseStatus field with a
 * getter and setter.
 */
package com.prisator.entity;

public class ServerResponseStatus {
    ResponseStatus ResponseStatus;

    public ResponseStatus getResponseStatus() {
        return ResponseStatus;
    }

    public void setResponseStatus(ResponseStatus responseStatus) {
        ResponseStatus = responseStatus;
    }
}
