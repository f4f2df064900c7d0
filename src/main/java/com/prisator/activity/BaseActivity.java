/*
 * Base activity that gives every screen a shared toolkit: a timed pop-up banner for results and
 * errors, a server-maintenance attention banner, a progress dialog, a right-to-left text helper
 * and runtime-permission handling. onCreate loads resources, options and the two banner
 * animations; the subclass's setContentView call then caches the banner views, so the cached-field
 * pop-up methods work only after it. A local broadcast with the server-status action reaches
 * checkAttention, which passes the response status to showWarning. Permission requests go out
 * through checkPermission or checkPermissionCamera, and their outcome in
 * onRequestPermissionsResult decides which follow-up broadcast or scanner launch runs.
 */
package com.prisator.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.integration.android.IntentIntegrator;
import com.prisator.R;
import com.prisator.entity.RemotoOptions;
import com.prisator.entity.ServerStatus;
import com.prisator.server.Response;
import com.prisator.util.DateUtil;
import com.prisator.util.PermissionHelper;

/**
 * Abstract so each screen supplies its own layout; the pop-up and attention helpers rely on that
 * layout holding the view ids they look up.
 */
public abstract class BaseActivity extends VeryBaseActivity implements View.OnClickListener {

    /**
     * Cached in onCreate; every pop-up method reads strings through it, so none of them may run
     * before onCreate.
     */
    private Resources mResources;

    /**
     * Null when the layout has no attention banner. showWarning then builds the text but neither
     * shows it nor marks it as shown, so a later screen that has the banner can still display it.
     */
    private LinearLayout llAttention;
    private LinearLayout llPopUpLayout;
    private ImageView popUpImage;
    private TextView popUpMessageType;
    private TextView popUpMessageDetail;
    /**
     * Static, so one flag is shared by every activity built on this class: a pop-up running on one
     * screen makes pop-up calls on any other screen return at once. Set when the appear animation
     * starts and cleared only when the disappear animation ends or the activity pauses.
     */
    static volatile boolean isAnimating;
    /**
     * Kept so repeated show calls do not stack dialogs and hide can dismiss the same instance.
     */
    private ProgressDialog progressDialog;

    private Animation anim_disappear;
    private Animation anim_appear;

    /**
     * Source of the cached server status, sign-in and demo flags, and the once-only attention
     * flags that showWarning reads and writes.
     */
    private RemotoOptions remotoOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mResources = getResources();

        remotoOptions = RemotoOptions.getInstance(this);

        // The appear listener only raises the flag. Its end callback leaves it set, so the flag
        // stays raised for the whole 2500 ms display, not just the slide-in.
        anim_appear = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.activity_start_pop_up_from_top_edge);
        anim_appear.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Clearing the flag at the end of the slide-out is what lets the next pop-up through.
        anim_disappear = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.activity_start_pop_up_under_top_edge);
        anim_disappear.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Public so subclasses can override it to react to more actions. The receiver calls it for
     * each broadcast whose action is not null.
     */
    public void checkAttention(String action, Intent intent) {
        if (action.equals("com.prisator.service.InternetIntentService.ACTION_getServerStatus")) {
            // Assumes a server-status broadcast always carries a Response under this key; only its
            // status code is passed on.
            Response response = intent.getParcelableExtra("EXTRA_RESPONSE");
            showWarning(response.getStatusCode());
        }
    }

    /**
     * Registered for the server-status action in onResume and removed in onDestroy, so broadcasts
     * also arrive while the activity is paused but not yet destroyed.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Guards the equals call in checkAttention, which is made on the action string.
            if (action != null) {
                checkAttention(action, intent);
            }
        }
    };

    /**
     * Shows the maintenance banner at most once per kind. It stays silent when no server status is
     * cached or the user is a signed-in demo user, and it ignores status codes outside 200..300.
     */
    public void showWarning(int status) {
        if (remotoOptions.getServerStatus() == null ||
                (remotoOptions.isSignedIn() && remotoOptions.isDemoUser())
                ) {
            return;
        }

        ServerStatus serverStatus = remotoOptions.getServerStatus();

        // Both ends are inclusive. For example, 204 and 300 reach the banner logic, while 301 or
        // 500 return without any effect.
        if (200 <= status && status <= 300) {
            if (!serverStatus.showAttention()) {
                return;
            }

            // The placeholder words inside the string resources are replaced with formatted
            // service times from the server status.
            String attention = "";
            boolean is_work = serverStatus.serviceIsNow();
            // Maintenance in progress and maintenance upcoming each have their own once-only flag,
            // so each message can be shown once.
            if (is_work) {
                if (remotoOptions.isShownSeverServiceAttention()) {
                    return;
                }
                attention = mResources.getString(R.string.notice_of_work_at_the_moment);
                attention = attention.replace("date_ending_time", DateUtil.normalizeServerServiceTime(serverStatus.getServiceEndUtc()));
            } else {
                if (remotoOptions.isShownPendingSeverServiceAttention()) {
                    return;
                }
                attention = mResources.getString(R.string.notification_of_upcoming_work);
                attention = attention.replace("date_starting_time", DateUtil.normalizeServerServiceTime(serverStatus.getServiceStartUtc()));
                attention = attention.replace("date_ending_time", DateUtil.normalizeServerServiceTime(serverStatus.getServiceEndUtc()));

            }
            // Flags and the preference below are written only when there is a banner to show;
            // without one, nothing is recorded.
            if (llAttention != null) {

                if (is_work) {
                    remotoOptions.setShownSeverServiceAttention(true);
                } else {
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
                    boolean is_shown_pending_service_update = settings.getBoolean("is_shown_pending_service_update", false);
                    if (is_shown_pending_service_update) {
                        return;
                    }
                    remotoOptions.setShownPendingSeverServiceAttention(true);
                }

                // Expects a TextView with id description inside the banner layout.
                TextView tv = (TextView) llAttention.findViewById(R.id.description);
                tv.setText(attention);

                llAttention.setVisibility(View.VISIBLE);

                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
                // Written after both kinds of banner, not only the upcoming one.
                settings.edit().putBoolean("is_shown_pending_service_update", true).apply();
            }
        }
    }

    /**
     * Convenience form for an empty success detail; error responses never use the message anyway.
     */
    public void appearPopUpMessage(Response response) {
        appearPopUpMessage(response, "");
    }

    /**
     * Any call made while a pop-up is still animating or on screen is dropped, not queued.
     */
    public void appearPopUpMessage(Response response, String succcess_message) {
        if (isAnimating) {
            return;
        }
        llPopUpLayout.setVisibility(View.VISIBLE);
        llPopUpLayout.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white));
        // Only exactly 200 counts as success. A 201 or 204 response takes the error branch and
        // shows the text that matches its error type.
        if (response.getStatusCode() != 200) {
            popUpImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.activity_start_pop_up_error));
            popUpMessageType.setTextColor(ContextCompat.getColor(this, R.color.pop_up_color_error));
            // The drawable is wrapped, tinted to the title colour and put back, so the icon and
            // the title share one colour.
            Drawable wrapDrawable = DrawableCompat.wrap(popUpImage.getDrawable());
            DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(this, R.color.pop_up_color_error));
            popUpImage.setImageDrawable(DrawableCompat.unwrap(wrapDrawable));
            // Unknown errors and any unlisted type show the server's error message. Timeout and
            // no-connection show a fixed title with "..." as the detail.
            if (response.getErrorType() == Response.ErrorType.UNKNOWN_ERROR) {
                popUpMessageType.setText(mResources.getString(R.string.alert_server_error));
                popUpMessageDetail.setText(response.getErrorMessage());
            } else if (response.getErrorType() == Response.ErrorType.TIMEOUT) {
                popUpMessageType.setText(mResources.getString(R.string.timeout_error));
                popUpMessageDetail.setText("...");
            } else if (response.getErrorType() == Response.ErrorType.NO_CONNECTION) {
                popUpMessageType.setText(mResources.getString(R.string.no_connection));
                popUpMessageDetail.setText("...");
            } else {
                popUpMessageType.setText(mResources.getString(R.string.alert_server_error));
                popUpMessageDetail.setText(response.getErrorMessage());
            }
        } else {
            popUpImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.activity_start_pop_up_success));
            popUpMessageType.setTextColor(ContextCompat.getColor(this, R.color.pop_up_color_success));
            Drawable wrapDrawable = DrawableCompat.wrap(popUpImage.getDrawable());
            DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(this, R.color.pop_up_color_success));
            popUpImage.setImageDrawable(DrawableCompat.unwrap(wrapDrawable));
            popUpMessageType.setText(mResources.getString(R.string.alert_success));
            popUpMessageDetail.setText(succcess_message);
        }
        // The layout is made visible before the animation starts so the slide-in is drawn.
        llPopUpLayout.startAnimation(anim_appear);

        // A Handler built on the UI thread runs the hide step after 2500 ms. That step starts the
        // slide-out whose end listener clears isAnimating.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                llPopUpLayout.startAnimation(anim_disappear);
                llPopUpLayout.setVisibility(View.GONE);
            }
        }, 2500);
    }

    /**
     * Unlike the other pop-ups, this one paints the whole banner in the error colour. It leaves
     * the title text colour as the previous pop-up set it.
     */
    public void appearErrorPopUpMessage(String message) {
        if (isAnimating) {
            return;
        }
        llPopUpLayout.setVisibility(View.VISIBLE);
        llPopUpLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.pop_up_color_error));
        popUpImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.activity_start_pop_up_error));
        popUpMessageType.setText(mResources.getString(R.string.alert_server_error));
        popUpMessageDetail.setText(message);
        llPopUpLayout.startAnimation(anim_appear);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                llPopUpLayout.startAnimation(anim_disappear);
                llPopUpLayout.setVisibility(View.GONE);
            }
        }, 2500);
    }

    /**
     * The int is a string resource id, which setText(int) resolves to text.
     */
    public void appearErrorPopUpMessage(int resourse_string) {
        if (isAnimating) {
            return;
        }
        llPopUpLayout.setVisibility(View.VISIBLE);
        popUpImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.activity_start_pop_up_error));
        popUpMessageType.setText(mResources.getString(R.string.alert_server_error));
        popUpMessageType.setTextColor(ContextCompat.getColor(this, R.color.pop_up_color_error));
        popUpMessageDetail.setText(resourse_string);
        llPopUpLayout.startAnimation(anim_appear);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                llPopUpLayout.startAnimation(anim_disappear);
                llPopUpLayout.setVisibility(View.GONE);
            }
        }, 2500);
    }

    /**
     * Every subclass must call this override to set its layout; otherwise the cached pop-up views
     * stay null and the cached-field pop-up methods fail.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        llPopUpLayout = (LinearLayout) findViewById(R.id.llPopUpLayout);
        popUpImage = (ImageView) findViewById(R.id.ivPopUpMessage);
        popUpMessageType = (TextView) findViewById(R.id.tvPopUpMessageType);
        popUpMessageDetail = (TextView) findViewById(R.id.tvPopUpMessageDetail);

        // The attention banner is optional. When present, its button simply hides it again,
        // without touching the once-only flags.
        llAttention = (LinearLayout) findViewById(R.id.llAttention);
        if (llAttention != null) {
            llAttention.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    llAttention.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Empty default so subclasses can register this activity as a click listener and override only
     * what they need.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Creates a new dialog only when none is showing, so back-to-back calls leave a single dialog.
     */
    protected void showProgressDialog() {
        if (this.progressDialog == null || !this.progressDialog.isShowing()) {
            this.progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.road_assistance_loading));
        }
    }

    protected void hideProgressDialog() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            // The finally block drops the reference even if dismiss throws, but any such exception
            // still propagates to the caller.
            try {
                this.progressDialog.dismiss();
            } finally {
                this.progressDialog = null;
            }
        }
    }

    /**
     * Looks its views up by id on every call instead of using the cached fields, so it works even
     * without the override above. Status 2010 picks the thank-you text; any other value shows the
     * settings-saved text.
     */
    public void appearSuccessPopUpMessage(int status) {
        if (isAnimating) {
            return;
        }
        LinearLayout llPopUpLayout = (LinearLayout) findViewById(R.id.llPopUpLayout);
        ImageView popUpImage = (ImageView) findViewById(R.id.ivPopUpMessage);
        TextView popUpMessageType = (TextView) findViewById(R.id.tvPopUpMessageType);
        TextView popUpMessageDetail = (TextView) findViewById(R.id.tvPopUpMessageDetail);
        llPopUpLayout.setVisibility(View.VISIBLE);
        llPopUpLayout.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white));
        popUpImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.activity_start_pop_up_success));
        popUpMessageType.setTextColor(ContextCompat.getColor(this, R.color.pop_up_color_success));

        Drawable wrapDrawable = DrawableCompat.wrap(popUpImage.getDrawable());
        DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(this, R.color.pop_up_color_success));
        popUpImage.setImageDrawable(DrawableCompat.unwrap(wrapDrawable));

        if (status == 2010) {
            popUpMessageType.setText(mResources.getString(R.string.alert_thanks));
            popUpMessageDetail.setText(mResources.getString(R.string.alert_feedback_ok));
        } else {
            popUpMessageType.setText(mResources.getString(R.string.alert_success));
            popUpMessageDetail.setText(mResources.getString(R.string.alert_settings_saved));
        }

        llPopUpLayout.startAnimation(anim_appear);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                llPopUpLayout.startAnimation(anim_disappear);
                llPopUpLayout.setVisibility(View.GONE);
            }
        }, 2500);
    }

    /**
     * The title is picked from the status: -1 gives no-connection with an empty detail, 4 and 5
     * give the generic error title with the message, and every other value gives the server-error
     * title.
     */
    public void appearErrorPopUpMessage(int status, String message) {
        if (isAnimating) {
            return;
        }
        LinearLayout llPopUpLayout = (LinearLayout) findViewById(R.id.llPopUpLayout);
        ImageView popUpImage = (ImageView) findViewById(R.id.ivPopUpMessage);
        TextView popUpMessageType = (TextView) findViewById(R.id.tvPopUpMessageType);
        TextView popUpMessageDetail = (TextView) findViewById(R.id.tvPopUpMessageDetail);
        llPopUpLayout.setVisibility(View.VISIBLE);
        popUpImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.activity_start_pop_up_error));
        popUpMessageType.setTextColor(ContextCompat.getColor(this, R.color.pop_up_color_error));

        Drawable wrapDrawable = DrawableCompat.wrap(popUpImage.getDrawable());
        DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(this, R.color.pop_up_color_error));
        popUpImage.setImageDrawable(DrawableCompat.unwrap(wrapDrawable));
        if (status == -1) {
            popUpMessageType.setText(mResources.getString(R.string.no_connection));
            popUpMessageDetail.setText("");
        } else if (status == 4) {
            popUpMessageType.setText(mResources.getString(R.string.alert_error));
            popUpMessageDetail.setText(message);
        } else if (status == 5) {
            popUpMessageType.setText(mResources.getString(R.string.alert_error));
            popUpMessageDetail.setText(message);
        } else {
            popUpMessageType.setText(mResources.getString(R.string.alert_server_error));
            popUpMessageDetail.setText(message);
        }
        llPopUpLayout.startAnimation(anim_appear);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                llPopUpLayout.startAnimation(anim_disappear);
                llPopUpLayout.setVisibility(View.GONE);
            }
        }, 2500);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering in onResume means the receiver is active again each time the screen returns
        // to the foreground.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.prisator.service.InternetIntentService.ACTION_getServerStatus");

        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Resets the shared flag so a pop-up cut off by leaving the screen cannot block pop-ups on
        // the next screen.
        isAnimating = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    /**
     * When the text begins with a right-to-left character, it is wrapped in Unicode directional
     * marks: U+200E and U+200F in front, U+200E behind. Other text is returned unchanged.
     */
    public static String makeLtr(String string) {
        if (checkRtl(string)) {
            string = '\u200E' + "\u200F" + string + '\u200E';
        }
        return string;
    }

    /**
     * Looks only at the first char. Codes from 1424 to 1791 count as right-to-left; empty or null
     * input returns false.
     */
    public static boolean checkRtl(String string) {
        boolean isRtl = false;
        if (!TextUtils.isEmpty(string)) {
            char c = string.charAt(0);
            if (c >= 1424 && c <= 1791) {
                isRtl = true;
            }
        }
        return isRtl;
    }

    /**
     * Package-private flag read by checkPermission. It decides whether the storage branch records
     * the resume options.
     */
    boolean isFirstPermissionRequest = false;


    /**
     * Returns true only when the permissions are already granted. Otherwise it fires the system
     * request and returns false, and the answer arrives later in onRequestPermissionsResult with
     * the same request code.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkPermission(int REQUEST_CODE) {
        // Location requests need both fine and coarse location; missing either one triggers a
        // request for both.
        if (PermissionHelper.isLocationPermission(REQUEST_CODE)) {
            int hasAccessFineLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            int hasAccessCoarseLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (hasAccessFineLocationPermission != PackageManager.PERMISSION_GRANTED ||
                    hasAccessCoarseLocationPermission != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                        !isFirstPermissionRequest ||
                        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                }
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                        },
                        REQUEST_CODE
                );
                return false;
            } else {
                return true;
            }
        } else {
            // Every code that PermissionHelper does not treat as location falls through to the
            // storage permission.
            int hasAccessWriteExternalStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasAccessWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                // When no rationale is due and isFirstPermissionRequest is false, the resume check
                // is flagged in RemotoOptions with type 0 before the request goes out.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                        isFirstPermissionRequest) {

                } else {
                    RemotoOptions remotoOptions = RemotoOptions.getInstance(this);
                    remotoOptions.setResumeCheck(true);
                    remotoOptions.setResumeType(0);
                }
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Set only in onRequestPermissionsResult for code 99: true on grant, false on a denial without
     * rationale.
     */
    public boolean isCamera = false;

    /**
     * Below Android M the camera permission is granted at install, so it returns true without
     * checking. On M and later, a missing grant sends a request with code 99 and returns false;
     * openCamera then runs from the result callback.
     */
    public boolean checkPermissionCamera() {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                isCamera = false;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 99);
                result = isCamera;
            }
        }
        return result;
    }


    /**
     * Reads the current grant state without prompting. Codes 100 and 103 check both location
     * permissions, code 105 checks storage, and any other code returns false.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkPermissionWithoutDialog(int REQUEST_CODE) {
        boolean result = false;
        switch (REQUEST_CODE) {
            case 100:
            case 103:
                int hasAccessFineLocationPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
                int hasAccessCoarseLocationPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
                result = hasAccessFineLocationPermission == PackageManager.PERMISSION_GRANTED &&
                        hasAccessCoarseLocationPermission == PackageManager.PERMISSION_GRANTED;
                break;
            case 105:
                int hasAccessWriteExternalStoragePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                result = hasAccessWriteExternalStoragePermission == PackageManager.PERMISSION_GRANTED;
                break;
        }
        return result;
    }

    /**
     * Opens this app's system settings page, using the same request code 99 as the camera request.
     */
    public void openApplicationSettings() {
        Intent appSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + getPackageName()));
        startActivityForResult(appSettingsIntent, 99);
    }

    /**
     * Runs the follow-up for each request code. Only grantResults[0] is inspected, which for
     * location requests is fine location because it comes first in the requested array.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
                // Codes 100 to 104 share the grant check; only 103 and 104 have a follow-up action
                // on success.
                if ((grantResults.length > 0) &&
                        (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    switch (requestCode) {
                        case 103:
                            refreshPhoneLocation();
                            break;
                        case 104:
                            turnValetMode();
                            break;
                    }
                } else {
                    // After a denial, a false rationale result means the system will no longer
                    // prompt, so the user is pointed to settings instead. Code 101 is not in the
                    // list and gets no snackbar.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                            (requestCode == 100 ||
                                    requestCode == 102 ||
                                    requestCode == 103 ||
                                    requestCode == 104)) {
                        // Requires the layout to contain a view with id main for the snackbar to
                        // attach to.
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.main), R.string.permission_warning_location, Snackbar.LENGTH_LONG);
                        snackbar.setAction(R.string.permission_warning_action, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MaterialDialog.Builder builder = new MaterialDialog.Builder(BaseActivity.this)
                                        .title(R.string.permission_allow_location)
                                        .positiveText(R.string.permission_allow)
                                        .customView(R.layout.permission_info, true)
                                        .callback(new MaterialDialog.ButtonCallback() {
                                            @Override
                                            public void onPositive(MaterialDialog dialog) {
                                                super.onPositive(dialog);
                                                Intent appSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                appSettingsIntent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                                                startActivity(appSettingsIntent);
                                            }
                                        });
                                final MaterialDialog d = builder.build();
                                if (d.getCustomView() != null) {
                                    WebView webView = (WebView) d.getCustomView().findViewById(R.id.webView);
                                    webView.getSettings().setDefaultTextEncodingName("utf-8");
                                    // The asset folder is the base URL, so relative references in
                                    // the HTML from PermissionHelper resolve against the bundled
                                    // permission assets.
                                    webView.loadDataWithBaseURL("file:///android_asset/permission/",
                                            new PermissionHelper(BaseActivity.this).getHtmlInfo(),
                                            "text/html",
                                            "utf-8",
                                            null
                                    );
                                    webView.invalidate();
                                }
                                d.show();
                            }
                        });
                        snackbar.show();
                    }
                }
                break;
            case 105:
                if ((grantResults.length > 0) &&
                        (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    shareStat();
                } else {
                    // Even when storage is refused, shareStat still runs if a location rationale
                    // is due and a storage rationale is not.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        shareStat();
                    }
                }
                break;
            // Code 99 covers the camera request. On a grant the scanner opens at once; a denial
            // with a pending rationale does nothing.
            case 99:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isCamera = true;
                    openCamera();
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    isCamera = false;
                    Snackbar.make(findViewById(R.id.main), "Camera permission isn't granted", Snackbar.LENGTH_LONG)
                            .setAction("SETTINGS", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openApplicationSettings();
                                    Toast.makeText(getApplicationContext(),
                                            "Open Permissions and grant the Camera permission",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }).show();
                }
                break;
            default:
                // Unlisted codes go to the superclass so its own permission handling still runs.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void refreshPhoneLocation() {
        // Sent with the global sendBroadcast, not LocalBroadcastManager, so a receiver for this
        // permission action must be registered on a Context.
        Intent phoneLocationIntent = new Intent("com.prisator.service.permission.ACTION_PERMISSION_CHANGE_PHONELOCATION");
        phoneLocationIntent.setAction("com.prisator.service.permission.ACTION_PERMISSION_CHANGE_PHONELOCATION");
        sendBroadcast(phoneLocationIntent);
    }

    /**
     * Sent only after request code 104 is granted.
     */
    private void turnValetMode() {
        Intent valetModeIntent = new Intent("com.prisator.service.permission.ACTION_PERMISSION_TURN_VALET_MODE");
        valetModeIntent.setAction("com.prisator.service.permission.ACTION_PERMISSION_TURN_VALET_MODE");
        // SettingsActivity listens for it through LocalBroadcastManager.
        LocalBroadcastManager.getInstance(this).sendBroadcast(valetModeIntent);
    }

    /**
     * Sent when code 105 is granted, or in the denial case described above.
     */
    private void shareStat() {
        Intent shareStatIntent = new Intent("com.prisator.service.permission.ACTION_PERMISSION_SHARE_STAT");
        shareStatIntent.setAction("com.prisator.service.permission.ACTION_PERMISSION_SHARE_STAT");
        // StartActivity listens for it through LocalBroadcastManager.
        LocalBroadcastManager.getInstance(this).sendBroadcast(shareStatIntent);
    }

    /**
     * Starts the ZXing barcode scanner; its result comes back to this activity through
     * onActivityResult.
     */
    public void openCamera() {
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.initiateScan();
    }

}
