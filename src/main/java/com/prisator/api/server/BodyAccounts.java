/*
 * Response wrapper that Gson fills from the Phones array; getList returns null if the key is
 * absent.
 */
package com.prisator.api.server;

import com.google.gson.annotations.SerializedName;

import java.util.List;

class BodyAccounts extends BodyAbstract {

    @SerializedName("Phones")
    private List<String> list;

    /* package */ List<String> getList() {
        return list;
    }
}
