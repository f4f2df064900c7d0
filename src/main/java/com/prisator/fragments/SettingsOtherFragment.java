/*
 * Lets the user choose whether a manually chosen UTC offset or the device offset is used. It then
 * sends that choice through InternetIntentService with action code 209. The time zone block starts
 * invisible and slides in on the first resume. Listeners are attached only when that animation
 * ends, so restoring the saved switch state does not trigger a send. Each change is saved through
 * TimeZoneUtils and RemotoOptions.setUtcDiff before the service starts. A receiver registered
 * while resumed turns the postUtcDiff reply into a popup on SettingsActivity.
 */
package com.prisator.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.prisator.R;
import com.prisator.activity.SettingsActivity;
import com.prisator.adapters.SettingsOtherTZSpinnerAdapter;
import com.prisator.entity.RemotoOptions;
import com.prisator.server.Response;
import com.prisator.service.InternetIntentService;
import com.prisator.service.MixPanelService;
import com.prisator.ui.UiUtils;
import com.prisator.util.DateUtil;
import com.prisator.util.GoogleAnaliticsUtil;
import com.prisator.util.TimeZoneUtils;

public class SettingsOtherFragment extends BaseFragment {

    private Context mContext;
    private RemotoOptions mRemotoOptions;

    SwitchCompat otherTimeZoneSwh;
    LinearLayout otherTimeZoneLayout;
    AppCompatSpinner otherTimeZoneSp;

    IntentFilter mPostUtcDiffIntentFilter = new IntentFilter("com.prisator.service.InternetIntentService.ACTION_postUtcDiff");

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is set again in onActivityCreated. mRemotoOptions is set only there, so
        // sendBroadCastPost and onHiddenChanged need onActivityCreated to have run first.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_settings_other, container, false);

        otherTimeZoneSwh = (SwitchCompat) fragmentView.findViewById(R.id.otherTimeZoneSwh);
        otherTimeZoneLayout = (LinearLayout) fragmentView.findViewById(R.id.otherTimeZoneLayout);
        otherTimeZoneSp = (AppCompatSpinner) fragmentView.findViewById(R.id.otherTimeZoneSp);

        // View.OnScrollChangeListener exists only from API 23 on. The toolbar shadow follows the
        // scroll distance in dip, capped at 4, so scrolling 10 dip gives a shadow of 4 and
        // scrolling 2 dip gives 2.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fragmentView.findViewById(R.id.pull_refresh_scrollview).setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (UiUtils.px2dip(scrollY) > 4)
                        ((SettingsActivity) mContext).setToolbarShadow(4);
                    else ((SettingsActivity) mContext).setToolbarShadow(UiUtils.px2dip(scrollY));
                }
            });
        }

        // INVISIBLE keeps the layout's space. onResume treats "not VISIBLE" as the signal to run
        // the slide-in once.
        otherTimeZoneLayout.setVisibility(View.INVISIBLE);

        // Spinner rows come from the utcdiff array. Row position minus 11 is the UTC offset, so
        // row 14 means +3 and row 0 means -11.
        SettingsOtherTZSpinnerAdapter adapter = new SettingsOtherTZSpinnerAdapter(getContext(), R.layout.item_timezone_spinner, getContext().getResources().getStringArray(R.array.utcdiff), getContext().getResources().getString(R.string.settings_timezone_utcdiff));
        adapter.setDropDownViewResource(R.layout.item_timezone_spinner_dropdown);
        otherTimeZoneSp.setAdapter(adapter);

        // Must run after setAdapter, because setSelection needs the items to exist.
        initTimeZone();

        return fragmentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        mRemotoOptions = RemotoOptions.getInstance(mContext);
    }

    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, mPostUtcDiffIntentFilter);
        // After the first animation ends the layout stays VISIBLE, so later resumes skip the
        // animation, and the listeners attached in onAnimationEnd stay in place.
        if (otherTimeZoneLayout.getVisibility() != View.VISIBLE) {
            // Slides the layout up from 1000 px below its final position over 400 ms.
            TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, 1000.0f, 0.0f);
            animation.setDuration(400);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    otherTimeZoneLayout.setVisibility(View.VISIBLE);
                    // The listener is removed so that setChecked, restoring the saved choice, does
                    // not fire onCheckedChangeListener and post a value. It is reattached
                    // afterwards.
                    otherTimeZoneSwh.setOnCheckedChangeListener(null);
                    otherTimeZoneSwh.setChecked(new TimeZoneUtils().useUserTimeZone(mContext));
                    disableEnableTimeZoneSp(new TimeZoneUtils().useUserTimeZone(mContext));
                    otherTimeZoneSwh.setOnCheckedChangeListener(onCheckedChangeListener);

                    otherTimeZoneSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Stores the chosen offset locally and sends it to the server.
                            new TimeZoneUtils().setUserTimeZoneValue(mContext, position - 11);
                            sendBroadCastPost(position - 11);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            otherTimeZoneLayout.startAnimation(animation);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
    }


    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.prisator.service.InternetIntentService.ACTION_postUtcDiff")) {
                Response responseStatus = intent.getParcelableExtra("EXTRA_RESPONSE");

                // Tracking runs for every postUtcDiff reply. The popup appears only when the
                // fragment is visible and the reply carried a Response.
                MixPanelService.INSTANCE.trackSetSettings();
                if (!isHidden() && responseStatus != null) {
                    if (responseStatus.isSuccessful()) {
                        ((SettingsActivity) getActivity()).appearSuccessPopUpMessage(0);
                    } else {
                        ((SettingsActivity) getActivity()).appearErrorPopUpMessage(responseStatus.getStatusCode(), responseStatus.getErrorMessage());
                    }
                }
            }
        }
    };

    private void sendBroadCastPost(int position) {

        // The offset travels through RemotoOptions.setUtcDiff, set before startService. The intent
        // itself carries only action code 209.
        Intent intentService = new Intent(mContext, InternetIntentService.class);
        intentService.putExtra("extra_name_action", 209);
        mRemotoOptions.setUtcDiff(position);
        getActivity().startService(intentService);
    }

    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // When the switch is on, the spinner is enabled and its offset is sent; row 14 sends
            // 3. When it is off, the spinner is disabled and the device offset from DateUtil is
            // sent.
            switch (compoundButton.getId()) {
                case R.id.otherTimeZoneSwh:
                    disableEnableTimeZoneSp(otherTimeZoneSwh.isChecked());
                    new TimeZoneUtils().setUserTimeZone(mContext, otherTimeZoneSwh.isChecked());
                    if (otherTimeZoneSwh.isChecked())
                        sendBroadCastPost(otherTimeZoneSp.getSelectedItemPosition() - 11);
                    else sendBroadCastPost(DateUtil.getTimeZoneOffset());
                    break;
            }
        }
    };

    // Spinner positions are UTC offsets shifted by 11; -100 means no user value stored
    private void initTimeZone() {
        // Example: with no stored value and a device offset of +2, row 13 is selected. A stored
        // value of -5 selects row 6.
        int value = new TimeZoneUtils().getUserTimeZoneValue(mContext);
        if (value == -100)
            otherTimeZoneSp.setSelection(DateUtil.getTimeZoneOffset() + 11);
        else otherTimeZoneSp.setSelection(value + 11);
    }

    /**
     * Recursively enables or disables every descendant, depth first, so views nested inside child
     * groups follow too.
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

    private void disableEnableTimeZoneSp(boolean enable) {
        disableEnableControls(enable, otherTimeZoneSp);
        // getSelectedView returns null until the spinner has laid out its selected row, so this
        // must run after the spinner has items and a selection.
        otherTimeZoneSp.getSelectedView().setEnabled(enable);
        otherTimeZoneSp.setEnabled(enable);
    }

    /**
     * Sends the analytics screen view only when the fragment becomes visible for a demo user.
     * mRemotoOptions must already be set by onActivityCreated.
     */
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && mRemotoOptions.isDemoUser()) {
            GoogleAnaliticsUtil.sendView(GoogleAnaliticsUtil.settingsScreenName());
        }
    }


}
