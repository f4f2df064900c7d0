package com.prisator.api.server;

class ServiceZendesk {

    /**
     * No apiKey; the Zendesk user and password go out as basic Authorization.
     */
    static RetrofitZendesk getService(String baseUrl, String locale, String user, String password,
    boolean loggingEnabled) {
        return ServiceRemoto.getRetrofit(baseUrl, locale, null, Remoto.TIMEOUT_DEFAULT,
                user, password, loggingEnabled).create(RetrofitZendesk.class);
    }
}
