/*
 * Describes one outgoing HTTP call for Server.sendRequest: the verb, the Method endpoint, an
 * optional JSON body, credentials, query parameters, an optional URL suffix and a keystore stream
 * for HTTPS. Callers construct it, optionally add parameters, an appendix or user data, and then
 * Server reads it through the package-private getters to build the URL, headers and body. Query
 * parameters keep their insertion order. The class is Parcelable, so writeToParcel and the Parcel
 * constructor must handle the fields in the same order.
 */
package com.prisator.server;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

import com.prisator.RemotoApplication;
import com.prisator.api.RemotoPreferences;
import com.prisator.entity.RemotoOptions;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class Request implements Parcelable{

    private Method method;
    private String userPhone;
    private String userPin;
    /**
     * Nothing in this class changes this value, so Response validation expects a body starting
     * with "{" for every request built here.
     */
    private Method.ExpectedOutput expectedOutput = Method.ExpectedOutput.JSON_OBJECT;
    private String postBody;
    private String urlAppendix;
    /**
     * Server reads this only when the Method is HTTPS, loading it as a PKCS12 trust store. It is
     * not written to a parcel.
     */
    private InputStream keystore;

    /**
     * Each entry holds exactly one key/value pair added by addUrlParam, and the list order becomes
     * the query-string order.
     */
    private List<ContentValues> urlParams = new ArrayList<>();
    private RequestMethod requestMethod;

    public Request(RequestMethod requestMethod, Method method, boolean isAuthorizationRequired){
        this(requestMethod, method, null, isAuthorizationRequired);
    }
    public Request(RequestMethod requestMethod, Method method, String postBody, boolean isAuthorizationRequired){
        this.requestMethod = requestMethod;
        this.method = method;
        this.postBody = postBody;
        // Credentials are copied once, at construction. Later preference changes do not reach this
        // request unless useCurrentUser is called again.
        if (isAuthorizationRequired) useCurrentUser();
    }

    public Request(RequestMethod requestMethod, Method method, String postBody, boolean isAuthorizationRequired, InputStream keystore){
        this(requestMethod, method, postBody, isAuthorizationRequired);
        this.keystore = keystore;
    }

    /**
     * Copies phone and PIN from RemotoPreferences after RemotoOptions.getInstance has been called
     * with the application context. If either value is empty, hasAuthorizationData is false and no
     * Authorization header is sent.
     */
    public void useCurrentUser() {

        RemotoOptions.getInstance(RemotoApplication.getContext());
        this.userPhone = RemotoPreferences.getInstance().getPhone();
        this.userPin = RemotoPreferences.getInstance().getPin();
        if (this.userPin==null)
            this.userPin = RemotoPreferences.getInstance().getPin();
    }

    /**
     * Replaces any credentials taken from preferences. A null or empty phone or PIN disables the
     * Authorization and Server-Check headers.
     */
    public void setUserData(String phone, String pin) {
        this.userPhone = phone;
        this.userPin = pin;
    }

    /**
     * Each call appends a new pair, so a repeated key appears twice in the query. A null value
     * makes appendUrlParams and writeToParcel throw when they call toString on it.
     */
    public void addUrlParam(String key, String value){
        if (urlParams == null){
            urlParams = new ArrayList<>();
        }
        ContentValues cv = new ContentValues();
        cv.put(key, value);
        urlParams.add(cv);
    }

    Method getMethod() {
        return method;
    }

    Method.ExpectedOutput getExpectedOutput() {
        return expectedOutput;
    }

    String getPostBody() {
        return postBody;
    }

    boolean hasAuthorizationData() {
        return !TextUtils.isEmpty(userPhone) && !TextUtils.isEmpty(userPin);
    }

    /**
     * The header value is "Basic " followed by Base64 of "phone:pin" in the platform default
     * charset. NO_WRAP keeps the value on one line, as a header value requires.
     */
    String getBasicAuthorization() {
        return "Basic " + Base64.encodeToString((userPhone + ":" + userPin).getBytes(), Base64.NO_WRAP);
    }
    String getBase64String(String text){
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    /**
     * Server appends both the appendix and the parameters only when this returns true, so either
     * one alone is enough.
     */
    boolean hasUrlParams() {
        return urlParams.size() > 0 || urlAppendix != null;
    }

    /**
     * The first pair is prefixed with "?" and the rest with "&". Values are UTF-8 form-encoded and
     * keys are not encoded. For example, pairs (q, "a b") and (n, "1") on ".../x" give
     * ".../x?q=a+b&n=1". The incoming url must not already hold a query.
     */
    String appendUrlParams(String url) {
        try {
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(url);
            boolean isFirst = true;
            for (ContentValues param: urlParams) {
                urlBuilder.append(isFirst ? "?" : "&");
                urlBuilder.append(param.valueSet().iterator().next().getKey());
                urlBuilder.append("=");
                urlBuilder.append(URLEncoder.encode(param.valueSet().iterator().next().getValue().toString(), "UTF-8"));
                isFirst = false;
            }
            return urlBuilder.toString();
        } catch (Exception e) {
            // This wraps the checked encoding exception and any runtime failure, such as a null
            // value, in an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    public void setUrlAppendix(String urlAppendix) {
        this.urlAppendix = urlAppendix;
    }

    /**
     * The appendix is concatenated with no separator, so it must carry its own "/". Server calls
     * this before appendUrlParams so the suffix lands ahead of the query string.
     */
    String appendUrlAppendix(String url){
        if(urlAppendix != null){
            return url + urlAppendix;
        }
        return url;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.method);
        dest.writeValue(this.expectedOutput);
        dest.writeString(this.postBody);
        dest.writeString(this.userPhone);
        dest.writeString(this.userPin);
        // Parameters are written as a count followed by one key string and one value string per
        // pair. Values are flattened to strings.
        int size = urlParams.size();
        dest.writeInt(size);
        for (ContentValues param: urlParams) {
            dest.writeString(param.valueSet().iterator().next().getKey());
            dest.writeString(param.valueSet().iterator().next().getValue().toString());
        }
        dest.writeValue(this.requestMethod);
        dest.writeString(this.urlAppendix);
    }

    public static final Parcelable.Creator<Request> CREATOR = new Parcelable.Creator<Request>() {
        @Override
        public Request createFromParcel(Parcel source) {
            return new Request(source);
        }

        @Override
        public Request[] newArray(int size) {
            return new Request[size];
        }
    };

    /**
     * This reads in exactly the order writeToParcel wrote. The keystore is not restored, so it
     * stays null after unparcelling.
     */
    protected Request(Parcel in) {
        this.method = (Method) in.readValue(Method.class.getClassLoader());
        this.expectedOutput = (Method.ExpectedOutput) in.readValue(Method.ExpectedOutput.class.getClassLoader());
        this.postBody = in.readString();
        this.userPhone = in.readString();
        this.userPin = in.readString();
        final int PARAMS_SIZE = in.readInt();
        urlParams = new ArrayList<>();
        for (int i = 0; i < PARAMS_SIZE; i++) {
        	ContentValues param = new ContentValues();
        	param.put(in.readString(), in.readString());
            urlParams.add(param);
        }
        this.requestMethod = (RequestMethod) in.readValue(RequestMethod.class.getClassLoader());
        this.urlAppendix = in.readString();
    }

	public RequestMethod getRequestMethod() {
		return requestMethod;
	}

	public InputStream getKeystore() {
		return keystore;
	}

}
