package com.prisator;

import android.content.pm.ApplicationInfo;

/**
 * Stage of the running build: "debug" for a debuggable build, "release" otherwise. Callers compare
 * getBuildTypeStage() with "release".
 */
public class RemotoBuildConfiguration {

    private static final String STAGE_DEBUG = "debug";
    private static final String STAGE_RELEASE = "release";

    public static String getBuildTypeStage() {
        boolean debuggable = (RemotoApplication.getContext().getApplicationInfo().flags
                & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        return debuggable ? STAGE_DEBUG : STAGE_RELEASE;
    }

    /**
     * Crashlytics is reported to only from release builds.
     */
    public static boolean shouldReportCrashes() {
        return STAGE_RELEASE.equals(getBuildTypeStage());
    }
}
