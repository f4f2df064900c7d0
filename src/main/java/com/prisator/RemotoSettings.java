package com.prisator;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the support phone number and the dialling prefix of the user's country it belongs to. Both
 * survive restarts.
 */
public class RemotoSettings {

    private static final String PREFERENCES_NAME = "RemotoSettings";
    private static final String KEY_SUPPORT_PHONE = "support_phone";
    private static final String KEY_COUNTRY_PREFIX = "country_prefix";

    private static RemotoSettings instance;

    private final SharedPreferences preferences;

    public static synchronized RemotoSettings getInstance() {
        if (instance == null) {
            instance = new RemotoSettings(RemotoApplication.getContext());
        }
        return instance;
    }

    private RemotoSettings(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Empty until a number has been fetched for the current country.
     */
    public String getSupportPhone() {
        return preferences.getString(KEY_SUPPORT_PHONE, "");
    }

    public void setSupportPhone(String phone) {
        preferences.edit().putString(KEY_SUPPORT_PHONE, phone).apply();
    }

    /**
     * Dialling code such as "+7" of the country chosen at login; empty before that.
     */
    public String getCountryPrefix() {
        return preferences.getString(KEY_COUNTRY_PREFIX, "");
    }

    /**
     * A different country has its own support line, so the cached number is dropped when the
     * prefix changes.
     */
    public void setCountryPrefix(String prefix) {
        SharedPreferences.Editor editor = preferences.edit();
        if (!getCountryPrefix().equals(prefix)) {
            editor.remove(KEY_SUPPORT_PHONE);
        }
        editor.putString(KEY_COUNTRY_PREFIX, prefix).apply();
    }
}
