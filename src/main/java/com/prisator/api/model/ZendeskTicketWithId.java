/*
 * Ticket variant that names its requester by a single requester_id string instead of a nested
 * requester object; every other field comes from the shared base constructor.
 */
package com.prisator.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ZendeskTicketWithId extends ZendeskTicketAbstract {
    @SerializedName("requester_id")
    private final String requesterId;

    public ZendeskTicketWithId(String subject,
                               String type,
                               String comment,
                               String via,
                               List<String> tags,
                               List<ZendeskCustomField> customFields,
                               String requesterId) {
        super(subject, type, comment, via, tags, customFields);
        this.requesterId = requesterId;
    }
}
