package com.prisator.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.prisator.entity.PushSubsribtion;
import com.prisator.entity.RemotoOptions;
import com.prisator.util.Log;

/**
 * Subscribes this device to push notifications: the current Firebase token goes to the backend
 * through InternetIntentService (EVENT_postPushSubsribtion), whose reply arrives as the local
 * broadcast ACTION_postPushSubsribtion.
 */
public class RegistrationIntentService extends IntentService {

    /**
     * Platform code of Android devices, as sent with the push unsubscription.
     */
    private static final int PLATFORM_ANDROID = 2;

    public RegistrationIntentService() {
        super(RegistrationIntentService.class.getCanonicalName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String token = FirebaseInstanceId.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            // Firebase has no token yet; MyFirebaseInstanceIDService starts this service again
            // once it arrives.
            Log.d("Push token is not available yet");
            return;
        }

        PushSubsribtion pushSubsribtion = new PushSubsribtion();
        pushSubsribtion.setBundleId(getPackageName());
        pushSubsribtion.setToken(token);
        pushSubsribtion.setPlatform(PLATFORM_ANDROID);
        // InternetIntentService reads the request body from RemotoOptions, so it is stored before
        // the service starts.
        RemotoOptions.getInstance(this).setPushSubsribtionPost(pushSubsribtion);

        Intent intentService = new Intent(this, InternetIntentService.class);
        intentService.putExtra(InternetIntentService.EXTRA_EVENT_NAME,
                InternetIntentService.EVENT_postPushSubsribtion);
        startService(intentService);
    }
}
