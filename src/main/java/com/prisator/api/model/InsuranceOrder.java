package com.prisator.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * The provider's fields (see InsuranceProviderSection) filled in, by field name.
 */
public class InsuranceOrder implements ModelAbstract {
    @SerializedName("ProviderId")
    private final String providerId;
    @SerializedName("Fields")
    private final Map<String, String> fields;

    public InsuranceOrder(String providerId, Map<String, String> fields) {
        this.providerId = providerId;
        this.fields = fields;
    }
}
