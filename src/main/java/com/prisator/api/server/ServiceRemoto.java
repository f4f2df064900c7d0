/*
 * Builds the Retrofit clients for the main backend and, through getRetrofit, for insurance too.
 * getRetrofit sets up OkHttp with a single timeout, an interceptor that stamps JSON, language and
 * gzip headers plus an optional API key and Basic credentials, and optional full-body logging. It
 * then attaches a Gson converter and the RxJava2 call adapter so that interface methods can return
 * Observables.
 */
package com.prisator.api.server;

import android.util.Base64;

import com.google.gson.GsonBuilder;
import com.prisator.api.util.JsonDateDeserializer;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

class ServiceRemoto {


    /**
     * Same as the overload below, with Remoto.TIMEOUT_DEFAULT, that is 30 s.
     */
    static RetrofitRemoto getService(String baseUrl, String locale, String apiKey,
    String username, String password, boolean loggingEnabled) {
        return getService(baseUrl, locale, apiKey, Remoto.TIMEOUT_DEFAULT, username, password,
                loggingEnabled);
    }

    static RetrofitRemoto getService(String baseUrl, String locale, String apiKey,
    long timeout, String username, String password, boolean loggingEnabled) {
        return getRetrofit(baseUrl, locale, apiKey, timeout, username, password, loggingEnabled)
                .create(RetrofitRemoto.class);
    }

    static Retrofit getRetrofit(String baseUrl, String locale, String apiKey,
    long timeout, String username, String password, boolean loggingEnabled) {

        // Credentials count only when both are non-null; with one missing, neither Authorization
        // nor Server-Check is sent.
        final boolean authNeeded = username != null && password != null;

        // One value sets both the connect and read timeouts in milliseconds, e.g. 30000 gives 30 s
        // each; the write timeout keeps OkHttp's default.
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .addInterceptor(chain -> {
                    Request original = chain.request();
                    // Headers are added per request; the backends built without an apiKey get
                    // none. getBytes uses the platform default charset before Base64 encoding.
                    Request.Builder request = original.newBuilder()
                            .addHeader(Remoto.HEADER_CONTENT_TYPE,
                                    Remoto.CONTENT_TYPE_JSON_WITH_CHARSET)
                            .addHeader(Remoto.HEADER_ACCEPT_LANGUAGE, locale)
                            .addHeader(Remoto.HEADER_ACCEPT_ENCODING, Remoto.ACCEPT_ENCONDING_GZIP);
                    // For example, an apiKey of "abc" is sent as "YWJj"; NO_WRAP keeps the value
                    // free of line breaks, which a header value must not contain.
                    if (apiKey != null) request.addHeader(Remoto.HEADER_API_KEY,
                                    Base64.encodeToString(apiKey.getBytes(), Base64.NO_WRAP));

                    if (authNeeded) {
                        // Credentials.basic sends "Basic " followed by Base64 of
                        // "username:password".
                        request.addHeader(Remoto.HEADER_AUTHORIZATION,
                                Credentials.basic(username, password))
                                .addHeader(Remoto.HEADER_SERVER_CHECK, Remoto.SERVER_CHECK_PAYMENT);
                    }

                    // addHeader appends, so a header already on the original request stays and a
                    // second value is added next to it.
                    return chain.proceed(request.build());
                });

        // The logging interceptor is added after the header interceptor, so it sees and logs the
        // request with the added headers.
        if (loggingEnabled) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            okBuilder.addInterceptor(loggingInterceptor);
        }

        // A base URL that has a path must end in '/', or Retrofit.Builder throws.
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
