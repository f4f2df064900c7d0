/*
 * Groups a user's specials count with nested user, membership status, vehicle and payment objects,
 * filled from JSON by Gson. The copy constructor and the setters only assign references, so a copy
 * shares its nested objects with the source.
 */
package com.prisator.api.model;

import com.google.gson.annotations.SerializedName;

public class UserProfile implements ModelAbstract {
    @SerializedName("UserSpecialsCount")
    private int userSpecialsCount;
    @SerializedName("User")
    private User user;
    @SerializedName("MembershipStatus")
    private MembershipStatus membershipStatus;
    @SerializedName("Vehicle")
    private Vehicle vehicle;
    @SerializedName("Payment")
    private Payment payment;

    /**
     * Used by Gson; nested objects stay null and the count stays 0 until they are set.
     */
    public UserProfile() {
    }

    public UserProfile(int userSpecialsCount, User user, MembershipStatus membershipStatus, Vehicle vehicle, Payment payment) {
        this.userSpecialsCount = userSpecialsCount;
        this.user = user;
        this.membershipStatus = membershipStatus;
        this.vehicle = vehicle;
        this.payment = payment;
    }

    /**
     * Copies references through the getters, so changing a field of the shared User or Vehicle
     * shows in both profiles. Replacing one through a setter affects only that profile. The source
     * must be non-null.
     */
    public UserProfile(UserProfile userProfile) {
        this.user = userProfile.getUser();
        this.membershipStatus = userProfile.getMembershipStatus();
        this.vehicle = userProfile.getVehicle();
        this.payment = userProfile.getPayment();
        this.userSpecialsCount = userProfile.getUserSpecialsCount();
    }

    public int getUserSpecialsCount() {
        return userSpecialsCount;
    }

    public void setUserSpecialsCount(int userSpecialsCount) {
        this.userSpecialsCount = userSpecialsCount;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public MembershipStatus getMembershipStatus() {
        return membershipStatus;
    }

    public void setMembershipStatus(MembershipStatus membershipStatus) {
        this.membershipStatus = membershipStatus;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    public Payment getPayment() {
        return payment;
    }

    public void setPayment(Payment payment) {
        this.payment = payment;
    }
}
