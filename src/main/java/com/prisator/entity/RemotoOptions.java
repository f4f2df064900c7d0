package com.prisator.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Patterns;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.prisator.api.RemotoPreferences;
import com.prisator.model.Country;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Session state shared by all screens and services. The sign-in flag, the cached device, vehicle,
 * settings, profile and phone data and the values set by the app are kept in the "RemotoOptions"
 * preferences (objects as Gson JSON), so they survive a restart. The polled server status, the
 * week chart reply slot, the request bodies staged for InternetIntentService and the screen flags
 * live only in memory. Each getter returns the same live object until its setter
 * replaces it; changes made to that object in place are stored with the next set.
 */
public class RemotoOptions {

    private static final String PREFS_NAME = "RemotoOptions";
    private static final String KEY_SIGNED_IN = "signed_in";
    private static final String KEY_DEVICE_INFO = "device_info";
    private static final String KEY_VEHICLE_INFO = "vehicle_info";
    private static final String KEY_USER_SETTINGS = "user_settings";
    private static final String KEY_USER_PROFILE = "user_profile";
    private static final String KEY_ACCOUNTS_INFO = "accounts_info";
    private static final String KEY_REGISTERED_AUTH_PHONES = "registered_auth_phones";
    private static final String KEY_UTC_DIFF = "utc_diff";
    private static final String KEY_VIN = "vin";
    private static final String KEY_IGNITION_ENGINE = "ignition_engine";
    private static final String KEY_DOORS_LOCK_INACTIVE = "doors_lock_inactive_when_engine_on";
    private static final String KEY_APPLICATION_SENT = "application_has_been_sent";

    /**
     * Phone stored in the credentials by the demo login.
     */
    private static final String DEMO_PHONE = "demo";

    private static RemotoOptions instance;

    private final SharedPreferences preferences;
    private final Gson gson;

    private boolean signedIn;
    private DeviceInfo deviceInfo;
    private UserVehicleInfo vehicleInfo;
    private UserSettings userSettings;
    private UserProfile userProfile;
    private AccountsInfo accountsInfo;
    private ServerStatus serverStatus;
    private WeekChart weekChart;
    private int registeredAuthPhones;
    private int utcDiff;
    private String vin;

    private UserSettings userSettingsPost;
    private UserProfile userProfilePost;
    private CommandInfo commandInfoPost;
    private PinChangeInfo pinChangeInfoPost;
    private PinConfirmationInfo pinConfirmationInfoPost;
    private PushSubsribtion pushSubsribtionPost;
    private AccountPhone accountPhone;

    private MotivationalMessage motivationMessage;

    private boolean resumeCheck;
    private int resumeType = -1;
    private boolean broadcastReceiverRegister;
    private boolean mustBeShowSeverServiceAttention;
    private boolean shownSeverServiceAttention;
    private boolean shownPendingSeverServiceAttention;

    public static synchronized RemotoOptions getInstance(Context context) {
        if (instance == null) {
            instance = new RemotoOptions(context);
        }
        return instance;
    }

    private RemotoOptions(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateAdapter()).create();

        signedIn = preferences.getBoolean(KEY_SIGNED_IN, false);
        deviceInfo = load(KEY_DEVICE_INFO, DeviceInfo.class);
        vehicleInfo = load(KEY_VEHICLE_INFO, UserVehicleInfo.class);
        userSettings = load(KEY_USER_SETTINGS, UserSettings.class);
        userProfile = load(KEY_USER_PROFILE, UserProfile.class);
        accountsInfo = load(KEY_ACCOUNTS_INFO, AccountsInfo.class);
        registeredAuthPhones = preferences.getInt(KEY_REGISTERED_AUTH_PHONES, 0);
        utcDiff = preferences.getInt(KEY_UTC_DIFF, 0);
        vin = preferences.getString(KEY_VIN, null);
    }

    /**
     * Null when nothing is stored or the stored text no longer parses.
     */
    private <T> T load(String key, Class<T> type) {
        String json = preferences.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * A null object removes the key.
     */
    private void save(String key, Object object) {
        if (object == null) {
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putString(key, gson.toJson(object)).apply();
        }
    }

    /**
     * Dates are stored as epoch milliseconds, so reading does not depend on the locale.
     */
    private static class DateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {
        @Override
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getTime());
        }

        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            return new Date(json.getAsLong());
        }
    }

    // --- Account ---

    public boolean isSignedIn() {
        return signedIn;
    }

    public void setSignedIn(boolean signedIn) {
        this.signedIn = signedIn;
        preferences.edit().putBoolean(KEY_SIGNED_IN, signedIn).apply();
    }

    /**
     * True while the stored credentials are those of the demo account.
     */
    public boolean isDemoUser() {
        return DEMO_PHONE.equals(RemotoPreferences.getInstance().getPhone());
    }

    /**
     * True when the stored phone starts with the given country prefix, e.g. "+7".
     */
    public boolean isUserFromCountry(String prefix) {
        String phone = RemotoPreferences.getInstance().getPhone();
        return phone != null && phone.startsWith(prefix);
    }

    /**
     * First and last name of the stored profile, separated by a space; "" without a profile.
     */
    public String getUserFullName() {
        if (userProfile == null || userProfile.getUser() == null) {
            return "";
        }
        User user = userProfile.getUser();
        String firstName = user.getFirstName() != null ? user.getFirstName() : "";
        String lastName = user.getLastName() != null ? user.getLastName() : "";
        return (firstName + " " + lastName).trim();
    }

    /**
     * The VIN stored at registration, else the one of the cached vehicle info.
     */
    public String getVin() {
        if (vin == null && vehicleInfo != null) {
            return vehicleInfo.getVin();
        }
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
        preferences.edit().putString(KEY_VIN, vin).apply();
    }

    /**
     * Whether the demo user's request to buy the device has been sent.
     */
    public boolean getApplicationHasBeenSent() {
        return preferences.getBoolean(KEY_APPLICATION_SENT, false);
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Valid when a country is chosen and the typed number fills its whole mask.
     */
    public static boolean isValidPhone(Country country, int length) {
        return country != null && length >= country.getPhoneMask().length();
    }

    // --- Server objects ---

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
        save(KEY_DEVICE_INFO, deviceInfo);
    }

    public UserVehicleInfo getVehicleInfo() {
        return vehicleInfo;
    }

    public void setVehicleInfo(UserVehicleInfo vehicleInfo) {
        this.vehicleInfo = vehicleInfo;
        save(KEY_VEHICLE_INFO, vehicleInfo);
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    public void setUserSettings(UserSettings userSettings) {
        this.userSettings = userSettings;
        save(KEY_USER_SETTINGS, userSettings);
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
        save(KEY_USER_PROFILE, userProfile);
    }

    /**
     * The phones allowed to use the car, as stored by setAuthPhones.
     */
    public AccountsInfo getAccountsInfo() {
        return accountsInfo;
    }

    /**
     * Also takes the number of registered phones from the fetched list.
     */
    public void setAuthPhones(AccountsInfo accountsInfo) {
        this.accountsInfo = accountsInfo;
        save(KEY_ACCOUNTS_INFO, accountsInfo);
        if (accountsInfo != null) {
            setRegisteredAuthPhones(accountsInfo.getAccountsInfo().size());
        }
    }

    public ServerStatus getServerStatus() {
        return serverStatus;
    }

    public void setServerStatus(ServerStatus serverStatus) {
        this.serverStatus = serverStatus;
    }

    public WeekChart getWeekChart() {
        return weekChart;
    }

    public void setWeekChart(WeekChart weekChart) {
        this.weekChart = weekChart;
    }

    public int getRegisteredAuthPhones() {
        return registeredAuthPhones;
    }

    public void setRegisteredAuthPhones(int count) {
        registeredAuthPhones = count;
        preferences.edit().putInt(KEY_REGISTERED_AUTH_PHONES, count).apply();
    }

    public int getUtcDiff() {
        return utcDiff;
    }

    public void setUtcDiff(int utcDiff) {
        this.utcDiff = utcDiff;
        preferences.edit().putInt(KEY_UTC_DIFF, utcDiff).apply();
    }

    /**
     * Whether the engine can be started from the app, as last reported in the settings.
     */
    public void setIgnitionEngine(boolean available) {
        preferences.edit().putBoolean(KEY_IGNITION_ENGINE, available).apply();
    }

    public void setDoorsLockInactiveWhenEngineOn(boolean inactive) {
        preferences.edit().putBoolean(KEY_DOORS_LOCK_INACTIVE, inactive).apply();
    }

    /**
     * Built on first use; the message keeps its own stored text.
     */
    public synchronized MotivationalMessage getMotivationMessage() {
        if (motivationMessage == null) {
            motivationMessage = new MotivationalMessage();
        }
        return motivationMessage;
    }

    // --- Request bodies staged for InternetIntentService ---

    public UserSettings getUserSettingsPost() {
        return userSettingsPost;
    }

    public void setUserSettingsPost(UserSettings userSettingsPost) {
        this.userSettingsPost = userSettingsPost;
    }

    public UserProfile getUserProfilePost() {
        return userProfilePost;
    }

    public void setUserProfilePost(UserProfile userProfilePost) {
        this.userProfilePost = userProfilePost;
    }

    public CommandInfo getCommandInfoPost() {
        return commandInfoPost;
    }

    public void setCommandInfoPost(CommandInfo commandInfoPost) {
        this.commandInfoPost = commandInfoPost;
    }

    public PinChangeInfo getPinChangeInfoPost() {
        return pinChangeInfoPost;
    }

    public void setPinChangeInfoPost(PinChangeInfo pinChangeInfoPost) {
        this.pinChangeInfoPost = pinChangeInfoPost;
    }

    public PinConfirmationInfo getPinConfirmationInfoPost() {
        return pinConfirmationInfoPost;
    }

    public void setPinConfirmationInfoPost(PinConfirmationInfo pinConfirmationInfoPost) {
        this.pinConfirmationInfoPost = pinConfirmationInfoPost;
    }

    public PushSubsribtion getPushSubsribtionPost() {
        return pushSubsribtionPost;
    }

    public void setPushSubsribtionPost(PushSubsribtion pushSubsribtionPost) {
        this.pushSubsribtionPost = pushSubsribtionPost;
    }

    public AccountPhone getAccountPhone() {
        return accountPhone;
    }

    public void setAccountPhone(AccountPhone accountPhone) {
        this.accountPhone = accountPhone;
    }

    // --- Screen flags ---

    /**
     * One-shot: set before a dialog or a secondary screen closes, it is cleared by the first read,
     * which is BaseLoginActivity.onResume. That resume is then not counted for the demo banner,
     * while StartActivity.onResume, reading it after its super call, still re-registers its
     * receivers and refreshes.
     */
    public boolean isResumeCheck() {
        boolean check = resumeCheck;
        resumeCheck = false;
        return check;
    }

    public void setResumeCheck(boolean resumeCheck) {
        this.resumeCheck = resumeCheck;
    }

    public int getResumeType() {
        return resumeType;
    }

    public void setResumeType(int resumeType) {
        this.resumeType = resumeType;
    }

    public boolean isBroadcastReceiverRegister() {
        return broadcastReceiverRegister;
    }

    public void setBroadcastReceiverRegister(boolean register) {
        broadcastReceiverRegister = register;
    }

    public boolean isMustBeShowSeverServiceAttention() {
        return mustBeShowSeverServiceAttention;
    }

    public void setMustBeShowSeverServiceAttention(boolean mustBeShow) {
        mustBeShowSeverServiceAttention = mustBeShow;
    }

    public boolean isShownSeverServiceAttention() {
        return shownSeverServiceAttention;
    }

    public void setShownSeverServiceAttention(boolean shown) {
        shownSeverServiceAttention = shown;
    }

    public boolean isShownPendingSeverServiceAttention() {
        return shownPendingSeverServiceAttention;
    }

    public void setShownPendingSeverServiceAttention(boolean shown) {
        shownPendingSeverServiceAttention = shown;
    }
}
