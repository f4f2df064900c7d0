/*
 * Holds the outcome of one HTTP call: a status code, the raw body text and an error category.
 * Server builds it with the tagged constructor, which checks the body shape against the request's
 * expected output. For network failures and for 401/402 it uses the ErrorType constructor instead.
 * Callers check isSuccessful or getErrorType, then read the body as a string, an org.json object
 * or array, or a Gson-mapped type. Error code and message come from a "ResponseStatus" JSON object
 * in the body.
 */
package com.prisator.server;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.prisator.service.JsonDateDeserializer;
import com.prisator.util.Log;

import java.net.HttpURLConnection;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Response implements Parcelable{

    public enum ErrorType {
        UNKNOWN_ERROR,
        NO_CONNECTION,
        TIMEOUT,
        INVALID_STATUS_CODE,
        VALIDATION_ERROR,
        UNAUTHORIZED,
        PAYMENT_REQUIRED
    }

    /**
     * This stays null when the tagged constructor finds no problem.
     */
    private ErrorType errorType;
    private int statusCode;
    private String response;

    public Response(String response){
        this.response = response;
    }

    /**
     * Only NO_CONNECTION, UNAUTHORIZED and PAYMENT_REQUIRED set a status (-1, 401, 402). Other
     * types leave it 0. In every case isSuccessful is false and the body is null.
     */
    public Response(ErrorType errorType) {
        this.errorType = errorType;
        if (errorType == ErrorType.NO_CONNECTION)
            this.statusCode = Server.NO_CONNECTION;
        if (errorType == ErrorType.UNAUTHORIZED)
            this.statusCode = 401;
        if (errorType == ErrorType.PAYMENT_REQUIRED)
            this.statusCode = 402;
    }

    public Response(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * The tag only labels log lines. Checks run in order and stop at the first failure. Any status
     * other than 200, including 204, becomes INVALID_STATUS_CODE, even though isSuccessful is true
     * for 204.
     */
    Response(int tag, int statusCode, Method.ExpectedOutput expectedOutput, String response) {
        this.statusCode = statusCode;
        this.response = response;

        if (statusCode != HttpURLConnection.HTTP_OK){
            errorType = ErrorType.INVALID_STATUS_CODE;
            return;
        }

        // The pattern allows optional leading whitespace, then "{" and at least one more
        // character; (?s) lets "." cross newlines. So "  {}" passes, while "{" alone and "[1]"
        // fail.
        if (expectedOutput == Method.ExpectedOutput.JSON_OBJECT && !response.matches("(?s)^\\s*\\{.+")){
            Log.e("[" + tag + "] Response is not a json object");
            errorType = ErrorType.VALIDATION_ERROR;
            return;
        }

        if (expectedOutput == Method.ExpectedOutput.JSON_ARRAY && !response.matches("(?s)^\\s*\\[.+")){
            Log.e("[" + tag + "] Response is not a json array");
            errorType = ErrorType.VALIDATION_ERROR;
            return;
        }

        // NONE requires a null or empty body.
        if (expectedOutput == Method.ExpectedOutput.NONE && !TextUtils.isEmpty(response)){
            Log.e("[" + tag + "] Response is not empty");
            errorType = ErrorType.VALIDATION_ERROR;
            return;
        }

    }

    /**
     * This range check covers 200 to 299. The ErrorType-built statuses -1, 0, 401 and 402 all fail
     * it.
     */
    public boolean isSuccessful() {
        return 200 <= statusCode && statusCode < 300;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    /**
     * Returns "" instead of null when the body is null, is not JSON, or lacks
     * ResponseStatus.ErrorCode. Every such failure is caught and logged.
     */
    public String getErrorCode(){
        String errorCode = null;
        try {
            errorCode = new JSONObject(response).getJSONObject("ResponseStatus").getString("ErrorCode");
        } catch (Exception e) {
            Log.w("No error code provided");
        }
        if (TextUtils.isEmpty(errorCode)) errorCode = "";
        return errorCode;
    }

    /**
     * Falls back to "" the same way as getErrorCode, reading ResponseStatus.Message instead.
     */
    public String getErrorMessage() {
        String errorMessage = null;
        try {
            errorMessage = new JSONObject(response).getJSONObject("ResponseStatus").getString("Message");
        } catch (Exception e) {
            Log.w("No error message provided");
        }
        if (TextUtils.isEmpty(errorMessage)) errorMessage = "";
        return errorMessage;
    }

    public int getStatusCode(){
        return statusCode;
    }

    public String getResponseString(){
        return response;
    }


    public JSONObject getResponseObject() throws JSONException {
        return new JSONObject(response);
    }

    public <T> T getResponseObjectOfType(Class<T> type){
    	return getResponseObjectOfType(type,true);
    }
    /**
     * When the flag is true, Date fields are parsed by JsonDateDeserializer; otherwise Gson's
     * default date handling applies. Malformed or mismatched JSON yields null instead of throwing.
     */
    public <T> T getResponseObjectOfType(Class<T> type, boolean isJsonDateDeserializer) {
    	Gson gson;
    	if(isJsonDateDeserializer){
    		gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, new JsonDateDeserializer()).create(); // Date Format 
   		}
    	else{
    		gson = new Gson();
    	}
        T response;
        try{
            response = gson.fromJson(this.response, type);
        }catch (IllegalStateException | JsonSyntaxException | IncompatibleClassChangeError e){
            response = null;
        }
        return response;
    }

    public JSONArray getResponseArray() throws JSONException {
        return new JSONArray(response);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match Response(Parcel).
        dest.writeValue(this.errorType);
        dest.writeInt(this.statusCode);
        dest.writeString(this.response);
    }

    public static final Parcelable.Creator<Response> CREATOR = new Parcelable.Creator<Response>() {
        @Override
        public Response createFromParcel(Parcel source) {
            return new Response(source);
        }

        @Override
        public Response[] newArray(int size) {
            return new Response[size];
        }
    };

    protected Response(Parcel in) {
        this.errorType = (ErrorType) in.readValue(ErrorType.class.getClassLoader());
        this.statusCode = in.readInt();
        this.response = in.readString();
    }
}
