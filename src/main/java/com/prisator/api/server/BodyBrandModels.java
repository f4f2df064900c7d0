/*
 * Response wrapper whose Brands array Gson maps into BrandModels; the list stays null when the key
 * is missing.
 */
package com.prisator.api.server;

import com.google.gson.annotations.SerializedName;
import com.prisator.api.model.BrandModels;

import java.util.List;

class BodyBrandModels extends BodyAbstract {

    @SerializedName("Brands")
    private List<BrandModels> list;

    /* package */ List<BrandModels> getList() {
        return list;
    }
}
