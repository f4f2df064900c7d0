/*
 * Wraps one phone string passed to the constructor and returned unchanged by its only getter.
 */
package com.prisator.entity;

public class AccountPhone {
    String Phone;

    public AccountPhone(String phone)
    {
        Phone = phone;
    }

    public String getPhone() {
        return Phone;
    }

}
