/*
 * Gson-mapped list of route items under a date. The field named date is read from the RootDate
 * key, and the list is read from Routes.
 */
package com.prisator.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class Routes implements ModelAbstract {
    @SerializedName("RootDate")
    private Date date;
    @SerializedName("Routes")
    private List<DeviceRouteItem> routeItems;

    public Routes() { }
    /**
     * Stores the given list reference itself, so later changes to that list show through
     * getRouteItems.
     */
    public Routes(Date date, List<DeviceRouteItem> routeItems) {
        this.date = date;
        this.routeItems = routeItems;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public List<DeviceRouteItem> getRouteItems() {
        return routeItems;
    }

    public void setRouteItems(List<DeviceRouteItem> routeItems) {
        this.routeItems = routeItems;
    }
}
