package com.prisator;

import android.content.Context;

import com.prisator.constants.AppConstants;

/**
 * Build-wide settings of this app: tokens of outside services, the partner support app and the
 * look the screens use.
 */
public class Constants {

    /**
     * Look of the registration screens and of LineView.
     */
    public static final AppConstants.AppType AppType = AppConstants.AppType.NEW;

    /**
     * Look of the history pages, the onboarding dialog, CustomEditView and NewLineView.
     */
    public static final AppConstants.AppType AppType_2 = AppConstants.AppType.NEW;

    private static final String MIXPANEL_API_TOKEN = "YOUR_MIXPANEL_TOKEN";

    /**
     * Deep link into the partner support app; empty while this build has no partner app, the
     * same as the empty package id RemotoSupportAppManager looks for.
     */
    private static final String SUPPORT_APP_URI = "";

    public static String getMixpanelApiToken() {
        return MIXPANEL_API_TOKEN;
    }

    /**
     * The partner support app is offered only when this build names one.
     */
    public static boolean isSupportAppAvailable(Context context) {
        return !SUPPORT_APP_URI.isEmpty();
    }

    /**
     * True when the partner app is opened through SUPPORT_APP_URI rather than its launcher.
     */
    public static boolean isSupportAppDeepLink() {
        return !SUPPORT_APP_URI.isEmpty();
    }

    public static String getSupportAppUri(Context context) {
        return SUPPORT_APP_URI;
    }
}
