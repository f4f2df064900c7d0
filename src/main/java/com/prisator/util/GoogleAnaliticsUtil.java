/*
 * Static wrapper around a Google Analytics Tracker that the application object supplies. init
 * reads a boolean resource and, when that flag is set, takes the tracker from the application.
 * Until then isEnabled stays false, so sendView and trackEvent do nothing. Screen views record the
 * last screen name sent, and every event goes out under the category "Demo" with the event name as
 * its action.
 */
package com.prisator.util;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.prisator.R;
import com.prisator.RemotoApplication;

public abstract class GoogleAnaliticsUtil {

    /**
     * Shared state for all callers; tracker is set only when the enabled flag is true at init.
     */
    private static Tracker tracker;
    private static boolean isEnabled = false;
    private static String lastOpenedFragment = "";

    /**
     * These only return fixed name strings; nothing is sent until one is passed to sendView or
     * trackEvent.
     */
    public static String carScreenName() {
        return "Car";
    }

    public static String mapScreenName() {
        return "Map";
    }

    public static String feedScreenName() {
        return "Feed";
    }

    public static String eventItemScreenName() {
        return "EventItem";
    }

    public static String routeScreenName() {
        return "Route";
    }

    public static String roadAssistanceScreenName() {
        return "RoadAssistance";
    }

    public static String settingsScreenName() {
        return "Settings";
    }

    public static String profileScreenName() {
        return "Profile";
    }

    public static String weekECScreenName() {
        return "WeekEC";
    }

    public static String dayECScreenName() {
        return "DayEC";
    }

    public static String kiaRusOpened() {
        return "KiaRusOpened";
    }

    public static String requestSent() {
        return "RequestSent";
    }

    /**
     * Each track method sends one fixed action string with a null label, and only while analytics
     * are enabled.
     */
    public static void trackStartStopPressed() {
        trackEvent("StartStopPressed");
    }

    public static void trackCommandSend() {
        trackEvent("CommandSend");
    }

    public static void trackRequestBannerShown() {
        trackEvent("RequestBannerShown");
    }

    public static void trackRequestShown() {
        trackEvent("RequestShown");
    }

    public static void trackRequestSent() {
        trackEvent("RequestSent");
    }

    public static void trackECByWeekShared() {
        trackEvent("ECByWeekShared");
    }

    public static void trackECByDayShared() {
        trackEvent("ECByDayShared");
    }

    public static void trackRouteShared() {
        trackEvent("RouteShared");
    }

    public static void trackMapShared() {
        trackEvent("MapShared");
    }

    public static void init(Context context) {
        isEnabled = context.getResources().getBoolean(R.bool.ga_enabled);
        if (isEnabled) {
            // The context must be the RemotoApplication instance itself, or this cast throws
            // ClassCastException.
            RemotoApplication global = (RemotoApplication) context;
            tracker = global.getTracker();
            Log.d("tracker started");
        }
    }

    public static void sendView(String nameView) {
        if (isEnabled) {
            lastOpenedFragment = nameView;
            tracker.setScreenName(nameView);
            // Sending hit to Google Analytics
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
            Log.d("view: " + nameView);
            lastOpenedFragment = nameView;
        }
    }

    public static void trackEvent(String eventName) {
        trackEvent(eventName, null);
    }

    public static void trackEvent(String eventName, String label) {
        if (isEnabled) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Demo")
                    .setAction(eventName)
                    .setLabel(label)
                    .build());
        }
    }

    /**
     * Returns "" until a view has been sent while analytics were enabled.
     */
    public static String getLastOpenedView() {
        return lastOpenedFragment;
    }

    /**
     * Unlike the other senders, this does not check isEnabled, so it needs init to have run with
     * analytics enabled; otherwise tracker is null.
     */
    public static void stopSession() {
        tracker.send(new HitBuilders.AppViewBuilder().setNewSession().build());
    }
}
