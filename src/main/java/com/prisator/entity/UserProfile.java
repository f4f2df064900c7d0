/*
 * Wraps the server's profile reply (user, membership, vehicle, payment and specials count) and
 * derives payment state from the payment's due-date string. ShouldPay and getPayToAsDate both pass
 * that string through parseJsonDate, which extracts the millisecond count from a parenthesised
 * date token. The static startUpdate starts InternetIntentService with action 104 when a phone and
 * PIN are stored. toString renders the whole object as JSON with Gson.
 */
package com.prisator.entity;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.prisator.RemotoApplication;
import com.prisator.api.RemotoPreferences;
import com.prisator.service.InternetIntentService;
import com.prisator.util.DateUtil;

import java.util.Date;

public class UserProfile extends ServerResponseStatus {

  User User;
  MembershipStatus MembershipStatus;
  Vehicle Vehicle;
  Payment Payment;
  int UserSpecialsCount;

  public UserProfile() {
  }

  /**
   * Takes references from the source's getters, which return the fields themselves, so both
   * profiles share the same nested User, MembershipStatus, Vehicle and Payment objects.
   */
  public UserProfile(UserProfile profile) {
    User = profile.getUser();
    MembershipStatus = profile.getMembershipStatus();
    Vehicle = profile.getVehicle();
    Payment = profile.getPayment();
    UserSpecialsCount = profile.getUserSpecialsCount();
  }

  /**
   * Returns true only when a non-blank due date exists, the payment is unpaid and now is at or
   * past that date; for example, a due time of 1000 ms with now at 2000 ms gives true.
   */
  public boolean ShouldPay() {
    if (Payment != null && Payment.getPayTo() != null) {
      if (Payment.getPayTo().trim().length() == 0) {
        return false;
      }
    } else {
      return false;
    }

    if (Payment.getIsPaid()) {
      return false;
    }

    Date now = new Date(System.currentTimeMillis());
    Date payTo = parseJsonDate(Payment.getPayTo());

    if (now.before(payTo)) {
      return false;
    }
    return true;
  }

  public String getPayToAsDate(Context context) {
    if (Payment != null && Payment.getPayTo() != null) {
      if (Payment.getPayTo().trim().length() != 0) {
        Date payTo = parseJsonDate(Payment.getPayTo());
        return DateUtil.formatDate(context, payTo);
      }
    }

    return "";
  }

  public int getUserSpecialsCount() {
    return UserSpecialsCount;
  }

  public void setUserSpecialsCount(int count) {
    UserSpecialsCount = count;
  }

  public User getUser() {
    return User;
  }

  public void setUser(User user) {
    this.User = user;
  }

  public Vehicle getVehicle() {
    return Vehicle;
  }

  public void setVehicle(Vehicle vehicle) {
    this.Vehicle = vehicle;
  }

  public Payment getPayment() {
    return Payment;
  }

  public void setPayment(Payment payment) {
    this.Payment = payment;
  }

  public MembershipStatus getMembershipStatus() {
    return MembershipStatus;
  }

  public void setMembershipStatus(MembershipStatus membershipStatus) {
    this.MembershipStatus = membershipStatus;
  }

  @Override
  public String toString() {
    Gson gson = new Gson();

    return gson.toJson(this);
  }

  /**
   * Keeps the digits between '(' and the first '+' or '-', dropping any offset without applying
   * it; '/Date(1500000000000+0300)/' becomes '/Date(1500000000000)' and then 1500000000000 ms. A
   * null input, or one with nothing numeric between the parentheses, throws.
   */
  public static Date parseJsonDate(String jsonDate) {
    if (jsonDate.contains("-")) {
      jsonDate = jsonDate.substring(0, jsonDate.indexOf("-"));
      jsonDate = jsonDate + ")";
    }
    if (jsonDate.contains("+")) {
      jsonDate = jsonDate.substring(0, jsonDate.indexOf("+"));
      jsonDate = jsonDate + ")";
    }

    int i = jsonDate.indexOf("(");
    jsonDate = jsonDate.substring(i + 1);
    i = jsonDate.indexOf(")");
    jsonDate = jsonDate.substring(0, i);
    i = jsonDate.indexOf("+");
    String s = (i != -1) ? jsonDate.substring(0, i) : jsonDate;
    long l = Long.parseLong(s);
    if (l < 0) {
      return new Date(l * 1000L);
    } else {
      return new Date(l);
    }
  }

  /**
   * Does nothing when the phone or the PIN is missing; otherwise it starts the service with 104
   * under 'extra_name_action'.
   */
  public static void startUpdate() {
    Context context = RemotoApplication.getContext();

    RemotoOptions.getInstance(context);

    String phone = RemotoPreferences.getInstance().getPhone();
    String pin = RemotoPreferences.getInstance().getPin();

    if (phone != null && pin != null) {
      Intent intentService = new Intent(context, InternetIntentService.class);
      intentService.putExtra("extra_name_action", 104);
      context.startService(intentService);
    }
  }
}
