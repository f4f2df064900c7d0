/*
 * Date and message mapped from the JSON keys Date and Message; only the message has a setter,
 * which DeviceInfo.setInfoMessage calls.
 */
package com.prisator.entity;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class InfoDto {

    @SerializedName("Date")
    private Date mDate;
    @SerializedName("Message")
    private String mMessage;

    public Date getDate() {
        return mDate;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }
}
