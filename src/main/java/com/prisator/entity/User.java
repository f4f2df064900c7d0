package com.prisator.entity;

/**
 * Profile "User" block. The same object is posted back when the name or email changes.
 */
public class User {
    String FirstName;
    String LastName;
    String Email;
    boolean IsOwner;

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    /**
     * True for the account that owns the vehicle; only the owner may manage the other phones.
     */
    public boolean isOwner() {
        return IsOwner;
    }
}
