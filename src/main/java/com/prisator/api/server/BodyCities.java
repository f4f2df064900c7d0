/*
 * Response wrapper that Gson fills from the Cities array; getList returns null if the key is
 * absent.
 */
package com.prisator.api.server;

import com.google.gson.annotations.SerializedName;
import com.prisator.api.model.City;

import java.util.List;

class BodyCities extends BodyAbstract {

    @SerializedName("Cities")
    private List<City> list;

    List<City> getList() {
        return list;
    }
}
