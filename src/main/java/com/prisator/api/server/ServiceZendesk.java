package com.prisator.api.server;

class ServiceZendesk {

    /**
     * The Zendesk user and password go out as basic Authorization.
     */
    static RetrofitZendesk getService(String baseUrl, String locale, String user, String password,
    boolean loggingEnabled) {
        return ServiceExternal.getRetrofit(baseUrl, locale, user, password, null, null,
                loggingEnabled).create(RetrofitZendesk.class);
    }
}
