/*
 * Lists server endpoints as constants, each pairing a base server choice with a path and an
 * isHttps flag. getUrl turns a constant into a full address: it picks a base string in
 * getServerUrl, passes it through RemotoBuildConfiguration.serverUrl and appends the path
 * unchanged. Every constant except SERVER_STATUS uses the default base.
 */
package com.prisator.server;

import com.prisator.RemotoBuildConfiguration;

/**
 * Enumerates server methods & provides additional info for making requests.
 */
public enum Method {

    /**
     * Each path carries its own API version segment, so the version is chosen per constant.
     */
    SETTINGS(ServerUrl.DEFAULT_URL, "/api/v2.1/remote/settings", false),
    PAY_INFO(ServerUrl.DEFAULT_URL, "/api/v1/authExt/payinfo", false),
    CHECK_PHONE(ServerUrl.DEFAULT_URL, "/api/v1/users/checkphone", false),
    CHECK_VIN(ServerUrl.DEFAULT_URL, "/api/v1/users/checkvin", false),
    SEND_PIN(ServerUrl.DEFAULT_URL, "/api/v1/remote/confirmpin", false),
    /**
     * RESEND_PIN uses the same path as START_ACTIVATION, and SEND_PIN the same path as
     * CONFIRM_PIN. Changing one of them leaves its twin pointing at the old path.
     */
    RESEND_PIN(ServerUrl.DEFAULT_URL, "/api/v1/remote/startactivation", false),

    CHECK_PLATE_NUMBER(ServerUrl.DEFAULT_URL, "/api/v2/users/registrationnumber", false),
    CHECK_ENGINE(ServerUrl.DEFAULT_URL, "/api/v1/users/verifyengine", false),

    BRANDS(ServerUrl.DEFAULT_URL, "/api/v1/brands", false),
    MODELS(ServerUrl.DEFAULT_URL, "/api/v1/models", false),
    MODIFICATIONS(ServerUrl.DEFAULT_URL, "/api/v1/modif", false),
    WEEK_CHART(ServerUrl.DEFAULT_URL, "/api/v2.1/remote/efficiencycharts/manydays", false),
    UTC_DIFF(ServerUrl.DEFAULT_URL, "/api/v2/users/setUtcDiff", false),

    COUNTRIES(ServerUrl.DEFAULT_URL, "/api/v2/countries", false),
    CITIES(ServerUrl.DEFAULT_URL, "/api/v2/cities", false),
    TRANSMITION_TYPES(ServerUrl.DEFAULT_URL, "/api/v2/transmissiontypes", false),

    RESEND_PIN_BY_ACTIVATION(ServerUrl.DEFAULT_URL, "/api/v1/users/pinbycode", false),
    VEHICLE_INFO(ServerUrl.DEFAULT_URL, "/api/v1/users/newvehicle", false),
    REGISTER(ServerUrl.DEFAULT_URL, "/api/v2/users/newprofile", false),

    SETTINGS_SPECIFIED(ServerUrl.DEFAULT_URL, "/api/v2.1/remote/specifiedsettings", false),
    MY_VEHICLE_INFO(ServerUrl.DEFAULT_URL, "/api/v1/users/me/vehicle", false),
    MY_PROFILE(ServerUrl.DEFAULT_URL, "/api/v2/users/me", false),

    /**
     * Unlike the other paths, this one ends in a slash, and getUrl keeps it.
     */
    STATISTICS(ServerUrl.DEFAULT_URL, "/api/v2.1/remote/feed/score/", false),
    COMMANDS(ServerUrl.DEFAULT_URL, "/api/v1/devices/commands", false),

    DEVICES(ServerUrl.DEFAULT_URL, "/api/v2/devices", false),
    CHANGE_PIN(ServerUrl.DEFAULT_URL, "/api/v1/remote/changepin", false),
    PUSH_SUBSCRIPTION(ServerUrl.DEFAULT_URL, "/api/v1/services/pushsubscription", false),
    PUSH_UNSUBSCRIBE(ServerUrl.DEFAULT_URL, "/api/v2/services/pushunsubscribe", false),
    START_ACTIVATION(ServerUrl.DEFAULT_URL, "/api/v1/remote/startactivation", false),
    CONFIRM_PIN(ServerUrl.DEFAULT_URL, "/api/v1/remote/confirmpin", false),

    ACCOUNTS(ServerUrl.DEFAULT_URL, "/api/v1/remote/profile/accounts", false),
    ADD_ACCOUNT(ServerUrl.DEFAULT_URL, "/api/v1/remote/profile/accounts/add", false),
    DELETE_ACCOUNT(ServerUrl.DEFAULT_URL, "/api/v1/remote/profile/accounts/delete", false),
    /**
     * The only constant on the status base, chosen by the SERVER_STATUS branch in getServerUrl.
     */
    SERVER_STATUS(ServerUrl.SERVER_STATUS, "/api/status", false);

    /**
     * getUrl concatenates these bases with a path as-is, with nothing inserted between them, so
     * they end without the slash each path starts with.
     */
    private static final String DEFAULT_SERVER_URL = "https://api.carservice.example";
    private static final String SERVER_STATUS_URL = "http://status.carservice.example";

    /**
     * Expected server output.
     */
    public enum ExpectedOutput {
        JSON_OBJECT, JSON_ARRAY, PLAIN_TEXT, NONE
    }

    private final ServerUrl serverUrl;
    private final String urlPath;
    /**
     * Stored and returned by isHttps but not read by getUrl, whose scheme comes from the base
     * string.
     */
    private final boolean isHttps;


    Method(ServerUrl serverUrl, String urlPath, boolean isHttps) {
        this.serverUrl = serverUrl;
        this.urlPath = urlPath;
        this.isHttps = isHttps;
    }

    /**
     * For BRANDS this yields serverUrl applied to the default base, followed by /api/v1/brands.
     */
    String getUrl() {
        return RemotoBuildConfiguration.serverUrl(getServerUrl()) + urlPath;
    }

    private String getServerUrl() {
        String url;
        switch (serverUrl){
            case DEFAULT_URL :
                url = DEFAULT_SERVER_URL;
                break;
            case SERVER_STATUS :
                url = SERVER_STATUS_URL;
                break;
            // Any other ServerUrl value falls back to the default base rather than failing.
            default:
                url = DEFAULT_SERVER_URL;
                break;
        }
        return url;
    }

    /**
     * Returns the enum choice itself, not the resolved base string.
     */
    ServerUrl getServer() {
        return serverUrl;
    }

    boolean isHttps() {
        return isHttps;
    }
}
