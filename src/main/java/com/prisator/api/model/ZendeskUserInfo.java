/*
 * Gson model of a user search reply: a users array whose items map to the nested User with
 * lowercase keys.
 */
package com.prisator.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Zendesk's users/search reply: the users found.
 */
public class ZendeskUserInfo implements ModelAbstract {

    /**
     * Static nested class, so Gson can create it without an outer instance; it is distinct from
     * the package's own User model.
     */
    public static class User {
        @SerializedName("id")
        private String id;
        @SerializedName("name")
        private String name;
        @SerializedName("email")
        private String email;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getEmail() {
            return email;
        }
    }

    /**
     * Null when the reply has no users key; an empty array gives an empty list.
     */
    @SerializedName("users")
    private List<User> users;

    public List<User> getUsers() {
        return users;
    }
}
