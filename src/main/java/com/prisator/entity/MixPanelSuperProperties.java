/*
 * A bean with only setters for six vehicle strings: make, model, year, transmission, registration
 * number and VIN. Nothing here reads the fields back, so serialisation sees them exactly as they
 * were set.
 */
package com.prisator.entity;

/**
 * Vehicle properties registered with Mixpanel; Gson turns the set fields into the property keys.
 */
public class MixPanelSuperProperties {
    /**
     * Renaming a field changes the property key it produces.
     */
    String Make;
    String Model;
    String Year;
    String TransmissionType;
    String RegistrationNumber;
    String Vin;

    public void setMake(String make) {
        Make = make;
    }

    public void setModel(String model) {
        Model = model;
    }

    public void setYear(String year) {
        Year = year;
    }

    public void setTransmissionType(String transmissionType) {
        TransmissionType = transmissionType;
    }

    public void setRegistrationNumber(String registrationNumber) {
        RegistrationNumber = registrationNumber;
    }

    public void setVin(String vin) {
        Vin = vin;
    }
}
