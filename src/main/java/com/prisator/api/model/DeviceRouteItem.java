/*
 * Gson model of one history item, with its type taken from the route, parking, start-of-history
 * and towing constants. It can also be passed between Android components as a Parcelable. The
 * Parcel constructor and writeToParcel must handle the fields in the same order. Events travel as
 * a typed list of History. The location getters pass the start and end point strings to
 * GeoUtil.getLocation.
 */
package com.prisator.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.prisator.api.util.GeoUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DeviceRouteItem implements ModelAbstract, Parcelable {

    public static final String EMPTY_ID = "-1";

    @SerializedName("Type")
    private int type;
    @SerializedName("AverageSpeed")
    private int averageSpeed;
    @SerializedName("Kpd")
    private int kpd;
    @SerializedName("StartDate")
    private Date dateStart;
    @SerializedName("EndDate")
    private Date dateEnd;
    @SerializedName("Id")
    private String id;
    @SerializedName("From")
    private String from;
    @SerializedName("To")
    private String to;
    @SerializedName("StartPoint")
    private String pointStart;
    @SerializedName("EndPoint")
    private String pointEnd;
    @SerializedName("ImageFile")
    private String imageFile;
    @SerializedName("RouteFile")
    private String routeFile;
    /**
     * Starts as an empty list, because readTypedList needs a list to fill. It also keeps getEvents
     * non-null when Gson finds no Events key.
     */
    @SerializedName("Events")
    private List<History> events = new ArrayList<>();

    /**
     * Values for type. type is a plain int, so values outside these pass through unchecked.
     */
    public static final int TYPE_ROUTE = 0;
    public static final int TYPE_PARKING = 1;
    public static final int TYPE_START_OF_HISTORY = 2;
    public static final int TYPE_TOWING = 3;

    public DeviceRouteItem() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Adding or reordering a field on one side
     * only shifts every later value. Dates come back through Java serialization, and null strings
     * and null dates survive the round trip.
     */
    protected DeviceRouteItem(Parcel in) {
        type = in.readInt();
        averageSpeed = in.readInt();
        kpd = in.readInt();
        dateStart = (Date) in.readSerializable();
        dateEnd = (Date) in.readSerializable();
        id = in.readString();
        from = in.readString();
        to = in.readString();
        pointStart = in.readString();
        pointEnd = in.readString();
        imageFile = in.readString();
        routeFile = in.readString();
        in.readTypedList(events, History.CREATOR);
    }

    /**
     * Static field that Android uses to rebuild single items and arrays of items from a Parcel.
     */
    public static final Creator<DeviceRouteItem> CREATOR = new Creator<DeviceRouteItem>() {
        @Override
        public DeviceRouteItem createFromParcel(Parcel in) {
            return new DeviceRouteItem(in);
        }

        @Override
        public DeviceRouteItem[] newArray(int size) {
            return new DeviceRouteItem[size];
        }
    };

    /**
     * The order must mirror the Parcel constructor: three ints, two dates, seven strings, then the
     * event list.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(averageSpeed);
        dest.writeInt(kpd);
        dest.writeSerializable(dateStart);
        dest.writeSerializable(dateEnd);
        dest.writeString(id);
        dest.writeString(from);
        dest.writeString(to);
        dest.writeString(pointStart);
        dest.writeString(pointEnd);
        dest.writeString(imageFile);
        dest.writeString(routeFile);
        dest.writeTypedList(events);
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAverageSpeed() {
        return averageSpeed;
    }

    public void setAverageSpeed(int averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public int getKpd() {
        return kpd;
    }

    public void setKpd(int kpd) {
        this.kpd = kpd;
    }

    public Date getDateStart() {
        return dateStart;
    }

    public void setDateStart(Date dateStart) {
        this.dateStart = dateStart;
    }

    public Date getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(Date dateEnd) {
        this.dateEnd = dateEnd;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the identifier with the "_parking" suffix removed.
     */
    public String getClearId() {
        // Every occurrence of "_parking" is removed, not only a trailing one. For example,
        // "abc_parking" becomes "abc", and a null id stays null.
        return id != null ? id.replace("_parking", "") : null;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getPointStart() {
        return pointStart;
    }

    public void setPointStart(String pointStart) {
        this.pointStart = pointStart;
    }

    public String getPointEnd() {
        return pointEnd;
    }

    public void setPointEnd(String pointEnd) {
        this.pointEnd = pointEnd;
    }

    public String getImageFile() {
        return imageFile;
    }

    public void setImageFile(String imageFile) {
        this.imageFile = imageFile;
    }

    public String getRouteFile() {
        return routeFile;
    }

    public void setRouteFile(String routeFile) {
        this.routeFile = routeFile;
    }

    public List<History> getEvents() {
        return events;
    }

    public void setEvents(List<History> events) {
        this.events = events;
    }

    /**
     * Computed from the stored point string on each call. Nothing is cached here.
     */
    public Location getLocationStart() {
        return GeoUtil.getLocation(pointStart);
    }

    public Location getLocationEnd() {
        return GeoUtil.getLocation(pointEnd);
    }
}
