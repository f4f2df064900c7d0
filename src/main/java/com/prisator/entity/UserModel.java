package com.prisator.entity;

/**
 * User part of the payment info: the id and the amount to pay, both kept as strings.
 */
public class UserModel {
    String Id;
    String CountToPay;

    public String getId() {
        return Id;
    }

    public String getCountToPay() {
        return CountToPay;
    }
}
