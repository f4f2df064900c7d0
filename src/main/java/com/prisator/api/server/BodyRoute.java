/*
 * Response wrapper mapping the Data array into WayPoint objects; the getter returns null when Data
 * is missing.
 */
package com.prisator.api.server;

import com.google.gson.annotations.SerializedName;
import com.prisator.api.model.WayPoint;

import java.util.List;

class BodyRoute extends BodyAbstract {

    @SerializedName("Data")
    private List<WayPoint> list;

    /* package */ BodyRoute() {
    }

    /* package */ List<WayPoint> getList() {
        return list;
    }
}
