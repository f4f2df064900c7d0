/*
 * Shows and edits the user's notification settings for impact, towing, speed alerts, allowed zone
 * and autostart, keeping them in step with a server through InternetIntentService. Settings are
 * requested by starting the service, and its replies come back as local broadcasts that the
 * receiver turns into cached settings and a UI refresh via UpdateUI. Each switch or seek bar
 * change builds two JSON strings: the new values to post, and the previous values, which are
 * merged back into the cache if the server rejects the change. shouldUpdateServer stays false
 * until the first settings reply, so listener changes made before then are not posted.
 */
package com.prisator.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.prisator.R;
import com.prisator.activity.VeryBaseActivity;
import com.prisator.activitynew.SelectZoneActivity;
import com.prisator.constants.AppConstants;
import com.prisator.entity.ModesSettings;
import com.prisator.entity.RemotoOptions;
import com.prisator.entity.UserSettings;
import com.prisator.server.Response;
import com.prisator.service.InternetIntentService;
import com.prisator.service.MixPanelService;
import com.prisator.ui.RefreshLayoutExIntercepter;
import com.prisator.util.GoogleAnaliticsUtil;
import com.prisator.util.Log;
import com.prisator.util.SwipeRefreshLayoutManager;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsNotificationFragment extends BaseFragment {
    private Context mContext;
    private RemotoOptions mRemotoOptions;
    /**
     * Control fields are package-private and are only valid between onCreateView and the end of
     * the view's life; UpdateUI and the listeners read them directly.
     */
    SwitchCompat notifImpactSwh, notifEvacuationSwh, notifSpeedSwh, notifZoneSwh, notifAutostartSwh;
    SeekBar   notifImpactSb, notifSpeedSb;
    TextView  notifImpactTv, notifSpeedTv;
    LinearLayout notifImpactLayout, notifEvacuationLayout, notifZoneLayout, notifSpeedLayout, notifAutostartLayout;
    Button notifZoneBtn;
    private RefreshLayoutExIntercepter mSwipeRefreshLayout;


    /**
     * Gate for the seek bar and switch listeners; it becomes true only after a settings reply has
     * filled mUserSettings_LOCAL, which those listeners read to build rollback values.
     */
    private boolean shouldUpdateServer = false;
    /**
     * The three filters match the action strings the receiver compares against, and are registered
     * in onResume and dropped in onPause.
     */
    IntentFilter mGetUserAccountInfoIntentFilter = new IntentFilter("com.prisator.service.InternetIntentService.ACTION_getAccountsInfo");
    IntentFilter mGetUserSettingsIntentFilter = new IntentFilter("com.prisator.service.InternetIntentService.ACTION_getUserSettings");
    IntentFilter mPutSpecifiedSettingsIntentFilter = new IntentFilter("com.prisator.service.InternetIntentService.ACTION_postSpecifiedSettings");
    /**
     * Working copy of the settings the controls are drawn from; replaced on every settings reply
     * and after each merge in setSpecifiedSetting.
     */
    private UserSettings mUserSettings_LOCAL;
    private Resources mResources;
    private ProgressDialog progressDialog;
    /**
     * True at start and after pull-to-refresh, false once a settings reply arrives;
     * onHiddenChanged refetches only while it is true.
     */
    private boolean needToUpdateAllSettings = true;
    private static final int SPEED_ALERT_MAX_VALUE_KM_H = 200;
    /**
     * Shared by every listener: postJSON holds the values to send, currentJSON the values they
     * replace, both built by makePostJSON from key/value pairs.
     */
    String postJSON, currentJSON;

    /**
     * Lets a seek bar be dragged sideways without the enclosing pager or swipe-refresh layout
     * taking over the gesture.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // On press or drag, the parent fragment's pager (when its view and pager exist) and
            // the refresh layout are told not to intercept.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                if (getParentFragment() != null && getParentFragment().getView() != null && getParentFragment().getView().findViewById(R.id.pager) != null)
                    ((ViewPager) getParentFragment().getView().findViewById(R.id.pager)).requestDisallowInterceptTouchEvent(true);
                mSwipeRefreshLayout.disableInterceptTouchEvent(true);
            }
            if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                // Interception is handed back on ACTION_UP or ACTION_CANCEL.
                mSwipeRefreshLayout.disableInterceptTouchEvent(false);
            }
            // Returning false leaves the event unconsumed so the SeekBar still receives it and
            // moves its thumb.
            return false;
        }
    };
    /**
     * Handles the service's replies; it only receives them while the fragment is resumed, since
     * registration happens in onResume and is undone in onPause.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.prisator.service.InternetIntentService.ACTION_getAccountsInfo")) {
                // An account-info reply only closes the progress dialog opened by
                // showProgressDialog.
                hideProgressDialog();
            } else if(intent.getAction().equals("com.prisator.service.InternetIntentService.ACTION_getUserSettings")) {
                // A settings reply stops the spinner and, if settings are cached, shows any server
                // error but still redraws from the cached copy.
                Response serverResponseStatus = intent.getParcelableExtra("EXTRA_RESPONSE");
                needToUpdateAllSettings = false;
                mSwipeRefreshLayout.setRefreshing(false);
                UserSettings us = RemotoOptions.getInstance(mContext).getUserSettings();
                if (us != null) {
                    if(serverResponseStatus!=null && !serverResponseStatus.isSuccessful())
                        ((VeryBaseActivity)getActivity()).appearErrorPopUpMessage(serverResponseStatus.getStatusCode(), serverResponseStatus.getErrorMessage());
                    mUserSettings_LOCAL = us;
                    mRemotoOptions.setIgnitionEngine(mUserSettings_LOCAL.getIgnitionButtonAvailable());
                    UpdateUI();
                    // From here on, user edits are posted; UpdateUI ran with listeners detached,
                    // so redrawing did not post anything.
                    shouldUpdateServer = true;
                }
            } else if(intent.getAction().equals("com.prisator.service.InternetIntentService.ACTION_postSpecifiedSettings")) {
                // Reply to a specific-settings post; the service echoes back the same two JSON
                // extras this fragment sent.
                Response serverResponseStatus = intent.getParcelableExtra("EXTRA_RESPONSE");
                MixPanelService.INSTANCE.trackSetSettings();
                // When hidden, neither merge happens, so the cache keeps its values from before
                // the post.
                if (!isHidden()) {
                    if(serverResponseStatus!=null) {
                        if(serverResponseStatus.isSuccessful()) {
                            ((VeryBaseActivity) getActivity()).appearSuccessPopUpMessage(0);
                            // On success the posted values are merged into the cache without
                            // redrawing, because the controls already show them.
                            setSpecifiedSetting(intent.getStringExtra("extra_event_data"), false);
                        } else {
                            ((VeryBaseActivity) getActivity()).appearErrorPopUpMessage(serverResponseStatus.getStatusCode(), serverResponseStatus.getErrorMessage());
                            // On failure the previous values are merged back and the UI redrawn,
                            // so switches and seek bars return to their prior state.
                            setSpecifiedSetting(intent.getStringExtra("extra_event_data_2"), true);
                            UpdateUI();
                        }
                    }
                }
            }
        }
    };
    /**
     * Updates the labels while a seek bar moves; nothing is posted here, so programmatic
     * setProgress calls in UpdateUI only refresh text.
     */
    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            switch (seekBar.getId()) {
                case R.id.notifImpactSb:
                    // Impact progress runs 0 to 100 and BlowTextValue maps it to one of five
                    // sensitivity words.
                    BlowTextValue(notifImpactSb.getProgress(), notifImpactTv);
                    break;
                case R.id.notifSpeedSb:
                    String speed = String.format(Locale.getDefault(),"%d %s", seekBar.getProgress(), getString(R.string.car_km_h));
                    notifSpeedTv.setText(speed);
                    break;
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        // Posts only when the user lets go of the thumb, so a drag sends one request rather than
        // one per step.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            postJSON = "";
            currentJSON = "";
            switch (seekBar.getId()) {
                case R.id.notifImpactSb:
                    // Progress maps back to a low level by 25 minus one fifth of progress,
                    // floored: 0 gives 25, 50 gives 15, 100 gives 5; progress 37 gives 17, which
                    // UpdateUI later shows as progress 40.
                    int correctPunch = (int) Math.floor(25.0f-notifImpactSb.getProgress()*0.2f);
                    // The rollback JSON carries only the old low level, while the post also pins
                    // the high level to 25.
                    currentJSON = makePostJSON(new Pair<>(AppConstants.SETTING_PUNCH_LOW_LEVEL, mUserSettings_LOCAL.getPunchLowLevel()));
                    postJSON = makePostJSON(new Pair<>(AppConstants.SETTING_PUNCH_LOW_LEVEL, correctPunch),
                            new Pair<>(AppConstants.SETTING_PUNCH_HIGH_LEVEL, 25));
                    break;
                case R.id.notifSpeedSb:
                    String speed = String.format(Locale.getDefault(),"%d %s", seekBar.getProgress(), getString(R.string.car_km_h));
                    notifSpeedTv.setText(speed);
                    // The rollback value comes from the working copy, so mUserSettings_LOCAL must
                    // be set, which shouldUpdateServer guarantees before posting.
                    currentJSON = makePostJSON(new Pair<>(AppConstants.SETTING_SPEED_ALERT_VALUE, mUserSettings_LOCAL.getSpeedAlertValue()));
                    postJSON = makePostJSON(new Pair<>(AppConstants.SETTING_SPEED_ALERT_VALUE, seekBar.getProgress()));
                    break;
            }
            // Before the first settings reply, the JSON is built but not sent.
            if (shouldUpdateServer)
                sendBroadCastPut(postJSON, currentJSON);
        }
    };
    /**
     * Posts a switch's new state together with its opposite as the rollback, since the switch has
     * already flipped when this runs.
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Ignores toggles while no settings are cached.
            if(RemotoOptions.getInstance(mContext).getUserSettings() != null) {
                postJSON = "";
                currentJSON = "";
                switch (compoundButton.getId()) {
                    case R.id.notifImpactSwh:
                        // The impact seek bar is usable only while impact notifications are on.
                        notifImpactSb.setEnabled(notifImpactSwh.isChecked());
                        currentJSON = makePostJSON(new Pair<>(AppConstants.SETTING_PUNCH_SETTINGS, !notifImpactSwh.isChecked()));
                        postJSON = makePostJSON(new Pair<>(AppConstants.SETTING_PUNCH_SETTINGS, notifImpactSwh.isChecked()));
                        break;
                    case R.id.notifEvacuationSwh:
                        // Towing has its own flow, which may show a dialog and posts by itself, so
                        // the shared post below is skipped.
                        showTowingAttention(notifEvacuationSwh.isChecked());
                        return;
                    case R.id.notifSpeedSwh:
                        notifSpeedSb.setEnabled(notifSpeedSwh.isChecked());
                        currentJSON = makePostJSON(new Pair<>(AppConstants.SETTING_SPEED_ALERT_ENABLED, !notifSpeedSwh.isChecked()));
                        postJSON = makePostJSON(new Pair<>(AppConstants.SETTING_SPEED_ALERT_ENABLED, notifSpeedSwh.isChecked()));
                        break;
                    case R.id.notifZoneSwh:
                        // Re-tints and enables or disables the zone-selection button to follow the
                        // switch.
                        setEnableZoneBtn(notifZoneSwh.isChecked());
                        currentJSON = makePostJSON(new Pair<>(AppConstants.SETTING_ALLOWED_AREA_ENABLED, !notifZoneSwh.isChecked()));
                        postJSON = makePostJSON(new Pair<>(AppConstants.SETTING_ALLOWED_AREA_ENABLED, notifZoneSwh.isChecked()));
                        break;
                    case R.id.notifAutostartSwh:
                        // One autostart switch drives both the schedule and temperature start
                        // notifications, so both keys are sent and rolled back together.
                        currentJSON = makePostJSON(new Pair<>(AppConstants.SETTING_START_BY_SCHEDULE_NOTIFICATION_ENABLED, !notifAutostartSwh.isChecked()),
                                new Pair<>(AppConstants.SETTING_START_BY_TEMPERATURE_NOTIFICATION_ENABLED, !notifAutostartSwh.isChecked()));
                        postJSON = makePostJSON(new Pair<>(AppConstants.SETTING_START_BY_SCHEDULE_NOTIFICATION_ENABLED, notifAutostartSwh.isChecked()),
                                new Pair<>(AppConstants.SETTING_START_BY_TEMPERATURE_NOTIFICATION_ENABLED, notifAutostartSwh.isChecked()));
                        break;
                }
                if (shouldUpdateServer)
                    sendBroadCastPut(postJSON, currentJSON);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Context, the settings singleton and resources are cached once, before any view exists,
        // for use by every other method.
        mContext = getActivity();
        mRemotoOptions = RemotoOptions.getInstance(mContext);
        mResources = mContext.getResources();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Binds every control, wires the listeners and hides the impact, speed and zone rows until
        // the first UpdateUI makes them visible.
        View view = inflater.inflate(R.layout.fragment_settings_notification, container, false);
        notifImpactSwh     = view.findViewById(R.id.notifImpactSwh);
        notifEvacuationSwh = view.findViewById(R.id.notifEvacuationSwh);
        notifSpeedSwh      = view.findViewById(R.id.notifSpeedSwh);
        notifZoneSwh       = view.findViewById(R.id.notifZoneSwh);
        notifAutostartSwh  = view.findViewById(R.id.notifAutostartSwh);
        notifImpactSb      = view.findViewById(R.id.notifImpactSb);
        notifSpeedSb       = view.findViewById(R.id.notifSpeedSb);
        notifImpactTv      = view.findViewById(R.id.notifImpactTv);
        notifSpeedTv       = view.findViewById(R.id.notifSpeedTv);
        notifImpactLayout        = view.findViewById(R.id.notifImpactLayout);
        notifEvacuationLayout    = view.findViewById(R.id.notifEvacuationLayout);
        notifSpeedLayout         = view.findViewById(R.id.notifSpeedLayout);
        notifZoneLayout          = view.findViewById(R.id.notifZoneLayout);
        notifAutostartLayout     = view.findViewById(R.id.notifAutostartLayout);
        notifZoneBtn       = view.findViewById(R.id.notifZone);
        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        SwipeRefreshLayoutManager.initSwipeRefreshLayout(mSwipeRefreshLayout, view.getContext());
        // Pull-to-refresh marks a full reload as needed and asks the service for fresh settings.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                needToUpdateAllSettings = true;
                sendBroadCastGet();
            }
        });
        // The zone button opens SelectZoneActivity to pick the allowed area.
        notifZoneBtn.setOnClickListener(v -> SelectZoneActivity.show(v.getContext()));
        // The literal contains itself, so this condition always holds and the impact title is
        // always replaced.
        if("toyotame".contains("toyotame"))
            ((TextView)view.findViewById(R.id.impactTitle)).setText(getString(R.string.settings_actions_at_impact));
        // The zone button starts tinted and enabled until UpdateUI applies the real state.
        setEnableZoneBtn(true);
        notifImpactSwh.setOnCheckedChangeListener(onCheckedChangeListener);
        notifEvacuationSwh.setOnCheckedChangeListener(onCheckedChangeListener);
        notifZoneSwh.setOnCheckedChangeListener(onCheckedChangeListener);
        notifAutostartSwh.setOnCheckedChangeListener(onCheckedChangeListener);
        notifSpeedSwh.setOnCheckedChangeListener(onCheckedChangeListener);
        notifImpactSb.setOnSeekBarChangeListener(onSeekBarChangeListener);
        notifSpeedSb.setOnSeekBarChangeListener(onSeekBarChangeListener);
        notifImpactSb.setOnTouchListener(touchListener);
        notifSpeedSb.setOnTouchListener(touchListener);
        notifImpactLayout.setVisibility(View.INVISIBLE);
        notifSpeedLayout.setVisibility(View.INVISIBLE);
        notifZoneLayout.setVisibility(View.INVISIBLE);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Settings are always requested here; the spinner is shown only when nothing is cached, so
        // cached data stays on screen during the reload.
        sendBroadCastGet();
        if (mRemotoOptions.getUserSettings() == null) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same receiver is registered once per filter, and the single unregister call in
        // onPause removes all three.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, mGetUserAccountInfoIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, mGetUserSettingsIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, mPutSpecifiedSettingsIntentFilter);
    }

    /**
     * Launch request for server to get for User settings
     */
    private void sendBroadCastGet() {
        // INFO Send broadcast get
        Intent intentService = new Intent(mContext, InternetIntentService.class);
        intentService.putExtra("extra_name_action", 103);
        mContext.startService(intentService);
    }

    /**
     * Launch request for server to put to server User new values of settings
     *
     * @param userSettingsPost new updated state of user settings
     */
    @Deprecated
    private void sendBroadCastPut(UserSettings userSettingsPost) {
        // Older path: stores the whole settings object in RemotoOptions for the service to read,
        // then starts it with action code 109.
        Intent intentService = new Intent(mContext, InternetIntentService.class);
        intentService.putExtra("extra_name_action", 109);
        mRemotoOptions.setUserSettingsPost(userSettingsPost);
        mContext.startService(intentService);
    }

    /**
     * Starts the service with action code 212, passing the new values and the rollback values as
     * extras under the names the receiver reads back.
     */
    private void sendBroadCastPut(String postJSON, String currentJSON) {
        Intent intentService = new Intent(mContext, InternetIntentService.class);
        intentService.putExtra("extra_name_action", 212);
        intentService.putExtra("extra_event_data", postJSON);
        intentService.putExtra("extra_event_data_2", currentJSON);
        mContext.startService(intentService);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the spinner and stops listening, so replies that arrive while paused are not
        // handled by this fragment.
        mSwipeRefreshLayout.setRefreshing(false);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
    }

    /**
     * Method for merging settings that had changed after
     * response from server (which type of response depends
     * on success of operation)
     *
     * @param json        - settings in JSON format
     * @param needUpdate  - whether the UI should be refreshed after merging
     */
    private void setSpecifiedSetting(String json, boolean needUpdate) {
        // Serializes the cached settings with Gson, deep-merges the given JSON into it, and parses
        // the result back into a UserSettings.
        UserSettings userSettings = RemotoOptions.getInstance(mContext).getUserSettings();
        String settingsJSON = new Gson().toJson(userSettings);
        try {
            JSONObject newSettings = deepMerge(new JSONObject(json), new JSONObject(settingsJSON));
            // The merged object replaces the cached settings, and the working copy becomes a fresh
            // copy of it.
            mRemotoOptions.setUserSettings(new Gson().fromJson(newSettings.toString(), UserSettings.class));
            mUserSettings_LOCAL = new UserSettings(mRemotoOptions.getUserSettings());
            if (needUpdate)
                UpdateUI();
        } catch (JSONException e) {
            // On a JSON parse error, the cache and working copy stay as they were.
            e.printStackTrace();
        }
    }

    public void showProgressDialog() {
        // A new dialog is created only when none is showing, so repeated calls do not stack
        // dialogs.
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

    /**
     * Update all notification settings for user from server and show it to user
     */
    private void UpdateUI() {
        // Draws every control from a copy of the working settings, then applies the mode rules
        // that may disable rows and show mode labels.
        UserSettings mCorrectedUserSettings = new UserSettings(mUserSettings_LOCAL);
        if (mCorrectedUserSettings != null) {
            // Switch listeners are removed while states are set from code; otherwise each
            // setChecked would post a change back to the server.
            notifImpactSwh.setOnCheckedChangeListener(null);
            notifEvacuationSwh.setOnCheckedChangeListener(null);
            notifSpeedSwh.setOnCheckedChangeListener(null);
            notifZoneSwh.setOnCheckedChangeListener(null);
            notifAutostartSwh.setOnCheckedChangeListener(null);
            // Inverse of the seek bar mapping: a low level of 25 gives progress 0, 15 gives 50,
            // and 5 gives 100.
            notifImpactSb.setProgress((int) ((25 - mCorrectedUserSettings.getPunchLowLevel()) / 0.2f));
            notifImpactSb.setEnabled(mCorrectedUserSettings.getPunchSettings().isSendPush());
            // Speed is clamped to 200, so a stored 250 shows as 200.
            notifSpeedSb.setProgress(Math.min(200, mCorrectedUserSettings.getSpeedAlertValue()));
            notifSpeedSb.setMax(200);
            BlowTextValue((int) ((25 - mCorrectedUserSettings.getPunchLowLevel()) / 0.2f), notifImpactTv);
            notifImpactSwh.setChecked(mCorrectedUserSettings.getPunchSettings().isSendPush());
            notifZoneSwh.setChecked(mCorrectedUserSettings.isAllowedAreaEnabled());
            notifAutostartSwh.setChecked(mCorrectedUserSettings.isAutostartNotificationEnabled());
            setEnableZoneBtn(mCorrectedUserSettings.isAllowedAreaEnabled());
            notifSpeedSwh.setChecked(mCorrectedUserSettings.isSpeedAlertEnabled());
            notifSpeedSb.setEnabled(mCorrectedUserSettings.isSpeedAlertEnabled());
            notifSpeedTv.setText(String.format(Locale.getDefault(),"%d %s", notifSpeedSb.getProgress(), getString(R.string.car_km_h)));
            notifEvacuationSwh.setChecked(mCorrectedUserSettings.isTowingNotificationEnabled());
            notifImpactSwh.setOnCheckedChangeListener(onCheckedChangeListener);
            notifEvacuationSwh.setOnCheckedChangeListener(onCheckedChangeListener);
            notifSpeedSwh.setOnCheckedChangeListener(onCheckedChangeListener);
            notifZoneSwh.setOnCheckedChangeListener(onCheckedChangeListener);
            notifAutostartSwh.setOnCheckedChangeListener(onCheckedChangeListener);
            // The literal check always holds, so the mode rules below always run.
            if("toyotame".contains("toyotame")) {
                final ModesSettings modesSettings = mCorrectedUserSettings.getModesSettings();
                // Service mode disables every row; travel mode also disables towing; valet mode
                // also disables speed and zone.
                disableEnableControls(!modesSettings.isServiceModeEnabled(), notifImpactLayout);
                disableEnableControls(!modesSettings.isTravelModeEnabled() && !modesSettings.isServiceModeEnabled(), notifEvacuationLayout);
                disableEnableControls(!modesSettings.isValetModeEnabled() && !modesSettings.isServiceModeEnabled(), notifSpeedLayout);
                disableEnableControls(!modesSettings.isValetModeEnabled() && !modesSettings.isServiceModeEnabled(), notifZoneLayout);
                disableEnableControls(!modesSettings.isServiceModeEnabled(), notifAutostartLayout);
                Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.btn_edit_default);
                TextView modeLabelImpact = notifImpactLayout.findViewById(R.id.modeLabelImpact);
                TextView modeLabelTowing = notifEvacuationLayout.findViewById(R.id.modeLabelTowing);
                TextView modeLabelSpeed = notifSpeedLayout.findViewById(R.id.modeLabelSpeed);
                TextView modeLabelZone = notifZoneLayout.findViewById(R.id.modeLabelZone);
                TextView modeLabelAutostart = notifAutostartLayout.findViewById(R.id.modeLabelAutostart);
                TextView modeLabelDescriptionImpact = notifImpactLayout.findViewById(R.id.modeLabelDescriptionImpact);
                TextView modeLabelDescriptionTowing = notifEvacuationLayout.findViewById(R.id.modeLabelDescriptionTowing);
                TextView modeLabelDescriptionSpeed = notifSpeedLayout.findViewById(R.id.modeLabelDescriptionSpeed);
                TextView modeLabelDescriptionZone = notifZoneLayout.findViewById(R.id.modeLabelDescriptionZone);
                TextView modeLabelDescriptionAutostart = notifAutostartLayout.findViewById(R.id.modeLabelDescriptionAutostart);
                // Mode labels start hidden, and only the active modes below make some of them
                // visible again.
                modeLabelImpact.setVisibility(View.GONE);
                modeLabelTowing.setVisibility(View.GONE);
                // The seek bars are re-enabled from the switch state and mode, overriding the
                // enabled state set above.
                notifImpactSb.setEnabled(notifImpactSwh.isChecked() && !modesSettings.isServiceModeEnabled());
                notifSpeedSb.setEnabled(mCorrectedUserSettings.isSpeedSeekbarEnabled());
                modeLabelSpeed.setVisibility(View.GONE);
                modeLabelZone.setVisibility(View.GONE);
                modeLabelAutostart.setVisibility(View.GONE);
                modeLabelDescriptionImpact.setVisibility(View.GONE);
                modeLabelDescriptionTowing.setVisibility(View.GONE);
                modeLabelDescriptionSpeed.setVisibility(View.GONE);
                modeLabelDescriptionZone.setVisibility(View.GONE);
                modeLabelDescriptionAutostart.setVisibility(View.GONE);
                drawable.mutate().setColorFilter(ContextCompat.getColor(mContext, R.color.settings_notification), PorterDuff.Mode.SRC_IN);
                // Modes are checked in order service, travel, valet; when several are on, later
                // blocks overwrite the description texts set by earlier ones.
                if (!modesSettings.isNormalMode()) {
                    if (modesSettings.isServiceModeEnabled()) {
                        modeLabelDescriptionImpact.setText(mResources.getString(R.string.settings_mode_description_inactive));
                        modeLabelDescriptionTowing.setText(mResources.getString(R.string.settings_mode_description_inactive));
                        modeLabelDescriptionSpeed.setText(mResources.getString(R.string.settings_mode_description_inactive));
                        modeLabelDescriptionZone.setText(mResources.getString(R.string.settings_mode_description_inactive));
                        modeLabelDescriptionAutostart.setText(mResources.getString(R.string.settings_mode_description_inactive));
                        modeLabelImpact.setVisibility(View.VISIBLE);
                        modeLabelTowing.setVisibility(View.VISIBLE);
                        modeLabelSpeed.setVisibility(View.VISIBLE);
                        modeLabelZone.setVisibility(View.VISIBLE);
                        modeLabelAutostart.setVisibility(View.VISIBLE);
                        modeLabelDescriptionImpact.setVisibility(View.VISIBLE);
                        modeLabelDescriptionTowing.setVisibility(View.VISIBLE);
                        modeLabelDescriptionSpeed.setVisibility(View.VISIBLE);
                        modeLabelDescriptionZone.setVisibility(View.VISIBLE);
                        modeLabelDescriptionAutostart.setVisibility(View.VISIBLE);
                        String label = mResources.getString(R.string.settings_convenience_service_mode_on);
                        modeLabelImpact.setText(label);
                        modeLabelTowing.setText(label);
                        modeLabelSpeed.setText(label);
                        modeLabelZone.setText(label);
                        modeLabelAutostart.setText(label);
                    }
                    if (modesSettings.isTravelModeEnabled()) {
                        modeLabelDescriptionImpact.setText(mResources.getString(R.string.settings_mode_description_active));
                        modeLabelDescriptionTowing.setText(mResources.getString(R.string.settings_mode_description_inactive));
                        modeLabelDescriptionSpeed.setText(mResources.getString(R.string.settings_mode_description_active));
                        modeLabelDescriptionZone.setText(mResources.getString(R.string.settings_mode_description_active));
                        // In travel mode only the towing row shows a label, and its title is
                        // cleared so just the description remains.
                        modeLabelTowing.setVisibility(View.VISIBLE);
                        modeLabelDescriptionTowing.setVisibility(View.VISIBLE);
                        modeLabelTowing.setText("");
                    }
                    if (modesSettings.isValetModeEnabled()) {
                        modeLabelDescriptionImpact.setText(mResources.getString(R.string.settings_mode_description_active));
                        modeLabelDescriptionTowing.setText(mResources.getString(R.string.settings_mode_description_active));
                        modeLabelDescriptionSpeed.setText(mResources.getString(R.string.settings_mode_description_active_changed));
                        modeLabelDescriptionZone.setText(mResources.getString(R.string.settings_mode_description_active_changed));
                        modeLabelSpeed.setVisibility(View.VISIBLE);
                        modeLabelZone.setVisibility(View.VISIBLE);
                        modeLabelDescriptionSpeed.setVisibility(View.VISIBLE);
                        modeLabelDescriptionZone.setVisibility(View.VISIBLE);
                        // Valet mode switches the edit drawable's filter to the disabled color and
                        // clears the speed and zone titles.
                        drawable.mutate().setColorFilter(ContextCompat.getColor(mContext, R.color.settings_disable), PorterDuff.Mode.SRC_IN);
                        modeLabelSpeed.setText("");
                        modeLabelZone.setText("");
                    }
                }
                // The zone button is usable only when the allowed area is on and neither valet nor
                // service mode is active.
                setEnableZoneBtn(mCorrectedUserSettings.isAllowedAreaEnabled() && !modesSettings.isValetModeEnabled() && !modesSettings.isServiceModeEnabled());
            }
            // On the first redraw, the rows hidden in onCreateView are revealed; later calls leave
            // visibility alone.
            if(notifImpactLayout.getVisibility() != View.VISIBLE) {
                notifImpactLayout.setVisibility(View.VISIBLE);
                notifSpeedLayout.setVisibility(View.VISIBLE);
                notifZoneLayout.setVisibility(View.VISIBLE);
                notifAutostartLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Recursively sets the enabled state of every descendant of vg, but not vg itself, so the row
     * container keeps its own state.
     */
    private void disableEnableControls(boolean enable, ViewGroup vg){
        for (int i = 0; i < vg.getChildCount(); i++){
            View child = vg.getChildAt(i);
            child.setEnabled(enable);
            if (child instanceof ViewGroup){
                disableEnableControls(enable, (ViewGroup)child);
            }
        }
    }

    /**
     * Tints the button background with the accent color or the disabled color and sets its enabled
     * state to match.
     */
    private void setEnableZoneBtn(boolean enable) {
        Drawable wrapDrawable = DrawableCompat.wrap(notifZoneBtn.getBackground());
        if(enable)
            DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(mContext, R.color.accent));
        else
            DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(mContext, R.color.settings_disable));
        // The tinted drawable is unwrapped and set back as the background so the tint shows on the
        // button.
        notifZoneBtn.setBackgroundDrawable(DrawableCompat.unwrap(wrapDrawable));
        notifZoneBtn.setEnabled(enable);
    }

    /**
     * Bands of 20: 0 to 19 very low, 20 to 39 low, 40 to 59 medium, 60 to 79 high, 80 to 100
     * maximum; values outside 0 to 100 leave the text unchanged.
     */
    public void BlowTextValue(int value, TextView description) {
        if (value >= 0 && value < 20)
            description.setText(mContext.getString(R.string.settings_very_low));
        if (value >= 20 && value < 40)
            description.setText(mContext.getString(R.string.settings_low));
        if (value >= 40 && value < 60)
            description.setText(mContext.getString(R.string.settings_medium));
        if (value >= 60 && value < 80)
            description.setText(mContext.getString(R.string.settings_high));
        if (value >= 80 && value <= 100)
            description.setText(mContext.getString(R.string.settings_maximum));
    }

    /**
     * Posts the towing switch's new state; when towing is turned on while impact notifications are
     * off, it first asks whether to turn impact on as well.
     */
    private void showTowingAttention(boolean isChecked) {
        if(isChecked) {
            // With impact already on, towing is posted directly with false as the rollback.
            if(notifImpactSwh.isChecked()) {
                currentJSON = makePostJSON(new Pair<>(AppConstants.SETTING_TOWING_SETTINGS_NEW_API, false));
                postJSON = makePostJSON(new Pair<>(AppConstants.SETTING_TOWING_SETTINGS_NEW_API, true));
                sendBroadCastPut(postJSON, currentJSON);
            } else {
                // The dialog can only be closed by its buttons or by back, and back is handled
                // like answering no.
                new MaterialDialog.Builder(mContext)
                        .title(R.string.alert_attention)
                        .content(R.string.settings_towing_warning_on)
                        .positiveText(R.string.settings_yes)
                        .negativeText(R.string.settings_no)
                        .canceledOnTouchOutside(false)
                        .cancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                // Cancelling keeps impact as it is and posts only towing on.
                                currentJSON = makePostJSON(new Pair<>(AppConstants.SETTING_TOWING_SETTINGS_NEW_API, false));
                                postJSON = makePostJSON(new Pair<>(AppConstants.SETTING_TOWING_SETTINGS_NEW_API, true));
                                sendBroadCastPut(postJSON, currentJSON);
                            }
                        })
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Impact is switched on with its listener detached, so the generic
                                // handler does not post a separate impact change.
                                notifImpactSwh.setOnCheckedChangeListener(null);
                                notifImpactSwh.setChecked(true);
                                notifImpactSwh.setOnCheckedChangeListener(onCheckedChangeListener);
                                notifImpactSb.setEnabled(notifImpactSwh.isChecked());
                                UserSettings previousSettings = mUserSettings_LOCAL != null ? mUserSettings_LOCAL : mRemotoOptions.getUserSettings();
                                // If the previous sensitivity fell in the very-low band, below
                                // progress 20 (a low level of 25 gives progress 0), the seek bar
                                // is raised to 50, a low level of 15.
                                if ((int) ((25 - previousSettings.getPunchLowLevel()) / 0.2f) < 20) {
                                    // The seek bar listener is detached so moving the thumb from
                                    // code does not run the seek bar callbacks.
                                    notifImpactSb.setOnSeekBarChangeListener(null);
                                    notifImpactSb.setProgress(50);
                                    notifImpactSb.setOnSeekBarChangeListener(onSeekBarChangeListener);
                                    int correctPunch = (int) Math.floor(25.0f - notifImpactSb.getProgress() * 0.2f);
                                    // The rollback restores towing off, impact off and the old low
                                    // level, so a failure undoes all three.
                                    currentJSON = makePostJSON(new Pair<>(AppConstants.SETTING_TOWING_SETTINGS_NEW_API, false),
                                            new Pair<>(AppConstants.SETTING_PUNCH_SETTINGS, false),
                                            new Pair<>(AppConstants.SETTING_PUNCH_LOW_LEVEL, previousSettings.getPunchLowLevel()));
                                    postJSON = makePostJSON(new Pair<>(AppConstants.SETTING_TOWING_SETTINGS_NEW_API, true),
                                            new Pair<>(AppConstants.SETTING_PUNCH_SETTINGS, true),
                                            new Pair<>(AppConstants.SETTING_PUNCH_LOW_LEVEL, correctPunch),
                                            new Pair<>(AppConstants.SETTING_PUNCH_HIGH_LEVEL, 25));
                                    sendBroadCastPut(postJSON, currentJSON);
                                } else {
                                    // When sensitivity is already high enough, only towing and
                                    // impact are turned on.
                                    currentJSON = makePostJSON(new Pair<>(AppConstants.SETTING_TOWING_SETTINGS_NEW_API, false),
                                            new Pair<>(AppConstants.SETTING_PUNCH_SETTINGS, false));
                                    postJSON = makePostJSON(new Pair<>(AppConstants.SETTING_TOWING_SETTINGS_NEW_API, true),
                                            new Pair<>(AppConstants.SETTING_PUNCH_SETTINGS, true));
                                    sendBroadCastPut(postJSON, currentJSON);
                                }
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Declining posts towing on alone, leaving impact notifications
                                // off.
                                currentJSON = makePostJSON(new Pair<>(AppConstants.SETTING_TOWING_SETTINGS_NEW_API, false));
                                postJSON = makePostJSON(new Pair<>(AppConstants.SETTING_TOWING_SETTINGS_NEW_API, true));
                                sendBroadCastPut(postJSON, currentJSON);
                            }
                        })
                        .show();
            }
        } else {
            // Turning towing off posts false with true as the rollback.
            currentJSON = makePostJSON(new Pair<>(AppConstants.SETTING_TOWING_SETTINGS_NEW_API, true));
            postJSON = makePostJSON(new Pair<>(AppConstants.SETTING_TOWING_SETTINGS_NEW_API, false));
            sendBroadCastPut(postJSON, currentJSON);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, demo users log a settings screen view, and
        // settings are refetched only while a full reload is still pending.
        if (!hidden) {
            if (mRemotoOptions.isDemoUser())
                GoogleAnaliticsUtil.sendView(GoogleAnaliticsUtil.settingsScreenName());
            if(needToUpdateAllSettings) {
                Log.e("sending broadcast get(hidden change)!!!!!!!!!!!!!!");
                sendBroadCastGet();
            }
        }
    }
}
