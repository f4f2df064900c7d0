package com.prisator.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * A ticket's custom field, Zendesk's {"id": field id, "value": value}.
 */
public class ZendeskCustomField implements ModelAbstract {
    @SerializedName("id")
    private final long id;
    @SerializedName("value")
    private final String value;

    public ZendeskCustomField(long id, String value) {
        this.id = id;
        this.value = value;
    }
}
