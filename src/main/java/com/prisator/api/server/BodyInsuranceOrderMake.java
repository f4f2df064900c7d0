/*
 * Response wrapper reading the PolicyId string, which stays null if the response omits it.
 */
package com.prisator.api.server;

import com.google.gson.annotations.SerializedName;

class BodyInsuranceOrderMake extends BodyAbstract {

    @SerializedName("PolicyId")
    private String policyId;

    /* package */ String getPolicyId() {
        return policyId;
    }
}
