package com.prisator.controllers;

import android.content.Context;
import android.text.TextUtils;

import com.prisator.RemotoSettings;
import com.prisator.server.RemotoConnector;
import com.prisator.util.Log;

import io.reactivex.schedulers.Schedulers;

/**
 * Fetches data that screens keep at hand before the user asks for it.
 */
public class DataController {

    /**
     * Looks up the support phone for the stored country prefix and caches a non-empty answer, so
     * a later "call support" can dial at once. Nothing is fetched while a number is cached or no
     * prefix is known; failures are only logged, the screens fetch again on demand.
     */
    public static void updateSupportPhone(Context context) {
        final RemotoSettings settings = RemotoSettings.getInstance();
        String prefix = settings.getCountryPrefix();
        if (!TextUtils.isEmpty(settings.getSupportPhone()) || TextUtils.isEmpty(prefix)) {
            return;
        }
        RemotoConnector.getInstance().api().remoto()
                .phoneSupport(prefix)
                .subscribeOn(Schedulers.io())
                .subscribe(phone -> {
                    if (!TextUtils.isEmpty(phone)) {
                        settings.setSupportPhone(phone);
                    }
                }, error -> Log.e("Failed to update the support phone", error));
    }
}
