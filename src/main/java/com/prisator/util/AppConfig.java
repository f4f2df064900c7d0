/*
 * Static helpers that read the installed package's version name and code and join them with the
 * app name into one display string.
 */
package com.prisator.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.prisator.R;
import com.prisator.RemotoBuildConfiguration;

public final class AppConfig {

    public static String getAppVersionName(Context context) {
        // If the package lookup fails, both getters return an empty string instead of throwing.
        String version = "";

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            /*ignore*/
        }

        return version;
    }

    public static String getAppVersionCode(Context context) {
        String versionCode = "";
        try {
            versionCode = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            /*ignore*/
        }

        return versionCode;
    }

    public static String getAppInfo(Context context){
        // Stage letter s for a "release" stage, p otherwise; e.g. version 1.2, code 42 on release
        // gives the app name, a newline, then " v. 1.2 (42s)".
        String stage = "release".toLowerCase().equals(RemotoBuildConfiguration.getBuildTypeStage())?"s":"p";
        return context.getResources().getString(R.string.app_name) + "\n v. " + getAppVersionName(context) + " (" + getAppVersionCode(context) + stage + ")";
    }
}
