/*
 * Insurance provider read by Gson from the Id and Name keys; a missing key leaves that getter
 * null.
 */
package com.prisator.api.model;

import com.google.gson.annotations.SerializedName;

public class InsuranceProvider implements ModelAbstract {
    @SerializedName("Id")
    private String id;
    @SerializedName("Name")
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
