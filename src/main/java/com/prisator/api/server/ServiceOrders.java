package com.prisator.api.server;

class ServiceOrders {

    /**
     * Reuses ServiceRemoto.getRetrofit with an apiKey and no credentials.
     */
    static RetrofitOrders getService(String baseUrl, String locale, String apiKey,
    boolean loggingEnabled) {
        return ServiceRemoto.getRetrofit(baseUrl, locale, apiKey, Remoto.TIMEOUT_DEFAULT,
                null, null, loggingEnabled).create(RetrofitOrders.class);
    }
}
