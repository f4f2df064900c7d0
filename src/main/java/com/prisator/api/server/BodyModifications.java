/*
 * Wraps the Modifs JSON object as a string-to-string map; getList returns null when the key is
 * absent.
 */
package com.prisator.api.server;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

class BodyModifications extends BodyAbstract {

    @SerializedName("Modifs")
    private Map<String, String> list;

    /* package */ Map<String, String> getList() {
        return list;
    }
}
