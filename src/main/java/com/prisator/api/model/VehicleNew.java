package com.prisator.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * The car a unit is installed in (keys of newvehicle as the old client's registration reads them).
 */
public class VehicleNew implements ModelAbstract {
    @SerializedName("ModelId")
    private String modelId;
    @SerializedName("Year")
    private int year;

    public String getModelId() {
        return modelId;
    }

    public int getYear() {
        return year;
    }
}
