/*
 * Response wrapper that Gson fills from the Countries array; getList returns null when the key is
 * absent.
 */
package com.prisator.api.server;

import com.google.gson.annotations.SerializedName;
import com.prisator.api.model.Country;

import java.util.List;

class BodyCounties extends BodyAbstract {

    @SerializedName("Countries")
    private List<Country> list;

    List<Country> getList() {
        return list;
    }
}
