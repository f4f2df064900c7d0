package com.prisator.api.server;

class ServiceServerStatus {

    /**
     * No apiKey and no credentials, as the old layer does for the status server.
     */
    static RetrofitServerStatus getService(String baseUrl, String locale, boolean loggingEnabled) {
        return ServiceRemoto.getRetrofit(baseUrl, locale, null, Remoto.TIMEOUT_DEFAULT,
                null, null, loggingEnabled).create(RetrofitServerStatus.class);
    }
}
