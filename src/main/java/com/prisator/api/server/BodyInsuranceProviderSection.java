/*
 * Response wrapper for the lowercase sections key, unlike the capitalized keys elsewhere; Gson
 * matches names case-sensitively, so this casing must stay.
 */
package com.prisator.api.server;

import com.google.gson.annotations.SerializedName;
import com.prisator.api.model.InsuranceProviderSection;

import java.util.List;

class BodyInsuranceProviderSection extends BodyAbstract {

    @SerializedName("sections")
    private List<InsuranceProviderSection> list;

    /* package */ List<InsuranceProviderSection> getList() {
        return list;
    }
}
