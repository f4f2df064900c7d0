// Stand-in for Crashlytics (Fabric; not served here): a crash-reporting service. It sends nothing;
// non-fatal reports are only written to logcat.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.w(TAG, "non-fatal (not sent)", throwable);
    }

    public static void setUserIdentifier(String identifier) {
        // Nothing is reported, so there is nothing to tag with the user.
    }

    public static void setUserName(String name) {
        // Nothing is reported, so there is nothing to tag with the user.
    }
}
