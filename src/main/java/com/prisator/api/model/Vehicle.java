/*
 * Vehicle of a profile as Gson reads it: VIN and model, where the model is plain text, not the
 * Model type.
 */
package com.prisator.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * UserProfile "Vehicle" block.
 */
public class Vehicle implements ModelAbstract {
    @SerializedName("Vin")
    private String vin;
    @SerializedName("Model")
    private String model;

    public String getVin() {
        return vin;
    }

    public String getModel() {
        return model;
    }
}
