/*
 * Read-only user profile filled by Gson from four capitalised keys; an absent key leaves its
 * getter null.
 */
package com.prisator.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * UserProfile "User" block.
 */
public class User implements ModelAbstract {
    /**
     * There are no setters and no constructor arguments, so only Gson writes these fields, through
     * reflection.
     */
    @SerializedName("FirstName")
    private String firstName;
    @SerializedName("LastName")
    private String lastName;
    @SerializedName("Email")
    private String email;
    @SerializedName("MobilePhone")
    private String mobilePhone;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }
}
