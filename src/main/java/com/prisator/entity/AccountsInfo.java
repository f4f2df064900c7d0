/*
 * Carries a list of phone strings on top of the shared response status, keeping them as an array
 * that each constructor fills and the getter exposes as a list.
 */
package com.prisator.entity;

import java.util.Arrays;
import java.util.List;

public class AccountsInfo extends ServerResponseStatus {

    /**
     * Starts as an empty array, so the no-argument constructor yields an empty list rather than
     * null.
     */
    String[] Phones = new String[0];

    public AccountsInfo() {
    }

    public AccountsInfo(String phone) {
        Phones = new String[1];
        Phones[0] = phone;
    }

    public AccountsInfo(List<String> authPhones) {
        Phones = authPhones.toArray(new String[authPhones.size()]);
    }

    /**
     * Arrays.asList returns a fixed-size view backed by this array, so adding or removing through
     * it throws.
     */
    public List<String> getAccountsInfo() {
        return Arrays.asList(Phones);
    }
}
