/*
 * Wraps one RegistrationNumber string, whose field shares the class name, with a plain getter and
 * setter.
 */
package com.prisator.entity;

public class RegistrationNumber {
    String RegistrationNumber;

    public String getRegistrationNumber() {
        return RegistrationNumber;
    }

    public void setRegistrationNumber(String registrationNumber) {
        RegistrationNumber = registrationNumber;
    }
}
