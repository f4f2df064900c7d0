package com.prisator.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A named group of the fields a provider needs filled in an InsuranceOrder.
 */
public class InsuranceProviderSection implements ModelAbstract {
    @SerializedName("Name")
    private String name;
    @SerializedName("Fields")
    private List<String> fields;

    public String getName() {
        return name;
    }

    public List<String> getFields() {
        return fields;
    }
}
