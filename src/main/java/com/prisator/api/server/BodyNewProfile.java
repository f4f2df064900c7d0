/*
 * Immutable request body for creating a profile: the constructor takes all twelve values in one
 * fixed order, and Gson writes each under its capitalized key. Four values (time zone,
 * transmission type, year and mileage) are int primitives, so they always carry a number, 0 if the
 * caller passes nothing meaningful, while the String fields may be null.
 */
package com.prisator.api.server;

import com.google.gson.annotations.SerializedName;

class BodyNewProfile extends BodyAbstract {

    @SerializedName("FirstName")
    private final String firstName;

    @SerializedName("LastName")
    private final String lastName;

    /**
     * Stored as phone but sent as MobilePhone; the server sees the JSON key, not the field name.
     */
    @SerializedName("MobilePhone")
    private final String phone;

    @SerializedName("Email")
    private final String email;

    @SerializedName("TimeZone")
    private final int timeZone;

    @SerializedName("RegistrationNumber")
    private final String registrationNumber;

    @SerializedName("Vin")
    private final String vin;

    @SerializedName("ModelId")
    private final String modelId;

    @SerializedName("ModificationId")
    private final String modificationId;

    @SerializedName("TransmissionType")
    private final int transmissionType;

    @SerializedName("Year")
    private final int year;

    @SerializedName("Mileage")
    private final int mileage;

    /* package */ BodyNewProfile(String firstName, String lastName, String phone, String email,
                                 int timeZone, String registrationNumber, String vin,
                                 String modelId, String modificationId, int transmissionType,
                                 int year, int mileage) {
        // Each argument is stored as given, with no range or null checks here.
        this.firstName = firstName;
        this.lastName = lastName;
        this.phone = phone;
        this.email = email;
        this.timeZone = timeZone;
        this.registrationNumber = registrationNumber;
        this.vin = vin;
        this.modelId = modelId;
        this.modificationId = modificationId;
        this.transmissionType = transmissionType;
        this.year = year;
        this.mileage = mileage;
    }
}
