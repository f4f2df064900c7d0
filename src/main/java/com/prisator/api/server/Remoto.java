/*
 * Holds one client object per backend API and hands them out through the Api accessors. Remoto can
 * only be made by its nested Builder. The Builder's constructor fixes a locale, an API key and a
 * logging flag, and the builder methods pass these into the provider each one creates for a given
 * base URL. A builder method that is never called leaves its API null, so the matching accessor
 * returns null. Calling the same builder method twice keeps only the last provider.
 */
package com.prisator.api.server;

import java.io.InputStream;

public class Remoto implements Api {

    /**
     * These constants are package-private so that ServiceRemoto, in the same package, can build
     * request headers and timeouts from them.
     */
    static final String ACCEPT_ENCONDING_GZIP = "gzip";
    static final String CONTENT_TYPE_JSON = "application/json";
    static final String CONTENT_TYPE_JSON_WITH_CHARSET = "application/json; charset=utf-8";
    static final String HEADER_ACCEPT = "Accept";
    static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
    static final String HEADER_ACCEPT_LANGUAGE = "Accept-Language";
    /**
     * The apikey header carries the API key only after ServiceRemoto has Base64-encoded it, never
     * as given.
     */
    static final String HEADER_API_KEY = "apikey";
    static final String HEADER_AUTHORIZATION = "Authorization";
    static final String HEADER_CONTENT_TYPE = "Content-Type";
    /**
     * ServiceRemoto sends Server-Check: payment only together with Authorization, and only when
     * both username and password are non-null.
     */
    static final String HEADER_SERVER_CHECK = "Server-Check";
    static final String HEADER_USER_AGENT = "User-Agent";
    static final String SERVER_CHECK_PAYMENT = "payment";
    /**
     * ServiceRemoto reads this as milliseconds, so 30000 gives 30 s for both the connect and the
     * read timeout.
     */
    static final long TIMEOUT_DEFAULT = 30000;
    /**
     * 120000 ms is 120 s when passed as the timeout argument of ServiceRemoto.getService.
     */
    static final long TIMEOUT_LONG = 120000;
    static final String USER_AGENT_ANDROID = "Android";


    /**
     * Each field holds the provider set on the Builder, or null if that builder method was never
     * called; the accessors return it unchanged.
     */
    private final ApiGpsRuamc apiGpsRuamc;
    private final ApiInfinityCa apiInfinityCa;
    private final ApiInsurance apiInsurance;
    private final ApiOrders apiOrders;
    private final ApiRemoto apiRemoto;
    private final ApiServerStatus apiServerStatus;
    private final ApiZendesk apiZendesk;


    @Override
    public ApiGpsRuamc gpsRuamc() {
        return apiGpsRuamc;
    }

    @Override
    public ApiInfinityCa infinityCa() {
        return apiInfinityCa;
    }

    @Override
    public ApiInsurance insurance() {
        return apiInsurance;
    }

    @Override
    public ApiOrders orders() {
        return apiOrders;
    }

    @Override
    public ApiRemoto remoto() {
        return apiRemoto;
    }

    @Override
    public ApiServerStatus serverStatus() {
        return apiServerStatus;
    }

    @Override
    public ApiZendesk zendesk() {
        return apiZendesk;
    }


    /**
     * Private, so build() is the only way in. The fields are final, so a built Remoto never swaps
     * a provider.
     */
    private Remoto (ApiGpsRuamc apiGpsRuamc, ApiInfinityCa apiInfinityCa, ApiInsurance apiInsurance,
    ApiOrders apiOrders, ApiRemoto apiRemoto, ApiServerStatus apiServerStatus, ApiZendesk apiZendesk) {
        this.apiGpsRuamc = apiGpsRuamc;
        this.apiInfinityCa = apiInfinityCa;
        this.apiInsurance = apiInsurance;
        this.apiOrders = apiOrders;
        this.apiRemoto = apiRemoto;
        this.apiServerStatus = apiServerStatus;
        this.apiZendesk = apiZendesk;
    }


    public static class Builder {

        private ApiGpsRuamc apiGpsRuamc;
        private ApiInfinityCa apiInfinityCa;
        private ApiInsurance apiInsurance;
        private ApiOrders apiOrders;
        private ApiRemoto apiRemoto;
        private ApiServerStatus apiServerStatus;
        private ApiZendesk apiZendesk;

        /**
         * Set once in the constructor and never changed, so every provider this builder creates
         * shares them; a different locale or key needs a second Builder.
         */
        private String locale;
        private String apiKey;
        private boolean loggingEnabled;


        public Builder(String locale, String apiKey, boolean loggingEnabled) {
            this.locale = locale;
            this.apiKey = apiKey;
            this.loggingEnabled = loggingEnabled;
        }


        /**
         * The keystore stream and its password go straight to the provider; this API, like
         * InfinityCa, ServerStatus and Zendesk, gets no API key.
         */
        public Builder apiGpsRuamc(String baseUrl, InputStream keyStoreInputStream, String keyStorePassword) {
            apiGpsRuamc = new ProviderGpsRuamc(baseUrl, locale, keyStoreInputStream, keyStorePassword, loggingEnabled);
            return this;
        }

        public Builder apiInfinityCa(String baseUrl) {
            apiInfinityCa = new ProviderInfinityCa(baseUrl, locale, loggingEnabled);
            return this;
        }

        public Builder apiInsurance(String baseUrl) {
            // Passes null in place of the username and password that the three-argument overload
            // takes.
            apiInsurance = new ProviderInsurance(baseUrl, locale, apiKey, null, null, loggingEnabled);
            return this;
        }

        public Builder apiInsurance(String baseUrl, String username, String password) {
            apiInsurance = new ProviderInsurance(baseUrl, locale, apiKey, username, password, loggingEnabled);
            return this;
        }

        public Builder apiOrders(String baseUrl) {
            apiOrders = new ProviderOrders(baseUrl, locale, apiKey, loggingEnabled);
            return this;
        }

        public Builder apiRemoto(String baseUrl) {
            apiRemoto = new ProviderRemoto(baseUrl, locale, apiKey, null, null, loggingEnabled);
            return this;
        }

        public Builder apiRemoto(String baseUrl, String login, String password) {
            apiRemoto = new ProviderRemoto(baseUrl, locale, apiKey, login, password, loggingEnabled);
            return this;
        }

        /**
         * Takes a ready-made ApiRemoto; this builder's locale, API key and logging flag are not
         * applied to it, and it replaces any earlier apiRemoto.
         */
        public Builder apiRemoto(ApiRemoto apiRemoto) {
            this.apiRemoto = apiRemoto;
            return this;
        }

        public Builder apiServerStatus(String baseUrl) {
            apiServerStatus = new ProviderServerStatus(baseUrl, locale, loggingEnabled);
            return this;
        }

        /**
         * Zendesk gets the locale and its own username and password, but not the builder's API
         * key.
         */
        public Builder apiZendesk(String baseUrl, String username, String password) {
            apiZendesk = new ProviderZendesk(baseUrl, locale, username, password, loggingEnabled);
            return this;
        }

        /**
         * Each call returns a new Remoto that shares the same provider instances as earlier
         * builds; APIs never set stay null.
         */
        public Remoto build() {
            return new Remoto(apiGpsRuamc, apiInfinityCa, apiInsurance, apiOrders, apiRemoto,
                    apiServerStatus, apiZendesk);
        }
    }
}
