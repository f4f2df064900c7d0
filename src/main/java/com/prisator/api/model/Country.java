/*
 * Gson model of a country that also converts phone numbers between a digits-only form and a
 * display form. decoratePhoneNumber places the digits into the mask after the country code.
 * undecoratePhoneNumber strips everything but digits and adds the code back. toString returns the
 * name.
 */
package com.prisator.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Country implements ModelAbstract {
    @SerializedName("Id")
    private String id;
    @SerializedName("Name")
    private String name = "";
    @SerializedName("PhoneMask")
    private String phoneMask;
    @SerializedName("CountryCode")
    private String countryCode;

    public Country() {
    }

    public Country(String id, String name, String phoneMask, String countryCode) {
        this.id = id;
        this.name = name;
        this.phoneMask = phoneMask;
        this.countryCode = countryCode;
    }

    @Override
    public String toString() {
        return name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneMask() {
        return phoneMask;
    }

    public void setPhoneMask(String phoneMask) {
        this.phoneMask = phoneMask;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * Drops a leading country code, collects every digit in order, then writes the code followed
     * by the mask with each # replaced by the next digit. Example: code "+1", mask " ###-####" and
     * number "+1 555 1234" give the seven digits 5551234, which produces "+1 555-1234". Too few
     * digits makes pop throw, and leftover digits throw as well. Both cases, and a null mask or
     * code, are rethrown as a RuntimeException.
     */
    public String decoratePhoneNumber(String number) {
        try {
            if (number.startsWith(countryCode))
                number = number.substring(countryCode.length());

            LinkedList<Integer> numbers = new LinkedList<>();

            Pattern p = Pattern.compile("\\d");
            Matcher m = p.matcher(number);
            while (m.find()) {
                int n = Integer.parseInt(number.substring(m.start(), m.end()));
                numbers.add(n);
            }
            StringBuilder result = new StringBuilder();
            result.append(countryCode);
            for (int i = 0; i < phoneMask.length(); i++) {
                char c = phoneMask.charAt(i);
                if (c == '#')
                    result.append(numbers.pop());
                else
                    result.append(c);
            }
            if (numbers.size() != 0)
                throw new Exception();

            return result.toString();
        } catch (Exception e) {
            throw new RuntimeException("Cannot format number " + number + " into " + countryCode + phoneMask, e);
        }
    }

    /**
     * Reverse of decoratePhoneNumber. It removes a leading code, drops every non-digit, and puts
     * the code in front: "+1 555-1234" with code "+1" becomes "+15551234". The mask is not
     * checked, so any number of digits passes.
     */
    public String undecoratePhoneNumber(String number) {
        if (number.startsWith(countryCode))
            number = number.substring(countryCode.length());
        number = number.replaceAll("[^\\d]", "");
        number = countryCode + number;
        return number;
    }
}
