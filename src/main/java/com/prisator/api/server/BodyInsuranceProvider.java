/*
 * Response wrapper mapping the Providers array into InsuranceProvider objects; getList returns the
 * list itself, or null when it is absent.
 */
package com.prisator.api.server;

import com.google.gson.annotations.SerializedName;
import com.prisator.api.model.InsuranceProvider;

import java.util.List;

class BodyInsuranceProvider extends BodyAbstract {

    @SerializedName("Providers")
    private List<InsuranceProvider> list;

    /* package */ List<InsuranceProvider> getList() {
        return list;
    }
}
