/*
 * Gson fills the fields from the JSON keys named in the annotations, and the Parcelable methods
 * let one event be written into a Parcel and rebuilt from it. The parcel constructor reads the
 * fields in exactly the order writeToParcel writes them. Setters exist only for id, time and
 * position; the action codes and fail reason are set by Gson or the parcel alone.
 */
package com.prisator.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * One feed event (DeviceRouteItem "Events"). Action codes are those of ResourceUtil (100 parking,
 * 101 towing); a non-empty fail reason marks a failed action.
 */
public class History implements ModelAbstract, Parcelable {
    @SerializedName("Id")
    private String id;
    @SerializedName("ActionType")
    private int actionType;
    @SerializedName("ActionReason")
    private int actionReason;
    @SerializedName("FailReason")
    private String failReason;
    @SerializedName("Time")
    private Date time;
    @SerializedName("Latitude")
    private double latitude;
    @SerializedName("Longitude")
    private double longitude;

    /**
     * Gson uses this no-argument constructor when it maps JSON onto an event.
     */
    public History() {
    }

    protected History(Parcel in) {
        id = in.readString();
        actionType = in.readInt();
        actionReason = in.readInt();
        failReason = in.readString();
        // Time goes through Java serialization, which carries null as well; a null id or fail
        // reason also comes back as null.
        time = (Date) in.readSerializable();
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    public static final Creator<History> CREATOR = new Creator<History>() {
        @Override
        public History createFromParcel(Parcel in) {
            return new History(in);
        }

        @Override
        public History[] newArray(int size) {
            return new History[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the read order of History(Parcel): a new field has to be added at the same
        // place in both.
        dest.writeString(id);
        dest.writeInt(actionType);
        dest.writeInt(actionReason);
        dest.writeString(failReason);
        dest.writeSerializable(time);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getActionType() {
        return actionType;
    }

    public int getActionReason() {
        return actionReason;
    }

    public String getFailReason() {
        return failReason;
    }

    /**
     * Null and an empty string both count as success; any other text, even whitespace, marks a
     * failure.
     */
    public boolean isFailed() {
        return !TextUtils.isEmpty(failReason);
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
