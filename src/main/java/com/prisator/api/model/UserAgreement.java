/*
 * Gson-mapped acceptance flag and agreement URL, with bean accessors and no checks.
 */
package com.prisator.api.model;

import com.google.gson.annotations.SerializedName;

public class UserAgreement implements ModelAbstract {
    @SerializedName("AgreementAccepted")
    private boolean agreementAccepted;
    @SerializedName("AgreementUrl")
    private String agreementUrl;

    public UserAgreement() {}
    public UserAgreement(boolean agreementAccepted, String agreementUrl) {
        this.agreementAccepted = agreementAccepted;
        this.agreementUrl = agreementUrl;
    }

    /**
     * Reads false when AgreementAccepted is missing from the JSON, because the no-argument
     * constructor leaves the primitive at its default.
     */
    public boolean isAgreementAccepted() {
        return agreementAccepted;
    }

    public void setAgreementAccepted(boolean agreementAccepted) {
        this.agreementAccepted = agreementAccepted;
    }

    public String getAgreementUrl() {
        return agreementUrl;
    }

    public void setAgreementUrl(String agreementUrl) {
        this.agreementUrl = agreementUrl;
    }
}
