package com.prisator;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.prisator.api.RemotoLibrary;
import com.prisator.server.RemotoNetworkFetcher;
import com.prisator.service.CacheManager;
import com.prisator.service.MixPanelService;
import com.prisator.util.GoogleAnaliticsUtil;
import com.prisator.util.TimeInterval;

/**
 * The app process: sets up the libraries and stores every screen needs, and keeps the state of
 * the PIN lock (when the app last left the screen) and of the first start.
 */
public class RemotoApplication extends Application {

    /**
     * Key of the stored phone and PIN (RemotoDatabase). The credentials are AES-encrypted with its
     * bytes, so it must be 16, 24 or 32 characters long.
     */
    private static final String DATABASE_KEY = "YOUR_DB_KEY_1234";
    private static final String GA_TRACKING_ID = "YOUR_GA_TRACKING_ID";

    private static final String PREFERENCES_NAME = "RemotoApplication";
    private static final String KEY_FIRST_START = "first_start";

    /**
     * Away from the app's screens longer than this, a signed-in user must enter the PIN again.
     * Moving from one screen to the next takes far less.
     */
    private static final long LOGIN_TIMEOUT = TimeInterval.MINUTE.duration;

    private static Context context;

    /**
     * SystemClock.elapsedRealtime() of the last time a screen was paused; 0 until one has been in
     * this process, so a fresh start asks for the PIN too.
     */
    private static long backgroundTime;

    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;

        // The stored credentials, read by nearly every request, live in this database.
        RemotoLibrary.init(this, DATABASE_KEY);
        CacheManager.init(this);
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setNetworkFetcher(new RemotoNetworkFetcher())
                .build());
        MixPanelService.INSTANCE.registerContext(this);
        GoogleAnaliticsUtil.init(this);
    }

    public static Context getContext() {
        return context;
    }

    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(GA_TRACKING_ID);
        }
        return tracker;
    }

    /**
     * Called when a screen goes to the background.
     */
    public static void setBG() {
        backgroundTime = SystemClock.elapsedRealtime();
    }

    /**
     * True when the signed-in user returns to a screen after the app has been away for longer
     * than LOGIN_TIMEOUT or has been started afresh.
     */
    public static boolean isNeedLogIn() {
        return backgroundTime == 0 || SystemClock.elapsedRealtime() - backgroundTime > LOGIN_TIMEOUT;
    }

    /**
     * True until the user has got as far as the PIN screen once.
     */
    public static boolean isFirstStart() {
        return context.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE).getBoolean(KEY_FIRST_START, true);
    }

    public static void setFirstStart(boolean firstStart) {
        context.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE).edit()
                .putBoolean(KEY_FIRST_START, firstStart).apply();
    }
}
