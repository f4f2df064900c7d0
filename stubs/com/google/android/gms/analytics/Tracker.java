// Stand-in for the Google Analytics Tracker (play-services-analytics-impl; not served here).
// It keeps the screen name as the real one does, and sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    private String screenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** Takes a hit built by HitBuilders; nothing is sent. */
    public void send(Map<String, String> params) {
    }
}
