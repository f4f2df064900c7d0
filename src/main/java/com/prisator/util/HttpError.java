/*
 * Decides which HTTP responses should be reported to Crashlytics. When the build allows crash
 * reporting, it records a report as a synthetic Throwable whose single stack frame carries the
 * request details.
 */
package com.prisator.util;

import com.crashlytics.android.Crashlytics;
import com.prisator.RemotoBuildConfiguration;
import com.prisator.server.Method;

public class HttpError {

    private static final String DIVIDER = " ";

    /**
     * Any code other than 200 or 201 is reported, except 404 for CHECK_PHONE, CHECK_VIN and
     * RESEND_PIN. For example, 404 on CHECK_VIN gives false, 404 on another method gives true, and
     * 204 gives true.
     */
    public static boolean shouldReportCrashlyticsLogException(int responseCode, Method m) {
        return (responseCode != 200 && responseCode != 201 &&
                !((m == Method.CHECK_PHONE || m == Method.CHECK_VIN || m == Method.RESEND_PIN) && responseCode == 404)) ? true : false;
    }

    public static void CrashlyticsLogException(String message, String url, int code, String error) {
        if (RemotoBuildConfiguration.shouldReportCrashes()) {
            url = url.replace("/", ".");
            Throwable throwable = new Throwable("url");
            StackTraceElement[] stackTrace = new StackTraceElement[1];
            // The fields are repurposed: the class slot holds the code, the method slot holds " "
            // plus the error, and the file slot holds the message, a space, and the URL with '/'
            // replaced by '.'.
            stackTrace[0] = new StackTraceElement(String.valueOf(code), DIVIDER + error, message + DIVIDER + url, 0);
            throwable.setStackTrace(stackTrace);
            Crashlytics.logException(throwable);
        }
    }
}
