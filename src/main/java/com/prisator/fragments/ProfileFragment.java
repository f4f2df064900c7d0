/*
 * Shows the signed-in user's vehicle and account profile, and lets the user edit their name, email
 * and PIN, sign out, or open the payment, authorised-number and firmware screens. The fragment
 * never fetches data itself: its request methods start InternetIntentService with an integer
 * action code. The local-broadcast receiver registered in onResume then reacts to the service's
 * result actions by redrawing from the RemotoOptions singleton. Edits are written into both a
 * local UserProfile copy and the singleton before a post is started, and a broadcast of
 * ACTION_updateUserName then redraws the name and email views. While the fragment is visible and
 * not in demo mode, a Handler runnable polls every 15 seconds; onHiddenChanged and onDestroyView
 * cancel it.
 */
package com.prisator.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.MDButton;
import com.crashlytics.android.Crashlytics;
import com.prisator.R;
import com.prisator.RemotoApplication;
import com.prisator.RemotoBuildConfiguration;
import com.prisator.activity.ActivityShouldPay;
import com.prisator.activity.AuthNumbersActivity;
import com.prisator.activity.PhoneNumberActivity;
import com.prisator.activity.StartActivity;
import com.prisator.activity.WebViewActivity;
import com.prisator.api.RemotoPreferences;
import com.prisator.controllers.LoginController;
import com.prisator.entity.PinChangeInfo;
import com.prisator.entity.RemotoOptions;
import com.prisator.entity.UserProfile;
import com.prisator.entity.UserVehicleInfo;
import com.prisator.model.Country;
import com.prisator.server.Response;
import com.prisator.service.CacheManager;
import com.prisator.service.InternetIntentService;
import com.prisator.service.MixPanelService;
import com.prisator.ui.DrawerArrowDrawable;
import com.prisator.ui.UiUtils;
import com.prisator.util.GoogleAnaliticsUtil;
import com.prisator.util.Log;
import com.prisator.util.SwipeRefreshLayoutManager;

import java.util.Locale;

/**
 * Acts as the click listener for the rows and buttons wired in onCreateView, and as a back-stack
 * listener so the authorised-phones value is redrawn when the activity's fragment back stack
 * changes.
 */
public class ProfileFragment extends BaseFragment implements View.OnClickListener, FragmentManager.OnBackStackChangedListener {
    /**
     * Sent by sendName and sendEmail after an edit; this fragment's receiver handles it by calling
     * refreshUserName and refreshEmail.
     */
    public static final String ACTION_updateUserName = "com.prisator.ACTION_updateUserName";
    /**
     * The receiver's branch for this action queues one poll run after Period, under the same
     * visible and non-demo conditions that onEveryPeriod uses to reschedule itself.
     */
    public static final String ACTION_updateProfileOn = "com.prisator.ACTION_updateProfileOn";
    /**
     * Dismissed by hideProgressDialog when a profile, vehicle or PIN result reaches the receiver,
     * and in onPause.
     */
    private ProgressDialog mProgressDialog;
    private ScrollView mScrollView;
    private ImageView bgPicture;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Editable copy of the stored profile, rebuilt through the UserProfile(up) constructor each
     * time updateUI_getUserProfile draws successfully. The name and email dialogs read it, and
     * sendName and sendEmail change it and hand it over for posting. It is null until the first
     * profile is drawn, so until then the name and email rows show the demo alert.
     */
    private UserProfile mUserProfile_LOCAL;
    /**
     * Used only to close the soft keyboard after a name or email save.
     */
    private InputMethodManager imm;
    /**
     * -----------UI----------------------------
     */
    private TextView trialDescription;
    private TextView carName;
    private TextView firmware_info;
    private TextView mTextVin;
    private TextView phone;
    private TextView tvAuthPhoneNumbers;
    public TextView fullName;
    TextView nameTitle;
    public TextView email;
    /**
     * Options singleton taken in onCreate; it holds the cached profile and vehicle info the UI is
     * drawn from, plus the demo flag that gates editing and polling.
     */
    private RemotoOptions mRemotoOptions;
    /**
     * Static so the receiver can still read it when the PIN-change result arrives, then sign in
     * again with the new PIN. sendPin sets it before validating, so it holds whatever was last
     * typed even when no request was sent.
     */
    public static String newPass;
    /**
     * Cast from getActivity() in onCreate; the fragment relies on its host being a StartActivity.
     */
    StartActivity mContext;
    /**
     * Poll interval in milliseconds (15 seconds), used by every postDelayed of onEveryPeriod.
     */
    private final int Period = 15000;

    public ProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        mContext = (StartActivity) getActivity();
        mRemotoOptions = RemotoOptions.getInstance(mContext);
    }

    /**
     * Starts service action 117 with no extra data; called only from the sign-out confirmation for
     * non-demo users, before the cache is cleared and logout runs.
     */
    private void sendUnSubscribeToBackend() {
        Intent intentService = new Intent(getActivity(), InternetIntentService.class);
        intentService.putExtra("extra_name_action", 117);
        getActivity().startService(intentService);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile, container, false);

        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbarView);
        toolbar.setTitle(getResources().getString(R.string.car_profile));

        DrawerArrowDrawable arrowDrawable = new DrawerArrowDrawable(v.getContext());
        arrowDrawable.setColor(R.color.main_text_color);
        toolbar.setNavigationIcon(arrowDrawable);
        // The navigation icon opens the activity's sliding menu instead of going back.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((StartActivity) getActivity()).openSlidingMenu();
            }
        });

        /**
         * swipeRefreshLayout
         * */
        mScrollView = (ScrollView) v.findViewById(R.id.pull_refresh_scrollview);
        bgPicture = (ImageView) v.findViewById(R.id.bgPicture);
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        // Applies the shared refresh styling before the listener is attached.
        SwipeRefreshLayoutManager.initSwipeRefreshLayout(mSwipeRefreshLayout, v.getContext());
        // Pull-to-refresh fires all three requests at once; the spinner stops at whichever profile
        // or vehicle result reaches the receiver first, because both branches call
        // setRefreshing(false).
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                sendAccountsBroadCastGet();
                request_getUserProfile();
                request_getVehicleInfo();
            }
        });
        // Parallax header: the background image scrolls at half the content speed and darkens as
        // the content scrolls.
        mScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int scrollY = mScrollView.getScrollY();
                // Example: 200px of content scroll moves the image by 100px.
                bgPicture.setScrollY((int) (scrollY * .5f));

                // Alpha grows linearly to full at 180dp of scroll. For example, at 90dp scrolled
                // the ratio is 0.5, so the alpha is about 127; at 180dp or more it is clamped to
                // 255. The lower clamp keeps negative scroll values at 0.
                int darkenAlfa = (int) ((float) scrollY / UiUtils.dip2px(180f) * 255f);
                if (darkenAlfa < 0) darkenAlfa = 0;
                if (darkenAlfa > 255) darkenAlfa = 255;
                // The filter is set on the drawable itself, and each scroll event replaces it with
                // the new alpha.
                bgPicture.getDrawable().setColorFilter(Color.argb(darkenAlfa, 0, 0, 0), PorterDuff.Mode.DARKEN);
            }
        });

        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        trialDescription = (TextView) v.findViewById(R.id.trialDescription);
        firmware_info = (TextView) v.findViewById(R.id.firmware_info);
        carName = (TextView) v.findViewById(R.id.carName);
        phone = (TextView) v.findViewById(R.id.phone);

        // Only tab_users needs a local variable; the other clickable rows are wired by id below.
        LinearLayout tabUsers = (LinearLayout) v.findViewById(R.id.tab_users);
        tabUsers.setOnClickListener(this);
        fullName = (TextView) v.findViewById(R.id.fullName);
        nameTitle = (TextView) v.findViewById(R.id.nameTitle);
        email = (TextView) v.findViewById(R.id.email);
        mTextVin = (TextView) v.findViewById(R.id.textVin);

        tvAuthPhoneNumbers = (TextView) v.findViewById(R.id.authPoneNumbers);
        v.findViewById(R.id.btnLogOut).setOnClickListener(this);
        v.findViewById(R.id.btnPay).setOnClickListener(this);
        v.findViewById(R.id.tab_firmware).setOnClickListener(this);
        v.findViewById(R.id.nameLayout).setOnClickListener(this);
        v.findViewById(R.id.pinLayout).setOnClickListener(this);
        v.findViewById(R.id.emailLayout).setOnClickListener(this);

        /**
         * Demo users don't see the user info block
         */
        if (mRemotoOptions.isDemoUser()) {
            LinearLayout checkBlock = (LinearLayout) v.findViewById(R.id.yourInfoLayout);
            checkBlock.setVisibility(View.GONE);
        }

        // Added here and removed in onDestroyView, so each created view pairs with one removal.
        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(this);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides the activity's action bar because the fragment draws its own Toolbar;
        // onHiddenChanged shows it again when the fragment is hidden.
        if (mContext.getSupportActionBar() != null) mContext.getSupportActionBar().hide();
        // Draws the cached authorised-phones value before any network result arrives.
        updateAuthPhones();
    }

    /**
     * Writes the value held in RemotoOptions as text. Called on activity creation, on each
     * accounts result and on each back-stack change.
     */
    public void updateAuthPhones() {
        tvAuthPhoneNumbers.setText(String.valueOf(mRemotoOptions.getRegisteredAuthPhones()));
    }

    @Override
    public void onResume() {
        super.onResume();

        // The receiver is registered only between onResume and onPause, so results that arrive
        // while paused are not drawn; checkForData requests them again on the next resume.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.prisator.service.InternetIntentService.ACTION_getUserProfile");
        filter.addAction("com.prisator.service.InternetIntentService.ACTION_getVehicleInfo");
        filter.addAction("com.prisator.service.InternetIntentService.ACTION_postUserProfile");
        filter.addAction("com.prisator.service.InternetIntentService.ACTION_postPinChangeInfo");
        filter.addAction("com.prisator.service.InternetIntentService.ACTION_getAccountsInfo");
        filter.addAction(ACTION_updateUserName);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, filter);

        // Each resume asks for a fresh profile and either requests vehicle info or redraws it from
        // cache, then asks for accounts info.
        checkForData();
        sendAccountsBroadCastGet();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Any open progress dialog and refresh spinner are cleared here, because the receiver that
        // would clear them is unregistered just below.
        hideProgressDialog();
        mSwipeRefreshLayout.setRefreshing(false);

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("RECEIVED action = " + action);

            // The response extra is read once up front only to catch status 401 from any action,
            // which shows the activity's 401 popup; the per-action branches below still run
            // afterwards.
            Response response = null;
            try {
                // A parcel that cannot be unmarshalled is treated here as no response.
                response = intent.getParcelableExtra("EXTRA_RESPONSE");
            } catch (BadParcelableException e) {
                //Nothing
            }
            if (response != null && response.getStatusCode() == 401) {
                ((StartActivity) getActivity()).appearErrorPopUpMessage(401);
            }

            // Profile result: stops the loading indicators, reports a failed response, then
            // redraws from whatever profile RemotoOptions now holds, if any.
            if (action.equals("com.prisator.service.InternetIntentService.ACTION_getUserProfile")) {

                hideProgressDialog();
                mSwipeRefreshLayout.setRefreshing(false);

                Response resp = intent.getParcelableExtra("EXTRA_RESPONSE");
                if (resp != null && !resp.isSuccessful()) {
                    ((StartActivity) getActivity()).appearErrorPopUpMessage(resp.getStatusCode(), resp.getErrorMessage());
                }

                if (mRemotoOptions.getUserProfile() != null) updateUI_getUserProfile();
            }
            else if (action.equals("com.prisator.service.InternetIntentService.ACTION_getVehicleInfo")) {

                // Vehicle result: follows the profile branch, except that failures are reported
                // only through the status stored in the cached vehicle info, inside
                // updateUI_getVehicleInfo.
                hideProgressDialog();
                mSwipeRefreshLayout.setRefreshing(false);

                if (mRemotoOptions.getVehicleInfo() != null) updateUI_getVehicleInfo();
            }
            else if (action.equals("com.prisator.service.InternetIntentService.ACTION_postUserProfile")) {
                // Post result for a name or email edit. On success the edited local copy becomes
                // the stored profile and the screen is redrawn from it. A missing response is
                // ignored without any message.
                Response resp = intent.getParcelableExtra("EXTRA_RESPONSE");
                if (resp != null) {
                    if (resp.isSuccessful()) {
                        Log.d("ACTION_postUserProfile - ok");
                        mRemotoOptions.setUserProfile(mUserProfile_LOCAL);
                        updateUI_getUserProfile();
                        ((StartActivity) getActivity()).appearSuccessPopUpMessage();
                    } else {
                        ((StartActivity) getActivity()).appearErrorPopUpMessage(resp.getStatusCode(), resp.getErrorMessage());
                    }
                }
            }
            else if (intent.getAction().equals("com.prisator.service.InternetIntentService.ACTION_getAccountsInfo")) {
                // Accounts result only redraws the authorised-phones value; it does not touch the
                // loading indicators.
                updateAuthPhones();
            }
            else if (action.equals("com.prisator.service.InternetIntentService.ACTION_postPinChangeInfo")) {

                // PIN-change result: only status 200 counts as success here, unlike the branches
                // that use isSuccessful(). On 200 the app signs in again with the stored phone and
                // the newPass value set by sendPin; any other status shows the error popup.
                hideProgressDialog();

                Response resp = intent.getParcelableExtra("EXTRA_RESPONSE");
                if (resp != null) {
                    if (resp.getStatusCode() == 200) {
                        LoginController.login(getActivity(), RemotoPreferences.getInstance().getPhone(), newPass);
                        ((StartActivity) getActivity()).appearSuccessPopUpMessage();
                    } else
                        ((StartActivity) getActivity()).appearErrorPopUpMessage(resp.getStatusCode(), resp.getErrorMessage());
                }
            }
            else if (action.equals(ACTION_updateUserName)) {
                // Sent by sendName and sendEmail after an edit, including when nothing changed.
                refreshUserName();
                refreshEmail();
            }
            else if (action.equals(ACTION_updateProfileOn)) {
                if (!isHidden() && !mRemotoOptions.isDemoUser()) {
                    // Starts the loop after one Period.
                    handler.postDelayed(onEveryPeriod, Period);
                }
            }
        }
    };

    /**
     * Bound to the looper of the thread that constructs the fragment, so onEveryPeriod runs on
     * that thread.
     */
    Handler handler = new Handler();
    /**
     * Self-rescheduling poll. Requests go out only while the screen is on, but the next run is
     * queued whenever the fragment is visible and not in demo mode. The loop keeps ticking with
     * the screen off and stops once hidden or destroyed.
     */
    private Runnable onEveryPeriod = new Runnable() {
        @Override
        public void run() {

            // Each tick sends the three requests in this order. A NullPointerException, for
            // example from getActivity() returning null after detach, is logged, and the
            // reschedule below still runs.
            if (!isHidden() && StartActivity.screenStateOn && !mRemotoOptions.isDemoUser()) {
                try {
                    sendAccountsBroadCastGet();
                    request_getVehicleInfo();
                    request_getUserProfile();
                } catch (NullPointerException e) {
                    Log.d("onEveryPeriodError", e.toString());
                }
            }
            if (!isHidden() && !mRemotoOptions.isDemoUser()) {
                // Each run queues one successor, so a started loop continues until removeCallbacks
                // in onHiddenChanged or onDestroyView.
                handler.postDelayed(onEveryPeriod, Period);
            }
        }
    };

    /**
     * Starts action 104 only when both a phone and a PIN are stored; if either is missing, nothing
     * is sent.
     */
    private void request_getUserProfile() {
        if (RemotoPreferences.getInstance().getPhone() != null && RemotoPreferences.getInstance().getPin() != null) {
            Intent intentService = new Intent(getActivity(), InternetIntentService.class);
            intentService.putExtra("extra_name_action", 104);
            getActivity().startService(intentService);
        }
    }

    /**
     * Same phone and PIN guard as request_getUserProfile, with action 102.
     */
    private void request_getVehicleInfo() {
        if (RemotoPreferences.getInstance().getPhone() != null && RemotoPreferences.getInstance().getPin() != null) {
            Intent intentService = new Intent(getActivity(), InternetIntentService.class);
            intentService.putExtra("extra_name_action", 102);
            getActivity().startService(intentService);
        }
    }


    /**
     * The profile request here skips the phone and PIN guard, so it is sent on every resume.
     * Vehicle info is requested only when none is cached; a cached copy is drawn at once and
     * afterwards refreshed only by pull-to-refresh or the poll.
     */
    private void checkForData() {
        Intent intentService = new Intent(getActivity(), InternetIntentService.class);
        intentService.putExtra("extra_name_action", 104);
        getActivity().startService(intentService);

        if (mRemotoOptions.getVehicleInfo() == null) {
            request_getVehicleInfo();
            Log.d("start intent service EVENT_getVehicleInfo");
        } else {
            updateUI_getVehicleInfo();
        }
    }

    /**
     * Action 118, sent under the same phone and PIN guard as the other requests.
     */
    private void sendAccountsBroadCastGet() {
        if (RemotoPreferences.getInstance().getPhone() != null && RemotoPreferences.getInstance().getPin() != null) {
            Intent intentService = new Intent(getActivity(), InternetIntentService.class);
            intentService.putExtra("extra_name_action", 118);
            getActivity().startService(intentService);
        }
    }

    /**
     * Writes the stored full name into both the name row and the header title, keeping selection
     * state, then asks the activity to redraw its drawer info.
     */
    public void refreshUserName() {
        fullName.clearFocus();
        fullName.setTextKeepState(mRemotoOptions.getUserFullName());
        nameTitle.setTextKeepState(mRemotoOptions.getUserFullName());

        if (mContext != null)
            mContext.updateDrawerInfo();
    }

    /**
     * Shows the stored email. The hint string is shown instead in demo mode, when the profile, its
     * user or the email is null, or when the email is empty.
     */
    public void refreshEmail() {
        email.clearFocus();
        if (!mRemotoOptions.isDemoUser() && mRemotoOptions.getUserProfile() != null &&
                mRemotoOptions.getUserProfile().getUser() != null &&
                mRemotoOptions.getUserProfile().getUser().getEmail() != null &&
                !mRemotoOptions.getUserProfile().getUser().getEmail().equals("")) {
            email.setTextKeepState(mRemotoOptions.getUserProfile().getUser().getEmail());
        } else {
            email.setTextKeepState(getString(R.string.request_email_hint));
        }
    }

    /**
     * Expects a cached profile; every caller checks getUserProfile() for null first, except the
     * post-success branch, which stores one just before. The phone is shown formatted for the
     * country guessed from the number and passed through makeLtr; in demo mode, or when no country
     * is guessed, the raw stored number is shown.
     */
    private void updateUI_getUserProfile() {
        UserProfile up = mRemotoOptions.getUserProfile();
        // A stored failure status takes precedence over drawing: only the error popup appears, and
        // every field and mUserProfile_LOCAL stay untouched.
        if (up.getResponseStatus() != null && !up.getResponseStatus().isSuccessful()) {
            ((StartActivity) getActivity()).appearErrorPopUpMessage(up.getResponseStatus().getStatus(), up.getResponseStatus().getMessage());
        } else {
            //PHONE
            if (!mRemotoOptions.isDemoUser() && Country.guessCountry(RemotoPreferences.getInstance().getPhone()) != null)
                phone.setText(makeLtr(Country.guessCountry(RemotoPreferences.getInstance().getPhone()).decoratePhoneNumber(RemotoPreferences.getInstance().getPhone())));
            else
                phone.setText(RemotoPreferences.getInstance().getPhone());

            //PAYMENT
            if (mRemotoOptions.isDemoUser()) {
                // Payment text has three cases: demo text; unpaid text, where String.format fills
                // the pay-to date into the resource text followed by a fixed address; and paid
                // text, where the pay-to date is wrapped in a green font tag.
                trialDescription.setText(getResources().getString(R.string.profile_money_demo));
            }
            else if (up.ShouldPay()){
                // The paid or unpaid state is reported to analytics each time the profile is
                // drawn.
                MixPanelService.INSTANCE.setPaid("Unpaid");
                trialDescription.setText(String.format(getResources().getString(R.string.profile_money_not_ok)
                        + "http://carservice.example", up.getPayToAsDate(getActivity())));
            }
            else {
                MixPanelService.INSTANCE.setPaid("Paid");
                // Turns the green colour resource into a hex string for the HTML font tag.
                int сolor = ContextCompat.getColor(getActivity(), R.color.color_green);
                // %X of the ARGB int gives eight hex digits for an opaque colour, and substring(2)
                // drops the alpha byte; for example, 0xFF00AA00 becomes "FF00AA00" and then
                // "00AA00".
                String сolorString = String.format("%X", сolor).substring(2);
                // Two String.format passes: the inner one puts the font-tagged date into the
                // resource text, and the outer one fills the tag's %s with the hex colour.
                // Html.fromHtml then renders the coloured date.
                trialDescription.setText(Html.fromHtml(String.format(String.format(getResources().getString(R.string.profile_money_ok_), "<font color=\"#%s\">" + up.getPayToAsDate(getActivity()) + "</font>"), сolorString)), TextView.BufferType.SPANNABLE);
            }

            //MIXPANEL
            mUserProfile_LOCAL = new UserProfile(up);
            // The name and email are redrawn from the singleton's profile, not from the copy just
            // made.
            refreshUserName();
            refreshEmail();
            // Sends the first name, last name, firmware and device language to the analytics
            // service.
            MixPanelService.INSTANCE.setUserData(
                    mUserProfile_LOCAL.getUser().getFirstName(),
                    mUserProfile_LOCAL.getUser().getLastName(),
                    String.valueOf(mRemotoOptions.getUserProfile().getVehicle().getFirmware()),
                    Locale.getDefault().getLanguage());

            //FIRMWARE
            firmware_info.setText(mRemotoOptions.getUserProfile().getVehicle().getFirmware());

            // Crash reports carry the user's full name only when the build stage equals "release".
            if ("release".toLowerCase().equals(RemotoBuildConfiguration.getBuildTypeStage())) {
                Crashlytics.setUserName(mRemotoOptions.getUserFullName());
            }

            if (mContext != null)
                mContext.updateDrawerInfo();
        }
    }

    /**
     * Like updateUI_getUserProfile, expects a cached value, and a stored failure status replaces
     * drawing with the error popup. On success it first copies the door-lock-while-engine-on
     * setting into RemotoOptions, then draws the car name and VIN.
     */
    private void updateUI_getVehicleInfo() {
        UserVehicleInfo mVehicleInfo = mRemotoOptions.getVehicleInfo();
        if (mVehicleInfo.getResponseStatus() != null && !mVehicleInfo.getResponseStatus().isSuccessful()) {
            ((StartActivity) getActivity()).appearErrorPopUpMessage(mVehicleInfo.getResponseStatus().getStatus(), mVehicleInfo.getResponseStatus().getMessage());
        } else {
            mRemotoOptions.setDoorsLockInactiveWhenEngineOn(mVehicleInfo.getDoorsLockInactiveWhenEngineOn());
            // Example: brand A, model B and year value N render as "<strong>A B</strong>, N "
            // followed by the localised year word.
            carName.setText(Html.fromHtml("<strong>" + mVehicleInfo.getModel().getBrand().getName() + " " + mVehicleInfo.getModel().getName()
                    + "</strong>, " + mVehicleInfo.getYear() + " " + getActivity().getResources().getString(R.string.profile_year)));
            mTextVin.setText(String.format("%s: %s", getString(R.string.login_vehicleidentifier), mVehicleInfo.getVin()));

            if (mContext != null)
                mContext.updateDrawerInfo();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id; the name, PIN and email rows fall back to isDemo()
        // when editing is not allowed.
        switch (v.getId()) {
            case R.id.btnLogOut:
                // Sign-out asks for confirmation first; nothing changes if the user cancels.
                new AlertDialogWrapper.Builder(getActivity()).setTitle(getString(R.string.profile_signout))
                        .setMessage(getString(R.string.alert_are_you_sure_you_want_to_switch_user_))
                        .setPositiveButton(R.string.settings_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int select) {
                                MixPanelService.INSTANCE.trackCleanCredentials();

                                // The unsubscribe request is started only for non-demo users, and
                                // before the cache is cleared and logout runs.
                                if (!mRemotoOptions.isDemoUser())
                                    sendUnSubscribeToBackend();

                                CacheManager.deleteAllCache(RemotoApplication.getContext());

                                LoginController.logout(getActivity());
                                mRemotoOptions.setSignedIn(false);
                                mRemotoOptions.setResumeCheck(false);
                                Intent intent = new Intent(getActivity(), PhoneNumberActivity.class);
                                intent.putExtra("INTENT_EXTRA_SHOW_ABOUT", false);
                                startActivity(intent);
                                // The signed-in and resume-check flags are reset before the
                                // phone-number screen opens, and finish() removes this activity so
                                // Back cannot return to the profile.
                                getActivity().finish();
                            }
                        })
                        .setNegativeButton(R.string.map_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int select) {
                                //Nothing
                            }
                        })
                        .show();
                break;
            case R.id.btnPay:
                Intent i = new Intent(getActivity(), ActivityShouldPay.class);
                i.putExtra("from", "profile");
                getActivity().startActivity(i);
                break;
            case R.id.tab_users:
                startActivity(new Intent(getActivity(), AuthNumbersActivity.class));
                break;
            case R.id.tab_firmware:
                Intent iw = new Intent(getActivity(), WebViewActivity.class);
                getActivity().startActivity(iw);
                break;
            case R.id.nameLayout:
                // Editing the name needs the local copy with both names present; otherwise the
                // demo alert is shown, including for real users whose profile has not loaded yet.
                if (!mRemotoOptions.isDemoUser() && mUserProfile_LOCAL != null &&
                        mUserProfile_LOCAL.getUser() != null
                        && mUserProfile_LOCAL.getUser().getFirstName() != null
                        && mUserProfile_LOCAL.getUser().getLastName() != null) {

                    // The dialog body is built in code: two stacked fields pre-filled with the
                    // current names.
                    LinearLayoutCompat layout = new LinearLayoutCompat(getActivity());
                    layout.setOrientation(LinearLayoutCompat.VERTICAL);
                    final AppCompatEditText firstName = new AppCompatEditText(getActivity());
                    firstName.setHint(R.string.request_first_name);
                    firstName.setText(mUserProfile_LOCAL.getUser().getFirstName());
                    layout.addView(firstName);

                    LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
                    // Adds 40 pixels above the last-name field; LayoutParams margins are raw
                    // pixels, not dp.
                    params.topMargin += 40;

                    final AppCompatEditText lastName = new AppCompatEditText(getActivity());
                    lastName.setHint(R.string.request_last_name);
                    lastName.setText(mUserProfile_LOCAL.getUser().getLastName());
                    lastName.setLayoutParams(params);
                    layout.addView(lastName);
                    // Save sends the names and closes the dialog. Cancel has an empty callback
                    // because this dialog keeps MaterialDialog's default auto-dismiss, unlike the
                    // PIN dialog.
                    final MaterialDialog nameDialog = new MaterialDialog.Builder(getActivity())
                            .title(R.string.registration_first_and_last_name)
                            .customView(layout, true)
                            .positiveText(getResources().getString(R.string.settings_save))
                            .negativeText(getResources().getString(R.string.map_cancel))
                            .widgetColorRes(R.color.dialog_accent_color)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    sendName(firstName, lastName);
                                    dialog.dismiss();
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                }
                            })
                            .build();

                    // The keyboard's Done key on the last-name field saves only when checkName
                    // accepts both fields; returning false otherwise leaves Done to its default
                    // handling.
                    lastName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                if (checkName(firstName, lastName, nameDialog.getActionButton(DialogAction.POSITIVE))) {
                                    sendName(firstName, lastName);
                                    nameDialog.dismiss();
                                    return true;
                                }
                            }
                            return false;
                        }
                    });

                    // Both fields share one watcher, so editing either one enables or disables
                    // Save through checkName.
                    TextWatcher textWatcher = new TextWatcher() {

                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            checkName(firstName, lastName, nameDialog.getActionButton(DialogAction.POSITIVE));
                        }
                    };
                    firstName.addTextChangedListener(textWatcher);
                    lastName.addTextChangedListener(textWatcher);
                    nameDialog.show();
                } else {
                    isDemo();
                }
                break;
            case R.id.pinLayout:
                if (!mRemotoOptions.isDemoUser()) {
                    // autoDismiss(false) keeps the dialog open, so sendPin can leave it up with a
                    // toast when the entry is rejected; sendPin dismisses it only after starting
                    // the request, and Cancel dismisses it explicitly.
                    final MaterialDialog passDialog = new MaterialDialog.Builder(getActivity())
                            .title(R.string.profile_change_password)
                            .customView(R.layout.dialog_change_password, true)
                            .positiveText(getResources().getString(R.string.settings_save))
                            .negativeText(getResources().getString(R.string.map_cancel))
                            .autoDismiss(false)
                            .widgetColorRes(R.color.dialog_accent_color)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    sendPin(dialog);
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .build();

                    // The three fields come from the dialog_change_password layout and are
                    // switched to numeric password input, so only digits can be typed and they are
                    // masked.
                    View view = passDialog.getCustomView();
                    if (view != null) {

                        final AppCompatEditText editOldPass = (AppCompatEditText) view.findViewById(R.id.editOldPass);
                        final AppCompatEditText editNewPass = (AppCompatEditText) view.findViewById(R.id.editNewPass);
                        final AppCompatEditText editConfirmPass = (AppCompatEditText) view.findViewById(R.id.editConfirmPass);

                        editOldPass.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                        editNewPass.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                        editConfirmPass.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

                        // Done on the confirm field runs the same sendPin path as Save.
                        editConfirmPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    sendPin(passDialog);
                                    return true;
                                }
                                return false;
                            }
                        });
                        // The dialog is shown only if its custom view exists.
                        passDialog.show();
                    }
                } else {
                    isDemo();
                }
                break;
            case R.id.emailLayout:
                // Editing the email needs the local copy and its user; otherwise the demo alert is
                // shown.
                if (!mRemotoOptions.isDemoUser() && mUserProfile_LOCAL != null && mUserProfile_LOCAL.getUser() != null) {
                    final MaterialDialog emailDialog = new MaterialDialog.Builder(getActivity())
                            .title(R.string.request_email_hint)
                            .inputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                            .positiveText(getResources().getString(R.string.settings_save))
                            .negativeText(getResources().getString(R.string.map_cancel))
                            .widgetColorRes(R.color.dialog_accent_color)
                            .input("", mUserProfile_LOCAL.getUser().getEmail(), new MaterialDialog.InputCallback() {
                                @Override
                                public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                    // Runs on every change because of alwaysCallInputCallback,
                                    // keeping Save enabled only while the text passes checkEmail.
                                    checkEmail(dialog.getInputEditText(), dialog.getActionButton(DialogAction.POSITIVE));
                                }
                            })
                            .alwaysCallInputCallback()
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    sendEmail(dialog.getInputEditText());
                                    dialog.dismiss();
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                }
                            })
                            .build();

                    // The Done key saves only when checkEmail accepts the text, mirroring the Save
                    // button.
                    if (emailDialog.getInputEditText() != null) {
                        emailDialog.getInputEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    if (checkEmail(emailDialog.getInputEditText(), emailDialog.getActionButton(DialogAction.POSITIVE))) {
                                        sendEmail(emailDialog.getInputEditText());
                                        emailDialog.dismiss();
                                        return true;
                                    }
                                }
                                return false;
                            }
                        });
                    }
                    emailDialog.show();
                } else {
                    isDemo();
                }
                break;
        }
    }

    /**
     * Enables Save only when both fields are non-empty and returns the same result. Null fields
     * return false without touching the button. Whitespace counts as content, so " " passes.
     */
    private boolean checkName(EditText firstName, EditText lastName, MDButton button) {
        if (firstName == null || lastName == null) return false;
        if (TextUtils.isEmpty(firstName.getText().toString()) || TextUtils.isEmpty(lastName.getText().toString())) {
            button.setEnabled(false);
            return false;
        } else {
            button.setEnabled(true);
            return true;
        }
    }

    /**
     * When either field is empty, or both names equal the stored ones, nothing is posted and the
     * keyboard is only closed. A change is written to the local copy and to the singleton's
     * profile, set as the pending post, and sent with action 115. The update broadcast goes out in
     * both cases.
     */
    private void sendName(EditText firstName, EditText lastName) {
        if (firstName == null || lastName == null) return;
        if (TextUtils.isEmpty(firstName.getText().toString()) || TextUtils.isEmpty(lastName.getText().toString())) return;
        String firstNameString = firstName.getText().toString();
        String lastNameString = lastName.getText().toString();

        // If either stored name is null, nothing happens at all, not even the broadcast.
        if (mUserProfile_LOCAL.getUser().getLastName() != null && mUserProfile_LOCAL.getUser().getFirstName() != null) {
            if (mUserProfile_LOCAL.getUser().getLastName().equals(lastNameString) &&
                    mUserProfile_LOCAL.getUser().getFirstName().equals(firstNameString)) {
                imm.hideSoftInputFromWindow(lastName.getWindowToken(), 0);
            } else {
                mUserProfile_LOCAL.getUser().setLastName(lastNameString);
                mUserProfile_LOCAL.getUser().setFirstName(firstNameString);
                RemotoOptions remotoOptions = RemotoOptions.getInstance(getActivity());
                remotoOptions.getUserProfile().getUser().setLastName(lastNameString);
                remotoOptions.getUserProfile().getUser().setFirstName(firstNameString);
                // The post body is the local copy, which the post-success branch later stores as
                // the profile.
                remotoOptions.setUserProfilePost(mUserProfile_LOCAL);
                MixPanelService.INSTANCE.trackSetUserProfile();

                Intent intentService = new Intent(getActivity(), InternetIntentService.class);
                intentService.putExtra("extra_name_action", 115);
                getActivity().startService(intentService);

                imm.hideSoftInputFromWindow(lastName.getWindowToken(), 0);
            }

            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(ACTION_updateUserName);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Empty text disables Save; otherwise Save follows RemotoOptions.isValidEmail. A null field
     * returns false and leaves the button as it was.
     */
    private boolean checkEmail(EditText editText, MDButton button) {
        if (editText == null) return false;
        if (TextUtils.isEmpty(editText.getText())) {
            button.setEnabled(false);
            return false;
        }
        if (RemotoOptions.isValidEmail(editText.getText().toString())) {
            button.setEnabled(true);
            return true;
        } else {
            button.setEnabled(false);
            return false;
        }
    }

    /**
     * Follows sendName for a single email field: an unchanged address only hides the keyboard, and
     * a changed one is stored in both profiles and posted with the same action 115.
     */
    private void sendEmail(EditText editEmail) {
        if (editEmail == null || editEmail.getText().length() == 0) return;
        String email = editEmail.getText().toString();

        if (RemotoOptions.isValidEmail(email)) {
            // A null stored email counts as different, so the first address entered is posted.
            if (mUserProfile_LOCAL.getUser().getEmail() != null && mUserProfile_LOCAL.getUser().getEmail().equals(email)) {
                imm.hideSoftInputFromWindow(editEmail.getWindowToken(), 0);
            } else {
                mUserProfile_LOCAL.getUser().setEmail(email);
                RemotoOptions remotoOptions = RemotoOptions.getInstance(getActivity());
                remotoOptions.getUserProfile().getUser().setEmail(email);
                remotoOptions.setUserProfilePost(mUserProfile_LOCAL);
                MixPanelService.INSTANCE.trackSetUserProfile();

                Intent intentService = new Intent(getActivity(), InternetIntentService.class);
                intentService.putExtra("extra_name_action", 115);
                getActivity().startService(intentService);
                imm.hideSoftInputFromWindow(editEmail.getWindowToken(), 0);
            }

            // The broadcast is sent only for valid addresses, whether or not a post was started.
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(ACTION_updateUserName);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Reads the three fields from the dialog's custom view. The request is sent, and the dialog
     * closed, only when the old PIN is non-empty and the new PIN has at least 6 characters and
     * equals the confirmation. Otherwise the dialog stays open, and a mismatch is reported before
     * a short PIN.
     */
    private void sendPin(MaterialDialog dialog) {
        View view = dialog.getCustomView();
        if (view != null) {
            final AppCompatEditText editOldPass = (AppCompatEditText) view.findViewById(R.id.editOldPass);
            final AppCompatEditText editNewPass = (AppCompatEditText) view.findViewById(R.id.editNewPass);
            final AppCompatEditText editConfirmPass = (AppCompatEditText) view.findViewById(R.id.editConfirmPass);

            String oldPass = editOldPass.getText().toString();
            // Tracked on every attempt, before validation.
            MixPanelService.INSTANCE.trackChangePINWithOldPin();
            newPass = editNewPass.getText().toString();
            String confirmPass = editConfirmPass.getText().toString();

            // Examples: old "1111" with new and confirm "123456" is sent; new "12345" with a
            // matching confirm shows the wrong-password toast; new "123456" with confirm "123457"
            // shows the mismatch toast. An empty old PIN with a valid matching new PIN matches no
            // branch, so no toast appears.
            if ((oldPass.length() != 0 && newPass.length() >= 6) && newPass.equals(confirmPass)) {
                PinChangeInfo pin = new PinChangeInfo();
                pin.setConfirmationCode(oldPass);
                pin.setNewPin(newPass);
                pin.setNewPinConfirm(confirmPass);
                // The request body is stored in RemotoOptions before action 111 is started.
                RemotoOptions.getInstance(getActivity()).setPinChangeInfoPost(pin);

                Intent intentService = new Intent(getActivity(), InternetIntentService.class);
                intentService.putExtra("extra_name_action", 111);
                getActivity().startService(intentService);
                dialog.dismiss();
            } else if (!newPass.equals(confirmPass)) {
                Toast.makeText(getActivity(), getResources().getString(R.string.alert_error)
                        + "\n" + getResources().getString(R.string.profile_confirm_not_matched), Toast.LENGTH_SHORT).show();
            } else if (newPass.length() < 6) {
                Toast.makeText(getActivity(), getResources().getString(R.string.alert_error)
                        + "\n" + getResources().getString(R.string.profile_wrong_password), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Hiding shows the activity's action bar and cancels the pending poll run. Becoming visible
     * hides the bar in favour of the toolbar, then starts the poll after one Period for real users
     * or logs a screen view for demo users.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (mContext != null && mContext.getSupportActionBar() != null) {
            if (isHidden())
                mContext.getSupportActionBar().show();
            else
                mContext.getSupportActionBar().hide();
        }

        if (!hidden) {
            if (mRemotoOptions.isDemoUser())
                GoogleAnaliticsUtil.sendView(GoogleAnaliticsUtil.profileScreenName());
            else
                handler.postDelayed(onEveryPeriod, Period);
        }
        if (hidden) {
            handler.removeCallbacks(onEveryPeriod);
        }
    }

    /**
     * Called for any back-stack change in the activity's fragment manager, so returning from a
     * pushed fragment redraws the authorised-phones value.
     */
    @Override
    public void onBackStackChanged() {
        updateAuthPhones();
    }

    /**
     * Removes the back-stack listener and the queued poll run before the views go away, so no tick
     * runs against a destroyed view.
     */
    @Override
    public void onDestroyView() {
        getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(this);
        handler.removeCallbacks(onEveryPeriod);
        super.onDestroyView();
    }


    /**
     * Keeps at most one visible progress dialog: a new one is created only when none exists or the
     * last one is no longer showing.
     */
    public void showProgressDialog() {
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            mProgressDialog = ProgressDialog.show(getActivity(), "", getActivity().getString(R.string.road_assistance_loading));
        }
    }

    /**
     * Does nothing when no dialog exists or it is already closed.
     */
    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Shows the changepswdemo alert with one OK button that closes it; the name and email rows
     * also use it when a real user's profile has not loaded.
     */
    private void isDemo() {
        AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(getActivity());
        builder.setMessage(R.string.changepswdemo);
        builder.setPositiveButton(R.string.roadassistance_ok, (DialogInterface.OnClickListener) (dialog, id) -> dialog.dismiss());
        builder.show();
    }
}
