/*
 * Registration flow through this screen runs in order: onCreate reads the RegistrationProfile
 * extra and builds an EngineWatcher for its VIN, onResume attaches the listener and starts
 * polling, and onPause undoes both. Each reported status change calls updateInterface, which ties
 * the Next button to the RUNNING status. Pressing Next serialises the profile with getProfileJson
 * and posts it from an AsyncTask. A success stores the phone and VIN as shared state for
 * PinConfirmationActivity, while a failure shows the server's message and leaves the user here to
 * retry.
 */
package com.prisator.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.prisator.R;
import com.prisator.api.RemotoPreferences;
import com.prisator.entity.RemotoOptions;
import com.prisator.model.EngineWatcher;
import com.prisator.model.RegistrationProfile;
import com.prisator.server.Method;
import com.prisator.server.Request;
import com.prisator.server.RequestMethod;
import com.prisator.server.Response;
import com.prisator.server.Server;
import com.prisator.service.MixPanelService;
import com.prisator.util.Locator;
import com.prisator.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Last registration step. The user starts the car's engine; the server's engine check (polled by
 * EngineWatcher with the phone's position) proves the user is at the car. Then the new profile is
 * created, the server sends the PIN by SMS, and PinConfirmationActivity activates the account.
 */
public class EngineCheckActivity extends BaseActivity {

    /**
     * Extra key the caller must fill with the Parcelable RegistrationProfile; onCreate calls
     * getVin on it at once, so it may not be absent.
     */
    public static final String INTENT_PARAM_REGISTRATION_PROFILE = "INTENT_PARAM_REGISTRATION_PROFILE";

    private RegistrationProfile registrationProfile;
    private EngineWatcher engineWatcher;

    private TextView engineStatusView;
    private AppCompatButton nextStep;

    /**
     * Kept in a field so that onPause removes the same instance onResume added. Only the status
     * change matters; the start and end of each poll need no reaction.
     */
    private final EngineWatcher.OnEngineStatusListener engineStatusListener = new EngineWatcher.OnEngineStatusListener() {
        @Override
        public void onEngineStatusUpdateStarted() {
        }

        @Override
        public void onEngineStatusUpdateFinished(long delay) {
        }

        @Override
        public void onEngineStatusChanged(EngineWatcher.EngineStatus status) {
            updateInterface();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_engine_check);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarView);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.dark_text_color));
        toolbar.setTitle(getResources().getString(R.string.registration_activation));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        registrationProfile = getIntent().getParcelableExtra(INTENT_PARAM_REGISTRATION_PROFILE);
        // The watcher polls the status of this VIN; it is created once per activity and started or
        // stopped with each resume and pause.
        engineWatcher = new EngineWatcher(registrationProfile.getVin());

        engineStatusView = (TextView) findViewById(R.id.engineStatusView);
        nextStep = (AppCompatButton) findViewById(R.id.nextStep);
        nextStep.setOnClickListener(v -> register());

        // Sets the button from whatever status the new watcher holds before any poll has run.
        updateInterface();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The engine check sends the phone's position, so a fresh one is asked for.
        Locator.getInstance().requestLocationUpdates();
        // The listener is attached before polling starts, so a status reported by the first poll
        // is not missed.
        engineWatcher.getEngineStatusObserver().addStrongListener(engineStatusListener);
        engineWatcher.startWatching();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Polling stops while the screen is hidden, and the listener is detached so a paused
        // screen is no longer updated.
        engineWatcher.stopWatching();
        engineWatcher.getEngineStatusObserver().removeListener(engineStatusListener);
    }

    /**
     * Next is enabled only while the server reports the engine running.
     */
    private void updateInterface() {
        // Any status other than RUNNING shows the waiting text and disables Next.
        boolean running = engineWatcher.getEngineStatus() == EngineWatcher.EngineStatus.RUNNING;
        engineStatusView.setText(running ? R.string.engine_check_running : R.string.engine_check_waiting);
        setNextStepEnable(running);
    }

    private void setNextStepEnable(boolean isEnable) {
        nextStep.setEnabled(isEnable);
        // The support library wrapper lets the tint apply to the button background; the unwrapped
        // drawable is set back afterwards.
        Drawable wrapDrawable = DrawableCompat.wrap(nextStep.getBackground());
        if (isEnable) {
            DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(this, R.color.button_enable));
        } else {
            DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(this, R.color.button_disable));
        }
        nextStep.setBackgroundDrawable(DrawableCompat.unwrap(wrapDrawable));
    }

    /**
     * Creates the profile from the registration data. The server may take long to answer, so the
     * long timeout is used. On success the phone and VIN are kept for the PIN confirmation.
     */
    private void register() {
        // The body is built on the main thread before the task starts, from the profile read in
        // onCreate.
        final String body = getProfileJson();
        new AsyncTask<Void, Void, Response>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog();
            }

            @Override
            protected Response doInBackground(Void... params) {
                // As in the phone check, false sends no credentials since no account exists yet;
                // true picks the long timeout.
                return Server.sendRequest(new Request(RequestMethod.POST, Method.REGISTER, body, false), true);
            }

            @Override
            protected void onPostExecute(Response response) {
                super.onPostExecute(response);
                hideProgressDialog();
                if (response.isSuccessful()) {
                    MixPanelService.INSTANCE.ShouldTrack(true);
                    MixPanelService.INSTANCE.trackStartActivation();

                    // PinConfirmationActivity confirms the PIN for the stored phone and this VIN.
                    RemotoPreferences.getInstance().setUserCredentials(registrationProfile.getMobilePhone(), null);
                    RemotoOptions.getInstance(EngineCheckActivity.this).setVin(registrationProfile.getVin());

                    // This screen is not finished, so Back from the PIN confirmation returns here.
                    startActivity(new Intent(EngineCheckActivity.this, PinConfirmationActivity.class));
                } else {
                    // The error is shown and the button keeps its state, so the user can press
                    // Next again.
                    appearPopUpMessage(response);
                }
            }
        }.execute();
    }

    /**
     * Body of the new profile request, with the keys of the API's BodyNewProfile.
     */
    private String getProfileJson() {
        // org.json drops a key whose value is null, so a profile field left null is simply absent
        // from the body.
        JSONObject json = new JSONObject();
        try {
            json.put("FirstName", registrationProfile.getFirstName());
            json.put("LastName", registrationProfile.getLastName());
            json.put("MobilePhone", registrationProfile.getMobilePhone());
            json.put("Email", registrationProfile.getEmail());
            json.put("TimeZone", registrationProfile.getTimeZone());
            json.put("RegistrationNumber", registrationProfile.getPlate());
            json.put("Vin", registrationProfile.getVin());
            json.put("ModelId", registrationProfile.getModelId());
            json.put("ModificationId", registrationProfile.getModificationId());
            json.put("TransmissionType", registrationProfile.getTransmitionType());
            json.put("Year", registrationProfile.getYear());
            json.put("Mileage", registrationProfile.getMileage());
        } catch (JSONException e) {
            // On an error the keys put so far are still returned and sent.
            Log.e("Failed to build the new profile", e);
        }
        return json.toString();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up closes this step, going back to the screen below it.
                finish();
                return false;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
