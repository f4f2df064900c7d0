/*
 * Shows a feedback form (email, subject, comment) whose host activity must implement
 * FeedbackSubmitListener, which receives the finished form. Every text change re-validates the
 * fields and enables or disables the send button. A user-profile request starts once the views are
 * bound; its result pre-fills the email and is cached for sending. On submit the cached profile is
 * used, or a fresh one is fetched first. Subscriptions are registered with the base class so they
 * are cleared in onDestroy.
 */
package com.prisator.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.prisator.R;
import com.prisator.activity.StartActivity;
import com.prisator.api.model.UserProfile;
import com.prisator.entity.RemotoOptions;
import com.prisator.server.RemotoConnector;
import com.prisator.ui.DrawerArrowDrawable;
import com.prisator.util.GoogleAnaliticsUtil;
import com.prisator.util.TextUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class FeedbackFragment extends BaseFragment {
    /**
     * Set from the host context in onAttach; sendTicket skips the callback while it is null.
     */
    private FeedbackSubmitListener submitListener;

    private AppCompatEditText txtEmail, txtSubject, txtComment;
    private AppCompatButton btnSubmit;
    /**
     * Stays null until the profile request succeeds, and also after a failed request; submit
     * relies on this to decide whether to fetch again.
     */
    private UserProfile userProfile;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // Casting here makes a host without the interface fail as soon as the fragment
            // attaches, not later on the first submit.
            submitListener = (FeedbackSubmitListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement FeedbackSubmitListener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // inflate the layout with the white AppCompat theme
        Context contextThemeWrapper = new ContextThemeWrapper( getActivity(), R.style.AppThemeWhite);
        // Cloning the inflater into the themed wrapper makes the inflated widgets use
        // AppThemeWhite whatever theme the activity has.
        LayoutInflater localInflater = inflater.cloneInContext( contextThemeWrapper );

        return localInflater.inflate(R.layout.fragment_feedback, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        DrawerArrowDrawable drawable = new DrawerArrowDrawable(view.getContext());
        drawable.setColor(R.color.dark_text_color);

        Toolbar mToolbar = (Toolbar) view.findViewById(R.id.toolbarView);

        mToolbar.setTitle(getResources().getString(R.string.car_feedback));
        mToolbar.setTitleTextColor(ContextCompat.getColor(getActivity(), R.color.dark_text_color));

        mToolbar.setNavigationIcon(drawable);
        // The click handler casts the host to StartActivity, so any other host would throw when
        // the navigation icon is tapped.
        mToolbar.setNavigationOnClickListener((View v) -> ((StartActivity)getActivity()).openSlidingMenu());

        txtEmail = (AppCompatEditText) view.findViewById(R.id.email);
        txtSubject = (AppCompatEditText) view.findViewById(R.id.subject);
        txtComment = (AppCompatEditText) view.findViewById(R.id.description);
        btnSubmit = (AppCompatButton) view.findViewById(R.id.sendButton);

        txtEmail.addTextChangedListener(textWatcher);
        txtSubject.addTextChangedListener(textWatcher);
        txtComment.addTextChangedListener(textWatcher);
        // Starts disabled so an empty form can't be sent before the first text change triggers
        // validation.
        setNextStepEnable(false);

        btnSubmit.setOnClickListener((View arg0) -> submit());

        // Called after the views are bound because the success handler writes into txtEmail.
        updateUserProfile();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The layout brings its own toolbar, so the activity's action bar is hidden while this
        // fragment is on screen.
        ActionBar ab = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (ab != null) {
            ab.hide();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // A screen view is reported only when the fragment becomes visible and the options mark a
        // demo user.
        if ( !hidden && RemotoOptions.getInstance(getActivity()).isDemoUser()) {
            GoogleAnaliticsUtil.sendView(GoogleAnaliticsUtil.settingsScreenName());
        }

        ActionBar ab = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (ab != null) {
            if (hidden) {
                ab.show();
            } else {
                ab.hide();
            }
        }
    }



    private boolean validateFields() {
        // The email is lower-cased and trimmed before the check; subject and comment need only one
        // character, so a subject of a single space still passes.
        boolean check = (TextUtil.isEmailValid(txtEmail.getText().toString().toLowerCase().trim())
                && txtSubject.getText().length() > 0
                && txtComment.getText().length() > 0);
        setNextStepEnable(check);
        return check;
    }

    private void setNextStepEnable(boolean enable) {
        // Acts only on a real change of state, so repeated validation on each keystroke doesn't
        // re-tint the background.
        if (btnSubmit.isEnabled() != enable) {
            btnSubmit.setEnabled(enable);
            Drawable drawable = DrawableCompat.wrap(btnSubmit.getBackground());
            if ( enable)
            {
                DrawableCompat.setTint(drawable, ContextCompat.getColor(getActivity(), R.color.button_enable));
            } else {
                DrawableCompat.setTint(drawable, ContextCompat.getColor(getActivity(), R.color.button_disable));
            }
            // The tint goes onto a wrapped copy, which is unwrapped and set back as the button
            // background.
            btnSubmit.setBackgroundDrawable(DrawableCompat.unwrap(drawable));
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit in any of the three fields, so the button state always follows
            // the current text.
            validateFields();
        }
    };

    private void updateUserProfile() {
        Disposable disposable = RemotoConnector.getInstance().api().remoto().me()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((UserProfile profile) -> {
                    // The profile is cached even without an email; the field is pre-filled only
                    // when profile, user and email are all non-null, and this replaces anything
                    // already typed.
                    userProfile = profile;
                    if ( profile != null && profile.getUser() != null && profile.getUser().getEmail() != null ) {
                        txtEmail.setText(profile.getUser().getEmail());
                    }
                }, (Throwable error) -> {
                    // errors are ignored
                });
        // Request errors are ignored, so a failed fetch just leaves userProfile null and lets
        // submit try again.
        register(disposable);
    }

    private void submit()
    {
        // Validates again so a click can't slip through if the button state lags behind the
        // fields.
        if(validateFields()) {
            // If the profile has not loaded yet, it is fetched before sending. If that fetch
            // fails, nothing is sent and the user is shown an error message.
            if ( userProfile == null ) {
                Disposable disposable = RemotoConnector.getInstance().api().remoto().me()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((UserProfile profile) -> {
                            // The fetched profile is passed on but not stored in userProfile, so
                            // another submit fetches it again.
                            sendTicket(profile);
                        }, (Throwable error) -> {
                            Toast.makeText(btnSubmit.getContext(),
                                    "Feedback could not be sent. Please try again.",
                                    Toast.LENGTH_SHORT).show();
                        });
                register(disposable);
            } else {
                sendTicket(userProfile);
            }
        }
    }

    final void sendTicket(UserProfile profile)
    {
        if (submitListener != null) {
            // Only the email is trimmed; subject and comment are passed exactly as typed.
            submitListener.onSubmit(
                    profile, txtEmail.getText().toString().trim(),
                    txtSubject.getText().toString(),
                    txtComment.getText().toString()
            );
        }
    }

    /**
     * The host activity implements this to receive the validated form together with a non-null
     * profile.
     */
    public interface FeedbackSubmitListener
    {
        /**
         *
         * @param profile shall be non NULL
         */
        void onSubmit(@NonNull UserProfile profile, String email, String subject, String comment);
    }
}
