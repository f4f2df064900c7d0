/*
 * Second registration screen, where the user picks a car model, a model year and a transmission
 * for a RegistrationProfile passed in through the intent, and then moves on. The profile, the
 * shared brand list and the shared transmission list are loaded asynchronously. Their update
 * listeners call attemptToSetDefaults, updateInterface and the spinner builders as data arrives.
 * Each setter (setCarBrand, setCarModel, setTransmission) ends in updateInterface, which calls the
 * subclass's checkNextButton to enable or disable the next button. Subclasses supply the layout,
 * the plate handling and saveRegistrationProfile, which copies the current selections into the
 * profile before it is parceled or forwarded.
 */
package com.prisator.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.prisator.Constants;
import com.prisator.R;
import com.prisator.constants.AppConstants;
import com.prisator.model.CarBrand;
import com.prisator.model.CarBrandsList;
import com.prisator.model.CarModel;
import com.prisator.model.Country;
import com.prisator.model.RegistrationProfile;
import com.prisator.model.TransmissionType;
import com.prisator.model.TransmissionTypesList;
import com.prisator.model.base.Updatable;
import com.prisator.service.MixPanelService;
import com.prisator.util.DateUtil;

import java.util.Calendar;

public abstract class RegistrationStep2BaseActivity extends BaseActivity {
    /**
     * Key under which the profile travels, both in the starting intent and in the saved instance
     * state bundle.
     */
    private static final String EXTRA_REGISTRATION_PROFILE = "extra.registration_profile";

    /**
     * Routes the profile to one of two concrete subclasses, chosen by the country's dialing code;
     * the profile must be Parcelable for putExtra.
     */
    public static void startInstance(final Context context, final Country country, final RegistrationProfile registrationProfile) {
        // UAE dialing code gets its own registration screen
        final Class activityClass = country.getCountryCode().equals("+971") ?
                RegistrationStep2UaeActivity.class : RegistrationStep2DefaultActivity.class;
        final Intent i = new Intent(context, activityClass);
        i.putExtra(EXTRA_REGISTRATION_PROFILE, registrationProfile);
        context.startActivity(i);
    }

    /**
     * View references are looked up in onCreate, so the subclass layout must already be set by
     * then.
     */
    protected Toolbar toolbar;
    protected AppCompatEditText plateNumber;

    protected AppCompatSpinner modelSpinner;
    protected AppCompatSpinner yearSpinner;
    protected AppCompatSpinner transmissionSpinner;

    protected AppCompatButton nextStep;

    /**
     * Current selections, held apart from the profile until saveRegistrationProfile writes them
     * back; a selectedYear of 0 means no year is chosen yet.
     */
    protected RegistrationProfile registrationProfile;
    protected CarBrand selectedCarBrand;
    protected CarModel selectedCarModel;
    protected TransmissionType selectedTransmission;
    protected int selectedYear;
    protected CarBrandsList brandsList;
    protected TransmissionTypesList transmissionList;

    protected ArrayAdapter<String> modelAdapter;

    /**
     * Subclasses set this to false when the plate is already known, which drops the plate-length
     * condition from checkNextButton.
     */
    protected boolean plateNumberNeeded = true;


    /**
     * Attached in onResume to the profile, the brand list and the transmission list, and detached
     * in onPause or once the matching spinner has items.
     */
    protected Updatable.OnUpdateListener listsListener = new Updatable.OnUpdateListener() {
        @Override
        public void onUpdateStarted(final Updatable updatable) {

        }

        // Whichever of the three sources failed, the retry always forces a fresh update of the
        // brand list.
        @Override
        public void onUpdateFailed(final Updatable updatable, final int errorCode) {
            brandsList.setNeedsUpdate();
            brandsList.update();
        }

        @Override
        public void onUpdateComplete(final Updatable updatable) {
            // When any source finishes loading, defaults are applied first so that the spinners
            // built next can select the stored model and transmission.
            attemptToSetDefaults();
            updateInterface();
            initModelSpinner();
            initTransmissionSpinner();
        }
    };

    /**
     * Follows only the current selectedCarBrand; setCarBrand moves it from the old brand to the
     * new one.
     */
    protected Updatable.OnUpdateListener brandListener = new Updatable.OnUpdateListener() {
        @Override
        public void onUpdateStarted(final Updatable updatable) {

        }

        @Override
        public void onUpdateFailed(final Updatable updatable, final int errorCode) {
            // A failed brand load is retried straight away, with no limit on how many times.
            selectedCarBrand.setNeedsUpdate();
            selectedCarBrand.update();
        }

        @Override
        public void onUpdateComplete(final Updatable updatable) {
            attemptToSetDefaults();
            initModelSpinner();
            updateInterface();
        }
    };

    /**
     * Follows only the current selectedCarModel and mirrors brandListener, retrying a failed model
     * load and rebuilding on success.
     */
    protected Updatable.OnUpdateListener modelListener = new Updatable.OnUpdateListener() {
        @Override
        public void onUpdateStarted(final Updatable updatable) {

        }

        @Override
        public void onUpdateFailed(final Updatable updatable, final int errorCode) {
            selectedCarModel.setNeedsUpdate();
            selectedCarModel.update();
        }

        @Override
        public void onUpdateComplete(final Updatable updatable) {
            attemptToSetDefaults();
            initModelSpinner();
            updateInterface();
        }
    };

    /**
     * Subclasses call setContentView before this method, because every findViewById below needs
     * the inflated layout.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toolbar = (Toolbar) findViewById(R.id.toolbarView);
        modelSpinner = (AppCompatSpinner) findViewById(R.id.modelSpinner);
        yearSpinner = (AppCompatSpinner) findViewById(R.id.yearSpinner);
        transmissionSpinner = (AppCompatSpinner) findViewById(R.id.transmissionSpinner);
        plateNumber = (AppCompatEditText) findViewById(R.id.plateNumber);
        nextStep = (AppCompatButton) findViewById(R.id.nextStep);

        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.dark_text_color));
        toolbar.setTitle(getResources().getString(R.string.registration_information));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        registrationProfile = getIntent().getParcelableExtra(EXTRA_REGISTRATION_PROFILE);
        // The screen cannot work without a profile, so a missing extra ends the activity at once.
        if (registrationProfile == null) throw new NullPointerException();
        brandsList = CarBrandsList.getDefault();
        transmissionList = TransmissionTypesList.getDefault();

        nextStep.setOnClickListener(view -> nextStep());
        // For supported hardware the transmission choice is hidden, and checkTransmission then
        // passes with no selection.
        if (registrationProfile.isHardwareSupports()) {
            findViewById(R.id.transmissionLayout).setVisibility(View.GONE);
        }
        // The spinners are built here from whatever is already cached; the listeners rebuild them
        // once loading finishes.
        initModelSpinner();
        initYearSpinner();
        initTransmissionSpinner();
    }

    /**
     * The listeners are added before update() is called, so a completion that arrives during the
     * call is not missed.
     */
    @Override
    public void onResume() {
        super.onResume();
        registrationProfile.getUpdateObserver().addStrongListener(listsListener);
        brandsList.getUpdateObserver().addStrongListener(listsListener);
        transmissionList.getUpdateObserver().addStrongListener(listsListener);

        registrationProfile.update();
        brandsList.update();
        transmissionList.update();

        attemptToSetDefaults();
        updateInterface();

        if (Constants.AppType == AppConstants.AppType.NEW) {
            toolbar.getBackground().setAlpha(255);
        }
    }

    /**
     * The strong listeners are released here so the shared lists do not keep calling into a paused
     * activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        registrationProfile.getUpdateObserver().removeListener(listsListener);
        brandsList.getUpdateObserver().removeListener(listsListener);
        transmissionList.getUpdateObserver().removeListener(listsListener);
    }

    /**
     * The brand and model listeners stay attached while the activity is paused and are removed
     * only when it is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (selectedCarBrand != null) selectedCarBrand.getUpdateObserver().removeListener(brandListener);
        if (selectedCarModel != null) selectedCarModel.getUpdateObserver().removeListener(modelListener);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The selections are written into the profile first, so the parceled copy holds what the
        // user picked.
        saveRegistrationProfile();
        outState.putParcelable(EXTRA_REGISTRATION_PROFILE, registrationProfile);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A restored bundle replaces the profile read from the intent in onCreate.
        if (savedInstanceState.containsKey(EXTRA_REGISTRATION_PROFILE)) {
            registrationProfile = savedInstanceState.getParcelable(EXTRA_REGISTRATION_PROFILE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.next, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            // The up arrow closes the screen but returns false, so the base class still sees the
            // item as unhandled.
            case android.R.id.home:
                finish();
                handled = false;
                break;
            case R.id.action_next:
                // The menu action does nothing while the button is disabled, so both paths check
                // the same rules in checkNextButton.
                if (!nextStep.isEnabled()) break;
                saveRegistrationProfile();
                // This copies nextStep's routing, with one extra tracking call for unsupported
                // hardware.
                if (!registrationProfile.isHardwareSupports()) {
                    MixPanelService.INSTANCE.ShouldTrack(true);
                    MixPanelService.INSTANCE.trackFailedRegistration();
                    MixPanelService.INSTANCE.setFirstName(registrationProfile.getFirstName());
                    MixPanelService.INSTANCE.setLastName(registrationProfile.getLastName());
                    MixPanelService.INSTANCE.trackRegUserWithNonHardwareSupports(registrationProfile);
                    final Intent i = new Intent(RegistrationStep2BaseActivity.this, VehicleNotFoundActivity.class);
                    i.putExtra("NonHardwareSupportsVin", registrationProfile.getVin());
                    startActivity(i);
                }
                else {
                    final Intent i = new Intent(RegistrationStep2BaseActivity.this, EngineCheckActivity.class);
                    i.putExtra("INTENT_PARAM_REGISTRATION_PROFILE", registrationProfile);
                    startActivity(i);
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    protected void updateInterface() {
        checkNextButton();
    }

    protected void initYearSpinner() {
        // The list runs from next year down to 2010, newest first, so position p stands for
        // startYear - p; position 0 is always next year.
        final int startYear = DateUtil.getCalendar().get(Calendar.YEAR) + 1;
        final String[] years = new String[startYear - 2010 + 1];
        int selectedPosition = 0;
        for (int i = 0; i < years.length; i++) {
            final int year = startYear - i;
            years[i] = Integer.toString(year);
            // If the profile's year is outside this range, selectedPosition stays at 0 and next
            // year is shown.
            if (year == registrationProfile.getYear()) {
                selectedPosition = i;
            }
        }

        final ArrayAdapter<String> yearAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, years);
        yearAdapter.setDropDownViewResource(R.layout.spinner_item_drop);

        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                selectedYear = startYear - position;
                updateInterface();
            }

            @Override
            public void onNothingSelected(final AdapterView<?> adapterView) {

            }
        });
        yearSpinner.setAdapter(yearAdapter);
        yearSpinner.setSelection(selectedPosition);
    }

    /**
     * The adapter is built only once, on the first call after the brand's models are available;
     * later calls do nothing while it has items.
     */
    protected void initModelSpinner() {
        if (modelAdapter == null || modelAdapter.getCount() <= 0) {
            // With no stored brand, the first brand in the loaded list is used.
            if (selectedCarBrand == null && brandsList.getItems().size() > 0) {
                setCarBrand(brandsList.getItems().get(0));
            }

            if (selectedCarBrand != null) {
                modelAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, selectedCarBrand.getModels());
                modelAdapter.setDropDownViewResource(R.layout.spinner_item_drop);

                modelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                        // The position picked in the adapter built from getModels() is used as an
                        // index into getItems(), so both lists must keep the same order.
                        final CarModel item = selectedCarBrand.getItems().get(position);
                        setCarModel(item);
                    }

                    @Override
                    public void onNothingSelected(final AdapterView<?> adapterView) {

                    }
                });

                modelSpinner.setAdapter(modelAdapter);
                // Selects the model stored in the profile, using the brand's position lookup for
                // its id.
                modelSpinner.setSelection(selectedCarBrand.getPosition(registrationProfile.getModelId()));

                // Once the models have shown up, the profile and the brand list have nothing more
                // to give this screen, so their list listener is removed.
                if (modelAdapter.getCount() > 0) {
                    registrationProfile.getUpdateObserver().removeListener(listsListener);
                    brandsList.getUpdateObserver().removeListener(listsListener);
                }
            }
        }
    }

    /**
     * Unlike the model spinner, this adapter is rebuilt on every call, which resets the spinner's
     * selection each time.
     */
    protected void initTransmissionSpinner() {
        final ArrayAdapter<String> transmissionAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, transmissionList.getTransmissions());
        transmissionAdapter.setDropDownViewResource(R.layout.spinner_item_drop);

        transmissionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                final TransmissionType item = transmissionList.getItems().get(position);
                setTransmission(item);
            }

            @Override
            public void onNothingSelected(final AdapterView<?> adapterView) {

            }
        });
        transmissionSpinner.setAdapter(transmissionAdapter);

        // The list listener is removed from the transmission list only after it has items, so an
        // empty first load still leads to a rebuild.
        if (transmissionAdapter.getCount() > 0) {
            transmissionList.getUpdateObserver().removeListener(listsListener);
        }
    }

    abstract protected void saveRegistrationProfile();

    /**
     * Can be called many times and fills only selections that are still empty, so choices the user
     * has made are kept.
     */
    protected void attemptToSetDefaults() {
        if (selectedCarBrand == null) setCarBrand(registrationProfile.getBrand());
        // Models are shown, and the stored model restored, only while the selected brand is the
        // one saved in the profile.
        if (selectedCarBrand != null && selectedCarBrand.getId().equals(registrationProfile.getBrandId())) {
            initModelSpinner();
        }

        if (selectedCarModel == null && selectedCarBrand != null && selectedCarBrand.getId().equals(registrationProfile.getBrandId())) {
            setCarModel(registrationProfile.getCarModel());
            initModelSpinner();
        }

        if (selectedTransmission == null) setTransmission(registrationProfile.getTransmition());
        // Setting the year directly bypasses the spinner listener, so the button state is
        // refreshed here.
        if (selectedYear == 0) {
            selectedYear = registrationProfile.getYear();
            updateInterface();
        }
    }

    /**
     * The model is cleared whenever the brand changes or either brand is null, so the model never
     * belongs to the wrong brand.
     */
    protected void setCarBrand(final CarBrand brand) {
        if (selectedCarBrand == null || brand == null || !selectedCarBrand.getId().equals(brand.getId())) {
            setCarModel(null);
        }

        // The listener moves from the old brand to the new one before the field changes, so only
        // one brand calls brandListener back.
        if (selectedCarBrand != null) selectedCarBrand.getUpdateObserver().removeListener(brandListener);
        selectedCarBrand = brand;
        if (selectedCarBrand != null) {
            // A fresh load is forced each time with the current hardware flag, and brandListener
            // sees the result.
            selectedCarBrand.setNeedsUpdate();
            selectedCarBrand.setNonHardwareSupports(!registrationProfile.isHardwareSupports());
            selectedCarBrand.getUpdateObserver().addStrongListener(brandListener);
            selectedCarBrand.update();
        }
        updateInterface();
    }

    /**
     * The model listener moves in the same way as the brand listener in setCarBrand; a null model
     * only clears the selection.
     */
    protected void setCarModel(final CarModel model) {
        if (selectedCarModel != null) selectedCarModel.getUpdateObserver().removeListener(modelListener);
        selectedCarModel = model;
        if (selectedCarModel != null) {
            selectedCarModel.getUpdateObserver().addStrongListener(modelListener);
            selectedCarModel.update();
        }
        updateInterface();
    }

    protected void setTransmission(final TransmissionType transmission) {
        selectedTransmission = transmission;
        updateInterface();
    }

    /**
     * When hardware is supported the transmission row is hidden, so this check passes without a
     * selection.
     */
    protected boolean checkTransmission() {
        return registrationProfile.isHardwareSupports() ? true : selectedTransmission != null;
    }

    abstract protected void checkNextButton();

    protected void setNextStepEnable(final boolean isEnable) {
        nextStep.setEnabled(isEnable);
        // The wrap, tint and unwrap steps colour the existing button background to match its
        // enabled state.
        final Drawable wrapDrawable = DrawableCompat.wrap(nextStep.getBackground());
        if (isEnable) {
            DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(this, R.color.button_enable));
        }
        else {
            DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(this, R.color.button_disable));
        }
        nextStep.setBackgroundDrawable(DrawableCompat.unwrap(wrapDrawable));
    }

    /**
     * Saves first so the next screen gets the final selections, then sends unsupported hardware to
     * VehicleNotFoundActivity and everything else to EngineCheckActivity.
     */
    protected void nextStep() {
        saveRegistrationProfile();
        if (!registrationProfile.isHardwareSupports()) {
            MixPanelService.INSTANCE.ShouldTrack(true);
            MixPanelService.INSTANCE.trackFailedRegistration();
            MixPanelService.INSTANCE.setFirstName(registrationProfile.getFirstName());
            MixPanelService.INSTANCE.setLastName(registrationProfile.getLastName());
            final Intent i = new Intent(RegistrationStep2BaseActivity.this, VehicleNotFoundActivity.class);
            i.putExtra("NonHardwareSupportsVin", registrationProfile.getVin());
            startActivity(i);
        }
        else {
            final Intent i = new Intent(RegistrationStep2BaseActivity.this, EngineCheckActivity.class);
            i.putExtra("INTENT_PARAM_REGISTRATION_PROFILE", registrationProfile);
            startActivity(i);
        }
    }
}
