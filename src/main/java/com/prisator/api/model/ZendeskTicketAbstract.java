/*
 * Builds the fields shared by ticket requests: subject and type as plain strings, tags and custom
 * fields as lists, and comment and via wrapped into small nested objects. Every field is final and
 * set once, from subclasses in this package, because the constructor is package-private.
 */
package com.prisator.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public abstract class ZendeskTicketAbstract implements ModelAbstract {
    private static class ZendeskComment {
        @SerializedName("body")
        private final String body;

        ZendeskComment(String body) {
            this.body = body;
        }
    }

    private static class ZendeskTicketVia {
        @SerializedName("channel")
        private final String channel;

        ZendeskTicketVia(String channel) {
            this.channel = channel;
        }
    }

    @SerializedName("subject")
    private final String subject;
    @SerializedName("type")
    private final String type;
    @SerializedName("comment")
    private final ZendeskComment comment;
    @SerializedName("via")
    private final ZendeskTicketVia via;
    @SerializedName("tags")
    private final List<String> tags;
    @SerializedName("custom_fields")
    private final List<ZendeskCustomField> customFields;

    ZendeskTicketAbstract(String subject,
                          String type,
                          String comment,
                          String via,
                          List<String> tags,
                          List<ZendeskCustomField> customFields) {
        this.subject = subject;
        this.type = type;
        // Plain strings become nested objects, body holding the comment and channel holding via,
        // matching the JSON shape.
        this.comment = new ZendeskComment(comment);
        this.via = new ZendeskTicketVia(via);
        // Lists are stored as given, so later changes by the caller appear when the ticket is
        // serialized.
        this.tags = tags;
        this.customFields = customFields;
    }
}
