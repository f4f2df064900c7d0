/*
 * Executes a Request synchronously over OkHttp, blocking the calling thread, and turns the result
 * or failure into a Response. A call first checks connectivity, then copies the shared client with
 * per-call timeouts and, for HTTPS, a trust store built from the request's keystore. It then
 * assembles the URL, headers and verb/body and executes. Selected status codes and exceptions are
 * passed to HttpError for reporting. Statuses 401 and 402 and network exceptions are mapped to
 * ErrorType responses. The only shared state is the static client and the tag counter.
 */
package com.prisator.server;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.prisator.R;
import com.prisator.RemotoApplication;
import com.prisator.util.HttpError;
import com.prisator.util.Log;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.RequestBody;

import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class Server{

    /**
     * This status sits outside the HTTP range, so Response uses it to mark a connection failure.
     */
    public static final int NO_CONNECTION = -1;

    public static final String EXTRA_RESPONSE = "EXTRA_RESPONSE";


	private static final String DEFAULT_SSL_PROTOCOL = "TLS";
	private static final String KEYSTORE_TYPE = "PKCS12";
    private static final String HEADER_CONTENT_TYPE = "Content-Type";
	private static final String CONTENT_TYPE_APPLICATION_JSON_CHARSET_UTF_8 = "application/json; charset=utf-8";
    private static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
    private static final String ACCEPT_ENCONDING_GZIP = "gzip";
    private static final String HEADER_ACCEPT_LANGUAGE = "Accept-Language";
    private static final String HEADER_AUTHORIZATION = "Authorization";
    private static final String HEADER_API_KEY = "apikey";
    private static final String HEADER_SERVER_CHECK = "Server-Check";
    private static final String CHECK_PAYMENT = "payment";


	/**
	 * Timeouts and the SSL socket factory are set on a per-call copy of this shared client, so
	 * they do not carry over to other calls.
	 */
	private static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * POST and PUT bodies use this type. The same string is also sent as the Content-Type header
     * on every request, including GET.
     */
    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse(CONTENT_TYPE_APPLICATION_JSON_CHARSET_UTF_8);

    /**
     * Incremented once per request so that all log lines of one call share a tag.
     */
    private static int nextTag = 0;

    private Server() {}

    /**
     * Synchronized so that concurrent callers never receive the same tag.
     */
    private static synchronized int getNextTag() {
        return nextTag++;
    }

    /**
     * This reflects only the device's active network, so an unreachable server still surfaces
     * later as an exception.
     */
    private static boolean isConnected() {
        ConnectivityManager cm =
                (ConnectivityManager)RemotoApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    public static Response sendRequest(Request remotoRequest){
    	return sendRequest(remotoRequest, false);
    }
    /**
     * hasLongTimeout selects 120 s instead of 30 s, applied separately to connect and read.
     */
    public static Response sendRequest(Request remotoRequest, boolean hasLongTimeout){
        Response response;
        int tag = getNextTag();
        Log.d("["+ tag + "] Starting request for method " + remotoRequest.getMethod());
        // Returns before any client setup, and no HttpError report is made for this case.
        if (!isConnected()) {
            Log.d("["+ tag + "] Cancelling requested: no connection.");
            response = new Response(Response.ErrorType.NO_CONNECTION);
            return  response;
        }
        try{
        	try {

        		Long timeout;
        		if(hasLongTimeout) timeout = (long) 120000;// 2 minute timeout
        		else timeout = (long) 30000;
        		OkHttpClient client = CLIENT.clone();
        		client.setConnectTimeout(timeout,TimeUnit.MILLISECONDS);
        		client.setReadTimeout(timeout, TimeUnit.MILLISECONDS);

        		// The trust managers come only from the request's PKCS12 keystore, so the server
        		// chain must anchor there. Keystore loading or handshake failures reach the outer
        		// catch as UNKNOWN_ERROR.
        		if(remotoRequest.getMethod().isHttps()){
	                KeyStore keystore = KeyStore.getInstance(KEYSTORE_TYPE);
	                keystore.load(remotoRequest.getKeystore(), "".toCharArray());
	                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
	                tmf.init(keystore);
	                SSLContext ctx = SSLContext.getInstance(DEFAULT_SSL_PROTOCOL);
	                ctx.init(null, tmf.getTrustManagers(), null);
	                SSLSocketFactory sslFactory = ctx.getSocketFactory();
	                client.setSslSocketFactory(sslFactory);
        		}

                com.squareup.okhttp.Request.Builder builder = new com.squareup.okhttp.Request.Builder();
                String url = remotoRequest.getMethod().getUrl();
                // The appendix is added before the parameters because appendUrlParams adds the
                // "?". The other order would put the suffix inside the query.
                if (remotoRequest.hasUrlParams()) {
                    url = remotoRequest.appendUrlAppendix(url);
                    url = remotoRequest.appendUrlParams(url);
                }
                builder.url(url);
                builder.header(HEADER_CONTENT_TYPE, CONTENT_TYPE_APPLICATION_JSON_CHARSET_UTF_8);
                builder.header(HEADER_ACCEPT_LANGUAGE, RemotoApplication.getContext().getString(R.string.locale));
                // SERVER_STATUS endpoints get neither the gzip header nor the apikey header.
                if(remotoRequest.getMethod().getServer() != ServerUrl.SERVER_STATUS)
                	builder.header(HEADER_ACCEPT_ENCODING, ACCEPT_ENCONDING_GZIP);
                // Authorization and Server-Check are sent together, and only when both phone and
                // PIN are non-empty.
                if (remotoRequest.hasAuthorizationData()) {
                    builder.header(HEADER_AUTHORIZATION, remotoRequest.getBasicAuthorization());
                    builder.header(HEADER_SERVER_CHECK, CHECK_PAYMENT);
                }
                if(remotoRequest.getMethod().getServer() !=  ServerUrl.SERVER_STATUS)
                	builder.header(HEADER_API_KEY,remotoRequest.getBase64String("YOUR_API_KEY"));

                // GET and DELETE send no body. The default branch also falls back to GET.
                switch (remotoRequest.getRequestMethod()){
					case GET:
                        builder.get();
                        break;
                	case POST:
	                	// A null postBody throws here, and the request ends as UNKNOWN_ERROR.
	                	RequestBody requestBody = RequestBody.create(MEDIA_TYPE_JSON, remotoRequest.getPostBody());
                        builder.post(requestBody);
	                    break;
                    case PUT:
                    	RequestBody requestBodyPut = RequestBody.create(MEDIA_TYPE_JSON, remotoRequest.getPostBody());
                        builder.put(requestBodyPut);
	                    break;
                    case DELETE:
                        builder.delete();
                        break;
                	default:
                		builder.get();
                		break;
                }

                com.squareup.okhttp.Request request = builder.build();
                // This blocks until the response headers arrive. The body is read fully into a
                // string on the next line.
                com.squareup.okhttp.Response okResponse =  client.newCall(request).execute();

                // Any status other than 200 becomes INVALID_STATUS_CODE here, and a 200 body of
                // the wrong shape becomes VALIDATION_ERROR.
                response = new Response(tag, okResponse.code(), remotoRequest.getExpectedOutput(), okResponse.body().string());

                // HttpError decides per status and Method whether to report. It gets the verb, the
                // final URL, the status and the request body.
                if(HttpError.shouldReportCrashlyticsLogException(response.getStatusCode(), remotoRequest.getMethod())){
                	HttpError.CrashlyticsLogException(remotoRequest.getRequestMethod().toString(), url, response.getStatusCode(), remotoRequest.getPostBody());
                }
                
                // These replacements drop the body, so getErrorMessage returns "" for 401 and 402.
                if(response.getStatusCode() == 401){
					response = new Response(Response.ErrorType.UNAUTHORIZED);
				}
                if(response.getStatusCode() == 402){
					response = new Response(Response.ErrorType.PAYMENT_REQUIRED);
				}
			} catch (SocketTimeoutException e) {
                sendCrashlytics(remotoRequest);
                response = new Response(Response.ErrorType.NO_CONNECTION);
            } catch (InterruptedIOException e) {
                sendCrashlytics(remotoRequest);
                response = new Response(Response.ErrorType.NO_CONNECTION);
            } catch (UnknownHostException e) {
                sendCrashlytics(remotoRequest);
                response = new Response(Response.ErrorType.NO_CONNECTION);
            }
		} catch (Exception e) {
			sendCrashlytics(remotoRequest);
			response = new Response(Response.ErrorType.UNKNOWN_ERROR);
		}
        return response;
    }

    /**
     * Rebuilds the URL the same way sendRequest does. It reports the request with status 500 for
     * every exception type, if HttpError selects that status for this Method.
     */
    private static void sendCrashlytics(Request remotoRequest) {
        String url = remotoRequest.getMethod().getUrl();
        if (remotoRequest.hasUrlParams()) {
            url = remotoRequest.appendUrlAppendix(url);
            url = remotoRequest.appendUrlParams(url);
        }
        if(HttpError.shouldReportCrashlyticsLogException(500, remotoRequest.getMethod())){
            HttpError.CrashlyticsLogException(remotoRequest.getRequestMethod().toString(),
                    url, 500, remotoRequest.getPostBody());
        }

    }

}
