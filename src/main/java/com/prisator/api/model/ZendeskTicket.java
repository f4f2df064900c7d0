/*
 * Adds a requester to the shared ticket fields, so the JSON gains a "requester" object holding
 * external_id, name and email alongside the base ticket keys.
 */
package com.prisator.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ZendeskTicket extends ZendeskTicketAbstract {
    /**
     * Private, with final fields, so this ticket's constructor builds it; it exists only to nest
     * the three values under one key.
     */
    private static class ZendeskRequester {
        @SerializedName("external_id")
        private final String externalId;
        @SerializedName("name")
        private final String name;
        @SerializedName("email")
        private final String email;

        ZendeskRequester(String externalId, String name, String email) {
            this.externalId = externalId;
            this.name = name;
            this.email = email;
        }
    }

    @SerializedName("requester")
    private final ZendeskRequester requester;

    public ZendeskTicket(String subject,
                         String type,
                         String comment,
                         String via,
                         List<String> tags,
                         List<ZendeskCustomField> customFields,
                         String externalId,
                         String name,
                         String email) {
        super(subject, type, comment, via, tags, customFields);
        requester = new ZendeskRequester(externalId, name, email);
    }
}
