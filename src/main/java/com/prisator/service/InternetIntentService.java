/*
 * Runs the app's server calls on a background worker. Each incoming intent carries an event code
 * under EXTRA_EVENT_NAME, and onHandleIntent picks the matching request. Most cases reply with a
 * local broadcast whose action is the matching ACTION_ string and whose "EXTRA_RESPONSE" extra
 * holds the Response. Most request bodies are not passed in the intent: they are read from the
 * shared RemotoOptions instance, so whatever sets them must do so before the intent is handled.
 * Fetched results are written back into that instance. When RemotoOptions reports a demo user,
 * most cases skip the network, build a status-200 Response and take their data from
 * RemotoServiceEmulator.
 */
package com.prisator.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.prisator.api.RemotoPreferences;
import com.prisator.entity.AccountsInfo;
import com.prisator.entity.DeviceInfo;
import com.prisator.entity.RemotoOptions;
import com.prisator.entity.ServerStatus;
import com.prisator.entity.UserProfile;
import com.prisator.entity.UserSettings;
import com.prisator.entity.UserVehicleInfo;
import com.prisator.server.Method;
import com.prisator.server.Request;
import com.prisator.server.RequestMethod;
import com.prisator.server.Response;
import com.prisator.server.Server;
import com.prisator.util.Log;

import org.json.JSONObject;

/**
 * IntentService runs onHandleIntent on one worker thread, one intent at a time in arrival order,
 * so these cases never run at the same time within this service.
 */
public class InternetIntentService  extends IntentService {
    /**
     * Event codes read from EXTRA_EVENT_NAME, and each one selects a case in onHandleIntent. The
     * numbers are not contiguous, so a new code must be checked against all the existing values.
     */
    public final static int    EVENT_getDeviceInfo      = 101;
    public final static int    EVENT_getVehicleInfo     = 102;
    public final static int    EVENT_getUserSettings    = 103;
    public final static int    EVENT_getUserProfile     = 104;
    public final static int    EVENT_putUserSettings    = 109;
    public final static int    EVENT_postCommandInfo    = 110;
    public final static int    EVENT_postPinChangeInfo  = 111;
    public final static int    EVENT_postPushSubsribtion= 112;
    public final static int    EVENT_postPinConfirmationInfo= 114;
    public final static int    EVENT_postUserProfile     = 115;
    public final static int    EVENT_getAccountsInfo     = 118;
    public final static int    EVENT_putAccountsInfo     = 119;
    public final static int    EVENT_postPushUnSubscribe= 117;
    public final static int    EVENT_postUtcDiff        = 209;
    public final static int    EVENT_postSpecifiedSettings   = 212;
    public final static int    EVENT_getWeekCharts      = 206;
    public final static int    EVENT_getServerStatus    = 350;

    /**
     * Sub-types for EVENT_putAccountsInfo, passed under EXTRA_EVENT_TYPE. EVENT_ADD posts to
     * ADD_ACCOUNT and EVENT_DELETE posts to DELETE_ACCOUNT.
     */
    public final static int EVENT_ADD = 10;
    public final static int EVENT_DELETE = 11;

    /**
     * Actions of the local broadcasts sent back. Receivers register for these with
     * LocalBroadcastManager and read the result from the "EXTRA_RESPONSE" extra.
     */
    public final static String ACTION_getDeviceInfo                 = "com.prisator.service.InternetIntentService.ACTION_getDeviceInfo";
    public final static String ACTION_getVehicleInfo                = "com.prisator.service.InternetIntentService.ACTION_getVehicleInfo";
    public final static String ACTION_getUserSettings               = "com.prisator.service.InternetIntentService.ACTION_getUserSettings";
    public final static String ACTION_putUserSettings               = "com.prisator.service.InternetIntentService.ACTION_putUserSettings";
    public final static String ACTION_postPinChangeInfo             = "com.prisator.service.InternetIntentService.ACTION_postPinChangeInfo";
    public final static String ACTION_postPushSubsribtion           = "com.prisator.service.InternetIntentService.ACTION_postPushSubsribtion";
    public final static String ACTION_postPinConfirmationInfo       = "com.prisator.service.InternetIntentService.ACTION_postPinConfirmationInfo";
    public final static String ACTION_postUserProfile               = "com.prisator.service.InternetIntentService.ACTION_postUserProfile";
    public final static String ACTION_getUserProfile                = "com.prisator.service.InternetIntentService.ACTION_getUserProfile";
    public final static String ACTION_getAccountsInfo                = "com.prisator.service.InternetIntentService.ACTION_getAccountsInfo";
    public final static String ACTION_putAccountsInfo                = "com.prisator.service.InternetIntentService.ACTION_putAccountsInfo";
    public final static String ACTION_postSpecifiedSettings         = "com.prisator.service.InternetIntentService.ACTION_postSpecifiedSettings";
    public final static String ACTION_postUtcDiff                   = "com.prisator.service.InternetIntentService.ACTION_postUtcDiff";
    public final static String ACTION_getWeekChart                  = "com.prisator.service.InternetIntentService.ACTION_getWeekChart";
    public final static String ACTION_getServerStatus               = "com.prisator.service.InternetIntentService.ACTION_getServerStatus";

    /**
     * EXTRA_EVENT_TYPE and the two data keys are read from incoming intents and copied onto some
     * outgoing broadcasts, so receivers can tell which request a reply belongs to.
     */
    public final static String EXTRA_EVENT_TYPE = "extra_event_type";
    public final static String EXTRA_EVENT_DATA = "extra_event_data";
    public final static String EXTRA_EVENT_DATA_2 = "extra_event_data_2";

    /**
     * Key of the event code that selects the case. Its string value differs from the constant's
     * name, so senders must use the constant itself.
     */
    public final static String EXTRA_EVENT_NAME = "extra_name_action";

    /**
     * Shared state holder: the source of request bodies and the place where fetched results are
     * stored. It is set in onCreate.
     */
    private RemotoOptions remotoOptions;

    /**
     * Demo-mode data source. It is a singleton, and onCreate gives it this service as its context.
     */
    private RemotoServiceEmulator emulator;

    /**
     * IntentService needs a name for its worker thread, and the class's canonical name is used.
     */
    public InternetIntentService() {
        super(InternetIntentService.class.getCanonicalName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("Internet intent service");
        // Both fields are set here, before any onHandleIntent call, so the cases use them without
        // null checks.
        remotoOptions = RemotoOptions.getInstance(this);
        emulator = RemotoServiceEmulator.INSTANCE;
        // The emulator is a shared singleton, so the context it holds is replaced each time the
        // service is created.
        emulator.setContext(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent gets no broadcast.
        if (intent == null) {
            Log.d("Intent is null");
            return;
        }
        Response response;
        // A missing extra gives -1, which matches no case.
        int event = intent.getIntExtra(EXTRA_EVENT_NAME, -1);
        // One outgoing intent per request. It carries only an action and extras, and it goes out
        // through LocalBroadcastManager, so only receivers in this process see it.
        Intent outIntent = new Intent();
        Log.d("Starting request to server with event " + event);
        switch (event) {
            case  EVENT_getDeviceInfo:
                // The preset error response matters when something throws. If the call throws
                // before anything is assigned, the broadcast still reports UNKNOWN_ERROR. If
                // sendRequest succeeds and parsing then throws, the server's response is kept and
                // broadcast instead.
                response = new Response(Response.ErrorType.UNKNOWN_ERROR);
                try {
                    DeviceInfo info = null;
                    // In demo mode the emulator supplies the data and a status-200 response is
                    // built locally. Otherwise a GET to DEVICES is made and its body is parsed.
                    if(remotoOptions.isDemoUser()){
                        info = emulator.getDeviceInfo();
                        response = new Response(200);
                    }
                    else {
                        response = Server.sendRequest(new Request(RequestMethod.GET, Method.DEVICES, true));
                        info = response.getResponseObjectOfType(DeviceInfo.class);
                    }
                    // A null result leaves the stored device info unchanged, and the broadcast is
                    // still sent with whatever response was obtained.
                    if (info != null) {
                        remotoOptions.setDeviceInfo(info);
                    }
               } catch (Exception e) {
                    e.printStackTrace();
               }
               outIntent.setAction(ACTION_getDeviceInfo);
               // "EXTRA_RESPONSE" is a literal, not one of the EXTRA_ constants, so receivers must
               // use the same string.
               outIntent.putExtra("EXTRA_RESPONSE", response);
               LocalBroadcastManager.getInstance(this).sendBroadcast(outIntent);
            break;



            // Same fetch-and-store pattern as EVENT_getDeviceInfo, for MY_VEHICLE_INFO, and the
            // parsed object is also logged in full.
            case EVENT_getVehicleInfo:
                response = new Response(Response.ErrorType.UNKNOWN_ERROR);
                try {
                    UserVehicleInfo uvi = null;
                    if(remotoOptions.isDemoUser()){
                        response = new Response(200);
                        uvi = emulator.getUserVehicleInfo();
                    }
                    else {
                        response = Server.sendRequest(new Request(RequestMethod.GET, Method.MY_VEHICLE_INFO, true));
                        uvi = response.getResponseObjectOfType(UserVehicleInfo.class);
                    }
                    Log.logLongText(uvi == null ? "userVehicleInfo = NULL" : uvi.toString());
                    if(uvi != null) {
                        remotoOptions.setVehicleInfo(uvi);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                outIntent.setAction(ACTION_getVehicleInfo);
                outIntent.putExtra("EXTRA_RESPONSE", response);
                LocalBroadcastManager.getInstance(this).sendBroadcast(outIntent);
            break;




            // Same fetch-and-store pattern for SETTINGS.
            case EVENT_getUserSettings:
                response = new Response(Response.ErrorType.UNKNOWN_ERROR);
                try {
                    UserSettings us = null;
                    if(remotoOptions.isDemoUser()){
                        us = emulator.getUserSettings();
                        response = new Response(200);
                    }
                    else {
                        response = Server.sendRequest(new Request(RequestMethod.GET, Method.SETTINGS, true));
                        us = response.getResponseObjectOfType(UserSettings.class);
                    }
                    Log.logLongText(us == null ? "userSettings = NULL" : us.toString());
                    if(us != null) {
                        remotoOptions.setUserSettings(us);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Logged outside the try, so it runs on the demo, success and failure paths alike.
                Log.logLongText("zxzxzxzx" + "Get " + response.getResponseString() + " " + response.getErrorMessage() + " " + response.getErrorCode());
                outIntent.setAction(ACTION_getUserSettings);
                outIntent.putExtra("EXTRA_RESPONSE", response);
                LocalBroadcastManager.getInstance(this).sendBroadcast(outIntent);
            break;


            // Same fetch-and-store pattern for MY_PROFILE.
            case EVENT_getUserProfile:
                response = new Response(Response.ErrorType.UNKNOWN_ERROR);
                try {
                    UserProfile up= null;
                    if(remotoOptions.isDemoUser()){
                        response = new Response(200);
                        up = emulator.getUserProfile();
                    }
                    else {
                        response = Server.sendRequest(new Request(RequestMethod.GET, Method.MY_PROFILE, true));
                        up = response.getResponseObjectOfType(UserProfile.class);
                    }
                    if(up != null) {
                        remotoOptions.setUserProfile(up);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                outIntent.setAction(ACTION_getUserProfile);
                outIntent.putExtra("EXTRA_RESPONSE", response);
                LocalBroadcastManager.getInstance(this).sendBroadcast(outIntent);
                break;


            // Sends the settings currently held in RemotoOptions as JSON with PUT. Nothing from
            // the reply is stored locally; receivers only get the Response.
            case EVENT_putUserSettings:
                response = new Response(Response.ErrorType.UNKNOWN_ERROR);
                try {
                    if(remotoOptions.isDemoUser()){
                        response = new Response(200);
                    }
                    else {
                        response = Server.sendRequest(new Request(RequestMethod.PUT, Method.SETTINGS, new Gson().toJson(remotoOptions.getUserSettingsPost()), true));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.logLongText("zxzxzxzx" + " " + response.getResponseString() + " " + response.getErrorMessage() + " " + response.getErrorCode());
                outIntent.setAction(ACTION_putUserSettings);
                outIntent.putExtra("EXTRA_RESPONSE", response);
                LocalBroadcastManager.getInstance(this).sendBroadcast(outIntent);
            break;


            // Posts the pending command held in RemotoOptions. In demo mode the emulator is handed
            // the command. On the server path the reply is not kept, so response stays
            // UNKNOWN_ERROR, though it is never broadcast.
            case EVENT_postCommandInfo:
                // No broadcast is sent for commands
                response = new Response(Response.ErrorType.UNKNOWN_ERROR);
                try {
                    if(remotoOptions.isDemoUser()) {
                        response = new Response(200);
                        emulator.postDeviceCommandInfo(remotoOptions.getCommandInfoPost());
                    }
                    else {
                        Server.sendRequest(new Request(RequestMethod.POST, Method.COMMANDS, new Gson().toJson(remotoOptions.getCommandInfoPost()), true));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            break;

            // Goes to the server for every user, with no demo-mode branch. The body is the
            // pin-change data held in RemotoOptions.
            case EVENT_postPinChangeInfo:
                response = new Response(Response.ErrorType.UNKNOWN_ERROR);
                try {
                    response = Server.sendRequest(new Request(RequestMethod.POST, Method.CHANGE_PIN, new Gson().toJson(remotoOptions.getPinChangeInfoPost()), true));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                outIntent.setAction(ACTION_postPinChangeInfo);
                outIntent.putExtra("EXTRA_RESPONSE", response);
                LocalBroadcastManager.getInstance(this).sendBroadcast(outIntent);
            break;

            // Like EVENT_postPinChangeInfo, this goes to the server for every user and uses the
            // pin-confirmation data in RemotoOptions.
            case EVENT_postPinConfirmationInfo:
                response = new Response(Response.ErrorType.UNKNOWN_ERROR);
                try {
                    response = Server.sendRequest(new Request(RequestMethod.POST, Method.CONFIRM_PIN, new Gson().toJson(remotoOptions.getPinConfirmationInfoPost()), true));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                outIntent.setAction(ACTION_postPinConfirmationInfo);
                outIntent.putExtra("EXTRA_RESPONSE", response);
                LocalBroadcastManager.getInstance(this).sendBroadcast(outIntent);
                break;


            // Only the user part of the stored profile object is serialized and posted to
            // MY_PROFILE.
            case EVENT_postUserProfile:
                response = new Response(Response.ErrorType.UNKNOWN_ERROR);
                try {

                    if(remotoOptions.isDemoUser()){
                        response = new Response(200);
                    }
                    else {
                        response = Server.sendRequest(new Request(RequestMethod.POST, Method.MY_PROFILE, new Gson().toJson(remotoOptions.getUserProfilePost().getUser()), true));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                outIntent.setAction(ACTION_postUserProfile);
                outIntent.putExtra("EXTRA_RESPONSE", response);
                LocalBroadcastManager.getInstance(this).sendBroadcast(outIntent);
                break;


            // Posts the push-subscription data held in RemotoOptions, and demo users get a locally
            // built 200.
            case EVENT_postPushSubsribtion:
                response = new Response(Response.ErrorType.UNKNOWN_ERROR);
                try {
                    if(remotoOptions.isDemoUser()){
                        response = new Response(200);
                    }
                    else {
                        response = Server.sendRequest(new Request(RequestMethod.POST, Method.PUSH_SUBSCRIPTION, new Gson().toJson(remotoOptions.getPushSubsribtionPost()), true));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                outIntent.setAction(ACTION_postPushSubsribtion);
                outIntent.putExtra("EXTRA_RESPONSE", response);
                LocalBroadcastManager.getInstance(this).sendBroadcast(outIntent);
                break;

            // Unsubscribes this device's Firebase token. Like EVENT_postCommandInfo it sends no
            // broadcast, so callers get no result back.
            case EVENT_postPushUnSubscribe:
                response = new Response(Response.ErrorType.UNKNOWN_ERROR);
                try {
                    if(remotoOptions.isDemoUser()){
                        response = new Response(200);
                    }
                    else {
                        String token = FirebaseInstanceId.getInstance().getToken();
                        JSONObject obj = new JSONObject();
                        // The body is built here rather than taken from RemotoOptions: the current
                        // token plus a fixed Platform value of 2.
                        obj.put("Token", token);
                        obj.put("Platform", 2);
                        response = Server.sendRequest(new Request(RequestMethod.POST, Method.PUSH_UNSUBSCRIBE, obj.toString(), true));
                        // Stored credentials are cleared only if sendRequest returns without
                        // throwing, whatever status it returns. In demo mode they are left as they
                        // are.
                        RemotoPreferences.getInstance().setUserCredentials(null, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;


            // Fetches the accounts list, and a non-null result is stored through setAuthPhones.
            case EVENT_getAccountsInfo:
                response = new Response(Response.ErrorType.UNKNOWN_ERROR);
                try {
                    AccountsInfo acInfo = null;
                    if(remotoOptions.isDemoUser()){
                        response = new Response(200);
                        acInfo = emulator.getAccountsInfo();
                    }
                    else {
                        response = Server.sendRequest(new Request(RequestMethod.GET, Method.ACCOUNTS, true));
                        acInfo = response.getResponseObjectOfType(AccountsInfo.class);
                    }
                    Log.logLongText(acInfo == null ? "accountInfo = NULL" : acInfo.getAccountsInfo().toString());
                    if(acInfo != null) {
                        remotoOptions.setAuthPhones(acInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                outIntent.setAction(ACTION_getAccountsInfo);
                outIntent.putExtra("EXTRA_RESPONSE", response);
                LocalBroadcastManager.getInstance(this).sendBroadcast(outIntent);
                break;


            case EVENT_putAccountsInfo:
                response = new Response(Response.ErrorType.UNKNOWN_ERROR);
                // Declared outside the try so the broadcast can echo it. It stays -1 in demo mode,
                // because the extra is read only on the server path.
                int event_type = -1;
                try {
                    if(remotoOptions.isDemoUser()){
                        response = new Response(200);
                    }
                    else {
                        event_type = intent.getIntExtra(EXTRA_EVENT_TYPE, -1);
                        // Both branches send the phone stored in RemotoOptions. A type other than
                        // EVENT_ADD or EVENT_DELETE makes no request, so the broadcast carries the
                        // preset UNKNOWN_ERROR.
                        if(event_type == EVENT_ADD) {
                            response = Server.sendRequest(new Request(RequestMethod.POST, Method.ADD_ACCOUNT, new Gson().toJson(remotoOptions.getAccountPhone()), true));
                        }
                        if(event_type == EVENT_DELETE) {
                            response = Server.sendRequest(new Request(RequestMethod.POST, Method.DELETE_ACCOUNT, new Gson().toJson(remotoOptions.getAccountPhone()), true));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                outIntent.setAction(ACTION_putAccountsInfo);
                outIntent.putExtra("EXTRA_RESPONSE", response);
                outIntent.putExtra(EXTRA_EVENT_TYPE, event_type);
                LocalBroadcastManager.getInstance(this).sendBroadcast(outIntent);
                break;





            // Sends the stored UTC offset as the UtcDiff URL parameter, with an empty body.
            case EVENT_postUtcDiff:
                response = new Response(Response.ErrorType.UNKNOWN_ERROR);
                try {
                    if(remotoOptions.isDemoUser()){
                        response = new Response(200);
                    }
                    else {
                        Request request = new Request(RequestMethod.POST, Method.UTC_DIFF, "", true);
                        request.addUrlParam("UtcDiff", String.valueOf(remotoOptions.getUtcDiff()));
                        response = Server.sendRequest(request);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                outIntent.setAction(ACTION_postUtcDiff);
                outIntent.putExtra("EXTRA_RESPONSE", response);
                LocalBroadcastManager.getInstance(this).sendBroadcast(outIntent);
                break;


            // Unlike the other posts, the body comes from the intent under EXTRA_EVENT_DATA, and
            // EXTRA_EVENT_DATA_2 is only carried through to the reply.
            case EVENT_postSpecifiedSettings:
                response = new Response(Response.ErrorType.UNKNOWN_ERROR);
                // getStringExtra gives null for a missing extra, and that null is then passed to
                // the Request as the body and echoed.
                String post = intent.getStringExtra(EXTRA_EVENT_DATA);
                String action = intent.getStringExtra(EXTRA_EVENT_DATA_2);
                try {
                    if(remotoOptions.isDemoUser()){
                        emulator.postSpecifiedSettings(post);
                        response = new Response(200);
                    }
                    else {
                        response = Server.sendRequest(new Request(RequestMethod.POST, Method.SETTINGS_SPECIFIED, post, true));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.logLongText("internetIntentService " + response.getResponseString() + " " + response.getErrorMessage() + " " + response.getErrorCode());
                outIntent.setAction(ACTION_postSpecifiedSettings);
                outIntent.putExtra("EXTRA_RESPONSE", response);
                // Both extras are echoed back, so a receiver can match the reply to the settings
                // it sent.
                outIntent.putExtra(EXTRA_EVENT_DATA, post);
                outIntent.putExtra(EXTRA_EVENT_DATA_2, action);
                LocalBroadcastManager.getInstance(this).sendBroadcast(outIntent);
                break;





            // Goes to the server for every user, and it is the only request built with false as
            // its last argument.
            case EVENT_getServerStatus:
                response = new Response(Response.ErrorType.UNKNOWN_ERROR);
                try {
                     response = Server.sendRequest(new Request(RequestMethod.GET, Method.SERVER_STATUS, false));
                     ServerStatus ss = response.getResponseObjectOfType(ServerStatus.class);
                     Log.d("ServiceStatusUpdate", response.getResponseString());
                     Log.logLongText(ss == null ? "serverStatus = NULL" : "serverStatus = " + ss.toString());
                     if(ss != null) {
                         remotoOptions.setServerStatus(ss);
                         SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                         // Compares the raw response text with the last stored one. While nothing
                         // is stored yet, the empty default is what gets compared.
                         String previous = preferences.getString("last_shown_pending_service_update","");
                         // A new status resets the "already shown" flag
                         if (!previous.equals(response.getResponseString())) {
                             // The two writes are separate edits, each applied on its own.
                             preferences.edit().putString("last_shown_pending_service_update", response.getResponseString()).apply();
                             preferences.edit().putBoolean("is_shown_pending_service_update", false).apply();
                         }


                     }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                outIntent.setAction(ACTION_getServerStatus);
                outIntent.putExtra("EXTRA_RESPONSE", response);
                LocalBroadcastManager.getInstance(this).sendBroadcast(outIntent);
                break;


            // Unknown codes return without broadcasting, so a sender waiting for a reply gets
            // none.
            default:
                Log.d("Incorrect action");
                return;
        }
    }
}
