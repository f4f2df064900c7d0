package com.prisator.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * The price of the policy an InsuranceOrder asks for.
 */
public class InsuranceCalculate implements ModelAbstract {
    @SerializedName("Price")
    private double price;

    public double getPrice() {
        return price;
    }
}
