/*
 * Logs a non-fatal "NoConnectionReceived" throwable to Crashlytics, but only when the build
 * configuration enables crash reporting.
 */
package com.prisator.util;

import com.crashlytics.android.Crashlytics;
import com.prisator.RemotoBuildConfiguration;

public class NoConnectionReceived {

    public static void CrashlyticsLogException(){
        if (RemotoBuildConfiguration.shouldReportCrashes()) {
            Crashlytics.logException(new Throwable("NoConnectionReceived"));
        }
    }
}
