/*
 * Shows and edits the comfort auto-start settings: the engine run duration, the low and high
 * start-by-temperature thresholds and a weekly start schedule. Settings are fetched by starting
 * InternetIntentService. A local broadcast receiver picks them up from the RemotoOptions
 * singleton, copies them into a working UserSettings and redraws every control through UpdateUI.
 * Each user edit updates the UI at once, then posts only the changed keys as a JSON string
 * together with a JSON of their previous values. The receiver merges the new values into the
 * stored settings on success, or merges the old values back and redraws on failure. Edits are
 * posted only after the first settings load, and replies are heard only between onResume and
 * onPause.
 */
package com.prisator.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SwitchCompat;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.prisator.R;
import com.prisator.activity.VeryBaseActivity;
import com.prisator.constants.AppConstants;
import com.prisator.entity.ModesSettings;
import com.prisator.entity.RemotoOptions;
import com.prisator.entity.StartEngineTime;
import com.prisator.entity.UserSettings;
import com.prisator.entity.WeekSchedule;
import com.prisator.server.Response;
import com.prisator.service.InternetIntentService;
import com.prisator.service.MixPanelService;
import com.prisator.ui.RefreshLayoutExIntercepter;
import com.prisator.util.DateUtil;
import com.prisator.util.GoogleAnaliticsUtil;
import com.prisator.util.Log;
import com.prisator.util.SwipeRefreshLayoutManager;

import java.lang.reflect.Field;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class SettingsComfortFragment extends BaseFragment {


    /**
     * Number of day rows built in onCreateView; day indexes run 0 (Monday) to 6 (Sunday), matching
     * getPostKeyDayScheduleEnable and getDayTitleByNumber.
     */
    private static final int DAYS_PER_WEEK = 7;
    /**
     * Stays false until the first ACTION_getUserSettings reply arrives, so seek bar and switch
     * events fired before settings are loaded never reach the server.
     */
    private boolean shouldUpdateServer = false;
    Button comfortAddDayAndTime;
    /**
     * The three filters are registered in onResume and removed together in onPause, so replies
     * that arrive while the fragment is paused are not received here.
     */
    IntentFilter mGetUserAccountInfoIntentFilter = new IntentFilter(
            "com.prisator.service.InternetIntentService.ACTION_getAccountsInfo");
    LinearLayout comfortInfAutoStartLayout;
    LinearLayout comfortDurationLayout;
    LinearLayout comfortTempLayout;
    LinearLayout comfortDayWeekLayout;
    IntentFilter mGetUserSettingsIntentFilter = new IntentFilter(
            "com.prisator.service.InternetIntentService.ACTION_getUserSettings");
    IntentFilter mPutSpecifiedSettingsIntentFilter = new IntentFilter(
            "com.prisator.service.InternetIntentService.ACTION_postSpecifiedSettings");
    /**
     * Working copy of the settings that the controls are drawn from; it is replaced on each
     * settings load and rebuilt after every merge in setSpecifiedSetting. Day clicks are ignored
     * while it is null.
     */
    private UserSettings mUserSettings_LOCAL;
    private ProgressDialog progressDialog;
    /**
     * Singleton holding the server-side settings; the rollback JSON for schedule edits is read
     * from it, not from the working copy.
     */
    private RemotoOptions mRemotoOptions;
    private Context mContext;
    private Resources mResources;
    private RefreshLayoutExIntercepter mSwipeRefreshLayout;
    /**
     * True until a settings reply arrives and set again by pull-to-refresh; while true,
     * onHiddenChanged asks the service for settings again when the fragment is shown.
     */
    private boolean needToUpdateAllSettings = true;
    /**
     * Shared by the three seek bars so that dragging a thumb does not turn into a page swipe or a
     * pull-to-refresh.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // On press or move, the parent fragment's ViewPager is told not to intercept, and the
            // refresh layout stops intercepting until the finger lifts.
            if (event.getAction() == MotionEvent.ACTION_DOWN
                    || event.getAction() == MotionEvent.ACTION_MOVE) {

                // The parent fragment or its pager may be absent, in which case only the refresh
                // layout is locked.
                if (getParentFragment() != null && getParentFragment().getView() != null) {
                    if (getParentFragment().getView().findViewById(R.id.pager) != null)
                        ((ViewPager) getParentFragment().getView().findViewById(R.id.pager)).requestDisallowInterceptTouchEvent(true);
                }

                mSwipeRefreshLayout.disableInterceptTouchEvent(true);
            }

            // Only the refresh layout is unlocked here; the ViewPager's disallow flag is not
            // cleared by this listener.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                mSwipeRefreshLayout.disableInterceptTouchEvent(false);
            }
            // Returning false leaves the event unconsumed so the seek bar still moves its thumb.
            return false;
        }
    };
    /**
     * Handles both the day rows and the add button, and opens a dialog with a day spinner and a
     * time picker. Confirming sets the chosen day's start time and enables it; the negative button
     * switches the chosen day off. Either way the UI is updated first, then the change is posted
     * with the previous values for rollback.
     */
    private View.OnClickListener daysClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {

            // Settings not yet loaded: there is nothing to edit or to roll back to.
            if (mUserSettings_LOCAL == null)
                return;

            // Day rows carry their Integer index as tag (set in onCreateView); the add button has
            // no tag.
            Object tagObj = arg0.getTag();
            final boolean finalIsIncludeSelectDay;

            // Add button: the spinner offers only days that are currently off, and the dialog
            // starts on the first of them. updateDayOfWeekUI hides the button when no day is off,
            // which keeps get(0) from running on an empty list.
            if (tagObj == null) {
                finalIsIncludeSelectDay = false;
                tagObj = getDays(0, finalIsIncludeSelectDay).get(0);
            } else {
                finalIsIncludeSelectDay = true;
            }
            // From here on val is the day the dialog opens on, and finalIsIncludeSelectDay says
            // whether that day is offered even though it is already scheduled.
            if (tagObj instanceof Integer) {

                final int val = (int) tagObj;

                // The row's stored hour and minute preset the time picker and the dialog title.
                final DayOfWeek day = daysOfWeek.get(val);
                final MaterialDialog builder = new MaterialDialog.Builder(mContext)
                        .title("Time")
                        .titleColorRes(R.color.white)
                        .customView(R.layout.dialog_time_as, true)
                        .positiveText(R.string.registration_done_)
                        .negativeText(R.string.settings_off_full)
                        .positiveColorRes(R.color.accent)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // The spinner's position is mapped back to a day index by
                                // rebuilding the same getDays list used to fill it. This holds
                                // because no row changes while the dialog is open.
                                View view = dialog.getCustomView();
                                Spinner spinner = (Spinner) view.findViewById(R.id.spinner);
                                TimePicker timePicker = (TimePicker) view.findViewById(R.id.timePicker);

                                ArrayList<Integer> days = getDays(val, finalIsIncludeSelectDay);
                                int selectedDay = days.get(spinner.getSelectedItemPosition());
                                // Captures the stored schedule for the selected day before
                                // anything changes, so a failed post can restore it.
                                String currentJSON = getDayScheduleJSON(selectedDay,
                                        mRemotoOptions.getUserSettings().getWeekSchedule().getWeekScheduleAsList().get(selectedDay).getHour(),
                                        mRemotoOptions.getUserSettings().getWeekSchedule().getWeekScheduleAsList().get(selectedDay).getMinute(),
                                        mRemotoOptions.getUserSettings().getWeekSchedule().getWeekScheduleAsList().get(selectedDay).getEnabled());
                                // UI and working copy are updated before the post is sent; the
                                // receiver reverts them if the server rejects it.
                                updateDayOfWeekUI(selectedDay, true, DateUtil.pickHour(timePicker), DateUtil.pickMinute(timePicker));
                                mUserSettings_LOCAL.setWeekSchedule(selectedDay, DateUtil.pickHour(timePicker), DateUtil.pickMinute(timePicker), true);
                                String postJSON = getDayScheduleJSON(selectedDay, DateUtil.pickHour(timePicker), DateUtil.pickMinute(timePicker), true);
                                sendBroadCastPut(postJSON, currentJSON);


                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {

                                // Same day lookup as onPositive, but the day is switched off with
                                // its time reset to 00:00.
                                View view = dialog.getCustomView();
                                Spinner spinner = (Spinner) view.findViewById(R.id.spinner);
                                ArrayList<Integer> days = getDays(val, finalIsIncludeSelectDay);
                                int selectedDay = days.get(spinner.getSelectedItemPosition());
                                String currentJSON = getDayScheduleJSON(selectedDay,
                                        mRemotoOptions.getUserSettings().getWeekSchedule().getWeekScheduleAsList().get(selectedDay).getHour(),
                                        mRemotoOptions.getUserSettings().getWeekSchedule().getWeekScheduleAsList().get(selectedDay).getMinute(),
                                        mRemotoOptions.getUserSettings().getWeekSchedule().getWeekScheduleAsList().get(selectedDay).getEnabled());
                                updateDayOfWeekUI(selectedDay, false, 0, 0);
                                mUserSettings_LOCAL.setWeekSchedule(selectedDay, 0, 0, false);
                                String postJSON = getDayScheduleJSON(selectedDay, 0, 0, false);
                                sendBroadCastPut(postJSON, currentJSON);

                            }
                        }).build();
                // Example: Monday scheduled and the user taps the Wednesday row (tag 2).
                // getDays(2, true) gives [1, 2, 3, 4, 5, 6]: Monday is left out as scheduled,
                // Wednesday is kept as the tapped day, and the loop below selects position 1.
                ArrayList<Integer> days = getDays(val, finalIsIncludeSelectDay);

                View view = builder.getCustomView();
                Spinner spinner = (Spinner) view.findViewById(R.id.spinner);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
                        android.R.layout.simple_spinner_item, getSpinnerList(days));
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);

                for (int i = 0; i < days.size(); i++)
                    if (days.get(i) == val)
                        spinner.setSelection(i);

                // The picker follows the device's 12/24-hour setting, and its divider colour is
                // replaced through reflection in setColorTimePicker.
                TimePicker timePicker = (TimePicker) view.findViewById(R.id.timePicker);
                setColorTimePicker(timePicker);
                timePicker.setIs24HourView(DateFormat.is24HourFormat(mContext));
                DateUtil.setHour(timePicker, day.hour);
                DateUtil.setMinute(timePicker, day.minute);

                // Keeps the dialog title showing the picked time while the user scrolls.
                timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                    @Override
                    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                        builder.setTitle(formatTime(hourOfDay, minute));
                    }
                });

                // Gives the dialog's title frame the accent background and equal padding on all
                // four sides.
                LinearLayout titleFrame = (LinearLayout) builder.getView().findViewById(R.id.titleFrame);
                titleFrame.setBackgroundColor(ContextCompat.getColor(mContext, R.color.accent));
                titleFrame.setPadding(
                        (int) getResources().getDimension(R.dimen.md_dialog_frame_margin),
                        (int) getResources().getDimension(R.dimen.md_dialog_frame_margin),
                        (int) getResources().getDimension(R.dimen.md_dialog_frame_margin),
                        (int) getResources().getDimension(R.dimen.md_dialog_frame_margin));
                builder.setTitle(formatTime(day.hour, day.minute));
                builder.show();

            }
        }
    };
    /**
     * One entry per day row, in day-index order 0..6; built in onCreateView and read by getDays,
     * updateDayOfWeekUI and the day click handler.
     */
    private List<DayOfWeek> daysOfWeek;
    /**
     * Dispatches on the three service actions registered in onResume.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Account info reply: only closes the progress dialog.
            if (intent.getAction().equals("com.prisator.service.InternetIntentService.ACTION_getAccountsInfo")) {

                hideProgressDialog();


            } else if (intent.getAction().equals("com.prisator.service.InternetIntentService.ACTION_getUserSettings")) {

                // The reply carries a Response whose status decides whether an error pop-up is
                // shown.
                Response serverResponseStatus = intent.getParcelableExtra("EXTRA_RESPONSE");

                // Any settings reply, successful or not, ends the need to reload when the fragment
                // is shown again.
                needToUpdateAllSettings = false;

                mSwipeRefreshLayout.setRefreshing(false);
                // Reads the settings from the singleton rather than from the intent. When settings
                // are present they are shown even if the response reports an error, in which case
                // the error is popped up first.
                UserSettings us = RemotoOptions.getInstance(mContext).getUserSettings();
                if (us != null) {

                    if (serverResponseStatus != null && !serverResponseStatus.isSuccessful())
                        ((VeryBaseActivity) getActivity()).appearErrorPopUpMessage(serverResponseStatus
                                .getStatusCode(), serverResponseStatus.getErrorMessage());

                    // Replaces the working copy wholesale, redraws every control, and only then
                    // allows edits to be posted, so the redraw itself posts nothing.
                    mUserSettings_LOCAL = us;
                    mRemotoOptions.setIgnitionEngine(mUserSettings_LOCAL.getIgnitionButtonAvailable());
                    UpdateUI();
                    shouldUpdateServer = true;
                }


            } else if (intent.getAction().equals("com.prisator.service.InternetIntentService.ACTION_postSpecifiedSettings")) {

                // Reply to a partial update; the intent carries back both JSON strings under the
                // same extra names used in sendBroadCastPut.
                Response serverResponseStatus = intent.getParcelableExtra("EXTRA_RESPONSE");

                MixPanelService.INSTANCE.trackSetSettings();
                // While the fragment is hidden, or when no Response is attached, the stored
                // settings are left untouched.
                if (!isHidden() && serverResponseStatus != null) {
                    if (serverResponseStatus.isSuccessful()) {
                        ((VeryBaseActivity) getActivity()).appearSuccessPopUpMessage(0);
                        // Success: the posted values are merged into the stored settings; the
                        // controls already show them, so there is no redraw.
                        setSpecifiedSetting(intent.getStringExtra("extra_event_data"), false);
                    } else {
                        ((VeryBaseActivity) getActivity()).appearErrorPopUpMessage(serverResponseStatus
                                .getStatusCode(), serverResponseStatus.getErrorMessage());
                        // Failure: the pre-edit values are merged back and the controls are
                        // redrawn to match.
                        setSpecifiedSetting(intent.getStringExtra("extra_event_data_2"), true);
                        UpdateUI();
                    }
                }

            }
        }
    };

    /**
     * The seek bars map progress to values: duration is progress + 1 minutes, the low temperature
     * is progress - 40, and the high temperature is 80 - progress, so the high bar runs in
     * reverse.
     */
    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            String postJSON = "";
            String currentJSON = "";

            switch (seekBar.getId()) {


                case R.id.comfortDurationSb:

                    // Example: progress 9 gives a 10 minute run; progress 0 gives 1 minute.
                    int duration = seekBar.getProgress() + 1;
                    String minutes = getResources().getString(R.string.settings_min);
                    comfortDurationTv.setText(String.format(Locale.getDefault(), "%d %s", duration, minutes));

                    // Previous value comes from the working copy, since seek bar edits are not
                    // written back to it before the post.
                    currentJSON = makePostJSON(new Pair<>(AppConstants.SETTING_START_ENGINE_INTERVAL, mUserSettings_LOCAL.getStartEngineInterval()));
                    postJSON = makePostJSON(new Pair<>(AppConstants.SETTING_START_ENGINE_INTERVAL, duration));
                    break;

                case R.id.comfortTempSb:

                    // Low and high temperatures are always posted as a pair so the server receives
                    // a consistent range.
                    comfortTempTv.setText(String.format("%d %s", comfortTempSb.getProgress() - 40,
                            getResources().getString(R.string.settings_grad)));
                    currentJSON = makePostJSON(new Pair<>(AppConstants.SETTING_START_BY_TEMP_LOW_VALUE, mUserSettings_LOCAL.getStartByTempLowValue()),
                            new Pair<>(AppConstants.SETTING_START_BY_TEMP_HIGH_VALUE, mUserSettings_LOCAL.getStartByTempHighValue()));

                    // Example: low progress 20 and high progress 30 post a low of -20 and a high
                    // of 50.
                    postJSON = makePostJSON(new Pair<>(AppConstants.SETTING_START_BY_TEMP_LOW_VALUE, comfortTempSb.getProgress() - 40),
                            new Pair<>(AppConstants.SETTING_START_BY_TEMP_HIGH_VALUE, 80 - comfortTemp2Sb.getProgress()));
                    break;

                case R.id.comfortTemp2Sb:

                    comfortTemp2Tv.setText(String.format("%d %s", 80 - comfortTemp2Sb.getProgress(),
                            getResources().getString(R.string.settings_grad)));
                    // Same pair as the low bar's case, listed with the high key first.
                    currentJSON = makePostJSON(new Pair<>(AppConstants.SETTING_START_BY_TEMP_HIGH_VALUE, mUserSettings_LOCAL.getStartByTempHighValue()),
                            new Pair<>(AppConstants.SETTING_START_BY_TEMP_LOW_VALUE, mUserSettings_LOCAL.getStartByTempLowValue()));
                    postJSON = makePostJSON(new Pair<>(AppConstants.SETTING_START_BY_TEMP_HIGH_VALUE, 80 - comfortTemp2Sb.getProgress()),
                            new Pair<>(AppConstants.SETTING_START_BY_TEMP_LOW_VALUE, comfortTempSb.getProgress() - 40));
                    break;
            }

            // A range that fails comfortTempValid is not posted; that check also resets both bars
            // from the working copy.
            if (shouldUpdateServer && comfortTempValid()) {
                sendBroadCastPut(postJSON, currentJSON);
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @SuppressLint("DefaultLocale")
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Runs for user drags and for setProgress calls alike. It only updates labels and
            // keeps the low value strictly below the high value; nothing is posted from here.
            switch (seekBar.getId()) {

                case R.id.comfortDurationSb:

                    String minutes = getResources().getString(R.string.settings_min);
                    comfortDurationTv.setText(String.format(Locale.getDefault(), "%d %s", seekBar.getProgress() + 1, minutes));

                    break;

                case R.id.comfortTempSb:

                    comfortTempTv.setText(String.format("%d %s", comfortTempSb.getProgress() - 40,
                            getResources().getString(R.string.settings_grad)));

                    // Example: low progress 70 gives 30; high progress 55 gives 25. Since 30 >=
                    // 25, the high bar is set to -(31) + 80 = 49, which gives 31, one degree above
                    // the low value.
                    if (comfortTempSb.getProgress() - 40 >= 80 - comfortTemp2Sb.getProgress()) {
                        comfortTemp2Sb.setProgress(-(comfortTempSb.getProgress() - 40 + 1) + 80);
                    }

                    break;

                case R.id.comfortTemp2Sb:
                    comfortTemp2Tv.setText(String.format("%d %s", 80 - comfortTemp2Sb.getProgress(),
                            getResources().getString(R.string.settings_grad)));
                    // Example: high progress 55 gives 25 against a low of 30, so the low bar is
                    // set to 80 - 55 - 1 + 40 = 64, which gives 24, one degree below the high
                    // value.
                    if (comfortTempSb.getProgress() - 40 >= 80 - comfortTemp2Sb.getProgress()) {
                        comfortTempSb.setProgress(80 - comfortTemp2Sb.getProgress() - 1 + 40);
                    }
                    break;
            }
        }
    };
    /**
     * Reacts to the temperature switches, enabling the matching seek bar and posting the new
     * enabled flag. The previous value is taken to be the opposite of the new checked state.
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {

            // No server settings loaded yet, so the toggle is ignored.
            if (RemotoOptions.getInstance(mContext).getUserSettings() == null) {
                return;
            }

            String postJSON = "";
            String currentJSON = "";
            switch (buttonView.getId()) {

                case R.id.comfortTempSwh:

                    // The seek bar follows the switch, so a disabled threshold cannot be dragged.
                    comfortTempSb.setEnabled(comfortTempSwh.isChecked());
                    // Rollback state is the inverse of the new switch state, not a value read from
                    // stored settings.
                    currentJSON = makePostJSON(new Pair<>(AppConstants.SETTING_START_BY_TEMP_LOW_ENABLED, !comfortTempSwh.isChecked()));
                    postJSON = makePostJSON(new Pair<>(AppConstants.SETTING_START_BY_TEMP_LOW_ENABLED, comfortTempSwh.isChecked()));
                    break;

                case R.id.comfortTemp2Swh:

                    comfortTemp2Sb.setEnabled(comfortTemp2Swh.isChecked());

                    // A stored high threshold of 0 is treated as unset: turning the switch on also
                    // posts a high value of 20, with 0 as the rollback value.
                    if (mUserSettings_LOCAL.getStartByTempHighValue() == 0) {
                        currentJSON = makePostJSON(new Pair<>(AppConstants.SETTING_START_BY_TEMP_HIGH_ENABLED, !comfortTemp2Swh.isChecked()),
                                new Pair<>(AppConstants.SETTING_START_BY_TEMP_HIGH_VALUE, 0));
                        postJSON = makePostJSON(new Pair<>(AppConstants.SETTING_START_BY_TEMP_HIGH_ENABLED, comfortTemp2Swh.isChecked()),
                                new Pair<>(AppConstants.SETTING_START_BY_TEMP_HIGH_VALUE, 20));
                    } else {
                        currentJSON = makePostJSON(new Pair<>(AppConstants.SETTING_START_BY_TEMP_HIGH_ENABLED, !comfortTemp2Swh.isChecked()));
                        postJSON = makePostJSON(new Pair<>(AppConstants.SETTING_START_BY_TEMP_HIGH_ENABLED, comfortTemp2Swh.isChecked()));
                    }

                    break;
            }

            // Same guard as the seek bars: nothing is posted before the first load or for an
            // invalid range.
            if (shouldUpdateServer && comfortTempValid()) {
                sendBroadCastPut(postJSON, currentJSON);
            }
        }
    };
    SeekBar comfortDurationSb;
    SeekBar comfortTempSb;
    SeekBar comfortTemp2Sb;
    TextView comfortDurationTv;
    TextView comfortTempTv;
    TextView comfortTemp2Tv;
    LinearLayout daysOfWeekContainer;
    SwitchCompat comfortTempSwh;
    SwitchCompat comfortTemp2Swh;
    SwitchCompat comfortInfAutoStartSwh;

    /**
     * Context, resources and the RemotoOptions singleton are cached here because the listeners and
     * the receiver use them outside the view callbacks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mRemotoOptions = RemotoOptions.getInstance(mContext);
        mResources = getActivity().getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // The inflater is taken from the cached context instead of the parameter.
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = layoutInflater.inflate(R.layout.fragment_settings_comfort, container, false);

        // Make the main layout and the one for each day
        daysOfWeek = new ArrayList<>();

        // Receives the seven day rows inflated in the loop below.
        daysOfWeekContainer = (LinearLayout) view.findViewById(R.id.DaysOfWeekContainer);

        // initialize controls
        comfortTempSwh = (SwitchCompat) view.findViewById(R.id.comfortTempSwh);

        comfortDurationSb = (SeekBar) view.findViewById(R.id.comfortDurationSb);
        comfortTempSb = (SeekBar) view.findViewById(R.id.comfortTempSb);

        comfortDurationTv = (TextView) view.findViewById(R.id.comfortDurationTv);
        comfortTempTv = (TextView) view.findViewById(R.id.comfortTempTv);
        comfortAddDayAndTime = (Button) view.findViewById(R.id.comfortAddDayAndTime);

        comfortInfAutoStartLayout = (LinearLayout) view.findViewById(R.id.comfortInfAutoStartLayout);
        comfortDurationLayout = (LinearLayout) view.findViewById(R.id.comfortDurationLayout);
        comfortTempLayout = (LinearLayout) view.findViewById(R.id.comfortTempLayout);
        comfortDayWeekLayout = (LinearLayout) view.findViewById(R.id.comfortDayWeekLayout);

        mSwipeRefreshLayout = (RefreshLayoutExIntercepter) view.findViewById(R.id.swipeRefreshLayout);

        comfortInfAutoStartSwh = (SwitchCompat) view.findViewById(R.id.comfortInfAutoStartSwh);
        comfortTemp2Swh = (SwitchCompat) view.findViewById(R.id.comfortTemp2Swh);
        comfortTemp2Sb = (SeekBar) view.findViewById(R.id.comfortTemp2Sb);
        comfortTemp2Tv = (TextView) view.findViewById(R.id.comfortTemp2Tv);

        // Several of these listeners are attached again further down, before any user input can
        // reach them.
        comfortInfAutoStartSwh.setOnCheckedChangeListener(onCheckedChangeListener);
        comfortTemp2Swh.setOnCheckedChangeListener(onCheckedChangeListener);
        comfortTemp2Sb.setOnSeekBarChangeListener(onSeekBarChangeListener);
        SwipeRefreshLayoutManager.initSwipeRefreshLayout(mSwipeRefreshLayout, view.getContext());
        // Pull-to-refresh marks the settings as stale and asks the service for a fresh copy; the
        // receiver stops the spinner.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                needToUpdateAllSettings = true;
                sendBroadCastGet();
            }
        });

        // set listeners
        comfortTempSwh.setOnCheckedChangeListener(onCheckedChangeListener);
        comfortDurationSb.setOnSeekBarChangeListener(onSeekBarChangeListener);
        comfortTempSb.setOnSeekBarChangeListener(onSeekBarChangeListener);


        // Create layout for each day
        for (int i = 0; i < DAYS_PER_WEEK; i++) {

            // Each row is inflated without attaching and added to the container only after its
            // views are wired.
            View dayOfWeek = layoutInflater.inflate(R.layout.item_dayofweek, daysOfWeekContainer, false);

            if (dayOfWeek != null) {

                // The row's index is its tag, which daysClickListener uses to find the row again.
                // Hour and minute start at 0 until updateDayOfWeekUI fills them in.
                DayOfWeek curDay = new DayOfWeek();
                /**  Sets the onClickListener to the layoutView of each day - for time and day
                 *   Also sets the tag and the dayText of each day*/
                curDay.viewLayout = (LinearLayout) dayOfWeek.findViewById(R.id.llTimeLayoutView);
                curDay.viewLayout.setOnClickListener(daysClickListener);
                curDay.Day = (TextView) dayOfWeek.findViewById(R.id.llDay);
                curDay.Time = (TextView) dayOfWeek.findViewById(R.id.llTimeText);
                curDay.viewLayout.setTag(Integer.valueOf(i));
                curDay.hour = 0;
                curDay.minute = 0;
                // Row titles come from getDayTitleByNumber, so index 0 shows the locale's name for
                // Monday.
                curDay.Day.setText(getDayTitleByNumber(i));
                daysOfWeek.add(curDay);
            }

            // Add the new layout to the main days layout
            if (dayOfWeek != null) daysOfWeekContainer.addView(dayOfWeek);

        }

        // Sets touch listener for all scheduler controls
        comfortDurationSb.setOnTouchListener(touchListener);
        // Only the seek bars need the intercept lock; switches and buttons take taps, not drags.
        comfortTempSb.setOnTouchListener(touchListener);
        comfortTemp2Sb.setOnTouchListener(touchListener);

        // The three sections stay invisible until UpdateUI first has settings to show.
        comfortDurationLayout.setVisibility(View.INVISIBLE);
        comfortTempLayout.setVisibility(View.INVISIBLE);
        comfortDayWeekLayout.setVisibility(View.INVISIBLE);

        // MULTIPLY tints the button's existing background with the accent colour rather than
        // replacing it; UpdateUI applies the same tint again.
        comfortAddDayAndTime.getBackground().setColorFilter(ContextCompat.getColor(mContext, R.color.accent), PorterDuff.Mode.MULTIPLY);
        comfortAddDayAndTime.setOnClickListener(daysClickListener);


        return view;
    }

    /**
     * Settings are requested on every view creation. The spinner is shown only when no cached
     * settings exist yet, so cached data is not hidden behind it.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        sendBroadCastGet();

        if (mRemotoOptions.getUserSettings() == null) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }


    /**
     * Registers one receiver for all three actions; each registration adds a filter for the same
     * receiver instance.
     */
    @Override
    public void onResume() {

        super.onResume();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                broadcastReceiver, mGetUserAccountInfoIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                broadcastReceiver, mGetUserSettingsIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                broadcastReceiver, mPutSpecifiedSettingsIntentFilter);

    }


    /**
     * Builds the three per-day keys by replacing the "_DAY_OF_WEEK" part of each schedule key
     * constant with the day name, then passes the three key/value pairs to makePostJSON.
     */
    private String getDayScheduleJSON(int day, int hour, int minute, boolean enable) {
        return makePostJSON(new Pair<>(AppConstants.SETTING_WEEK_SCHEDULE_IS_ENABLE.replace("_DAY_OF_WEEK", getPostKeyDayScheduleEnable(day)), enable),
                new Pair<>(AppConstants.SETTING_WEEK_SCHEDULE_HOUR.replace("_DAY_OF_WEEK", getPostKeyDayScheduleEnable(day)), hour),
                new Pair<>(AppConstants.SETTING_WEEK_SCHEDULE_MINUTE.replace("_DAY_OF_WEEK", getPostKeyDayScheduleEnable(day)), minute));
    }

    /**
     * Maps a day index 0..6 to the name used inside schedule keys; any other index yields an empty
     * string.
     */
    private String getPostKeyDayScheduleEnable(final int day) {
        String dayText = "";
        switch (day) {
            case 0:
                dayText = "Monday";
                break;
            case 1:
                dayText = "Tuesday";
                break;
            case 2:
                dayText = "Wednesday";
                break;
            case 3:
                dayText = "Thirsday";
                break;
            case 4:
                dayText = "Friday";
                break;
            case 5:
                dayText = "Saturday";
                break;
            case 6:
                dayText = "Sunday";
                break;
        }
        return dayText;
    }

    /**
     * Recolours the time picker's selection dividers. It walks the picker's child views down to
     * the row holding its NumberPickers, then uses reflection to replace each NumberPicker's
     * private mSelectionDivider drawable.
     */
    public void setColorTimePicker(TimePicker tpView) {

        // Relies on the picker's first child being a LinearLayout; from API 17 the spinner row
        // sits one LinearLayout deeper.
        LinearLayout llFirst = (LinearLayout) tpView.getChildAt(0);

        if (Build.VERSION.SDK_INT >= 17) {
            llFirst = (LinearLayout) llFirst.getChildAt(0);
        }


        // Children are matched on their exact class name, so subclasses of NumberPicker are not
        // recoloured.
        for (int i = 0; i < llFirst.getChildCount(); i++) {
            Log.i("", "" + llFirst.getChildAt(i).getClass().getName());
            if ("android.widget.NumberPicker".equals(llFirst.getChildAt(i).getClass().getName())) {

                NumberPicker picker = (NumberPicker) llFirst.getChildAt(i);
                // Searches the NumberPicker class's own declared fields for mSelectionDivider;
                // fields declared in superclasses are not included in this list.
                Field[] pickerFields = NumberPicker.class.getDeclaredFields();
                for (Field pf : pickerFields) {
                    if (pf.getName().equals("mSelectionDivider")) {
                        pf.setAccessible(true);
                        try {
                            pf.set(picker, ContextCompat.getDrawable(mContext, R.drawable.np_numberpicker_selection_divider_red));
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        // Stops scanning fields once the divider field has been handled, whether
                        // or not setting it succeeded.
                        break;
                    }
                }
            }
        }
    }


    /**
     * Turns day indexes into localized, capitalized weekday names in the same order, so spinner
     * positions line up with the indexes in days.
     */
    private String[] getSpinnerList(ArrayList<Integer> days) {

        String[] list = new String[days.size()];
        for (int i = 0; i < days.size(); i++) {
            list[i] = getDayTitleByNumber(days.get(i));
        }
        return list;
    }


    /**
     * Maps index 0..6 (Monday..Sunday) to DateFormatSymbols weekdays, which are 1-based starting
     * at Sunday, and uppercases the first character.
     */
    private String getDayTitleByNumber(final int numberOfDay) {

        // Example: 0 gives (0 + 2) % 8 = 2, Monday; 5 gives 7, Saturday; 6 is special-cased to 1,
        // Sunday.
        return Character.toString(new DateFormatSymbols().getWeekdays()[(numberOfDay == 6) ? 1 : (numberOfDay + 2) % 8].charAt(0)).toUpperCase()
                + (new DateFormatSymbols().getWeekdays()[(numberOfDay == 6) ? 1 : (numberOfDay + 2) % 8]).substring(1);
    }


    /**
     * Lists the day indexes a dialog may offer: every day whose row shows the car_off text, plus
     * val when isIncludeSelectDay is set. The result is in ascending order with no duplicates.
     */
    private ArrayList<Integer> getDays(int val, boolean isIncludeSelectDay) {
        ArrayList<Integer> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            // The selected day is added on its own branch, so it appears once even if it is also
            // off.
            if ((i == val) && isIncludeSelectDay) {
                days.add(i);
            } else if (daysOfWeek.get(i).Time.getText().equals(getResources().getString(R.string.car_off))) {
                days.add(i);
            }

        }
        return days;
    }


    /**
     * Updates the specified day UI.
     *
     * @param enabled //whether the day has a start time set
     */
    private void updateDayOfWeekUI(int day, boolean enabled, int hour, int minute) {

        // Enabled days store their time in the row so the dialog can preset it later; disabled
        // rows are hidden and keep their last hour and minute.
        if (enabled) {
            daysOfWeek.get(day).hour = hour;
            daysOfWeek.get(day).minute = minute;
            daysOfWeek.get(day).Time.setText(formatTime(hour, minute));
            daysOfWeek.get(day).viewLayout.setVisibility(View.VISIBLE);
        } else {
            // This exact text is what getDays uses to detect free days, so it must stay in step
            // with R.string.car_off.
            daysOfWeek.get(day).Time.setText(getResources().getString(R.string.car_off));
            daysOfWeek.get(day).viewLayout.setVisibility(View.GONE);
        }
        // Hides the add button once all seven days are scheduled, because the add path needs at
        // least one free day.
        if (getDays(0, false).size() == 0) {
            comfortAddDayAndTime.setVisibility(View.GONE);
        } else {
            comfortAddDayAndTime.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Updates the whole week scheduler.
     *
     * @param weekSchedule //the weekSchedule object from the model
     */
    private void UpdateSchedulerUI(WeekSchedule weekSchedule) {
        // Expects at least seven entries in Monday..Sunday order; null entries leave that row as
        // it was.
        List<StartEngineTime> list = weekSchedule.getWeekScheduleAsList();

        for (int i = 0; i < DAYS_PER_WEEK; i++) {
            StartEngineTime curDay = list.get(i);

            if (curDay != null)
                updateDayOfWeekUI(i, curDay.getEnabled(),
                        curDay.getHour(), curDay.getMinute());
        }
    }


    /**
     * Builds a time from DateUtil's calendar with only hour and minute changed and formats it
     * through DateUtil, so the result follows whatever format DateUtil.formatTime uses for the
     * context.
     */
    private String formatTime(int hour, int minute) {
        Calendar calendar = DateUtil.getCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return DateUtil.formatTime(mContext, calendar.getTime());
    }

    /**
     * Starts the service to load the user settings.
     */
    private void sendBroadCastGet() {
        // The service picks its task from the integer in extra_name_action; the loaded settings
        // are picked up in the receiver's ACTION_getUserSettings branch.
        Intent intentService = new Intent(mContext, InternetIntentService.class);

        intentService.putExtra("extra_name_action", 103);

        // Uses the host activity to start the service.
        getActivity().startService(intentService);
    }

    /**
     * Starts the service to post the whole user settings.
     */
    @Deprecated
    private void sendBroadCastPut(UserSettings userSettingsPost) {
        // Sends the whole settings object rather than a key/value diff; the object travels through
        // the RemotoOptions singleton, not the intent.
        Intent intentService = new Intent(mContext, InternetIntentService.class);

        intentService.putExtra("extra_name_action", 109);

        // Stored before the service starts so it is in place when the service runs.
        mRemotoOptions.setUserSettingsPost(userSettingsPost);

        getActivity().startService(intentService);
    }

    /**
     * Posts a partial update: post holds the new key/value JSON and current holds the previous
     * values. The receiver reads both back under the same extra names to commit or roll back.
     */
    private void sendBroadCastPut(String post, String current) {
        Intent intentService = new Intent(mContext, InternetIntentService.class);

        intentService.putExtra("extra_name_action", 212);
        intentService.putExtra("extra_event_data", post);
        intentService.putExtra("extra_event_data_2", current);

        getActivity().startService(intentService);
    }

    /**
     * Stops the refresh spinner and drops the receiver for all three actions together.
     */
    @Override
    public void onPause() {

        super.onPause();
        mSwipeRefreshLayout.setRefreshing(false);

        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);

    }

    /**
     * Merges the given settings JSON into the stored user settings.
     */
    private void setSpecifiedSetting(String json, boolean needUpdate) {

        // Serializes the stored settings with Gson, merges the given JSON into them, and
        // deserializes the result back into UserSettings. Keys in json are meant to match Gson's
        // field names for UserSettings.
        UserSettings userSettings = RemotoOptions.getInstance(mContext).getUserSettings();
        Gson gsonReader = new Gson();
        String settingsJSON = gsonReader.toJson(userSettings);
        JSONObject newSettings;
        try {
            // The incoming JSON goes in the first argument and the full stored settings in the
            // second.
            newSettings = deepMerge(new JSONObject(json), new JSONObject(settingsJSON));
            mRemotoOptions.setUserSettings(gsonReader.fromJson(newSettings.toString(), UserSettings.class));
            // The working copy is rebuilt from the merged settings, so the controls and the stored
            // settings agree afterwards.
            mUserSettings_LOCAL = new UserSettings(mRemotoOptions.getUserSettings());
            // Only the failure path redraws; on success the controls already show the merged
            // values.
            if (needUpdate)
                UpdateUI();
        } catch (JSONException e) {
            // On a JSON parse error nothing is stored and the working copy is unchanged.
            e.printStackTrace();
        }

    }

    /**
     * Shows a new dialog only when none exists or the previous one is no longer showing, so
     * dialogs do not stack.
     */
    public void showProgressDialog() {
        if (progressDialog == null
                || (progressDialog != null && !progressDialog.isShowing())) {
            progressDialog = ProgressDialog.show(getActivity(), "",
                    mResources.getString(R.string.charts_load_));
            progressDialog.setCancelable(true);
        }
    }

    /**
     * Dismisses the dialog only if it is showing.
     */
    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Method to set the data to the UI elements.
     */
    private void UpdateUI() {
        // Draws from a copy of the working settings, and the sections become visible on the first
        // call.
        UserSettings mCorrectedUserSettings = new UserSettings(mUserSettings_LOCAL);
        if (mCorrectedUserSettings != null) {

            // The schedule is drawn first, which also sets the add button's visibility.
            UpdateSchedulerUI(mCorrectedUserSettings.getWeekSchedule());

            // Inverse of the duration mapping: an interval of 10 minutes sets progress 9.
            comfortDurationSb.setProgress(mCorrectedUserSettings.getStartEngineInterval() - 1);
            String minutes = getResources().getString(R.string.settings_min);

            comfortDurationTv.setText(String.format(Locale.getDefault(), "%d %s",
                    mCorrectedUserSettings.getStartEngineInterval(), minutes));

            updateTempSettings();

            if ("toyotame".contains("toyotame")) {

                // Travel mode or service mode disables every control in the three sections and
                // shows the mode labels; with both off, the controls are enabled and the labels
                // hidden.
                ModesSettings modesSettings = mCorrectedUserSettings.getModesSettings();
                // The same enable flag is applied recursively to the duration, schedule and
                // temperature sections.
                disableEnableControls(!((modesSettings.isTravelModeEnabled()) || (modesSettings.isServiceModeEnabled())), comfortDurationLayout);
                disableEnableControls(!((modesSettings.isTravelModeEnabled()) || (modesSettings.isServiceModeEnabled())), comfortDayWeekLayout);
                disableEnableControls(!((modesSettings.isTravelModeEnabled()) || (modesSettings.isServiceModeEnabled())), comfortTempLayout);

                TextView modeLabelDuration = (TextView) comfortDurationLayout.findViewById(R.id.modeLabelDuration);
                TextView modeLabelDayWeek = (TextView) comfortDayWeekLayout.findViewById(R.id.modeLabelDayWeek);
                TextView modeLabelTemp = (TextView) comfortTempLayout.findViewById(R.id.modeLabelTemp);

                TextView modeLabelDescriptionDuration = (TextView) comfortDurationLayout.findViewById(R.id.modeLabelDescriptionDuration);
                TextView modeLabelDescriptionDayWeek = (TextView) comfortDayWeekLayout.findViewById(R.id.modeLabelDescriptionDayWeek);
                TextView modeLabelDescriptionTemp = (TextView) comfortTempLayout.findViewById(R.id.modeLabelDescriptionTemp);

                // Runs updateTempSettings again after re-enabling the controls, since it sets the
                // seek bars' enabled state from the switches, overriding the blanket enable above.
                if ((!modesSettings.isServiceModeEnabled() && !modesSettings.isTravelModeEnabled())) {
                    updateTempSettings();
                    modeLabelDuration.setVisibility(View.GONE);
                    modeLabelDayWeek.setVisibility(View.GONE);
                    modeLabelTemp.setVisibility(View.GONE);
                    modeLabelDescriptionDuration.setVisibility(View.GONE);
                    modeLabelDescriptionDayWeek.setVisibility(View.GONE);
                    modeLabelDescriptionTemp.setVisibility(View.GONE);

                } else {
                    String label = "";
                    // Service mode wins when both modes are set: it shows the inactive description
                    // and a service-mode label.
                    if (modesSettings.isServiceModeEnabled()) {
                        modeLabelDescriptionDuration.setText(mResources.getString(R.string.settings_mode_description_inactive));
                        modeLabelDescriptionDayWeek.setText(mResources.getString(R.string.settings_mode_description_inactive));
                        modeLabelDescriptionTemp.setText(mResources.getString(R.string.settings_mode_description_inactive));
                        label = mResources.getString(R.string.settings_convenience_service_mode_on);
                    } else if (modesSettings.isTravelModeEnabled()) {
                        // Travel mode shows the active-changed description with an empty label.
                        modeLabelDescriptionDuration.setText(mResources.getString(R.string.settings_mode_description_active_changed));
                        modeLabelDescriptionDayWeek.setText(mResources.getString(R.string.settings_mode_description_active_changed));
                        modeLabelDescriptionTemp.setText(mResources.getString(R.string.settings_mode_description_active_changed));
                        label = "";
                    }


                    modeLabelDuration.setText(label);
                    modeLabelDayWeek.setText(label);
                    modeLabelTemp.setText(label);

                    modeLabelDuration.setVisibility(View.VISIBLE);
                    modeLabelDayWeek.setVisibility(View.VISIBLE);
                    modeLabelTemp.setVisibility(View.VISIBLE);

                    modeLabelDescriptionDuration.setVisibility(View.VISIBLE);
                    modeLabelDescriptionDayWeek.setVisibility(View.VISIBLE);
                    modeLabelDescriptionTemp.setVisibility(View.VISIBLE);
                }

                Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.btn_edit_default);
                if (modesSettings.isTravelModeEnabled() || (modesSettings.isServiceModeEnabled())) {
                    drawable.mutate()
                            .setColorFilter(ContextCompat.getColor(mContext, R.color.settings_disable), PorterDuff.Mode.SRC_IN);
                } else {
                    drawable.mutate()
                            .setColorFilter(ContextCompat.getColor(mContext, R.color.settings_comfort), PorterDuff.Mode.SRC_IN);
                }

                comfortAddDayAndTime.getBackground().setColorFilter(ContextCompat.getColor(mContext, R.color.accent), PorterDuff.Mode.MULTIPLY);
            }

            // First successful draw: the sections hidden in onCreateView are revealed together.
            if (comfortDurationLayout.getVisibility() != View.VISIBLE) {
                comfortDurationLayout.setVisibility(View.VISIBLE);
                comfortTempLayout.setVisibility(View.VISIBLE);
                comfortDayWeekLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Recursively sets the enabled state on every descendant of vg, but not on vg itself.
     */
    private void disableEnableControls(boolean enable, ViewGroup vg) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            child.setEnabled(enable);
            if (child instanceof ViewGroup) {
                disableEnableControls(enable, (ViewGroup) child);
            }
        }
    }

    /**
     * Sets the temperature switches and seek bars from the working copy. When the stored low value
     * is above the high value, it resets both to defaults through fixTempBugFromOldAppVersion
     * instead.
     */
    private void updateTempSettings() {
        UserSettings mCorrectedUserSettings = new UserSettings(mUserSettings_LOCAL);

        if (mCorrectedUserSettings != null) {
            // Example: a stored low of 30 and high of 10 fail this check, so both thresholds are
            // reset and both bars are locked until a later update passes the check.
            if (mCorrectedUserSettings.getStartByTempLowValue() > mCorrectedUserSettings.getStartByTempHighValue()) {
                fixTempBugFromOldAppVersion(mCorrectedUserSettings);
                comfortTempSb.setEnabled(false);
                comfortTemp2Sb.setEnabled(false);
                return;
            }
            // Listeners are detached while the switches are set, so setting them from stored data
            // posts nothing.
            comfortTempSwh.setOnCheckedChangeListener(null);
            comfortTempSwh.setChecked(mCorrectedUserSettings.getStartByTempLowEnabled());
            comfortTempSwh.setOnCheckedChangeListener(onCheckedChangeListener);
            comfortTempSb.setEnabled(mCorrectedUserSettings.getStartByTempLowEnabled());
            // Inverse of the low mapping: a low value of -20 sets progress 20.
            comfortTempSb.setProgress(mCorrectedUserSettings.getStartByTempLowValue() + 40);
            comfortTempTv.setText(String.format("%d %s",
                    comfortTempSb.getProgress() - 40, "°C"));
            comfortTemp2Swh.setOnCheckedChangeListener(null);
            comfortTemp2Swh.setChecked(mCorrectedUserSettings.getStartByTempHighEnabled());
            comfortTemp2Swh.setOnCheckedChangeListener(onCheckedChangeListener);
            comfortTemp2Sb.setEnabled(mCorrectedUserSettings.getStartByTempHighEnabled());
            // Inverse of the high mapping: a high value of 50 sets progress 30.
            comfortTemp2Sb.setProgress(-mCorrectedUserSettings.getStartByTempHighValue() + 80);
            comfortTemp2Tv.setText(String.format("%d %s",
                    80 - comfortTemp2Sb.getProgress(), "°C"));
        }
    }

    /**
     * Rejects a range where the high temperature, 80 - high progress, is below the low
     * temperature, progress - 40. It shows error 5 and redraws the controls from the working copy.
     */
    private boolean comfortTempValid() {
        // The check runs only when both switches are enabled as views; their checked state is not
        // considered.
        if (comfortTempSwh.isEnabled() && comfortTemp2Swh.isEnabled() && (80 - comfortTemp2Sb.getProgress()) < (comfortTempSb.getProgress() - 40)) {
            ((VeryBaseActivity) getActivity()).appearErrorPopUpMessage(5, getString(R.string.settings_launch_by_temperature_error));
            updateTempSettings();
            return false;
        }
        return true;
    }

    /**
     * Replaces an inverted temperature range with disabled thresholds at -20 and 50. It sets the
     * controls to match and posts the reset with the old values as rollback.
     */
    private void fixTempBugFromOldAppVersion(UserSettings userSettings) {
        if (userSettings.getStartByTempLowValue() > userSettings.getStartByTempHighValue()) {
            // These defaults satisfy comfortTempValid: the low bar goes to progress 20 (-20) and
            // the high bar to progress 30 (50).
            int defaultLowTemp = -20;
            int defaultHighTemp = 50;

            String currentJSON = makePostJSON(new Pair<>(AppConstants.SETTING_START_BY_TEMP_LOW_ENABLED, userSettings.getStartByTempLowEnabled()),
                    new Pair<>(AppConstants.SETTING_START_BY_TEMP_HIGH_ENABLED, userSettings.getStartByTempHighEnabled()),
                    new Pair<>(AppConstants.SETTING_START_BY_TEMP_LOW_VALUE, userSettings.getStartByTempLowValue()),
                    new Pair<>(AppConstants.SETTING_START_BY_TEMP_HIGH_VALUE, userSettings.getStartByTempHighValue()));

            // Both thresholds are posted as disabled along with the default values.
            String postJSON = makePostJSON(new Pair<>(AppConstants.SETTING_START_BY_TEMP_LOW_ENABLED, false),
                    new Pair<>(AppConstants.SETTING_START_BY_TEMP_HIGH_ENABLED, false),
                    new Pair<>(AppConstants.SETTING_START_BY_TEMP_LOW_VALUE, defaultLowTemp),
                    new Pair<>(AppConstants.SETTING_START_BY_TEMP_HIGH_VALUE, defaultHighTemp));

            // The switches are unchecked with listeners detached, so only the single combined post
            // below reaches the server.
            comfortTempSwh.setOnCheckedChangeListener(null);
            comfortTemp2Swh.setOnCheckedChangeListener(null);
            comfortTempSwh.setChecked(false);
            comfortTemp2Swh.setChecked(false);
            comfortTempSwh.setOnCheckedChangeListener(onCheckedChangeListener);
            comfortTemp2Swh.setOnCheckedChangeListener(onCheckedChangeListener);
            comfortTempSb.setProgress(defaultLowTemp + 40);
            comfortTemp2Sb.setProgress(-defaultHighTemp + 80);

            comfortTempTv.setText(String.format("%d %s", defaultLowTemp, getResources().getString(R.string.settings_grad)));
            comfortTemp2Tv.setText(String.format("%d %s", defaultHighTemp, getResources().getString(R.string.settings_grad)));

            // Posted only if the controls now pass comfortTempValid.
            if (comfortTempValid())
                sendBroadCastPut(postJSON, currentJSON);
        }
    }

    /**
     * Each time the fragment is shown: demo users log a screen view, and settings are requested
     * again unless a settings reply has arrived since the last load or refresh.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (mRemotoOptions.isDemoUser())
                GoogleAnaliticsUtil.sendView(GoogleAnaliticsUtil.settingsScreenName());
            // Stays true until a settings reply has arrived.
            if (needToUpdateAllSettings) {
                Log.e("sending broadcast get(hidden change)!!!!!!!!!!!!!!");
                sendBroadCastGet();
            }
        }


    }

    /**
     * Holds one schedule row's views and the last time shown in it; hour and minute preset the
     * time picker when the row is tapped.
     */
    public class DayOfWeek {
        public TextView Day;
        public TextView Time;
        public LinearLayout viewLayout;
        public int hour;
        public int minute;
        boolean isEnabled;
    }

}
