package com.prisator.api.server;

class ServiceInfinityCa {

    /**
     * Reuses ServiceRemoto.getRetrofit with no apiKey and no credentials.
     */
    static RetrofitInfinityCa getService(String baseUrl, String locale, boolean loggingEnabled) {
        return ServiceRemoto.getRetrofit(baseUrl, locale, null, Remoto.TIMEOUT_DEFAULT,
                null, null, loggingEnabled).create(RetrofitInfinityCa.class);
    }
}
