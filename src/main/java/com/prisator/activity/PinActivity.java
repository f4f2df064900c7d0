/*
 * Confirms a phone number with the PIN the user types, then signs the user in. onCreate reads the
 * phone from the launching intent, shows it (decorated by country when one is guessed) and keeps
 * the Next button enabled only while the PIN field is non-empty. Pressing Done, the Next button or
 * the menu action calls checkPin, which posts the PIN and phone from an AsyncTask. On success it
 * records the signed-in state, starts follow-up updates and analytics, and replaces the task with
 * StartActivity; on failure it shows the server's message and leaves the PIN in place. callSupport
 * separately dials a support number, fetching it when none is cached.
 */
package com.prisator.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.prisator.R;
import com.prisator.RemotoApplication;
import com.prisator.RemotoSettings;
import com.prisator.api.RemotoPreferences;
import com.prisator.controllers.DataController;
import com.prisator.controllers.LoginController;
import com.prisator.entity.RemotoOptions;
import com.prisator.entity.UserProfile;
import com.prisator.entity.UserVehicleInfo;
import com.prisator.model.Country;
import com.prisator.server.Method;
import com.prisator.server.RemotoConnector;
import com.prisator.server.Request;
import com.prisator.server.RequestMethod;
import com.prisator.server.Response;
import com.prisator.server.Server;
import com.prisator.service.InternetIntentService;
import com.prisator.service.MixPanelService;
import com.prisator.util.DateUtil;
import com.prisator.util.SafeJSONObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.HttpException;

public class PinActivity extends BaseActivity {

    /**
     * Intent extra key for the phone number being confirmed; the retry link passes the same key on
     * to VinActivity.
     */
    public static final String INTENT_PARAM_PHONE = "INTENT_PARAM_PHONE";

    private EditText pinCode;
    AppCompatButton nextStep;
    /**
     * Read from the launching intent in onCreate, then sent with the PIN and handed to
     * VinActivity.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarView);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.dark_text_color));
        toolbar.setTitle("PIN");

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        nextStep = (AppCompatButton) findViewById(R.id.nextStep);

        // Runs every time this screen is created, not only on its first launch.
        RemotoApplication.setFirstStart(false);

        TextView descriptionView = (TextView) findViewById(R.id.descriptionView);
        pinCode = (EditText) findViewById(R.id.pinCode);
        TextView retryView = (TextView) findViewById(R.id.retryView);

        phone = getIntent().getStringExtra(INTENT_PARAM_PHONE);
        // guessCountry can return null, and then the raw number is shown without decoration.
        Country country = Country.guessCountry(phone);
        String decoratedPhone = phone;
        if (country != null) {
            decoratedPhone = country.decoratePhoneNumber(phone);
        }
        descriptionView.setText(makeLtr(decoratedPhone));

        String retryText = getString(R.string.login_pin_retry_1) + " " + getString(R.string.login_pin_retry_2);
        SpannableStringBuilder str = new SpannableStringBuilder(retryText);
        // The bold span starts at the length of the first string and runs to the end, so it covers
        // the joining space and all of the second string; with a 10-character first string,
        // indexes 10 onward are bold.
        str.setSpan(new StyleSpan(Typeface.BOLD),
                getString(R.string.login_pin_retry_1).length(),
                retryText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        retryView.setText(str);

        // Opens VinActivity with the RESEND_SMS action and the same phone, so the user can ask for
        // a new code from there.
        retryView.setOnClickListener(v -> {
            Intent i = new Intent(this, VinActivity.class);
            i.putExtra(INTENT_PARAM_PHONE, phone);
            i.putExtra("INTENT_PARAM_ACTION", VinActivity.Action.RESEND_SMS);
            startActivity(i);
        });

        // The watcher below fires only on later edits, so this sets the disabled state and look
        // for the initially empty field.
        setNextStepEnable(false);


        pinCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text enables the button; length and digits are not checked here.
                setNextStepEnable(s.length() > 0);
            }
        });

        // Done submits only while the button is enabled, the same gate the menu action uses;
        // returning false leaves the key to the keyboard's default handling.
        pinCode.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (nextStep.isEnabled()) {
                    checkPin();
                    return true;
                }
            }
            return false;
        });

        nextStep.setOnClickListener(v -> nextStep());

        DataController.updateSupportPhone(this);
    }

    /**
     * Uses the cached support number when there is one; otherwise it fetches the number for the
     * stored country prefix. With no cached number and no prefix it does nothing and shows
     * nothing.
     */
    public void callSupport(View v) {
        String phoneNumber = RemotoSettings.getInstance().getSupportPhone();
        if (TextUtils.isEmpty(phoneNumber)) {
            String phonePrefix = RemotoSettings.getInstance().getCountryPrefix();
            if (!TextUtils.isEmpty(phonePrefix)) {
                // The progress dialog is shown only when a request is made, and both the success
                // and error handlers dismiss it.
                dialogs.showProgress();
                final Disposable disposable = RemotoConnector.getInstance().api().remoto()
                        .phoneSupport(phonePrefix)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(phone -> {
                                    dialogs.dismiss();
                                    if (!TextUtils.isEmpty(phone)) {
                                        // Caching the number means later calls skip the request
                                        // and dial at once. An empty answer dials nothing and is
                                        // only tracked.
                                        RemotoSettings.getInstance().setSupportPhone(phone);
                                        call(phone);
                                    } else {
                                        MixPanelService.INSTANCE.ShouldTrack(true);
                                        MixPanelService.INSTANCE.trackSupportPhoneEmpty();
                                    }
                                },
                                error -> {
                                    dialogs.dismiss();
                                    // Every failure shows the error popup, but only an HTTP 404 is
                                    // also sent to analytics.
                                    appearErrorPopUpMessage(getString(R.string.error_support_phone_obtain));
                                    if (error instanceof HttpException) {
                                        HttpException e = (HttpException) error;
                                        if (e.code() == 404) {
                                            MixPanelService.INSTANCE.ShouldTrack(true);
                                            MixPanelService.INSTANCE.trackSupportPhoneNotFound();
                                        }
                                    }
                                });

                // Hands the subscription to register so it is tied to this activity.
                register(disposable);
            }
        } else {
            call(phoneNumber);
        }
    }

    /**
     * Sets both the enabled flag and the background tint, so the button's look always matches
     * whether it accepts clicks.
     */
    private void setNextStepEnable(boolean isEnable) {
        nextStep.setEnabled(isEnable);
        Drawable wrapDrawable = DrawableCompat.wrap(nextStep.getBackground());
        if (isEnable)
            DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(this, R.color.button_enable));
        else
            DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(this, R.color.button_disable));
        nextStep.setBackgroundDrawable(DrawableCompat.unwrap(wrapDrawable));
    }

    public void nextStep() {
        checkPin();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The menu item is gated on the button's enabled state, so an empty PIN cannot be
            // submitted from the toolbar either.
            case R.id.action_next:
                if (nextStep.isEnabled()) nextStep();
                return true;
            case android.R.id.home:
                // Closes this screen and returns false after finishing.
                finish();
                return false;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void checkPin() {
        // The PIN is read on the UI thread before the task starts, because doInBackground must not
        // touch views.
        final String pin = pinCode.getText().toString();
        new AsyncTask<Void, Void, Response>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog();
            }

            @Override
            protected Response doInBackground(Void... x) {
                SafeJSONObject params = new SafeJSONObject();
                params.put("Pin", pin);
                params.put("MobilePhone", phone);
                // The JSON body carries the PIN and phone, and setUserData attaches the same pair
                // to the request.
                final Request request = new Request(RequestMethod.POST, Method.SEND_PIN, params.toString(), true);
                request.setUserData(phone, pin);
                return Server.sendRequest(request);
            }

            @Override
            protected void onPostExecute(final Response result) {
                super.onPostExecute(result);
                hideProgressDialog();
                // Success path: record sign-in and time-zone offset, start the service and
                // updates, identify the user for analytics, then leave the screen.
                if (result.isSuccessful()) {
                    RemotoOptions options = RemotoOptions.getInstance(PinActivity.this);
                    options.setSignedIn(true);

                    // Marks the about-onboarding as done, so it is not shown again after this
                    // sign-in.
                    PreferenceManager.getDefaultSharedPreferences(PinActivity.this)
                            .edit()
                            .putBoolean("onboarding_about", true)
                            .apply();

                    options.setUtcDiff(DateUtil.getTimeZoneOffset());

                    Intent intentService = new Intent(PinActivity.this, InternetIntentService.class);
                    intentService.putExtra("extra_name_action", 209);
                    startService(intentService);

                    // Signed in first: the updates below send the stored credentials.
                    LoginController.pinConfirmed(PinActivity.this, phone, pin, PinActivity.this);
                    UserProfile.startUpdate();
                    UserVehicleInfo.startUpdate();

                    MixPanelService.INSTANCE.ShouldTrack(true);
                    MixPanelService.INSTANCE.setIdentify(RemotoPreferences.getInstance().getPhone());
                    MixPanelService.INSTANCE.setPeopleIdentify(RemotoPreferences.getInstance().getPhone());
                    MixPanelService.INSTANCE.setUserPhone(RemotoPreferences.getInstance().getPhone());
                    MixPanelService.INSTANCE.trackAppStarted();
                    MixPanelService.INSTANCE.trackConfirmPin();

                    // The keyboard is hidden before the next screen starts, while this activity
                    // still holds the focused view.
                    hideSoftKeyboard();

                    Intent i = new Intent(PinActivity.this, StartActivity.class);
                    // CLEAR_TASK with NEW_TASK removes this screen and every earlier login screen,
                    // so Back from StartActivity does not return here.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);

                } else {
                    // On failure the user stays here with the typed PIN and can retry.
                    appearPopUpMessage(result);
                }
            }

        }.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.next, menu);
        return true;
    }


    /**
     * Does nothing when no view has focus, because there is then no window token to hide the
     * keyboard from.
     */
    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
