/*
 * Holds SettingsArea items under the JSON key Polygon and works in both directions: the empty
 * constructor lets Gson fill it when reading, and the list constructor builds it for sending.
 */
package com.prisator.api.server;

import com.google.gson.annotations.SerializedName;
import com.prisator.api.model.SettingsArea;

import java.util.List;

class BodyAreas extends BodyAbstract {

    @SerializedName("Polygon")
    private List<SettingsArea> list;

    /* package */ BodyAreas() {
    }

    /* package */ BodyAreas(List<SettingsArea> list) {
        this.list = list;
    }

    /* package */ List<SettingsArea> getList() {
        return list;
    }

    /* package */ void setList(List<SettingsArea> list) {
        this.list = list;
    }
}
