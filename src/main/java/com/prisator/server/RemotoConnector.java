package com.prisator.server;

import android.text.TextUtils;

import com.prisator.R;
import com.prisator.RemotoBuildConfiguration;
import com.prisator.RemotoApplication;
import com.prisator.api.RemotoPreferences;
import com.prisator.api.server.Remoto;

/**
 * Holds the Remoto client of the signed-in user. The client is built from the phone and PIN
 * stored in RemotoPreferences and is built again whenever they change (login, demo, logout).
 */
public class RemotoConnector {

    static final String API_URL = "https://api.service.example/";
    private static final String API_KEY = "YOUR_API_KEY";

    private static final RemotoConnector ourInstance = new RemotoConnector();

    private Remoto remoto;
    private String phone;
    private String pin;

    public static RemotoConnector getInstance() {
        return ourInstance;
    }

    private RemotoConnector() {
    }

    public synchronized Remoto api() {
        String phone = RemotoPreferences.getInstance().getPhone();
        String pin = RemotoPreferences.getInstance().getPin();
        if (remoto == null || !TextUtils.equals(phone, this.phone) || !TextUtils.equals(pin, this.pin)) {
            remoto = new Remoto.Builder(RemotoApplication.getContext().getString(R.string.locale),
                    API_KEY, false)
                    .apiRemoto(RemotoBuildConfiguration.serverUrl(API_URL), phone, pin)
                    .build();
            this.phone = phone;
            this.pin = pin;
        }
        return remoto;
    }
}
