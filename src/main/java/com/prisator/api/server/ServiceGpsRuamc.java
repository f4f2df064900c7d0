/*
 * Builds this server's Retrofit service from the shared ServiceRemoto setup, then swaps in an
 * OkHttp client whose TLS trusts the certificates of a caller-supplied PKCS12 key store. The store
 * becomes an X509 trust manager inside an SSL context, attached to a copy of the shared client.
 */
package com.prisator.api.server;

import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

class ServiceGpsRuamc {

    private static final String DEFAULT_SSL_PROTOCOL = "TLS";
    private static final String KEYSTORE_TYPE = "PKCS12";

    /**
     * ServiceRemoto.getRetrofit with no apiKey, whose https server is trusted through the
     * certificates of the PKCS12 key store, as the old layer's Server does for https methods.
     */
    static RetrofitGpsRuamc getService(String baseUrl, String locale, InputStream keyStoreStream,
    String keyStorePassword, boolean loggingEnabled) {
        try {
            KeyStore keyStore = KeyStore.getInstance(KEYSTORE_TYPE);
            // The caller owns the stream; a wrong password or malformed store throws and ends in
            // the exception below.
            keyStore.load(keyStoreStream, keyStorePassword.toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            X509TrustManager trustManager = (X509TrustManager) tmf.getTrustManagers()[0];
            SSLContext sslContext = SSLContext.getInstance(DEFAULT_SSL_PROTOCOL);
            // Null key managers mean no client certificate is presented; null randomness uses the
            // default source.
            sslContext.init(null, new X509TrustManager[]{trustManager}, null);
            Retrofit retrofit = ServiceRemoto.getRetrofit(baseUrl, locale, null,
                    Remoto.TIMEOUT_DEFAULT, null, null, loggingEnabled);
            // newBuilder keeps the shared client's interceptors and timeouts and replaces only the
            // socket factory.
            OkHttpClient client = ((OkHttpClient) retrofit.callFactory()).newBuilder()
                    .sslSocketFactory(sslContext.getSocketFactory(), trustManager).build();
            return retrofit.newBuilder().client(client).build().create(RetrofitGpsRuamc.class);
        } catch (Exception e) {
            // Any setup failure surfaces as this unchecked exception, so the method never returns
            // null.
            throw new IllegalStateException("Cannot load the GPS RUAMC key store", e);
        }
    }
}
