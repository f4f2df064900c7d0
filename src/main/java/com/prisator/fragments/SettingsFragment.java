/*
 * Shows the car settings screen inside StartActivity. It builds a white-themed toolbar and a set
 * of tiles, each of which opens SettingsActivity with a numeric settings_type. It also sets up a
 * tabbed pager of settings pages owned by this fragment. While resumed, it listens for local
 * broadcasts from InternetIntentService and asks the service for the user settings with action
 * code 103. Replies lead to a success or error popup, or to copying the ignition flag into
 * RemotoOptions. Showing or hiding the fragment hides or restores the activity's own action bar,
 * because this screen supplies its own toolbar.
 */
package com.prisator.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prisator.R;
import com.prisator.activity.SettingsActivity;
import com.prisator.activity.StartActivity;
import com.prisator.api.RemotoPreferences;
import com.prisator.entity.RemotoOptions;
import com.prisator.entity.UserSettings;
import com.prisator.server.Response;
import com.prisator.service.InternetIntentService;
import com.prisator.ui.DrawerArrowDrawable;
import com.prisator.util.AppConfig;
import com.prisator.util.GoogleAnaliticsUtil;

public class SettingsFragment extends BaseFragment implements View.OnClickListener, FragmentManager.OnBackStackChangedListener {


    ViewPager mViewPager;
    SettingsPagerAdapter pagerAdapter;
    /**
     * Set in onCreate by casting the host activity, so the host must be a StartActivity or the
     * cast throws. onCreateView, onResume, onPause and the receiver all rely on it being set.
     */
    StartActivity mContext;
    RemotoOptions mRemotoOptions;

    /**
     * These action strings must match the ones compared in onReceive. Only the get action gets
     * handling beyond the shared 401 check.
     */
    IntentFilter mGetUserSettingsIntentFilter = new IntentFilter("com.prisator.service.InternetIntentService.ACTION_getUserSettings");
    IntentFilter mPutUserSettingsIntentFilter = new IntentFilter("com.prisator.service.InternetIntentService.ACTION_putUserSettings");

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = (StartActivity) getActivity();
        mRemotoOptions = RemotoOptions.getInstance(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Cloning the inflater with a ContextThemeWrapper applies AppThemeWhite to this layout
        // only, leaving the activity theme unchanged.
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppThemeWhite);
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
        View view = localInflater.inflate(R.layout.fragment_settings, container, false);

        Toolbar mToolbar = (Toolbar) view.findViewById(R.id.toolbarView);
        mToolbar.setTitleTextColor(ContextCompat.getColor(mContext, R.color.dark_text_color));
        DrawerArrowDrawable arrowDrawable = new DrawerArrowDrawable(view.getContext());
        arrowDrawable.setColor(R.color.dark_text_color);
        mToolbar.setNavigationIcon(arrowDrawable);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StartActivity)getActivity()).openSlidingMenu();
            }
        });
        // The menu must be inflated before findItem below, which would otherwise return null and
        // throw on setOnMenuItemClickListener.
        mToolbar.inflateMenu(R.menu.settings);

        mToolbar.getMenu().findItem(R.id.action_info).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Toast toast = Toast.makeText(mContext, AppConfig.getAppInfo(mContext), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);

                // The toast's message view is looked up by the platform id and may be absent (text
                // toasts have no view from API 30 on), so centring it is optional.
                TextView v = toast.getView() == null ? null : (TextView) toast.getView().findViewById(android.R.id.message);
                if( v != null) v.setGravity(Gravity.CENTER);

                toast.show();
                // Returning false leaves the click unconsumed, so normal menu dispatch can still
                // continue after the toast.
                return false;
            }
        });

        mToolbar.setTitle(mContext.getResources().getString(R.string.car_settings));

        ImageView comfortLL = (ImageView) view.findViewById(R.id.settingsComfort);
        ImageView notificationLL = (ImageView) view.findViewById(R.id.settingsNotification);
        ImageView thirdLL = (ImageView) view.findViewById(R.id.settingsConvenience);

        comfortLL.setOnClickListener(this);
        notificationLL.setOnClickListener(this);
        thirdLL.setOnClickListener(this);
        view.findViewById(R.id.settingsAuto).setOnClickListener(this);
        view.findViewById(R.id.settingsOther).setOnClickListener(this);

        // The child fragment manager makes this fragment own the pages, so they are destroyed
        // along with it.
        pagerAdapter = new SettingsPagerAdapter(getChildFragmentManager());
        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);

        // Keeps up to two pages on each side of the current one alive instead of recreating them
        // on swipe.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(pagerAdapter);
        // The tabs are generated from the adapter's getCount and getPageTitle.
        tabLayout.setupWithViewPager(mViewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        return view;
    }

    @Override
    public void onBackStackChanged() {
    }

    public class SettingsPagerAdapter extends FragmentStatePagerAdapter {

        public SettingsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment = null;
            switch (i) {
                case 0:
                    fragment = new SettingsComfortFragment();
                    break;
                case 1:
                    fragment = new SettingsNotificationFragment();
                    break;
                default:
                    fragment = new SettingsConvenienceFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // The pager only asks for positions below this count, so with 2 the default branches
            // of getItem and getPageTitle are not reached.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";
            switch (position) {
                case 0:
                    title = getString(R.string.settings_comfort_in_auto);
                    break;
                case 1:
                    title = getString(R.string.settings_notification);
                    break;
                default:
                    title = getString(R.string.settings_convenience);
                    break;
            }
            return title;
        }
    }

    @Override
    public void onClick(View v) {
        // One intent serves every tile, and only the settings_type extra differs: comfort 0,
        // notification 1, auto 2, convenience 3, other 4. A view id not listed here starts
        // nothing.
        Intent intent = new Intent(getActivity(), SettingsActivity.class);
        switch (v.getId()) {
            case R.id.settingsAuto:
                intent.putExtra("settings_type", 2);
                startActivity(intent);
                break;

            case R.id.settingsConvenience:
                intent.putExtra("settings_type", 3);
                startActivity(intent);
                break;

            case R.id.settingsOther:
                intent.putExtra("settings_type", 4);
                startActivity(intent);
                break;

            case R.id.settingsComfort:
                intent.putExtra("settings_type", 0);
                startActivity(intent);
                break;

            case R.id.settingsNotification:
                intent.putExtra("settings_type", 1);
                startActivity(intent);
                break;

        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Hides the activity's action bar because the fragment's toolbar replaces it.
        // onHiddenChanged shows it again when the fragment is hidden.
        super.onActivityCreated(savedInstanceState);
        if (mContext.getSupportActionBar() != null)
            mContext.getSupportActionBar().hide();
    }

    /**
     * The mContext null check covers calls made before onCreate has run. The analytics screen view
     * is sent only when the fragment becomes visible and the user is a demo user.
     */
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (mContext != null)
            if (mContext.getSupportActionBar() != null)
                if (this.isHidden()) mContext.getSupportActionBar().show();
                else mContext.getSupportActionBar().hide();

        if (!hidden && mRemotoOptions.isDemoUser()) {
            GoogleAnaliticsUtil.sendView(GoogleAnaliticsUtil.settingsScreenName());
        }
    }




    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered before sendBroadCastGet, so the reply to that request is not
        // missed. Broadcasts that arrive while paused are dropped, because onPause unregisters.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, mGetUserSettingsIntentFilter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, mPutUserSettingsIntentFilter);
        sendBroadCastGet();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A BadParcelableException is swallowed, so serverResponse stays null and only the 401
            // check is skipped. The action handling below still runs.
            Response serverResponse = null;
            try {
                serverResponse = intent.getParcelableExtra("EXTRA_RESPONSE");
            } catch (BadParcelableException e) {
            }
            if (serverResponse != null) {
                // A 401 status raises the error popup for either action.
                if (serverResponse.getStatusCode() == 401) {
                    StartActivity activity = (StartActivity) getActivity();
                    activity.appearErrorPopUpMessage(401);
                }
            }

            if (intent.getAction().equals("com.prisator.service.InternetIntentService.ACTION_getUserSettings")) {
                // Reads the settings held by RemotoOptions rather than anything carried in the
                // intent.
                UserSettings us = RemotoOptions.getInstance(mContext).getUserSettings();

                if (us != null) {
                    // A non-null response status leads to a success or error popup. A null status
                    // means a plain settings payload, and only its ignition button flag is copied
                    // into the options.
                    if (us.getResponseStatus() != null) {
                        if (us.getResponseStatus().isSuccessful()) {
                            StartActivity activity = (StartActivity) getActivity();
                            activity.appearSuccessPopUpMessage();
                        } else {
                            StartActivity activity = (StartActivity) getActivity();
                            activity.appearErrorPopUpMessage(us.getResponseStatus().getStatus(), us.getResponseStatus().getMessage());
                        }
                    } else {
                        mRemotoOptions.setIgnitionEngine(us.getIgnitionButtonAvailable());
                    }
                }
            }
        }
    };

    private void sendBroadCastGet() {

        // The request is sent only when both phone and PIN are stored. Otherwise nothing is
        // requested and the receiver just waits. Code 103 tells the service which operation to
        // run.
        if (RemotoPreferences.getInstance().getPhone() != null && RemotoPreferences.getInstance().getPin() != null) {
            Intent intentService = new Intent(getActivity(), InternetIntentService.class);
            intentService.putExtra("extra_name_action", 103);
            getActivity().startService(intentService);
        }
    }


    /**
     * Shows a fixed short toast. It needs onCreate to have run, so that mContext is set.
     */
    public void test(){
        Toast.makeText(mContext, "Ура!", Toast.LENGTH_SHORT).show();
    }
}
