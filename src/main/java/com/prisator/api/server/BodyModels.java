/*
 * Wraps the Models JSON object as a string-to-string map, which is null when the key is missing.
 */
package com.prisator.api.server;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

class BodyModels extends BodyAbstract {

    @SerializedName("Models")
    private Map<String, String> list;

    Map<String, String> getList() {
        return list;
    }
}
