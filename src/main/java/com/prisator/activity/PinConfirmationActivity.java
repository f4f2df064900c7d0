/*
 * Asks an already registered user to confirm a PIN, or skips straight to StartActivity when a PIN
 * is stored and the screen was not forced. checkPin stores the typed PIN as credentials, puts the
 * request body in RemotoOptions and starts InternetIntentService. The result comes back as a local
 * broadcast that the receiver handles only while the screen is resumed. A 200 status runs
 * acceptPin, which signs in and replaces the task with StartActivity; any other status restores
 * the PIN saved at creation and shows the server message. The log-out button clears cached data
 * and returns to PhoneNumberActivity.
 */
package com.prisator.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.prisator.R;
import com.prisator.RemotoApplication;
import com.prisator.api.RemotoPreferences;
import com.prisator.controllers.LoginController;
import com.prisator.entity.PinConfirmationInfo;
import com.prisator.entity.RemotoOptions;
import com.prisator.entity.UserProfile;
import com.prisator.entity.UserVehicleInfo;
import com.prisator.server.Response;
import com.prisator.service.CacheManager;
import com.prisator.service.InternetIntentService;
import com.prisator.service.MixPanelService;
import com.prisator.util.DateUtil;

public class PinConfirmationActivity extends BaseActivity {

    /**
     * Boolean intent extra; when true, the screen asks for the PIN even if the user is signed in
     * with a stored PIN.
     */
    public static final String EXTRA_FORCE_PIN_CONFIRMATION = "EXTRA_FORCE_PIN_CONFIRMATION";

    private InputMethodManager imm;
    private ProgressDialog progressDialog;
    private RemotoOptions remotoOptions;
    private EditText textPin;
    // The PIN stored when this screen opened, put back when the server refuses the typed one.
    private String storedPin;

    // Receives the result of the PIN confirmation request
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hideProgressDialog();
            Response status = (Response) intent.getParcelableExtra("EXTRA_RESPONSE");
            // A broadcast without a response only hides the progress dialog; the PIN the user
            // typed stays stored.
            if (status != null) {
                if (status.getStatusCode() == 200) {
                    acceptPin();
                } else {
                    // Puts back the PIN saved at creation, undoing the credentials checkPin stored
                    // before the request.
                    RemotoPreferences.getInstance().setUserCredentials(RemotoPreferences.getInstance().getPhone(), storedPin);
                    appearPopUpMessage(status);
                }
            }
        }
    };

    /**
     * Demo users skip this call, as the log-out handler shows.
     */
    private void sendUnSubscribeToBackend() {
        Intent intentService = new Intent(this, InternetIntentService.class);
        intentService.putExtra("extra_name_action", 117);
        startService(intentService);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Defaults to false when the intent lacks the extra.
        boolean isForce = false;
        super.onCreate(savedInstanceState);
        remotoOptions = RemotoOptions.getInstance(this);
        setContentView(R.layout.activity_pin_confirmation);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarView);
        if (toolbar != null) {
            toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.dark_text_color));
            toolbar.setTitle(getResources().getString(R.string.registration_activation));
            setSupportActionBar(toolbar);
        }

        Button bntActivate = (Button) findViewById(R.id.btnConfirm);
        // Unlike PinActivity, the confirm button and Done key have no empty-PIN gate.
        bntActivate.setOnClickListener(v -> checkPin());

        textPin = (EditText) findViewById(R.id.textPin);
        textPin.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                checkPin();
                return true;
            }
            return false;
        });

        // Log out clears all cached data and the signed-in flag before opening phone entry without
        // the about screen. RESULT_CANCELED tells a caller waiting for a result that no PIN was
        // confirmed.
        findViewById(R.id.btnLogOut).setOnClickListener(v -> {
            if (!remotoOptions.isDemoUser()) {
                sendUnSubscribeToBackend();
            }
            CacheManager.deleteAllCache(this);
            remotoOptions.setSignedIn(false);
            Intent intent = new Intent(this, PhoneNumberActivity.class);
            intent.putExtra("INTENT_EXTRA_SHOW_ABOUT", false);
            setResult(RESULT_CANCELED);
            startActivity(intent);
            finish();
        });

        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Read after the views are set up and before any checkPin call can overwrite the stored
        // PIN.
        storedPin = RemotoPreferences.getInstance().getPin();

        if (getIntent() != null && getIntent().getBooleanExtra(EXTRA_FORCE_PIN_CONFIRMATION, false)) {
            isForce = true;
        }

        // Already signed in with a stored PIN: go straight to the start screen
        if (!isForce && RemotoOptions.getInstance(this).isSignedIn()
                && !TextUtils.isEmpty(RemotoPreferences.getInstance().getPin())) {
            Intent intent2 = new Intent(this, StartActivity.class);
            // SINGLE_TOP reuses a StartActivity already on top instead of stacking a second one,
            // and finish removes this screen.
            intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent2);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered only between onResume and onPause, and only for this action
        // string.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(broadcastReceiver,
                        new IntentFilter("com.prisator.service.InternetIntentService.ACTION_postPinConfirmationInfo"));
        // This flag is reset on every resume, not only on the first one.
        remotoOptions.setShownSeverServiceAttention(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void showProgressDialog() {
        // Creates a dialog only when none is showing, so repeated submits do not stack dialogs.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.road_assistance_loading));
        }
    }

    @Override
    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The trimmed PIN is stored as credentials with the stored phone before the request starts,
     * which sends them; a refused PIN is replaced by the one stored before.
     * The request body travels through remotoOptions, so it must be set before startService. An
     * empty PIN is not blocked.
     */
    private void checkPin() {
        imm.hideSoftInputFromWindow(textPin.getWindowToken(), 0);
        showProgressDialog();
        String pin = textPin.getText().toString().trim();
        PinConfirmationInfo pinConfirmationInfo = new PinConfirmationInfo();
        pinConfirmationInfo.setPin(pin);
        RemotoPreferences.getInstance().setUserCredentials(RemotoPreferences.getInstance().getPhone(), pin);
        pinConfirmationInfo.setMobilePhone(RemotoPreferences.getInstance().getPhone());
        pinConfirmationInfo.setVehicleIdentifier(remotoOptions.getVin());
        Intent intentService = new Intent(this, InternetIntentService.class);
        intentService.putExtra("extra_name_action", 114);
        remotoOptions.setPinConfirmationInfoPost(pinConfirmationInfo);
        startService(intentService);
    }

    /**
     * Analytics identification, LoginController.pinConfirmed and the profile and vehicle updates
     * run only for a non-demo user with a non-empty stored phone. The time-zone offset, the
     * service start and the move to StartActivity run in every case.
     */
    private void acceptPin() {
        if (RemotoPreferences.getInstance().getPhone() != null
                && RemotoPreferences.getInstance().getPhone().length() > 0 && !remotoOptions.isDemoUser()) {
            MixPanelService.INSTANCE.ShouldTrack(true);
            MixPanelService.INSTANCE.setIdentify(RemotoPreferences.getInstance().getPhone());
            MixPanelService.INSTANCE.setPeopleIdentify(RemotoPreferences.getInstance().getPhone());
            MixPanelService.INSTANCE.setUserPhone(RemotoPreferences.getInstance().getPhone());
            MixPanelService.INSTANCE.trackAppStarted();
            MixPanelService.INSTANCE.trackConfirmPin();
            // Passes the credentials checkPin stored before the request, which the 200 response
            // has just accepted.
            LoginController.pinConfirmed(this, RemotoPreferences.getInstance().getPhone(),
                    RemotoPreferences.getInstance().getPin(), this);
            UserProfile.startUpdate();
            UserVehicleInfo.startUpdate();
        }
        remotoOptions.setUtcDiff(DateUtil.getTimeZoneOffset());

        Intent intentService = new Intent(this, InternetIntentService.class);
        intentService.putExtra("extra_name_action", 209);
        startService(intentService);

        RemotoApplication.setFirstStart(false);
        RemotoApplication.setBG();

        Intent intent1 = new Intent(this, StartActivity.class);
        // Clears the task so Back from StartActivity cannot return to the PIN screen.
        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent1);
        finish();
    }
}
