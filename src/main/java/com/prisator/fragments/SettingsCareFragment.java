/*
 * Shows and edits a vehicle's care settings: an interior-light relock switch, a turbo timer switch
 * with a minutes slider, and automatic door unlock and lock switches. Settings are fetched by
 * starting InternetIntentService, and the reply arrives as a local broadcast. After that reply,
 * the cached UserSettings from the RemotoOptions singleton fill the controls. Each user change
 * starts the service with two JSON fragments: the new value and the value before the change. The
 * reply broadcast then folds either the new value (on success) or the old value (on failure) back
 * into the cached settings, so the screen never keeps a value the server rejected.
 */
package com.prisator.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.google.gson.Gson;
import com.prisator.R;
import com.prisator.activity.SettingsActivity;
import com.prisator.constants.AppConstants;
import com.prisator.entity.RemotoOptions;
import com.prisator.entity.UserSettings;
import com.prisator.server.Response;
import com.prisator.service.InternetIntentService;
import com.prisator.service.MixPanelService;
import com.prisator.ui.UiUtils;
import com.prisator.util.GoogleAnaliticsUtil;
import com.prisator.util.Log;
import com.prisator.util.SwipeRefreshLayoutManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * String.format with "%d" is used for the minutes label without an explicit Locale, which is what
 * this suppression covers.
 */
@SuppressLint("DefaultLocale")
public class SettingsCareFragment extends BaseFragment {

    /**
     * Working copy of the settings last accepted from the cache; it supplies the "before" value
     * for slider posts and is rebuilt after every merge in setSpecifiedSetting.
     */
    private UserSettings mUserSettings_LOCAL;

    /**
     * Set in onActivityCreated, so it is null until then; the receiver registration and service
     * intents rely on it being set.
     */
    private Context mContext;

    private RemotoOptions mRemotoOptions;

    private ProgressDialog progressDialog;

    private Resources mResources;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Gates posting from the listeners; it is forced false while UpdateUI fills the controls, so
     * refilling them does not send their values back to the server.
     */
    private boolean shouldUpdateServer = false;

    /**
     * The three filters match the action strings the receiver below compares against, and are
     * registered together in onResume.
     */
    IntentFilter mGetUserAccountInfoIntentFilter = new IntentFilter("com.prisator.service.InternetIntentService.ACTION_getAccountsInfo");

    IntentFilter mGetUserSettingsIntentFilter = new IntentFilter("com.prisator.service.InternetIntentService.ACTION_getUserSettings");

    IntentFilter mPutSpecifiedSettingsIntentFilter = new IntentFilter("com.prisator.service.InternetIntentService.ACTION_postSpecifiedSettings");

	/*
     * Controls on screen
	 */

    SwitchCompat careTurnLightSwh;

    SwitchCompat careTurbotimerSwh;

    SwitchCompat careOpenDoorsSwh;

    SwitchCompat careCloseDoorsSwh;

    SeekBar careTurbotimerSb;

    TextView careTurbotimerTv;

    LinearLayout careTurnLightLayout;

    LinearLayout careTurbotimerLayout;

    LinearLayout careOpenDoorsLayout;

    LinearLayout careCloseDoorsLayout;

    /**
     * True until a settings reply arrives, and set again by pull-to-refresh; onHiddenChanged
     * refetches only while it is true.
     */
    private boolean needToUpdateAllSettings = true;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {

            // The account-info reply only closes any open progress dialog; its payload is not read
            // here.
            if (intent.getAction().equals("com.prisator.service.InternetIntentService.ACTION_getAccountsInfo")) {

                hideProgressDialog();
            } else if (intent.getAction().equals("com.prisator.service.InternetIntentService.ACTION_getUserSettings")) {

                // The response carries status only; the settings themselves are read back from the
                // RemotoOptions cache below.
                Response serverResponseStatus = intent.getParcelableExtra("EXTRA_RESPONSE");
                mSwipeRefreshLayout.setRefreshing(false);
                // Cleared even on a failed or empty reply, so showing the fragment again will not
                // refetch until the user pulls to refresh.
                needToUpdateAllSettings = false;
                UserSettings us = RemotoOptions.getInstance(mContext).getUserSettings();

                if (us != null) {
                    // A failed response still shows an error, but whatever settings are cached are
                    // applied anyway.
                    if (serverResponseStatus != null && !serverResponseStatus.isSuccessful()) {
                        ((SettingsActivity) getActivity()).appearErrorPopUpMessage(serverResponseStatus.getStatusCode(), serverResponseStatus.getErrorMessage());
                    }

                    mUserSettings_LOCAL = us;

                    // Once hidden this way the turbo timer row stays GONE; a later reply saying it
                    // is available does not re-enable these controls.
                    if (!mUserSettings_LOCAL.getTurboTimerAvailable()) {
                        careTurbotimerSwh.setEnabled(false);
                        careTurbotimerSb.setEnabled(false);
                        careTurbotimerLayout.setVisibility(View.GONE);
                    }

                    mRemotoOptions.setIgnitionEngine(mUserSettings_LOCAL.getIgnitionButtonAvailable());
                    // Toggled around UpdateUI so that no change made while filling the controls
                    // posts a request.
                    shouldUpdateServer = false;
                    UpdateUI();
                    shouldUpdateServer = true;
                }
            } else if (intent.getAction().equals("com.prisator.service.InternetIntentService.ACTION_postSpecifiedSettings")) {
                Response serverResponseStatus = intent.getParcelableExtra("EXTRA_RESPONSE");
                MixPanelService.INSTANCE.trackSetSettings();

                // Replies arriving while the fragment is hidden update nothing here, not even the
                // cache.
                if (!isHidden() && serverResponseStatus != null) {
                    if (serverResponseStatus.isSuccessful()) {
                        ((SettingsActivity) getActivity()).appearSuccessPopUpMessage(0);
                        // On success the posted value ("extra_event_data") is merged into the
                        // cache without redrawing, since the controls already show it.
                        setSpecifiedSetting(intent.getStringExtra("extra_event_data"), false);
                    } else {
                        ((SettingsActivity) getActivity()).appearErrorPopUpMessage(serverResponseStatus.getStatusCode(), serverResponseStatus.getErrorMessage());
                        // On failure the value from before the change ("extra_event_data_2") is
                        // merged back and the UI is redrawn, which moves the switch or slider back
                        // to where it was.
                        setSpecifiedSetting(intent.getStringExtra("extra_event_data_2"), true);
                        UpdateUI();
                    }
                }
            }
        }
    };

    /**
     * Only the turbo timer slider is handled; any other id leaves both JSON strings empty.
     */
    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            // Built and set here but not read afterwards; the post is formed from the JSON pairs
            // below.
            UserSettings mCorrectedUserSettings = new UserSettings(mUserSettings_LOCAL);

            String postJSON = "", currentJSON = "";
            switch (seekBar.getId()) {
                case R.id.careTurbotimerSb:
                    // Progress is zero-based while the stored value is in minutes starting at 1,
                    // so progress 4 means 5 minutes; UpdateUI applies the reverse offset.
                    mCorrectedUserSettings.setTurboTimerValue(seekBar.getProgress() + 1);
                    String minutes = getResources().getString(R.string.settings_min);
                    careTurbotimerTv.setText(String.format("%d %s", seekBar.getProgress() + 1, minutes));

                    // The "current" JSON uses the value held before the drag, so a rejected post
                    // restores it.
                    currentJSON = makePostJSON(new Pair<>(AppConstants.SETTING_TURBOTIMER_VALUE, mUserSettings_LOCAL.getTurboTimerValue()));
                    postJSON = makePostJSON(new Pair<>(AppConstants.SETTING_TURBOTIMER_VALUE, seekBar.getProgress() + 1));
                    break;
                default:

                    break;
            }
            // The post is sent only when the drag ends, not on every progress step.
            if (shouldUpdateServer) sendBroadCastPut(postJSON, currentJSON);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Keeps the minutes label in step with the thumb while dragging; it also fires for
            // setProgress calls from UpdateUI, which is harmless because it only sets text.
            switch (seekBar.getId()) {
                case R.id.careTurbotimerSb:
                    final String minutes = getResources().getString(R.string.settings_min);
                    careTurbotimerTv.setText(String.format("%d %s", seekBar.getProgress() + 1, minutes));
                    break;
                default:
                    break;
            }
        }
    };

    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Changes are ignored until the cache holds settings, so toggles made before the first
            // reply send nothing.
            if (RemotoOptions.getInstance(mContext).getUserSettings() != null) {
                String postJSON = "", currentJSON = "";
                switch (buttonView.getId()) {
                    case R.id.careTurnLightSwh:
                        // The light relock change always goes through a confirmation dialog, which
                        // does its own post; returning here avoids a second post.
                        showInteriorLightsAlert(careTurnLightSwh.isChecked());
                        return;

                    case R.id.careTurbotimerSwh:
                        // Turning the turbo timer on needs confirmation; turning it off is posted
                        // directly.
                        if (careTurbotimerSwh.isChecked()) {
                            showTurboTimerAlert();
                            return;
                        } else {
                            careTurbotimerSb.setEnabled(careTurbotimerSwh.isChecked());
                            // Each "current" JSON is the negation of the new checked state, i.e.
                            // the state before this toggle; for example switching doors
                            // auto-unlock on sends true as the post and false as the value to
                            // restore on failure.
                            currentJSON = makePostJSON(new Pair<>(AppConstants.SETTING_IS_TURBOTIMER_ENABLED, !careTurbotimerSwh.isChecked()));
                            postJSON = makePostJSON(new Pair<>(AppConstants.SETTING_IS_TURBOTIMER_ENABLED, careTurbotimerSwh.isChecked()));
                        }

                        break;

                    case R.id.careOpenDoorsShw:
                        currentJSON = makePostJSON(new Pair<>(AppConstants.SETTING_DOORS_AUTO_UNLOCK_ENABLED, !careOpenDoorsSwh.isChecked()));
                        postJSON = makePostJSON(new Pair<>(AppConstants.SETTING_DOORS_AUTO_UNLOCK_ENABLED, careOpenDoorsSwh.isChecked()));
                        break;

                    case R.id.careCloseDoorsSwh:
                        currentJSON = makePostJSON(new Pair<>(AppConstants.SETTING_DOORS_AUTO_LOCK_ENABLED, !careCloseDoorsSwh.isChecked()));
                        postJSON = makePostJSON(new Pair<>(AppConstants.SETTING_DOORS_AUTO_LOCK_ENABLED, careCloseDoorsSwh.isChecked()));
                        break;
                    default:
                        break;
                }
                // For the cases that break out of the switch, empty strings are sent only if an
                // unknown id reached here.
                if (shouldUpdateServer) sendBroadCastPut(postJSON, currentJSON);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // All four rows start INVISIBLE at the end of this method; UpdateUI slides them in once
        // settings arrive.
        View view = inflater.inflate(R.layout.fragment_settings_care, container, false);

        careTurnLightSwh = (SwitchCompat) view.findViewById(R.id.careTurnLightSwh);
        careTurbotimerSwh = (SwitchCompat) view.findViewById(R.id.careTurbotimerSwh);
        careOpenDoorsSwh = (SwitchCompat) view.findViewById(R.id.careOpenDoorsShw);
        careCloseDoorsSwh = (SwitchCompat) view.findViewById(R.id.careCloseDoorsSwh);
        careTurbotimerSb = (SeekBar) view.findViewById(R.id.careTurbotimerSb);
        careTurbotimerTv = (TextView) view.findViewById(R.id.careTurbotimerTv);

        careTurnLightLayout = (LinearLayout) view.findViewById(R.id.careTurnLightLayout);
        careTurbotimerLayout = (LinearLayout) view.findViewById(R.id.careTurbotimerLayout);
        careOpenDoorsLayout = (LinearLayout) view.findViewById(R.id.careOpenDoorsLayout);
        careCloseDoorsLayout = (LinearLayout) view.findViewById(R.id.careCloseDoorsLayout);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // A pull starts a full fetch and marks the settings as needing a reload.
        SwipeRefreshLayoutManager.initSwipeRefreshLayout(mSwipeRefreshLayout, view.getContext());
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        needToUpdateAllSettings = true;
                        sendBroadCastGet();
                    }
                }
        );
        // View.setOnScrollChangeListener exists only from API 23, so older devices get no
        // scroll-driven toolbar shadow.
        if (Build.VERSION.SDK_INT >= 23) {
            View pullToRefreshScrollView = view.findViewById(R.id.pull_refresh_scrollview);
            pullToRefreshScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                    // The shadow follows the scroll offset in dp but is capped at 4; for example 2
                    // dp scrolled gives a 2 dp shadow, 10 dp scrolled gives 4.
                    if (UiUtils.px2dip(scrollY) > 4) {
                        ((SettingsActivity) mContext).setToolbarShadow(4);
                    } else {
                        ((SettingsActivity) mContext).setToolbarShadow(UiUtils.px2dip(scrollY));
                    }
                }
            });
        }

        careTurnLightSwh.setOnCheckedChangeListener(onCheckedChangeListener);
        careTurbotimerSwh.setOnCheckedChangeListener(onCheckedChangeListener);
        careOpenDoorsSwh.setOnCheckedChangeListener(onCheckedChangeListener);
        careCloseDoorsSwh.setOnCheckedChangeListener(onCheckedChangeListener);
        careTurbotimerSb.setOnSeekBarChangeListener(onSeekBarChangeListener);

        careTurnLightLayout.setVisibility(View.INVISIBLE);
        careTurbotimerLayout.setVisibility(View.INVISIBLE);
        careOpenDoorsLayout.setVisibility(View.INVISIBLE);
        careCloseDoorsLayout.setVisibility(View.INVISIBLE);

        return view;
    }

    /**
     * Recursively sets the enabled state on every descendant of the group, though not on the group
     * itself.
     */
    public static void enableViewGroup(ViewGroup viewGroup, boolean enable) {

        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = viewGroup.getChildAt(i);
            view.setEnabled(enable);
            if (view instanceof ViewGroup) {
                enableViewGroup((ViewGroup) view, enable);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Context, options and resources are captured before the first fetch because the request
        // and the receiver both use them.
        mContext = getActivity();
        mRemotoOptions = RemotoOptions.getInstance(mContext);
        mResources = getActivity().getResources();

        sendBroadCastGet();
        // The spinner is cleared by the settings reply, or by onPause.
        mSwipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void onResume() {

        super.onResume();

        // The receiver lives from onResume to onPause, so replies that arrive while paused are
        // lost and the spinner is reset in onPause.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, mGetUserAccountInfoIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, mGetUserSettingsIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, mPutSpecifiedSettingsIntentFilter);
    }

    /**
     * Asks the service for the user settings; 103 is the action code the service acts on, and the
     * reply comes back as the getUserSettings broadcast.
     */
    private void sendBroadCastGet() {

        Intent intentService = new Intent(mContext, InternetIntentService.class);
        intentService.putExtra("extra_name_action", 103);
        getActivity().startService(intentService);
    }

    @Deprecated
    private void sendBroadCastPut(UserSettings userSettingsPost) {

        Intent intentService = new Intent(mContext, InternetIntentService.class);
        intentService.putExtra("extra_name_action", 109);
        mRemotoOptions.setUserSettingsPost(userSettingsPost);
        getActivity().startService(intentService);
    }

    /**
     * Posts one setting as a JSON fragment under action 212; the previous value travels along so
     * the reply can restore it if the server rejects the change.
     */
    private void sendBroadCastPut(String postJSON, String currentJSON) {

        Intent intentService = new Intent(mContext, InternetIntentService.class);
        intentService.putExtra("extra_name_action", 212);
        intentService.putExtra("extra_event_data", postJSON);
        intentService.putExtra("extra_event_data_2", currentJSON);
        getActivity().startService(intentService);

    }

    @Override
    public void onPause() {

        super.onPause();
        mSwipeRefreshLayout.setRefreshing(false);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
    }

    /**
     * Serializes the cached settings with Gson, combines them with the given JSON fragment through
     * deepMerge, and parses the result back into the cache. The local copy is then rebuilt from
     * the cache. A malformed fragment is only logged, leaving the cache unchanged.
     */
    private void setSpecifiedSetting(String json, boolean needUpdate) {

        UserSettings userSettings = RemotoOptions.getInstance(mContext).getUserSettings();
        String settingsJSON = new Gson().toJson(userSettings);
        try {
            JSONObject newSettings = deepMerge(new JSONObject(json), new JSONObject(settingsJSON));
            mRemotoOptions.setUserSettings(new Gson().fromJson(newSettings.toString(), UserSettings.class));
            mUserSettings_LOCAL = new UserSettings(mRemotoOptions.getUserSettings());
            // Only the failure path asks for a redraw, because after a success the controls
            // already match.
            if (needUpdate) UpdateUI();
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    public void showProgressDialog() {

        // Reuses a dialog that is already showing so repeated calls do not stack dialogs.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(getActivity(), "", mResources.getString(R.string.charts_load_));
            progressDialog.setCancelable(true);
        }
    }

    public void hideProgressDialog() {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void UpdateUI() {

        // A copy is taken so the animation listener below holds a snapshot that later changes to
        // mUserSettings_LOCAL do not alter.
        final UserSettings mCorrectedUserSettings = new UserSettings(mUserSettings_LOCAL);

        if (mCorrectedUserSettings != null) {
            // Listeners are detached so setChecked here does not trigger dialogs or posts; they
            // are reattached right after.
            careTurbotimerSwh.setOnCheckedChangeListener(null);
            careTurnLightSwh.setOnCheckedChangeListener(null);
            careOpenDoorsSwh.setOnCheckedChangeListener(null);
            careCloseDoorsSwh.setOnCheckedChangeListener(null);

            careTurbotimerSwh.setChecked(mCorrectedUserSettings.getIsTurboTimerEnabled());


            careTurnLightSwh.setChecked(mCorrectedUserSettings.getEnableRelock());

            careOpenDoorsSwh.setEnabled(mCorrectedUserSettings.isDoorsAutoUnlockAvailable());
            careOpenDoorsSwh.setChecked(mCorrectedUserSettings.isDoorsAutoUnlockEnabled());

            careCloseDoorsSwh.setEnabled(mCorrectedUserSettings.isDoorsAutoLockAvailable());
            careCloseDoorsSwh.setChecked(mCorrectedUserSettings.isDoorsAutoLockEnabled());

            careTurbotimerSwh.setOnCheckedChangeListener(onCheckedChangeListener);
            careTurnLightSwh.setOnCheckedChangeListener(onCheckedChangeListener);
            careOpenDoorsSwh.setOnCheckedChangeListener(onCheckedChangeListener);
            careCloseDoorsSwh.setOnCheckedChangeListener(onCheckedChangeListener);

            final String minutes = getResources().getString(R.string.settings_min);


            careTurbotimerSb.setEnabled(mCorrectedUserSettings.getIsTurboTimerEnabled());
            // Stored minutes map back to zero-based progress, so 5 minutes sets progress 4 and the
            // label reads "5".
            careTurbotimerSb.setProgress(mCorrectedUserSettings.getTurboTimerValue() - 1);
            careTurbotimerTv.setText(String.format("%s %s", Integer.toString(careTurbotimerSb.getProgress() + 1), minutes));


            // Rows for unavailable door features are hidden again on every refresh, not only the
            // first one.
            if (!mCorrectedUserSettings.isDoorsAutoUnlockAvailable()) {
                careOpenDoorsLayout.setVisibility(View.INVISIBLE);
            }
            if (!mCorrectedUserSettings.isDoorsAutoLockAvailable()) {
                careCloseDoorsLayout.setVisibility(View.INVISIBLE);
            }


            // The slide-in runs only the first time, while the rows are still INVISIBLE from
            // onCreateView; later refreshes skip it.
            if (careTurnLightLayout.getVisibility() != View.VISIBLE) {
                // One animation moves the rows up from 1000 px below into place over 400 ms and is
                // shared by every available row.
                Animation animation = new TranslateAnimation(0, 0, 1000, 0);
                animation.setDuration(400);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Rows become VISIBLE only when the animation ends, and only those whose
                        // feature is available.
                        careTurnLightLayout.setVisibility(View.VISIBLE);

                        if (mCorrectedUserSettings.getTurboTimerAvailable()) {
                            careTurbotimerLayout.setVisibility(View.VISIBLE);
                        }
                        if (mCorrectedUserSettings.isDoorsAutoUnlockAvailable()) {
                            careOpenDoorsLayout.setVisibility(View.VISIBLE);
                        }
                        if (mCorrectedUserSettings.isDoorsAutoLockAvailable()) {
                            careCloseDoorsLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
                careTurnLightLayout.startAnimation(animation);
                if (mCorrectedUserSettings.getTurboTimerAvailable()) {
                    careTurbotimerLayout.startAnimation(animation);
                }
                if (mCorrectedUserSettings.isDoorsAutoUnlockAvailable()) {
                    careOpenDoorsLayout.startAnimation(animation);
                }
                if (mCorrectedUserSettings.isDoorsAutoLockAvailable()) {
                    careCloseDoorsLayout.startAnimation(animation);
                }
            }
        }
    }

    /**
     * Confirmation for turning the turbo timer on; the dialog cannot be dismissed without choosing
     * a button.
     */
    public void showTurboTimerAlert() {

        new AlertDialogWrapper.Builder(getActivity()).setTitle(mResources.getString(R.string.frag_settings_turbo_timer))
                .setMessage(mResources.getString(R.string.settings_turbo_timer_warning_on))
                .setCancelable(false)
                .setPositiveButton(mResources.getString(R.string.login_confirm),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                // Confirming enables the slider and posts true, with false as the
                                // value to restore, without checking shouldUpdateServer.
                                careTurbotimerSb.setEnabled(true);
                                String currentJSON = makePostJSON(new Pair<>(AppConstants.SETTING_IS_TURBOTIMER_ENABLED, false));
                                String postJSON = makePostJSON(new Pair<>(AppConstants.SETTING_IS_TURBOTIMER_ENABLED, true));
                                sendBroadCastPut(postJSON, currentJSON);
                            }
                        }).setNegativeButton(mResources.getString(R.string.map_cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The switch is turned back off with its listener detached.
                        careTurbotimerSwh.setOnCheckedChangeListener(null);
                        careTurbotimerSwh.toggle();
                        careTurbotimerSwh.setOnCheckedChangeListener(onCheckedChangeListener);
                    }
                }).show();
    }

    /**
     * Confirmation for changing the light relock setting, with a message that depends on the
     * direction of the change.
     */
    public void showInteriorLightsAlert(final boolean isChecked) {

        new AlertDialogWrapper.Builder(getActivity()).setTitle(mResources.getString(R.string.settings_interior_lights_setting))
                .setMessage(mResources.getString(isChecked ? R.string.settings_interior_lights_warning_on : R.string.settings_interior_lights_warning_off))
                .setCancelable(false)
                .setPositiveButton(mResources.getString(R.string.login_confirm),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                // As with the other switches, the opposite of the requested state
                                // is sent as the value to restore on failure.
                                String currentJSON = makePostJSON(new Pair<>(AppConstants.SETTING_ENABLE_RELOCK, !isChecked));
                                String postJSON = makePostJSON(new Pair<>(AppConstants.SETTING_ENABLE_RELOCK, isChecked));
                                sendBroadCastPut(postJSON, currentJSON);
                            }
                        }).setNegativeButton(mResources.getString(R.string.map_cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Cancelling flips the switch back with its listener detached, so the
                        // revert neither reopens the dialog nor posts.
                        careTurnLightSwh.setOnCheckedChangeListener(null);
                        careTurnLightSwh.toggle();
                        careTurnLightSwh.setOnCheckedChangeListener(onCheckedChangeListener);
                    }
                }).show();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        super.onHiddenChanged(hidden);

        if (!hidden) {
            // The analytics screen view is sent only for demo users.
            if (mRemotoOptions.isDemoUser()) {
                GoogleAnaliticsUtil.sendView(GoogleAnaliticsUtil.settingsScreenName());
            }
            // Becoming visible refetches only when no settings reply has arrived since the last
            // load or pull-to-refresh.
            if (needToUpdateAllSettings) {
                Log.e("sending broadcast get(hidden change)!!!!!!!!!!!!!!");
                sendBroadCastGet();
            }
        }
    }
}
