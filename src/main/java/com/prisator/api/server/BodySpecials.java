/*
 * Response wrapper mapping the Data array into SpecialItem objects; it uses the same Data key as
 * BodyRoute but a different element type.
 */
package com.prisator.api.server;

import com.google.gson.annotations.SerializedName;
import com.prisator.api.model.SpecialItem;

import java.util.List;

class BodySpecials extends BodyAbstract {

    @SerializedName("Data")
    private List<SpecialItem> list;

    /* package */ BodySpecials() {
    }

    /* package */ List<SpecialItem> getList() {
        return list;
    }
}
