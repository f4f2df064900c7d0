package com.prisator.util;

/**
 * App-wide logging: a thin wrapper over android.util.Log. One-argument calls go under the app's
 * tag; every call is dropped while LOG_ENABLED is false.
 */
public class Log {

    public static boolean LOG_ENABLED = true;

    private static final String TAG = "Remoto";

    /** Logcat cuts a single entry at about 4000 characters. */
    private static final int MAX_LOG_LENGTH = 4000;

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (LOG_ENABLED) android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        if (LOG_ENABLED) android.util.Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable tr) {
        if (LOG_ENABLED) android.util.Log.e(TAG, String.valueOf(msg), tr);
    }

    public static void i(String tag, String msg) {
        if (LOG_ENABLED) android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void v(String msg) {
        v(TAG, msg);
    }

    public static void v(String tag, String msg) {
        if (LOG_ENABLED) android.util.Log.v(tag, String.valueOf(msg));
    }

    public static void w(String msg) {
        if (LOG_ENABLED) android.util.Log.w(TAG, String.valueOf(msg));
    }

    /**
     * Debug-logs a text of any length (e.g. a whole JSON response) in pieces logcat keeps whole.
     */
    public static void logLongText(String text) {
        if (!LOG_ENABLED) return;
        String s = String.valueOf(text);
        int start = 0;
        do {
            android.util.Log.d(TAG, s.substring(start, Math.min(s.length(), start + MAX_LOG_LENGTH)));
            start += MAX_LOG_LENGTH;
        } while (start < s.length());
    }
}
