package com.prisator.api.server;

class ServiceServerStatus {

    /**
     * No apiKey and no credentials, as the old layer does for the status server.
     */
    static RetrofitServerStatus getService(String baseUrl, String locale, boolean loggingEnabled) {
        return ServiceExternal.getRetrofit(baseUrl, locale, null, null, null, null, loggingEnabled)
                .create(RetrofitServerStatus.class);
    }
}
