package com.prisator.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A brand and the models orders can be made for (ExternalOrder/GetModels).
 */
public class BrandModels implements ModelAbstract {
    @SerializedName("Name")
    private String name;
    @SerializedName("Models")
    private List<BrandModel> models;

    public String getName() {
        return name;
    }

    public List<BrandModel> getModels() {
        return models;
    }
}
