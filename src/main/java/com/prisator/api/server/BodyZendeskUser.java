/*
 * Request body that nests name and email inside an object under the key user, so the JSON has an
 * outer user object; the private nested class supplies that inner level.
 */
package com.prisator.api.server;

import com.google.gson.annotations.SerializedName;

class BodyZendeskUser extends BodyAbstract {

    @SerializedName("user")
    private final User user;

    /* package */ BodyZendeskUser(final String name, final String email) {
        this.user = new User(name, email);
    }

    private static class User {

        @SerializedName("name")
        private final String name;

        @SerializedName("email")
        private final String email;

        private User(final String name, final String email) {
            this.name = name;
            this.email = email;
        }
    }
}
