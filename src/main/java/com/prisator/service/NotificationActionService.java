/*
 * Handles a tap on a notification action. An intent carrying type and id extras dismisses that
 * notification. A background task then fetches the user's settings from the server, turns valet
 * mode off, and writes the whole settings object back with a PUT.
 */
package com.prisator.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.prisator.entity.UserSettings;
import com.prisator.server.Method;
import com.prisator.server.Request;
import com.prisator.server.RequestMethod;
import com.prisator.server.Response;
import com.prisator.server.Server;
import com.prisator.util.Log;

public class NotificationActionService extends Service {

    int notificationType;
    int notificationId;
    /**
     * Written on the AsyncTask's background thread.
     */
    UserSettings userSettings;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Both extras are required; without them nothing is cancelled or sent.
        if (intent != null && intent.hasExtra("type") && intent.hasExtra("id")) {

            notificationType = intent.getIntExtra("type", 0);
            notificationId = intent.getIntExtra("id", 0);

            // An id of 0 is treated as having no notification to cancel.
            if (notificationId != 0 ) {
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notificationId);
            }

            // The string argument is not read by doInBackground.
            new GetSettings().execute(new String[]{""});

            return super.onStartCommand(intent, flags, startId);
        }


        return super.onStartCommand(intent, flags, startId);
    }

    class GetSettings extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... values) {
            try {
                Request request = new Request(RequestMethod.GET, Method.SETTINGS, true);
                Response response = Server.sendRequest(request);
                userSettings = response.getResponseObjectOfType(UserSettings.class);
                Log.logLongText(response.getResponseString() + " " + response.getStatusCode());
                Log.logLongText(userSettings == null ? "userSettings = NULL" : userSettings.toString());

                if (userSettings == null)
                    return false;

                // The settings are read first so the PUT sends every other setting back unchanged,
                // with only valet mode switched off.
                userSettings.getModesSettings().setIsValetModeEnabled(false);

                request = new Request(RequestMethod.PUT, Method.SETTINGS, new Gson().toJson(userSettings), true);
                response = Server.sendRequest(request);

                if (response.isSuccessful()) {
                    return true;
                }

            } catch (Exception ex) {
            }

            return false;

        }

        protected void onPostExecute(boolean result) {
            showResult(result);
        }
    }

    private void showResult(boolean isDisabled) {
    }



}
