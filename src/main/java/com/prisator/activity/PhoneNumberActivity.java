package com.prisator.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.prisator.R;
import com.prisator.RemotoApplication;
import com.prisator.RemotoSettings;
import com.prisator.entity.RemotoOptions;
import com.prisator.model.CountriesList;
import com.prisator.model.Country;
import com.prisator.model.base.Updatable;
import com.prisator.server.Method;
import com.prisator.server.Request;
import com.prisator.server.RequestMethod;
import com.prisator.server.Response;
import com.prisator.server.Server;
import com.prisator.ui.PrefixedEditText;
import com.prisator.util.PhoneNumberTextWatcher;
import com.prisator.util.SafeJSONObject;

/**
 * First login step and the app's entry screen. A signed-in user goes straight on to StartActivity
 * with the extras of the intent that opened this screen. Otherwise the phone number is checked
 * with the server: a known number continues to PinActivity, an unknown one to registration in
 * VinActivity. On the first start, unless INTENT_EXTRA_SHOW_ABOUT is false, an about panel covers
 * the form until it is dismissed.
 */
public class PhoneNumberActivity extends BaseActivity {

    public static final String INTENT_EXTRA_SHOW_ABOUT = "INTENT_EXTRA_SHOW_ABOUT";

    /**
     * Country picked when no prefix has been stored yet, the same default as the authorised phones
     * screen.
     */
    private static final String DEFAULT_COUNTRY_CODE = "+971";
    private static final String DEFAULT_PHONE_MASK = "(###)###-##-##";

    private AppCompatSpinner countrySpinner;
    private PrefixedEditText phoneView;
    private AppCompatButton nextStep;
    private PhoneNumberTextWatcher textWatcher;

    private CountriesList countriesList;
    private Country selectedCountry;

    /**
     * Rebuilds the spinner when the country list arrives from the server.
     */
    private Updatable.OnUpdateListener countriesListener = new Updatable.OnUpdateListener() {
        @Override
        public void onUpdateStarted(Updatable sender) {
        }

        @Override
        public void onUpdateComplete(Updatable sender) {
            initCountriesSpinner();
            // A country the user has already picked is kept.
            if (selectedCountry == null) {
                selectDefaultCountry();
            } else {
                updateInterface();
            }
        }

        @Override
        public void onUpdateFailed(Updatable sender, int error) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (RemotoOptions.getInstance(this).isSignedIn()) {
            // The PIN gate of StartActivity still applies. Extras such as sender_package from a
            // partner app are passed on.
            Intent intent = new Intent(this, StartActivity.class);
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            startActivity(intent);
            finish();
            return;
        }

        setContentView(R.layout.activity_phone_number);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarView);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.dark_text_color));
        toolbar.setTitle(getResources().getString(R.string.phone_number_title));
        setSupportActionBar(toolbar);

        final View aboutLayout = findViewById(R.id.aboutLayout);
        if (getIntent().getBooleanExtra(INTENT_EXTRA_SHOW_ABOUT, true) && RemotoApplication.isFirstStart()) {
            aboutLayout.setVisibility(View.VISIBLE);
        } else {
            aboutLayout.setVisibility(View.GONE);
        }
        findViewById(R.id.aboutButton).setOnClickListener(v -> aboutLayout.setVisibility(View.GONE));

        countrySpinner = (AppCompatSpinner) findViewById(R.id.countrySpinner);
        phoneView = (PrefixedEditText) findViewById(R.id.phoneView);
        nextStep = (AppCompatButton) findViewById(R.id.nextStep);

        textWatcher = new PhoneNumberTextWatcher(phoneView, DEFAULT_PHONE_MASK);
        phoneView.addTextChangedListener(textWatcher);
        phoneView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateNextStep();
            }
        });
        phoneView.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE && nextStep.isEnabled()) {
                checkPhone();
                return true;
            }
            return false;
        });
        nextStep.setOnClickListener(v -> checkPhone());

        countriesList = CountriesList.getDefault();
        initCountriesSpinner();
        selectDefaultCountry();
    }

    @Override
    protected void onResume() {
        super.onResume();
        countriesList.getUpdateObserver().addStrongListener(countriesListener);
        if (countriesList.needsUpdate() || countriesList.getItems().isEmpty()) {
            countriesList.update();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        countriesList.getUpdateObserver().removeListener(countriesListener);
    }

    private void initCountriesSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, countriesList.getNames());
        adapter.setDropDownViewResource(R.layout.spinner_item_drop);
        // Cleared first so that setting the adapter does not report a selection.
        countrySpinner.setOnItemSelectedListener(null);
        countrySpinner.setAdapter(adapter);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions follow getItems, the order getNames lists the countries in.
                selectedCountry = countriesList.getItems().get(position);
                updateInterface();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The country of the stored prefix, else the default one. With neither in the list, the
     * current choice is kept.
     */
    private void selectDefaultCountry() {
        String code = RemotoSettings.getInstance().getCountryPrefix();
        if (code.isEmpty()) {
            code = DEFAULT_COUNTRY_CODE;
        }
        for (Country country : countriesList.getItems()) {
            if (code.equals(country.getCountryCode())) {
                selectedCountry = country;
                break;
            }
        }
        updateInterface();
    }

    private void updateInterface() {
        if (selectedCountry != null) {
            countrySpinner.setSelection(countriesList.getPosition(selectedCountry.getId()));
            phoneView.setPrefix(selectedCountry.getCountryCode());
            phoneView.setHint(selectedCountry.getPhoneMask());
            textWatcher.setPattern(selectedCountry.getPhoneMask());
        } else {
            phoneView.setPrefix("");
            phoneView.setHint(DEFAULT_PHONE_MASK);
            textWatcher.setPattern(DEFAULT_PHONE_MASK);
        }
        updateNextStep();
    }

    /**
     * Enabled once a country is chosen and the number fills its mask.
     */
    private void updateNextStep() {
        boolean isEnable = selectedCountry != null
                && RemotoOptions.isValidPhone(selectedCountry, phoneView.getText().length());
        nextStep.setEnabled(isEnable);
        Drawable wrapDrawable = DrawableCompat.wrap(nextStep.getBackground());
        if (isEnable) {
            DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(this, R.color.button_enable));
        } else {
            DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(this, R.color.button_disable));
        }
        nextStep.setBackgroundDrawable(DrawableCompat.unwrap(wrapDrawable));
    }

    /**
     * Asks the server whether the number belongs to a user: 2xx means it does and the PIN comes
     * next, 404 means it does not and registration starts with the VIN. Any other answer shows the
     * error.
     */
    private void checkPhone() {
        final Country country = selectedCountry;
        final String phone = country.undecoratePhoneNumber(phoneView.getText().toString());
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(phoneView.getWindowToken(), 0);

        new AsyncTask<Void, Void, Response>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog();
            }

            @Override
            protected Response doInBackground(Void... params) {
                SafeJSONObject json = new SafeJSONObject();
                json.put("MobilePhone", phone);
                // No credentials: the user is not signed in yet.
                return Server.sendRequest(new Request(RequestMethod.POST, Method.CHECK_PHONE, json.toString(), false));
            }

            @Override
            protected void onPostExecute(Response response) {
                super.onPostExecute(response);
                hideProgressDialog();
                if (response.isSuccessful()) {
                    // The support line of this country is used from now on.
                    RemotoSettings.getInstance().setCountryPrefix(country.getCountryCode());
                    Intent intent = new Intent(PhoneNumberActivity.this, PinActivity.class);
                    intent.putExtra(PinActivity.INTENT_PARAM_PHONE, phone);
                    startActivity(intent);
                } else if (response.getStatusCode() == 404) {
                    RemotoSettings.getInstance().setCountryPrefix(country.getCountryCode());
                    Intent intent = new Intent(PhoneNumberActivity.this, VinActivity.class);
                    intent.putExtra(VinActivity.INTENT_PARAM_PHONE, phone);
                    intent.putExtra(VinActivity.INTENT_PARAM_COUNTRY_ID, country.getId());
                    intent.putExtra(VinActivity.INTENT_PARAM_ACTION, VinActivity.Action.REGISTER);
                    startActivity(intent);
                } else {
                    appearPopUpMessage(response);
                }
            }
        }.execute();
    }
}
