package com.prisator.controllers;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.prisator.api.RemotoPreferences;
import com.prisator.entity.RemotoOptions;
import com.prisator.helpers.DisposableRegistrator;

/**
 * Starts and ends the user's session. The session is the phone and PIN stored in
 * RemotoPreferences: both the legacy Server requests and RemotoConnector take their credentials
 * from there, so RemotoConnector's client is rebuilt as soon as they change.
 */
public class LoginController {

    /**
     * Credentials of the demo account, which RemotoOptions recognises by its phone.
     */
    private static final String DEMO_PHONE = "demo";
    private static final String DEMO_PIN = "1111";

    /**
     * Continues the session with the given credentials, e.g. the stored ones on start or a new PIN
     * after it was changed. Unchanged credentials are not written again.
     */
    public static void login(Context context, String phone, String pin) {
        RemotoPreferences preferences = RemotoPreferences.getInstance();
        if (!TextUtils.equals(phone, preferences.getPhone()) || !TextUtils.equals(pin, preferences.getPin())) {
            preferences.setUserCredentials(phone, pin);
        }
    }

    /**
     * Signs in to the demo account.
     */
    public static void demo(Context context) {
        RemotoOptions.getInstance(context).setSignedIn(true);
        login(context, DEMO_PHONE, DEMO_PIN);
    }

    /**
     * The server has confirmed the PIN of this phone: the user is signed in with these
     * credentials. The registrator is the confirming screen, which is closed right afterwards, so
     * no request is tied to it here.
     */
    public static void pinConfirmed(Context context, String phone, String pin, DisposableRegistrator registrator) {
        RemotoOptions.getInstance(context).setSignedIn(true);
        login(context, phone, pin);
    }

    /**
     * Ends the session. A real account keeps its credentials until the push unsubscription
     * (InternetIntentService 117, started by the caller) has used them; that request clears them.
     * The demo account sends no unsubscription, so its credentials are cleared here.
     */
    public static void logout(Activity activity) {
        if (RemotoOptions.getInstance(activity).isDemoUser()) {
            RemotoPreferences.getInstance().setUserCredentials(null, null);
        }
    }
}
