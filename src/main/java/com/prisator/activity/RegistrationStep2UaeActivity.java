/*
 * Runs the UAE variant of the second registration step, on top of a base step-2 screen that
 * supplies the car brand, model, year and transmission selections and the plateNumber field. If
 * the registration profile already carries a plate, the plate input block is hidden and the stored
 * plate is shown read-only. Otherwise, two spinners pick a plate category and region, and a
 * digits-only field takes the plate number. The spinners and the text field both call
 * checkNextButton, which enables Next only when the car data and, if needed, a complete plate are
 * present. saveRegistrationProfile then copies those choices into the profile, building the plate
 * from the same three parts.
 */
package com.prisator.activity;

import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.prisator.R;
import com.prisator.model.CarModification;
import com.prisator.model.TransmissionTypesList;

public class RegistrationStep2UaeActivity extends RegistrationStep2BaseActivity {

    /**
     * Both spinners exist only in this layout and are populated only when a plate still has to be
     * entered.
     */
    private AppCompatSpinner categorySpinner;
    private AppCompatSpinner regionSpinner;
    /**
     * -1 means nothing has been picked yet; a picked value is the adapter position, used later as
     * an index into the matching string array.
     */
    private int selectedCategory = -1;
    private int selectedRegion = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's onCreate already runs with
        // this layout in place.
        setContentView(R.layout.activity_registration_step_2_uae);
        super.onCreate(savedInstanceState);

        categorySpinner = (AppCompatSpinner) findViewById(R.id.categorySpinner);
        regionSpinner = (AppCompatSpinner) findViewById(R.id.regionSpinner);

        // A stored plate skips plate entry entirely, so the spinners are never initialised and
        // plateNumberNeeded is false for checkNextButton and saveRegistrationProfile.
        if (!registrationProfile.getPlate().equals("")) {
            plateNumberNeeded = false;
            findViewById(R.id.plateLayout).setVisibility(View.GONE);

            plateNumber.setText(registrationProfile.getPlate());
            plateNumber.setEnabled(false);

        } else {

            initCategoriesSpinner();
            initRegionSpinner();

            // Restricts typed input to the digits 0 to 9; category and region come from the
            // spinners, not the text.
            plateNumber.setKeyListener(DigitsKeyListener.getInstance());

            plateNumber.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit re-evaluates the Next button, so the 1 to 5 character rule is
                    // applied live.
                    checkNextButton();
                }
            });
        }
    }

    private void initCategoriesSpinner() {
        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, getResources().getStringArray(R.array.category_plate_list));
        categoryAdapter.setDropDownViewResource(R.layout.spinner_item_drop);
        // Selecting an item stores its position and refreshes the screen through the base class's
        // updateInterface.
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                selectedCategory = pos;
                updateInterface();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The listener is attached before the adapter, so a selection that the adapter triggers is
        // already captured.
        categorySpinner.setAdapter(categoryAdapter);
    }

    private void initRegionSpinner() {
        ArrayAdapter<String> regionAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, getResources().getStringArray(R.array.region_plate_list));
        regionAdapter.setDropDownViewResource(R.layout.spinner_item_drop);
        regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                selectedRegion = pos;
                updateInterface();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        regionSpinner.setAdapter(regionAdapter);
    }

    @Override
    protected void saveRegistrationProfile() {
        if (selectedCarBrand != null) {
            registrationProfile.setBrandId(selectedCarBrand.getId());
        }
        if (selectedCarModel != null) {
            registrationProfile.setModelId(selectedCarModel.getId());
            registrationProfile.setModelName(selectedCarModel.toString());
        }
        if (selectedTransmission != null) {
            registrationProfile.setTransmitionType(selectedTransmission.getId());
            registrationProfile.setTransmitionName(selectedTransmission.toString());
        }

        if (selectedYear != 0)
            registrationProfile.setYear(selectedYear);

        // This sets the transmission type to the TransmissionTypesList.getAT value after any
        // selected one, while the transmission name keeps the selected text.
        registrationProfile.setTransmitionType(TransmissionTypesList.getAT(this));
        registrationProfile.setMileage(0);

        if (selectedCarModel != null) {
            // The first modification of the chosen model is stored; a model with no modifications
            // leaves the modification id untouched.
            if (selectedCarModel.getItems().size() > 0) {
                registrationProfile.setModificationId(((CarModification) selectedCarModel.getItems().get(0)).getId());
            }
        }

        // These are the same plate conditions checkNextButton uses. For example, category position
        // 2, region position 0 and digits "12345" store category_plate_list[2] +
        // region_plate_list[0] + "12345".
        if ((plateNumberNeeded) && (selectedCategory != -1) && (selectedRegion != -1)
                && (plateNumber.getText().toString().length() >= 1) && (plateNumber.getText().toString().length() <= 5)) {
            registrationProfile.setPlate(getResources().getStringArray(R.array.category_plate_list)[selectedCategory]
                    + getResources().getStringArray(R.array.region_plate_list)[selectedRegion] + plateNumber.getText().toString());
        }
    }

    @Override
    protected void checkNextButton() {
        // The car conditions are the same in both branches; only when a plate is still needed do a
        // category, a region and 1 to 5 digits also have to be present.
        if (plateNumberNeeded) {
            if ((selectedCarBrand != null) && (selectedCarModel != null) && (selectedYear != 0) && (checkTransmission())) {
                if ((selectedCategory != -1) && (selectedRegion != -1) && (plateNumber.getText().toString().length() >= 1) && (plateNumber.getText().toString().length() <= 5)) {
                    setNextStepEnable(true);
                } else {
                    setNextStepEnable(false);
                }
            } else {
                setNextStepEnable(false);
            }
        } else {
            if ((selectedCarBrand != null) && (selectedCarModel != null) && (selectedYear != 0) && (checkTransmission())) {
                setNextStepEnable(true);
            } else {
                setNextStepEnable(false);
            }
        }

    }
}
