/*
 * Wraps the Brands JSON object as a string-to-string map, which is null when the key is missing.
 */
package com.prisator.api.server;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

class BodyBrands extends BodyAbstract {

    @SerializedName("Brands")
    private Map<String, String> list;

    Map<String, String> getList() {
        return list;
    }
}
