/*
 * Shows a feedback form dialog that sends a support request through ZendeskController and reports
 * the outcome on the hosting ActivityShouldPay. The constructor builds the layout, pre-fills the
 * email from the user profile and attaches one shared watcher to all three fields. Pressing Done
 * runs submit(), which calls validateFields(). If the fields pass, submit() builds the request
 * from the form and the profile, sends it, shows a toast and closes the dialog at once. Success or
 * failure arrives later through the listener and is shown on the activity, not in the dialog.
 */
package com.prisator.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.prisator.R;
import com.prisator.activity.ActivityShouldPay;
import com.prisator.api.model.UserProfile;
import com.prisator.controllers.ZendeskController;
import com.prisator.entity.RemotoOptions;

/**
 * The host context must be an ActivityShouldPay, because the constructor casts to it and submit()
 * routes result pop-ups and registration through it.
 */
public class FeedbackDialog extends Dialog {

    private Button btnDone;
    private EditText emailET;
    private EditText subjectET;
    private EditText descriptionET;

    /**
     * Supplies the pre-filled email, the phone number the request is built on, and the optional
     * name, VIN and model.
     */
    private UserProfile userProfile;

    private ActivityShouldPay activity;

    public FeedbackDialog(@NonNull Context context, UserProfile userProfile) {
        super(context, R.style.DlgTheme);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_feedback);
        Window dialogWindow = this.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        this.userProfile = userProfile;
        // Throws ClassCastException if the dialog is opened from any other kind of context.
        activity = (ActivityShouldPay) context;

        // Any edit in any of the three fields resets the colors of all three, so a red highlight
        // from a failed validation disappears as soon as the user types anywhere.
        TextWatcher changeTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // remove highligt
                setOrignColor(emailET);
                setOrignColor(subjectET);
                setOrignColor(descriptionET);
            }
        };

        emailET = findViewById(R.id.emailET);
        subjectET = findViewById(R.id.subjectET);
        descriptionET = findViewById(R.id.descriptionET);
        btnDone = findViewById(R.id.btnDone);

        // The email is filled in before the watcher is attached, so this setText does not trigger
        // it; the colors are therefore reset explicitly on the next line.
        emailET.setText(userProfile.getUser().getEmail());
        setOrignColor(emailET);

        btnDone.setOnClickListener(v -> submit());


        //Собираем данные и реагируем на их изменение
        emailET.addTextChangedListener(changeTextWatcher);
        descriptionET.addTextChangedListener(changeTextWatcher);
        subjectET.addTextChangedListener(changeTextWatcher);
    }

    /**
     * Fields are checked in order: email, then subject, then description. Only the first failing
     * field gets focus and the red highlight, so an invalid email with an empty subject marks just
     * the email. The email is lower-cased before it is checked, but it is sent as typed. Subject
     * and description only need to be non-empty, so a single space passes.
     */
    private boolean validateFields() {
        if (!RemotoOptions.isValidEmail(emailET.getText().toString().toLowerCase())) {
            emailET.requestFocus();
            highlightInvalid(emailET);
            return false;
        } else if (subjectET.getText().length() == 0) {
            subjectET.requestFocus();
            highlightInvalid(subjectET);
            return false;
        } else if (descriptionET.getText().length() == 0) {
            descriptionET.requestFocus();
            highlightInvalid(descriptionET);
            return false;
        }
        return true;
    }

    /**
     * The invalid color is applied to both the text and the hint, so an empty field shows its hint
     * in red.
     */
    private void highlightInvalid(EditText et) {
        et.setTextColor(ContextCompat.getColor(getContext(), R.color.invalid_value_text_color));
        et.setHintTextColor(ContextCompat.getColor(getContext(), R.color.invalid_value_text_color));
    }

    private void setOrignColor(EditText et) {
        et.setTextColor(ContextCompat.getColor(getContext(), R.color.dialog_application_text_color));
        et.setHintTextColor(ContextCompat.getColor(getContext(), R.color.dialog_application_hint_color));
    }

    private void submit() {
        if (validateFields()) {
            // Done is disabled before the request is built so that a second tap cannot send a
            // duplicate request.
            btnDone.setClickable(false);
            btnDone.setEnabled(false);
            ZendeskController.Builder builder = new ZendeskController.Builder(userProfile.getUser().getMobilePhone())
                    .subject(subjectET.getText().toString())
                    .comment(descriptionET.getText().toString())
                    .email(emailET.getText().toString())
                    .registrator(activity)
                    .listener(new ZendeskController.ZendeskListener() {
                        @Override
                        public void onSuccess() {
                            activity.appearSuccessPopUpMessage(2010);
                        }

                        @Override
                        public void onError(int code, int messageId) {
                            // A messageId of -1 means there is no string resource to look up, so
                            // an empty message is passed instead of calling getString with an
                            // invalid id.
                            String message = messageId == -1 ?
                                    "" : getContext().getResources().getString(messageId);
                            activity.appearErrorPopUpMessage(code, message);
                        }
                    });

            if (userProfile.getUser() != null) {
                builder.name(userProfile.getUser().getFirstName() + " " + userProfile.getUser().getLastName());
            }
            if (userProfile.getVehicle() != null) {
                builder.vin(userProfile.getVehicle().getVin())
                        .model(userProfile.getVehicle().getModel());
            }
            // The send is not awaited. The toast and dismiss() follow at once, so the listener
            // above runs after the dialog is closed and reports only through the activity.
            builder.build().send();

            Toast.makeText(getContext(), getContext().getResources().getString(R.string.alert_feedback_sending),
                    Toast.LENGTH_SHORT).show();
            dismiss();
        }
    }
}
