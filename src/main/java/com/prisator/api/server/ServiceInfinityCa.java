package com.prisator.api.server;

class ServiceInfinityCa {

    static RetrofitInfinityCa getService(String baseUrl, String locale, boolean loggingEnabled) {
        return ServiceExternal.getRetrofit(baseUrl, locale, null, null, null, null, loggingEnabled)
                .create(RetrofitInfinityCa.class);
    }
}
