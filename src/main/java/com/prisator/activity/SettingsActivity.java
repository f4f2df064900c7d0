/*
 * Hosts one settings page chosen by the integer extra "settings_type": 0 comfort, 1 notification,
 * 2 care, 3 convenience, and any other value other. The same value picks the theme, toolbar
 * colour, title and fragment. The activity also owns a location-only GoogleApiClient that it
 * builds but does not connect itself; connectGoogleApiClient and disconnectGoogleApiClient expose
 * that step to other code. Connection results and the valet-mode permission broadcast, received
 * while the activity is started, are passed on only when the current fragment is a
 * SettingsConvenienceFragment.
 */
package com.prisator.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.prisator.R;
import com.prisator.entity.RemotoOptions;
import com.prisator.fragments.BaseFragment;
import com.prisator.fragments.SettingsCareFragment;
import com.prisator.fragments.SettingsComfortFragment;
import com.prisator.fragments.SettingsConvenienceFragment;
import com.prisator.fragments.SettingsNotificationFragment;
import com.prisator.fragments.SettingsOtherFragment;
import com.prisator.ui.UiUtils;

public class SettingsActivity extends BaseActivity implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    RemotoOptions mRemotoOptions;
    Toolbar toolbar;

    Fragment currentFragment;

    Resources mResources;
    /**
     * The action string must match the one compared in the receiver's onReceive.
     */
    IntentFilter mTurnValetModeIntentFilter = new IntentFilter("com.prisator.service.permission.ACTION_PERMISSION_TURN_VALET_MODE");

    GoogleApiClient mGoogleApiClient;

    /**
     * The permission broadcast is routed to the convenience fragment; other fragments ignore it.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.prisator.service.permission.ACTION_PERMISSION_TURN_VALET_MODE")) {
                if (currentFragment != null && currentFragment instanceof SettingsConvenienceFragment) {
                    ((SettingsConvenienceFragment) currentFragment).permissionGranted();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        mRemotoOptions = RemotoOptions.getInstance(this);
        // The launching intent must carry an extras bundle; a missing "settings_type" key falls
        // back to 0, the comfort page.
        int settings_type = getIntent().getExtras().getInt("settings_type", 0);
        mResources = getResources();

        // Types 2 and 3 share the care theme, but getTitle and getFragment tell them apart.
        switch (settings_type) {
            case 0:
                setTheme(R.style.AppThemeSettingsComfort);
                break;
            case 1:
                setTheme(R.style.AppThemeSettingsNotification);
                break;
            case 2:
            case 3:
                setTheme(R.style.AppThemeSettingsCare);
                break;
            default:
                setTheme(R.style.AppThemeSettingsOther);
                break;
        }

        toolbar = (Toolbar) findViewById(R.id.toolbarView);
        if (toolbar != null) {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, getScreenColor(settings_type)));
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
        toolbar.setTitle(getResources().getString(getTitle(settings_type)));
        // The client is built once per activity instance and registers this activity for both
        // connection callbacks.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        // currentFragment is kept so the broadcast receiver and location callbacks can reach the
        // hosted page.
        currentFragment = getFragment(settings_type);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.contentView, currentFragment)
                .commit();
    }

    private Fragment getFragment(int settings_type) {
        BaseFragment fragment;
        switch (settings_type) {
            case 0:
                fragment = new SettingsComfortFragment();
                break;
            case 1:
                fragment = new SettingsNotificationFragment();
                break;
            case 2:
                fragment = new SettingsCareFragment();
                break;
            case 3:
                fragment = new SettingsConvenienceFragment();
                break;
            default:
                fragment = new SettingsOtherFragment();
                break;
        }
        return fragment;
    }

    /**
     * Gives the darker shade of each colour, grouped the same way as getScreenColor.
     */
    private int getStatusBarColor(int settings_type) {
        switch (settings_type) {
            case 0:
                return R.color.settings_comfort_dark;
            case 1:
                return R.color.settings_notification_dark;
            case 2:
            case 3:
                return R.color.settings_care_dark;
            default:
                return R.color.settings_other_dark;
        }
    }

    private int getScreenColor(int settings_type) {
        switch (settings_type) {
            case 0:
                return R.color.settings_comfort;
            case 1:
                return R.color.settings_notification;
            case 2:
            case 3:
                return R.color.settings_care;
            default:
                return R.color.settings_other;
        }
    }


    private int getTitle(int settings_type) {
        switch (settings_type) {
            case 0:
                return R.string.settings_comfort_in_auto;
            case 1:
                return R.string.settings_notification;
            case 2:
                return R.string.settings_care_auto;
            case 3:
                return R.string.settings_convenience;
            default:
                return R.string.settings_other;
        }
    }

    /**
     * setElevation exists only from API 21; dp is converted to pixels with UiUtils.dip2px.
     */
    @TargetApi(21)
    public void setToolbarShadow(float dp) {
        toolbar.setElevation(UiUtils.dip2px(dp));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation sets the same resume flags as onBackPressed, then finishes.
                mRemotoOptions.setResumeCheck(true);
                mRemotoOptions.setResumeType(0);
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is active only between onStart and onStop, so broadcasts sent while the
        // activity is stopped are not delivered here.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, mTurnValetModeIntentFilter);

    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onBackPressed() {
        mRemotoOptions.setResumeCheck(true);
        mRemotoOptions.setResumeType(0);
        super.onBackPressed();
    }

    public void connectGoogleApiClient() {
        mGoogleApiClient.connect();
    }

    public void disconnectGoogleApiClient() {
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Either fine or coarse location permission is enough; without both, the connection
        // produces no location.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);


            // getLastLocation can return null when no fix is known, and then nothing is passed on.
            if (mLastLocation != null) {
                double lat = mLastLocation.getLatitude();
                double lon = mLastLocation.getLongitude();
                if (currentFragment != null && currentFragment instanceof SettingsConvenienceFragment) {
                    ((SettingsConvenienceFragment) currentFragment).updateMyLocation(lat, lon);
                }
            }
        }
    }

    /**
     * A suspended connection is ignored; nothing is forwarded to the fragment.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // The failure result goes to the convenience fragment's ConnectionResult overload of
        // updateMyLocation.
        if (currentFragment != null && currentFragment instanceof SettingsConvenienceFragment) {
            ((SettingsConvenienceFragment) currentFragment).updateMyLocation(connectionResult);
        }

    }
}
