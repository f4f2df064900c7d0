package com.prisator;

import android.content.pm.ApplicationInfo;

/**
 * Stage of the running build: "debug" for a debuggable build, "release" otherwise. Callers compare
 * getBuildTypeStage() with "release". Also where the backends are reached (serverUrl).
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

    /**
     * Java system property naming the one server all backends are reached at instead, e.g.
     * "http://127.0.0.1:8080" (the stand-in server of the tests). Unset, the URLs stay as written.
     */
    public static final String SERVER_URL_PROPERTY = "remoto.server.url";

    /**
     * The given URL, or with the property set, the same path and query on the property's server:
     * "https://api.example/api/status" becomes "http://127.0.0.1:8080/api/status".
     */
    public static String serverUrl(String url) {
        String server = System.getProperty(SERVER_URL_PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return server.replaceAll("/+$", "") + (path < 0 ? "" : url.substring(path));
    }
}
