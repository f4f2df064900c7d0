/*
 * Runs the first registration step, which collects a first name, last name, email and city, then
 * asks the server about the profile's VIN before moving on to step two. The country comes from the
 * intent's country id, or is guessed from the profile's mobile phone. onResume attaches listeners
 * to the profile, the Locator and the country's city list, and onPause detaches them. While no
 * city is chosen, a location fix is reverse-geocoded to a city name and matched against the
 * country's cities. Both the button and the menu action go through saveRegistrationProfile and
 * then checkPlateNumber.
 */
package com.prisator.activity;

import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.prisator.R;
import com.prisator.api.util.GeoUtil;
import com.prisator.entity.RegistrationNumber;
import com.prisator.entity.RemotoOptions;
import com.prisator.model.City;
import com.prisator.model.Country;
import com.prisator.model.RegistrationProfile;
import com.prisator.model.base.Updatable;
import com.prisator.server.Method;
import com.prisator.server.Request;
import com.prisator.server.RequestMethod;
import com.prisator.server.Response;
import com.prisator.server.Server;
import com.prisator.util.Locator;
import com.prisator.util.SafeJSONObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class RegistrationStep1Activity extends BaseActivity {

    /**
     * String value of a country id. if not provided, will be guessed from current phone number.
     */
    public static final String INTENT_PARAM_COUNTRY_ID = "INTENT_PARAM_COUNTRY_ID";
    /**
     * Key for the RegistrationProfile parcelable. onCreate requires it in the intent, and the same
     * key stores the profile in the saved-state bundle.
     */
    public static final String INTENT_PARAM_REGISTRATION_PROFILE = "INTENT_PARAM_REGISTRATION_PROFILE";

    AppCompatSpinner citySpinner;
    AppCompatEditText firstName;
    AppCompatEditText lastName;
    AppCompatEditText email;
    AppCompatButton nextStep;

    /**
     * City name from reverse geocoding. updateUserCity compares it with the country's city names
     * by exact, case-sensitive equality.
     */
    private String myCity;
    private Country selectedCountry;
    /**
     * Set by a spinner selection or by a geocoded match. While it is null the next button stays
     * disabled, and saveRegistrationProfile leaves city and time zone untouched.
     */
    private City selectedCity;
    /**
     * Rebuilt by initCitiesSpinner each time the country's city list finishes updating.
     */
    ArrayAdapter<String> citiesAdapter;
    private Locator locator;

    private RegistrationProfile registrationProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_registration_step_1);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbarView);
        myToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.dark_text_color));
        myToolbar.setTitle(getResources().getString(R.string.registration_registration));
        setSupportActionBar(myToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        firstName = (AppCompatEditText) findViewById(R.id.first_name);
        lastName = (AppCompatEditText) findViewById(R.id.last_name);
        email = (AppCompatEditText) findViewById(R.id.email);
        nextStep = (AppCompatButton) findViewById(R.id.nextStep);
        citySpinner = (AppCompatSpinner) findViewById(R.id.citySpinner);

        locator = Locator.getInstance();

        registrationProfile = getIntent().getParcelableExtra(INTENT_PARAM_REGISTRATION_PROFILE);

        // The profile extra is a hard precondition: without it the activity fails at creation
        // instead of running with a null profile.
        if (registrationProfile == null) {
            throw new NullPointerException();
        }

        // Extras are known to be present here because the profile extra was found. The empty
        // default routes a missing id to the phone-number guess.
        String countryId = getIntent().getExtras().getString(INTENT_PARAM_COUNTRY_ID, "");

        if (!countryId.equals("")) {
            selectedCountry = Country.guessCountryFromId(countryId);
        } else {
            selectedCountry = Country.guessCountry(registrationProfile.getMobilePhone());
        }

        // next step button
        setNextStepEnable(false);
        // The button starts disabled, so a click only gets through once refreshNextStepEnable has
        // enabled it.
        nextStep.setOnClickListener(view -> nextStep());
        // One watcher is shared by all three fields. Only afterTextChanged acts, rechecking the
        // enable rule after every edit.
        TextWatcher mTextWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshNextStepEnable();
            }
        };


        firstName.addTextChangedListener(mTextWatcher);
        lastName.addTextChangedListener(mTextWatcher);
        email.addTextChangedListener(mTextWatcher);


        // The keyboard Next action chains focus from first name to last name to email. The email
        // field then acts as submit.
        firstName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        firstName.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            boolean b = false;

            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                lastName.requestFocus();
                b = true;
            }

            return b;
        });

        lastName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        lastName.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            boolean b = false;

            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                email.requestFocus();
                b = true;
            }

            return b;
        });

        email.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        email.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            boolean b = false;

            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                // The action is consumed even when the button is disabled, so pressing Next on an
                // incomplete form does nothing instead of moving focus elsewhere.
                if (nextStep.isEnabled()) nextStep.performClick();
                b = true;
            }

            return b;
        });

        initCitiesSpinner();
    }

    private void initCitiesSpinner() {
        // Labels come from getCityNames, while the listener looks up getItems by the same
        // position. Both lists must therefore have the same order and length.
        citiesAdapter = new ArrayAdapter<>(this,
                R.layout.spinner_item, selectedCountry.getCityNames());
        citiesAdapter.setDropDownViewResource(R.layout.spinner_item_drop);

        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Any selection the spinner reports replaces selectedCity. After that,
                // updateUserCity and the location listener no longer change it.
                RegistrationStep1Activity.this.selectedCity = selectedCountry.getItems().get(position);

                RegistrationStep1Activity.this.updateInterface();
                RegistrationStep1Activity.this.refreshNextStepEnable();
                RegistrationStep1Activity.this.firstName.requestFocus();
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


        citySpinner.setAdapter(citiesAdapter);
    }

    /**
     * Copies the form into the profile. An email failing isValidEmail is not written, so the
     * profile keeps its earlier email. Time zone and city are copied only when a city is selected.
     */
    private void saveRegistrationProfile() {

        registrationProfile.setFirstName(firstName.getText().toString());

        registrationProfile.setLastName(lastName.getText().toString());
        String strEmail = email.getText().toString();

        if (RemotoOptions.isValidEmail(strEmail)) {
            registrationProfile.setEmail(strEmail);
        }

        if (selectedCity != null) {
            registrationProfile.setTimeZone(selectedCity.getUtcDiff());
            registrationProfile.setCity(selectedCity.getName());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving first makes unsent edits part of the parcel, so they survive recreation.
        saveRegistrationProfile();
        outState.putParcelable(INTENT_PARAM_REGISTRATION_PROFILE, registrationProfile);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Runs after onCreate, so the restored profile replaces the intent's copy. selectedCountry
        // stays whatever onCreate derived.
        if (savedInstanceState.containsKey(INTENT_PARAM_REGISTRATION_PROFILE)) {
            registrationProfile = savedInstanceState.getParcelable(INTENT_PARAM_REGISTRATION_PROFILE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered here and removed in onPause, so listeners only fire while the screen is in
        // the foreground.
        registrationProfile.getUpdateObserver().addStrongListener(profileListener);
        if (registrationProfile.needsUpdate()) {
            registrationProfile.update();
        }

        locator.addLocatorListener(locationListener);

        // With no valid fix, updates are requested and locationListener starts the geocode later.
        // With a fix and no city chosen yet, the geocode starts at once.
        if (!locator.hasValidCurrentLocation()) {
            locator.requestLocationUpdates();
        } else if (selectedCity == null) {
            getCurrentCity();
        }

        selectedCountry.getUpdateObserver().addStrongListener(citiesListListener);
        // A stale or empty city list triggers an update. citiesListListener then rebuilds the
        // spinner when it completes.
        if (selectedCountry.needsUpdate() || selectedCountry == null ||
                selectedCountry.getItems().size() == 0) {
            selectedCountry.update();
        }

        // Covers a city name already geocoded before a pause, now matched against the current
        // list.
        updateUserCity();

        updateInterface();
    }

    @Override
    protected void onPause() {
        super.onPause();

        registrationProfile.getUpdateObserver().removeListener(profileListener);
        locator.removeLocatorListener(locationListener);
        selectedCountry.getUpdateObserver().removeListener(citiesListListener);
    }

    private Locator.LocatorListener locationListener = new Locator.LocatorListener() {
        @Override
        public void onLocationUpdated(Location location, boolean isGoodEnough) {
            // The guard keeps later location fixes from overriding a city already selected.
            if (selectedCity == null) {
                getCurrentCity();
            }
        }

        @Override
        public void onCannotDetermineLocation() {

        }
    };

    private Updatable.OnUpdateListener citiesListListener = new Updatable.OnUpdateListener() {

        @Override
        public void onUpdateStarted(Updatable sender) {

        }

        @Override
        public void onUpdateFailed(Updatable sender, int errorCode) {
        }

        @Override
        public void onUpdateComplete(Updatable sender) {
            // The adapter is rebuilt because the list behind the positions changed. The geocoded
            // name is then matched again against the new items.
            initCitiesSpinner();
            updateUserCity();
        }
    };

    private Updatable.OnUpdateListener profileListener = new Updatable.OnUpdateListener() {

        @Override
        public void onUpdateStarted(Updatable sender) {

        }

        @Override
        public void onUpdateFailed(Updatable sender, int errorCode) {
        }

        @Override
        public void onUpdateComplete(Updatable sender) {
            // A finished profile update refills any form fields that are still empty.
            updateInterface();
        }
    };

    /**
     * Only called when Locator reports a valid current location, either checked in onResume or
     * right after an update. The lookup runs on the io scheduler, errors are ignored, and the
     * subscription is passed to register.
     */
    private void getCurrentCity() {
        Location currentLocation = Locator.getInstance().getCurrentLocation();
        LatLng myPosition = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());

        Disposable cityFromGeolocationDisposable = GeoUtil.positionToCity(myPosition.getLatitude(), myPosition.getLongitude())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(myCity -> {
                            // Delivered on the main thread, so updateUserCity and the view updates
                            // it triggers touch views from the UI thread.
                            RegistrationStep1Activity.this.myCity = myCity;
                            updateUserCity();
                        },
                        throwable -> {
                        });
        register(cityFromGeolocationDisposable);
    }

    /**
     * fill all fields from the current profile if they are empty
     */
    private void updateInterface() {
        // Names are filled only when both are empty and the profile has cached data, so partial
        // typing is never overwritten. Email is handled independently.
        if (TextUtils.isEmpty(firstName.getText().toString()) &&
                TextUtils.isEmpty(lastName.getText().toString()) && registrationProfile != null &&
                registrationProfile.hasCache()) {
            firstName.setText(registrationProfile.getFirstName());
            lastName.setText(registrationProfile.getLastName());
        }

        if (TextUtils.isEmpty(email.getText().toString()) &&
                !TextUtils.isEmpty(registrationProfile.getEmail())) {
            email.setText(registrationProfile.getEmail());
        }
    }

    private void updateUserCity() {
        // Acts only when no city is selected and a geocoded name exists. For example, a geocoded
        // "Paris" matches an item named "Paris" but not "paris". The first match wins.
        if (selectedCity == null && !TextUtils.isEmpty(myCity) && selectedCountry != null) {
            for (City c : selectedCountry.getItems()) {
                if (c.getName().equals(myCity)) {
                    selectedCity = c;
                    updateInterface();
                    return;
                }
            }
        }
    }

    /**
     * The button is enabled only when a city is chosen, the email passes isValidEmail and both
     * names are non-empty. This check runs when one of the three fields changes or a city is
     * selected in the spinner.
     */
    private void refreshNextStepEnable() {
        setNextStepEnable(selectedCity != null
                && RemotoOptions.isValidEmail(email.getText().toString())
                && !TextUtils.isEmpty(firstName.getText().toString())
                && !TextUtils.isEmpty(lastName.getText().toString()));
    }

    /**
     * Enables or disables the next step button
     *
     * @param enable Specifies whether set or dismiss
     */
    private void setNextStepEnable(boolean enable) {
        // The tint is applied through a compat wrapper, and the unwrapped drawable is set back as
        // the background so older platforms show the color.
        nextStep.setEnabled(enable);
        Drawable background = nextStep.getBackground();
        Drawable wrappedDrawable = DrawableCompat.wrap(background);

        if (enable) {
            DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(this, R.color.button_enable));
        } else {
            DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(this, R.color.button_disable));
        }

        nextStep.setBackgroundDrawable(DrawableCompat.unwrap(wrappedDrawable));
    }

    public void nextStep() {
        // Saving first ensures the request reads the current form values.
        saveRegistrationProfile();
        checkPlateNumber();
    }

    private void checkPlateNumber() {
        // onPreExecute and onPostExecute run on the UI thread and show and hide the progress
        // dialog around the request. doInBackground performs the blocking server call.
        new AsyncTask<Void, Void, Response>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                showProgressDialog();
            }

            @Override
            protected Response doInBackground(Void... params) {

                SafeJSONObject json = new SafeJSONObject();
                // Only the profile's VIN is sent; the form fields do not go into this request.
                json.put("vin", registrationProfile.getVin());

                return Server.sendRequest(new Request(RequestMethod.POST, Method.CHECK_PLATE_NUMBER,
                        json.toString(), true));
            }

            @Override
            protected void onPostExecute(Response response) {
                super.onPostExecute(response);

                hideProgressDialog();

                // On success the returned registration number becomes the profile's plate before
                // continuing. A 404 continues with the plate unchanged. Any other status shows a
                // popup and stays on this step.
                if (response.isSuccessful()) {
                    RegistrationNumber registrationNumber = response.getResponseObjectOfType(RegistrationNumber.class);
                    String newPlateNumber = registrationNumber.getRegistrationNumber();

                    registrationProfile.setPlate(newPlateNumber);

                    next();
                } else if (response.getStatusCode() == 404) {
                    next();
                } else {
                    appearPopUpMessage(response);
                }
            }
        }.execute();
    }

    private void next() {
        // Hands the chosen country and the filled profile to the second step.
        RegistrationStep2BaseActivity.startInstance(this, selectedCountry, registrationProfile);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b;

        switch (item.getItemId()) {

            case R.id.action_next:
                // Mirrors the button: it proceeds only when the enable rule passes, but consumes
                // the menu event either way.
                if (nextStep.isEnabled()) {
                    saveRegistrationProfile();
                    checkPlateNumber();
                }
                b = true;
                break;
            case android.R.id.home:
                // Up navigation just closes this step.
                finish();
                b = false;
                break;
            default:
                b = super.onOptionsItemSelected(item);
        }

        return b;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Inflates the menu that supplies the action_next item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.next, menu);
        return true;
    }


}
