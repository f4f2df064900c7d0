/*
 * Keeps a motivational message in memory and in a private SharedPreferences file, refreshing it
 * from the server at most hourly or when the app's locale string changes. Callers check
 * needsUpdate and then call update with a DisposableRegistrator that takes the network
 * subscription. The server result, or the default text when signed out, goes through the private
 * update(String), which records the locale, stores the message and notifies listeners registered
 * on the observer. The updating flag stops a second request from starting while one is running.
 */
package com.prisator.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.prisator.R;
import com.prisator.RemotoApplication;
import com.prisator.helpers.DisposableRegistrator;
import com.prisator.server.RemotoConnector;
import com.prisator.util.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;

public class MotivationalMessage {

    private static final String KEY_MESSAGE_LOCAL = "KEY_MESSAGE_LOCAL";
    private static final String KEY_MESSAGE = "KEY_MESSAGE";
    /**
     * One hour: 60 minutes times 60 seconds times 1000 ms, which is 3,600,000 ms.
     */
    private static final long UPDATE_INTERVAL_MS = 60 * 60 * 1000;

    private boolean updating;
    /**
     * Starts at 0 and is not persisted, so the first needsUpdate in a process is true, because the
     * elapsed time is far over an hour.
     */
    private long lastUpdate;
    private String message;
    private String locale;
    private Observer<OnMotivationMessageChangedListener> observer;

    public interface OnMotivationMessageChangedListener {

        void onMotivationMessageChanged(String message);
    }

    /**
     * Package-private, so instances can only be created from within com.prisator.entity.
     */
    MotivationalMessage() {
        SharedPreferences preferences = getPreferences();
        // Falls back to the default resource text when nothing has been stored yet.
        message = preferences.getString(KEY_MESSAGE, getDefaultMessage());
        // Defaulting to the current locale means a fresh install is not flagged by the locale
        // check in needsUpdate alone.
        locale = preferences.getString(KEY_MESSAGE_LOCAL, RemotoApplication.getContext().getString(R.string.locale));
        observer = new Observer<>();
    }

    private String getDefaultMessage() {
        return RemotoApplication.getContext().getString(R.string.history_motivation_message);
    }

    private SharedPreferences getPreferences() {
        return RemotoApplication.getContext()
                .getSharedPreferences("motivation", Context.MODE_PRIVATE);
    }

    public String getMessage() {
        return message;
    }

    private void setMessage(String message) {
        this.message = message;
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(KEY_MESSAGE, message);
        editor.putString(KEY_MESSAGE_LOCAL, RemotoApplication.getContext().getString(R.string.locale));
        editor.apply();
    }

    public boolean needsUpdate() {
        long currentTime = new Date().getTime();
        // True only when no request is running and either an hour has passed or the locale
        // differs; for example, a check 10 minutes after a successful update with the same locale
        // gives false.
        return !updating
                && (currentTime - lastUpdate > UPDATE_INTERVAL_MS
                || !RemotoApplication.getContext().getString(R.string.locale).equals(locale));
    }

    public void update(DisposableRegistrator subscriber) {
        if (updating) {
            return;
        }
        // Set before the request so repeat calls return early; update(String) or a failure clears it.
        updating = true;
        RemotoOptions options = RemotoOptions.getInstance(RemotoApplication.getContext());
        if (!options.isSignedIn()) {
            // When signed out, the default resource text is applied directly, with no request.
            update(RemotoApplication.getContext().getResources().getString(R.string.history_motivation_message));
        } else {
            Disposable disposable = RemotoConnector.getInstance().api().remoto().motiMessage()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> updating = false)
                    .subscribe(this::update, throwable -> updating = false);
            // Handing the disposable to the registrator lets its owner cancel the request; results
            // arrive on the main thread.
            subscriber.register(disposable);
        }
    }

    private void update(String message) {
        // The locale is recorded even for an empty message, so the locale condition in needsUpdate
        // is satisfied after any reply.
        locale = RemotoApplication.getContext()
                .getString(R.string.locale);
        updating = false;
        // Empty or null messages leave the stored text, lastUpdate and listeners untouched, so the
        // time condition in needsUpdate stays as it was.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        lastUpdate = new Date().getTime();
        setMessage(message);
        // Listeners run synchronously on the calling thread, which is the main thread for server
        // results.
        for (OnMotivationMessageChangedListener listener : observer.getListeners()) {
            listener.onMotivationMessageChanged(message);
        }
    }

    public Observer<OnMotivationMessageChangedListener> getObserver() {
        return observer;
    }
}
