package com.prisator.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * An order for a car model (one of ExternalOrder/GetModels) from the client at this phone.
 */
public class Order implements ModelAbstract {
    @SerializedName("ModelId")
    private final String modelId;
    @SerializedName("Phone")
    private final String phone;

    public Order(String modelId, String phone) {
        this.modelId = modelId;
        this.phone = phone;
    }
}
