/*
 * Reads and writes two values in the app's default shared preferences: a boolean under
 * "utc_diff_manually" and an int under "utc_diff". Setters write with apply(), which updates
 * memory at once and saves to disk in the background.
 */
package com.prisator.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class TimeZoneUtils {

	public boolean useUserTimeZone(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns false until a value has been stored under this key.
		return sharedPreferences.getBoolean("utc_diff_manually", false);
	}

	public void setUserTimeZone(Context context, boolean userTimezone) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		sharedPreferences.edit().putBoolean("utc_diff_manually", userTimezone).apply();
	}

	public int getUserTimeZoneValue(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns -100 when no value has been stored under this key.
		return sharedPreferences.getInt("utc_diff", -100);
	}

	public void setUserTimeZoneValue(Context context, int userTimezone) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		sharedPreferences.edit().putInt("utc_diff", userTimezone).apply();
	}
}
