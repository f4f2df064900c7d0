/*
 * Default form of the second registration step, with a digits-only plate field that is locked when
 * the profile already holds a plate. It copies the selections from the base class into the profile
 * and enables the next button only when brand, model, year, transmission and, where needed, a
 * plate of 1 to 20 characters are all present.
 */
package com.prisator.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;

import com.prisator.R;
import com.prisator.model.TransmissionTypesList;

public class RegistrationStep2DefaultActivity extends RegistrationStep2BaseActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The layout must be set before super.onCreate, which looks up the shared views.
        setContentView(R.layout.activity_registration_step_2_default);
        super.onCreate(savedInstanceState);

        // A plate already in the profile is shown read-only and is no longer required, so
        // checkNextButton skips the length test.
        if (!registrationProfile.getPlate().equals("")) {
            plateNumberNeeded = false;
            plateNumber.setText(registrationProfile.getPlate());
            plateNumber.setEnabled(false);
        }
        else {
            // Entry is limited to digits, and each edit rechecks whether the next button may be
            // enabled.
            plateNumber.setKeyListener(DigitsKeyListener.getInstance());
            plateNumber.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

                }

                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

                }

                @Override
                public void afterTextChanged(final Editable s) {
                    checkNextButton();
                }
            });
        }
    }

    @Override
    protected void saveRegistrationProfile() {
        // Each field is copied only when something is selected, so anything left unchosen keeps
        // the value the profile already has.
        if (selectedCarBrand != null) registrationProfile.setBrandId(selectedCarBrand.getId());
        if (selectedCarModel != null) {
            registrationProfile.setModelId(selectedCarModel.getId());
            registrationProfile.setModelName(selectedCarModel.toString());
        }
        if (selectedTransmission != null) {
            registrationProfile.setTransmitionType(selectedTransmission.getId());
            registrationProfile.setTransmitionName(selectedTransmission.toString());
        }
        if (selectedYear != 0) registrationProfile.setYear(selectedYear);
        registrationProfile.setTransmitionType(TransmissionTypesList.getAT(this));
        registrationProfile.setMileage(0);
        // The model's first modification is stored as the modification id; a model without
        // modifications leaves the id as it was.
        if (selectedCarModel != null && selectedCarModel.getItems().size() > 0) {
            registrationProfile.setModificationId(selectedCarModel.getItems().get(0).getId());
        }
        // Only a typed plate of 1 to 20 characters is saved; a locked plate is never written back.
        if (plateNumberNeeded && plateNumber.getText().toString().length() >= 1 && plateNumber.getText().toString().length() <= 20)
            registrationProfile.setPlate(plateNumber.getText().toString());
    }

    @Override
    protected void checkNextButton() {
        // The first branch needs a typed plate of 1 to 20 characters; the second covers a plate
        // taken from the profile, where only the car fields must be set.
        if (plateNumberNeeded && selectedCarBrand != null && selectedCarModel != null && selectedYear != 0 && checkTransmission() && (plateNumber.getText().toString().length() >= 1 && plateNumber.getText().toString().length() <= 20)) {
            setNextStepEnable(true);
        }
        else if (!plateNumberNeeded && selectedCarBrand != null && selectedCarModel != null && selectedYear != 0 && checkTransmission()) {
            setNextStepEnable(true);
        }
        else {
            setNextStepEnable(false);
        }
    }
}
