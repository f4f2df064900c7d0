/*
 * Collects a 17-character VIN, typed or scanned, for the phone number passed in by the launching
 * intent, and sends it to the server in the background. The INTENT_PARAM_ACTION extra chooses the
 * request. RESEND_SMS posts the phone and VIN to resend the PIN and closes the screen on success.
 * REGISTER checks the VIN and opens the first registration step with the phone, VIN, country id
 * and an equipment flag. The next button, the keyboard Done key and the menu item all lead to
 * checkVin, and registration may resume later from onRequestPermissionsResult.
 */
package com.prisator.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.prisator.R;
import com.prisator.model.Country;
import com.prisator.model.RegistrationProfile;
import com.prisator.server.Method;
import com.prisator.server.Request;
import com.prisator.server.RequestMethod;
import com.prisator.server.Response;
import com.prisator.server.Server;
import com.prisator.util.Log;
import com.prisator.util.PermissionHelper;
import com.prisator.util.SafeJSONObject;

public class VinActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra keys. The caller supplies the phone number, a country id that is forwarded unchanged
     * to registration, and an Action value that checkVin reads each time it runs.
     */
    public static final String INTENT_PARAM_PHONE = "INTENT_PARAM_PHONE";
    public static final String INTENT_PARAM_COUNTRY_ID = "INTENT_PARAM_COUNTRY_ID";
    public static final String INTENT_PARAM_ACTION = "INTENT_PARAM_ACTION";

    ImageView scanVin;

    AppCompatButton nextStep;

    private EditText textVin;
    /**
     * Set from the field when checkVin starts, so the background request sends the text as it was
     * at that moment even if the field changes during the request.
     */
    private String vin;

    /**
     * Raw phone number from the intent. It is sent with RESEND_SMS requests and shown in the phone
     * label, decorated when a country is recognised.
     */
    private String phone;

    /**
     * Chosen by the caller. Any other or missing value makes checkVin send nothing.
     */
    public enum Action {
        REGISTER, RESEND_SMS
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vin);

        // Инициируем toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarView);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.dark_text_color));
        toolbar.setTitle(getResources().getString(R.string.login_vehicleidentifier));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Инициируем Vin
        textVin = (EditText) findViewById(R.id.textVin);

        // Инициируем CheckPhoneView
        TextView checkPhoneView = (TextView) findViewById(R.id.checkPhoneView);

        // Инициируем NextStep
        nextStep = (AppCompatButton) findViewById(R.id.nextStep);
        nextStep.setOnClickListener(this);

        // Предварительно заполняем поле phoneNumber
        scanVin = (ImageView) findViewById(R.id.scanVin);
        phone = getIntent().getStringExtra(INTENT_PARAM_PHONE);
        String decoratedPhone = phone;
        // When no country is recognised from the number, the label shows the raw number, and
        // makeLtr wraps it for display.
        Country country = Country.guessCountry(phone);
        if (country != null) {
            decoratedPhone = country.decoratePhoneNumber(phone);
        }
        checkPhoneView.setText(makeLtr(decoratedPhone));

        // Кнопка переход
        setNextStepEnable(false);

        // Фильтры поля VIN
        InputFilter[] filterArray = new InputFilter[2];
        // AllCaps turns typed letters into upper case, and LengthFilter stops input at 17
        // characters. That is also the exact length the watcher requires, so only a full VIN
        // enables the button.
        filterArray[0] = new InputFilter.AllCaps();
        filterArray[1] = new InputFilter.LengthFilter(17);
        textVin.setFilters(filterArray);

        // Следим за полем VIN
        textVin.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, 16 characters leave the button disabled and the 17th enables it.
                // Deleting one character disables it again.
                setNextStepEnable(s.length() == 17);
            }
        });

        // Перехватчик клавиатуры
        textVin.setOnEditorActionListener((v, actionId, event) -> {
            // When Done is pressed with an incomplete VIN, returning false lets the keyboard
            // handle the key as usual.
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (nextStep.isEnabled()) {
                    checkVin();
                    handled = true;
                }
            }
            return handled;
        });

        // Кнопка сканера Vin
        scanVin.setOnClickListener(view -> {
            // The scan starts only when checkPermissionCamera returns true. The scanner's result
            // comes back through onActivityResult.
            if (checkPermissionCamera()) {
                IntentIntegrator integrator = new IntentIntegrator(this);
                integrator.initiateScan();
            }
        });
        // This replaces the listener set earlier, so taps on the button go to nextStep rather than
        // through onClick.
        nextStep.setOnClickListener(view -> nextStep());

    }

    private void checkVin() {
        // The action is read again on every check. A null or unknown action reaches
        // doInBackground, is logged, and produces a null response.
        final Action action = (Action) getIntent().getSerializableExtra(INTENT_PARAM_ACTION);
        vin = textVin.getText().toString();
        InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the soft keyboard so it does not cover the progress dialog or an error popup.
        mgr.hideSoftInputFromWindow(textVin.getWindowToken(), 0);
        // The network call runs off the main thread. The progress dialog opened before it is
        // closed first in onPostExecute, whichever branch follows.
        new AsyncTask<Void, Void, Response>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog();
            }

            @Override
            protected Response doInBackground(Void... x) {
                // Проверяем VIN
                Response response = null;
                // RESEND_SMS posts both phone and VIN as PhoneNumber and VehicleIdentifier, while
                // REGISTER posts only the VIN under Vin.
                if (action == Action.RESEND_SMS) {
                    SafeJSONObject json = new SafeJSONObject();
                    json.put("PhoneNumber", phone);
                    json.put("VehicleIdentifier", vin);
                    response = Server.sendRequest(new Request(RequestMethod.POST, Method.RESEND_PIN, json.toString(), true));
                } else if (action == Action.REGISTER) {
                    SafeJSONObject json = new SafeJSONObject();
                    json.put("Vin", vin);
                    response = Server.sendRequest(new Request(RequestMethod.POST, Method.CHECK_VIN, json.toString(), true));
                } else {
                    Log.e("Unknown action " + action);
                }
                return response;
            }

            @Override
            protected void onPostExecute(Response response) {
                super.onPostExecute(response);
                hideProgressDialog();
                // With an unknown action neither branch runs, so the null response is never read.
                if (action == Action.RESEND_SMS) {
                    if (response.isSuccessful()) {
                        // A successful resend closes this screen and returns to whatever started
                        // it.
                        finish();
                    } else {
                        appearPopUpMessage(response);
                    }
                } else if (action == Action.REGISTER) {
                    // Success means the equipment is installed and 404 means it is not; that flag
                    // is passed on to registration. Any other status shows an error. Registration
                    // starts here only if the location permission already holds; otherwise it
                    // continues from onRequestPermissionsResult (102 installed, 120 not).
                    if (response.isSuccessful()) {
                        // Оборудованние установлено
                        if (checkPermission(102)) {
                            nextRegistration(true);
                        }
                    } else if (response.getStatusCode() == 404) {
                        // Оборудованние не установлено
                        if (checkPermission(120)) {
                            nextRegistration(false);
                        }
                    } else {
                        // показываем сообщение об ошибке
                        appearPopUpMessage(response);
                    }
                }
            }
        }.execute();
    }

    /**
     * The enabled state and the tint change together, so the button looks disabled whenever it
     * ignores taps.
     */
    private void setNextStepEnable(boolean isEnable) {
        nextStep.setEnabled(isEnable);
        // The background is wrapped so it can be tinted through DrawableCompat, then unwrapped
        // before it is set back on the button.
        Drawable btnUnwrappedDrawable = DrawableCompat.wrap(nextStep.getBackground());
        if (isEnable) {
            DrawableCompat.setTint(btnUnwrappedDrawable, ContextCompat.getColor(this, R.color.button_enable));
        } else {
            DrawableCompat.setTint(btnUnwrappedDrawable, ContextCompat.getColor(this, R.color.button_disable));
        }
        nextStep.setBackgroundDrawable(DrawableCompat.unwrap(btnUnwrappedDrawable));
    }


    public void nextStep() {
        checkVin();
    }

    /**
     * hardwareSupports is true when the VIN check succeeded and false when it returned 404.
     */
    private void nextRegistration(boolean hardwareSupports) {
        // Reads the field again rather than the vin field. The phone comes from the intent extra,
        // and the country id is copied across unchanged for the next step.
        String vin = textVin.getText().toString();
        Intent intent = new Intent(this, RegistrationStep1Activity.class);
        RegistrationProfile profile = new RegistrationProfile(getIntent().getStringExtra(INTENT_PARAM_PHONE), vin);
        profile.setHardwareSupports(hardwareSupports);
        intent.putExtra("INTENT_PARAM_REGISTRATION_PROFILE", profile);
        intent.putExtra(INTENT_PARAM_COUNTRY_ID, getIntent().getExtras().getString(INTENT_PARAM_COUNTRY_ID));
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The menu's next item follows the same rule as the button: nothing is sent until the
            // field holds 17 characters.
            case R.id.action_next:
                if (nextStep.isEnabled()) {
                    checkVin();
                }
                result = true;
                break;
            case android.R.id.home:
                finish();
                result = false;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.next, menu);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Codes 102 and 120 are the ones checkVin passes to checkPermission. A grant resumes
        // registration with the equipment flag that code stands for.
        switch (requestCode) {
            case 102: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    nextRegistration(true);
                } else {
                    // After a denial, a false rationale answer means the system will no longer
                    // show the permission request. In that case the user is pointed to the app
                    // settings instead; otherwise nothing is shown.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        showLocationDisable();
                    }
                }
                break;
            }
            case 120: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    nextRegistration(false);
                } else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        showLocationDisable();
                    }
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * Shows a long snackbar whose action opens a dialog explaining the location permission. The
     * dialog's button opens this app's system settings page.
     */
    private void showLocationDisable() {
        // показываем сообщение об ошибке
        Snackbar snackbar = Snackbar.make(findViewById(R.id.main), R.string.permission_warning_location, Snackbar.LENGTH_LONG);
        snackbar.setAction(R.string.permission_warning_action, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MaterialDialog dialog = new MaterialDialog.Builder(VinActivity.this).title(R.string.permission_allow_location)
                        .positiveText(R.string.permission_allow).customView(R.layout.permission_info, true).callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                Intent i = new Intent(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The package URI makes the settings screen open on this app's own
                                // details page.
                                i.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                                startActivity(i);
                            }
                        }).build();

                WebView webView = (WebView) dialog.getCustomView().findViewById(R.id.webView);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setDefaultTextEncodingName("utf-8");
                // The HTML comes from PermissionHelper. The asset base URL lets relative links
                // inside it resolve to files under assets/permission.
                webView.loadDataWithBaseURL("file:///android_asset/permission/", new PermissionHelper(VinActivity.this).getHtmlInfo(), "text/html", "utf-8", null);
                webView.invalidate();
                dialog.show();
            }
        });
        snackbar.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // parseActivityResult gives null for results that did not come from the scanner, so other
        // activity results are ignored here.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            if (result.getContents() != null && !result.getContents().isEmpty()) {
                //noinspection ConstantConditions
                textVin.setText(result.getContents());
                if (result.getContents() != null && result.getContents().length() == 18) {
                    setNextStepEnable(true);
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Only the nextStep id is handled here, and every click is also passed on to BaseActivity.
        switch (v.getId()) {
            case R.id.nextStep:
                checkVin();
                break;
        }
        super.onClick(v);
    }
}
