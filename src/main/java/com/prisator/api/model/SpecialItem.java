package com.prisator.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * A special offer: title, HTML content and the phone to call about it.
 */
public class SpecialItem implements ModelAbstract {
    @SerializedName("Title")
    private String title;
    @SerializedName("Content")
    private String content;
    @SerializedName("CallContact")
    private String callContact;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCallContact() {
        return callContact;
    }
}
