package com.prisator.constants;

/**
 * Two string keys whose values repeat the constant names in camel case.
 */
public class QuickstartPreferences {

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
}
