/*
 * Builds the insurance Retrofit client through ServiceRemoto.getRetrofit with the 30-second
 * default timeout, so it gets the same headers, converter and call adapter as the main backend.
 */
package com.prisator.api.server;

class ServiceInsurance {

    static RetrofitInsurance getService(String baseUrl, String locale,
    String apiKey, String username, String password, boolean loggingEnabled) {
        return ServiceRemoto.getRetrofit(baseUrl, locale, apiKey, Remoto.TIMEOUT_DEFAULT,
                username, password, loggingEnabled).create(RetrofitInsurance.class);
    }
}
