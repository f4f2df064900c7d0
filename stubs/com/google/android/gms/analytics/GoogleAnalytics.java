// Stand-in for Google Analytics (play-services-analytics-impl; not served here): an analytics
// service. It sends nothing.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** A tracker for the given property id (e.g. "UA-XXXX-Y"); its hits go nowhere. */
    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }

    public void reportActivityStart(Activity activity) {
        // No session is kept: nothing is sent.
    }

    public void reportActivityStop(Activity activity) {
        // No session is kept: nothing is sent.
    }
}
