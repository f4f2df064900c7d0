/*
 * Gson-mapped record of three strings, AbsoluteUrl, Name and Description. It has a no-argument
 * constructor for deserialization and a full constructor for building one in code, and nothing is
 * derived or checked.
 */
package com.prisator.api.model;

import com.google.gson.annotations.SerializedName;

public class MembershipStatus implements ModelAbstract {
    @SerializedName("AbsoluteUrl")
    private String absoluteUrl;
    @SerializedName("Name")
    private String name;
    @SerializedName("Description")
    private String description;

    /**
     * Gson fills the fields after this constructor, so any key absent from the JSON stays null.
     */
    public MembershipStatus() {}
    public MembershipStatus(String absoluteUrl, String name, String description) {
        this.absoluteUrl = absoluteUrl;
        this.name = name;
        this.description = description;
    }

    public String getAbsoluteUrl() {
        return absoluteUrl;
    }

    public void setAbsoluteUrl(String absoluteUrl) {
        this.absoluteUrl = absoluteUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
