package com.prisator.api.server;

import com.google.gson.GsonBuilder;
import com.prisator.api.util.JsonDateDeserializer;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for the backends that get no apiKey (server status, InfinityCa, Zendesk, GPS RUAMC).
 * Like ServiceRemoto.getRetrofit, but without the apikey, gzip and Server-Check headers.
 */
class ServiceExternal {

    /**
     * Basic Authorization is sent only when username and password are both non-null. With a
     * non-null sslSocketFactory, TLS uses it and trustManager instead of the system defaults.
     */
    static Retrofit getRetrofit(String baseUrl, String locale, String username, String password,
    SSLSocketFactory sslSocketFactory, X509TrustManager trustManager, boolean loggingEnabled) {

        final boolean authNeeded = username != null && password != null;

        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder()
                .connectTimeout(Remoto.TIMEOUT_DEFAULT, TimeUnit.MILLISECONDS)
                .readTimeout(Remoto.TIMEOUT_DEFAULT, TimeUnit.MILLISECONDS)
                .addInterceptor(chain -> {
                    Request.Builder request = chain.request().newBuilder()
                            .addHeader(Remoto.HEADER_CONTENT_TYPE,
                                    Remoto.CONTENT_TYPE_JSON_WITH_CHARSET)
                            .addHeader(Remoto.HEADER_ACCEPT_LANGUAGE, locale);

                    if (authNeeded) {
                        request.addHeader(Remoto.HEADER_AUTHORIZATION,
                                Credentials.basic(username, password));
                    }

                    return chain.proceed(request.build());
                });

        if (sslSocketFactory != null) {
            okBuilder.sslSocketFactory(sslSocketFactory, trustManager);
        }

        if (loggingEnabled) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            okBuilder.addInterceptor(loggingInterceptor);
        }

        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okBuilder.build())
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                        .serializeNulls()
                        .registerTypeAdapter(Date.class, new JsonDateDeserializer())
                        .create()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }
}
