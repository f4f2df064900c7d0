/*
 * Checks whether the GPS or network location provider is on, and shows a dialog that can send the
 * user to the system location settings.
 */
package com.prisator.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.prisator.R;

public class LocationUtil {

    /**
     * Returns true if either provider is enabled. An exception from a provider check counts as
     * disabled, so when both checks throw the result is false.
     */
    public static boolean isLocationServiceEnabled(Context context) {
        LocationManager lm = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        boolean gps_enabled = false;
        boolean network_enabled = false;

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            //do nothing
        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            //do nothing
        }
        return gps_enabled || network_enabled;
    }

    public static void showGpsDisabledDialog(Context c) {
        // The dialog cannot be dismissed by back or an outside tap; only its two buttons close it.
        // The positive button starts the location-settings screen through the same context c.
        AlertDialogWrapper.Builder alertDialogBuilder = new AlertDialogWrapper.Builder(c);
        alertDialogBuilder.setMessage(R.string.map_location_unknown_gps_off)
                .setCancelable(false)
                .setPositiveButton(R.string.car_settings, (dialog, id) -> c.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton(R.string.map_cancel, (dialog, id) -> dialog.cancel());
        Dialog alert = alertDialogBuilder.create();
        alert.show();
    }
}
