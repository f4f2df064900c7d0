/*
 * Wraps the Types JSON object as a string-to-string map; getList returns null when it is absent.
 */
package com.prisator.api.server;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

class BodyTransmissionTypes extends BodyAbstract {

    @SerializedName("Types")
    private Map<String, String> list;

    /* package */ Map<String, String> getList() {
        return list;
    }
}
