/*
 * Sends analytics events and user data to Mixpanel through one shared instance. registerContext
 * must run first: it creates the MixpanelAPI client and loads RemotoOptions. The setters and the
 * Track methods do nothing until ShouldTrack(true) has been called. The many trackX wrappers all
 * funnel into Track(event, properties), which logs the event, registers the vehicle make, model
 * and year once for non-demo users with complete vehicle info, and then sends the event.
 * trackRegUserWithNonHardwareSupports, setPeopleIdentify and trackSecurityCrash call the client
 * without checking the flag.
 */
package com.prisator.service;

import android.content.Context;

import com.google.gson.Gson;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.prisator.Constants;
import com.prisator.entity.MixPanelSuperProperties;
import com.prisator.entity.RemotoOptions;
import com.prisator.model.RegistrationProfile;
import com.prisator.util.Log;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MixPanelService {

    /**
     * Callers share this instance, so the client and flag set through it apply everywhere.
     */
    public static final MixPanelService INSTANCE = new MixPanelService();

    private MixpanelAPI mMixpanel;
    private RemotoOptions remotoOptions;

    /**
     * Starts false, so every gated method sends nothing until ShouldTrack(true) is called.
     */
    private boolean ShouldTrack = false;

    public boolean getShouldTrack() {
        return ShouldTrack;
    }

    public void ShouldTrack(boolean  shouldTrack) {
        ShouldTrack = shouldTrack;
    }

    /**
     * Both fields stay null until this runs, so it must precede any call that uses mMixpanel or
     * remotoOptions. The token is the same one getTocen returns.
     */
    public void registerContext(Context context) {
        mMixpanel = MixpanelAPI.getInstance(context, Constants.getMixpanelApiToken());
        remotoOptions = RemotoOptions.getInstance(context);
    }

    /**
     * Returns null if called before registerContext.
     */
    public MixpanelAPI getApi() {
        return mMixpanel;
    }

    /**
     * Like the other single-value setters below, this writes one people property and is ignored
     * while ShouldTrack is false.
     */
    public void setUserPhone(String phone) {
        if (ShouldTrack)
            mMixpanel.getPeople().set("$phone", phone);
    }

    public void setPaid(String paid) {
        if (ShouldTrack)
            mMixpanel.getPeople().set("$paid", paid);
    }

    public void setUserName(String firstName, String lastName) {
        if (ShouldTrack) {
            mMixpanel.getPeople().set("$first_name", firstName);
            mMixpanel.getPeople().set("$last_name", lastName);
        }
    }

    public void setFirstName(String firstName) {
        if (ShouldTrack)
            mMixpanel.getPeople().set("$first_name", firstName);
    }

    public void setLastName(String lastName) {
        if (ShouldTrack)
            mMixpanel.getPeople().set("$last_name", lastName);
    }

    /**
     * Firmware version and language are stored exactly as passed, unlike the registration path,
     * which reads the language from the device locale.
     */
    public void setUserData(String firstName, String lastName, String firmwareVersion, String language) {
        if (ShouldTrack) {
            mMixpanel.getPeople().set("$first_name", firstName);
            mMixpanel.getPeople().set("$last_name", lastName);
            mMixpanel.getPeople().set("$firmware_version", firmwareVersion);
            mMixpanel.getPeople().set("$language", language);
        }
    }

    /**
     * Runs whatever ShouldTrack holds. It uses the mobile phone number as both the event identity
     * and the people identity, then fills the profile. Vehicle details go into super properties,
     * which are attached to later events.
     */
    public void trackRegUserWithNonHardwareSupports(RegistrationProfile profile) {
        mMixpanel.identify(profile.getMobilePhone());
        mMixpanel.getPeople().identify(profile.getMobilePhone());
        mMixpanel.getPeople().set("$phone", profile.getMobilePhone());
        mMixpanel.getPeople().set("$first_name", profile.getFirstName());
        mMixpanel.getPeople().set("$last_name", profile.getLastName());
        // Comes from the device locale, for example "en", not from the profile.
        mMixpanel.getPeople().set("$language", Locale.getDefault().getLanguage());
        mMixpanel.getPeople().set("$email", profile.getEmail());
        mMixpanel.getPeople().set("$city", profile.getCity());

        MixPanelSuperProperties superProperties = new MixPanelSuperProperties();
        superProperties.setMake(profile.getBrand().getName());
        superProperties.setModel(profile.getModelName());
        // A year of 2015 becomes the string "2015".
        superProperties.setYear(String.valueOf(profile.getYear()));
        superProperties.setTransmissionType(profile.getTransmitionName());
        superProperties.setRegistrationNumber(profile.getPlate());
        superProperties.setVin(profile.getVin());
        try {
            // Gson turns the object into a JSON string, which is then parsed into the JSONObject
            // that Mixpanel expects.
            JSONObject jsonObject = new JSONObject(
                    new Gson().toJson(superProperties));
            // registerSuperProperties replaces any existing values, whereas Track only uses
            // registerSuperPropertiesOnce. If parsing throws, neither the registration nor the
            // event happens.
            mMixpanel.registerSuperProperties(jsonObject);
            // The event name comes from trackNonHardwareSupports, which returns
            // "FailedRegistration", the same name trackFailedRegistration sends.
            mMixpanel.track(trackNonHardwareSupports(), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs whatever ShouldTrack holds, unlike setIdentify below.
     */
    public void setPeopleIdentify(String user_id) {
        mMixpanel.getPeople().identify(user_id);
    }

    public void setIdentify(String user_id) {
        if (ShouldTrack)
            mMixpanel.identify(user_id);
    }

    // add vehicle info to super properties: make, model, year
    private JSONObject getSuperProperties() {
        // Starts as an empty object, so a conversion failure returns an empty object rather than
        // null. The chained getters below are not null-checked, so callers must first confirm that
        // vehicle info, model and brand exist, as Track does.
        JSONObject jsonObject = new JSONObject();
        MixPanelSuperProperties superProperties = new MixPanelSuperProperties();
        superProperties.setMake(remotoOptions.getVehicleInfo().getModel().getBrand().getName());
        superProperties.setModel(remotoOptions.getVehicleInfo().getModel().getName());
        superProperties.setYear(String.valueOf(remotoOptions.getVehicleInfo().getYear()));
        try {
            jsonObject = new JSONObject(
                    new Gson().toJson(superProperties));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }



    /**
     * Wraps one name and value pair. If put throws, the event is still sent with empty properties.
     */
    public void Track(String event, String paramName, String paramValue) {
        if (ShouldTrack) {
            JSONObject properties = new JSONObject();
            try {
                properties.put(paramName, paramValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Track(event, properties);
        }
    }

    /**
     * Null properties are logged as an empty string and sent as-is.
     */
    public void Track(String event) {
        Track(event,null);
    }

    public void Track(String event, JSONObject properties) {
        if (ShouldTrack) {

            // With no properties this logs, for example, "MixPanel event: AppStarted ".
            Log.d(new StringBuilder()
                    .append("MixPanel event: ")
                    .append(event)
                    .append(" ")
                    .append(properties == null ? "" : properties.toString())
                    .toString());

            // Demo users and incomplete vehicle info skip the vehicle super properties, but the
            // event below is still sent.
            if (!remotoOptions.isDemoUser() &&
                    remotoOptions.getVehicleInfo() != null &&
                    remotoOptions.getVehicleInfo().getModel() != null &&
                    remotoOptions.getVehicleInfo().getModel().getBrand() != null) {

                JSONObject jsonObject = getSuperProperties();
                // registerSuperPropertiesOnce leaves already-registered keys untouched, so values
                // set during registration or on an earlier call are kept.
                if (jsonObject != null)
                    mMixpanel.registerSuperPropertiesOnce(jsonObject);
            }

            // Sent after the registration above, so the vehicle properties apply to this event
            // too.
            mMixpanel.track(event, properties);
        }
    }



    /**
     * Sent whatever ShouldTrack holds. The event carries the two flags as booleans.
     */
    public void trackSecurityCrash(boolean isDeviceRooted, boolean isEmulator) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("IsRooted", isDeviceRooted);
            jsonObject.put("IsEmulated", isEmulator);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mMixpanel.track("SecurityCrash", jsonObject);
    }

    public void trackSupportPhoneNotFound() {
        // trackSupportPhoneEmpty sends the same event name and differs only in the ErrorCause
        // value "Empty".
        Track("SupportPhoneObtainError", "ErrorCause", "NotFound");
    }

    public void trackSupportPhoneEmpty() {
        Track("SupportPhoneObtainError", "ErrorCause", "Empty");
    }

    /**
     * This and the wrappers below each send one fixed event name with no properties, through the
     * gated Track path.
     */
    public void trackAppStarted() {
        Track("AppStarted");
    }

    public void trackChangePINWithOldPin() {
        Track("ChangePINWithOldPin");
    }

    public void trackCleanCredentials() {
        Track("CleanCredentials");
    }

    public void trackConfirmPin() {
        Track("ConfirmPin");
    }

    public void trackStartActivation() {
        Track("StartActivation");
    }

    public void trackSetUserProfile() {
        Track("SetUserProfile");
    }

    public void trackGetMileageWithVehicleID() {
        Track("GetMileageWithVehicleID");
    }

    public void trackRoadAssistance() {
        Track("RoadAssistance");
    }

    public void trackSetSettings() {
        Track("SetSettings");
    }

    public void trackPaymentOpened() {
        Track("PaymentOpened");
    }


    public void trackECCurrentWeekOpened() {
        Track("ECCurrentWeekOpened");
    }

    public void trackECRouteOpened() {
        Track("ECRouteOpened");
    }

    public void trackFeedItemOpened() {
        Track("FeedItemOpened");
    }

    public void trackFeedNextPageLoaded() {
        Track("FeedNextPageLoaded");
    }

    public void trackStartStopPressed() {
        Track("StartStopPressed");
    }

    public void trackNoConnectionReceived() {
        Track("NoConnectionReceived");
    }

    public void trackECByWeekOpened() {
        Track("ECByWeekOpened");
    }

    public void trackECByWeekShared() {
        Track("ECByWeekShared");
    }

    public void trackECByDayOpened() {
        Track("ECByDayOpened");
    }

    public void trackECByDayShared() {
        Track("ECByDayShared");
    }

    public void trackRouteOpened() {
        Track("RouteOpened");
    }

    public void trackRouteShared() {
        Track("RouteShared");
    }

    public void trackMapOpened() {
        Track("MapOpened");
    }

    public void trackMapShared() {
        Track("MapShared");
    }

    public void trackFailedRegistration() {
        Track("FailedRegistration");
    }

    /**
     * Only returns an event name; the caller does the tracking.
     */
    public String trackNonHardwareSupports() {
        return "FailedRegistration";
    }


    /**
     * Returns the same token registerContext uses to create the client.
     */
    public String getTocen() {
        return Constants.getMixpanelApiToken();
    }
}
