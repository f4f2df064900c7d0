/*
 * Supplies shared behaviour for login-side screens. After a subclass calls setContentView(int),
 * the class binds a popup strip, a banner and an optional attention panel from the layout. It then
 * shows timed success, error and alert popups and a maintenance notice built from the stored
 * server status. Error codes 401 and 402 are intercepted before any popup: 401 signs the user out
 * and 402 opens a payment screen. Location and storage permission results either re-ask through a
 * dialog, show a snackbar leading to the app settings, or broadcast a share request. The
 * RemotoOptions instance carries the resume-check flags and the shown-notice flags between these
 * paths.
 */
package com.prisator.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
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
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.prisator.R;
import com.prisator.api.RemotoPreferences;
import com.prisator.entity.RemotoOptions;
import com.prisator.entity.ServerStatus;
import com.prisator.service.CacheManager;
import com.prisator.ui.UiUtils;
import com.prisator.util.DateUtil;
import com.prisator.util.PermissionHelper;

/**
 * Abstract base for screens. The popup and banner methods dereference views that are only bound in
 * setContentView(int), so subclasses must inflate their layout through that overload before
 * calling them.
 */
public abstract class BaseLoginActivity extends LoginFragmentActivity {

    /**
     * Static, so one flag is shared by every subclass instance. It turns true when an appear
     * animation starts and false when a disappear animation ends or an activity stops. While it is
     * true, success and error popups are dropped rather than queued.
     */
    static volatile boolean isAnimating;
    /**
     * The popup strip, banner and attention panel are bound in setContentView(int). llAttention
     * may be null when a layout lacks it, and every use checks for that. The layout must contain
     * the other views because they are dereferenced directly.
     */
    private LinearLayout llPopUpLayout;
    private LinearLayout llBannerBuyRemoto;
    private LinearLayout llAttention;
    private TextView popUpMessageType;
    private ImageView popUpImage;
    private TextView popUpMessageDetail;
    /**
     * Loaded once in onCreate and reused by the success and error popups; their listeners are the
     * only places that change isAnimating.
     */
    private Animation anim_appear;
    private Animation anim_disappear;
    /**
     * Start time of the last popup. Only appearAlertPopUpMessage reads it, to keep a 2800 ms gap,
     * which is 300 ms past the 2500 ms hide delay.
     */
    private long lastTime;
    /**
     * Counts the resumes that qualify in onResume and is reset to zero on the second one.
     */
    private int resumeCounter = 0;
    private RemotoOptions mRemotoOptions;
    /**
     * Package-private and only read in this class. checkPermission uses it to decide whether a
     * request also arms the resume-check flags.
     */
    boolean isFirstPermissionRequest = false;
    private Resources mResources;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResources = getResources();
        // Holds the server status, sign-in and demo flags, shown-notice flags and resume-check
        // state that the methods below read and write.
        mRemotoOptions = RemotoOptions.getInstance(this);
        anim_appear = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.activity_start_pop_up_from_top_edge);
        // Sets the shared flag as soon as an appear animation starts, so popups requested during
        // the slide-in are dropped.
        anim_appear.setAnimationListener(new Animation.AnimationListener() { // appearing animation listener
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
        anim_disappear = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.activity_start_pop_up_under_top_edge);
        anim_disappear.setAnimationListener(new Animation.AnimationListener() { // disappearing animation listener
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

    @Override
    protected void onResume() {
        super.onResume();
        // A resume is not counted while resume check is on with type 0, the state that
        // checkPermission and the permission dialogs set before a system prompt. Example with the
        // flags off: the first resume makes the count 1, and the second makes it 2, so it resets
        // to 0 and appearBuyRemotoBanner runs.
        if(!mRemotoOptions.isResumeCheck()||mRemotoOptions.getResumeType()!=0) resumeCounter++;
        if(resumeCounter==2){
            resumeCounter=0;
            appearBuyRemotoBanner();
        }
    }

    /**
     * Clears the signed-in flag, the cache and the stored credentials before opening the
     * phone-number screen with the about section disabled. finish() removes this activity from the
     * back stack.
     */
    private void logOut() {
        RemotoOptions.getInstance(this).setSignedIn(false);
        CacheManager.deleteAllCache(this);
        RemotoPreferences.getInstance().setUserCredentials(null, null);
        Intent intent = new Intent(this, PhoneNumberActivity.class);
        intent.putExtra("INTENT_EXTRA_SHOW_ABOUT", false);
        startActivity(intent);
        finish();
    }

    /**
     * Returns true only for 401, and calls logOut as a side effect before returning.
     */
    private boolean checkUnauthorized(int serverCode) {
        boolean unauthorized = false;
        if (401 == serverCode) {
            logOut();
            unauthorized = true;
        }
        return unauthorized;
    }

    /**
     * A 402 starts ActivityShouldPay on top of this activity, which stays open, and returns true
     * so no popup is shown.
     */
    private boolean checkPaymentRequired(int serverCode) {
        boolean shouldPay = false;
        if (serverCode == 402) {
            Intent showActivity = new Intent(this, ActivityShouldPay.class);
            startActivity(showActivity);
            shouldPay = true;
        }
        return shouldPay;
    }

    public void showWarning() {
        // 200 lies inside the range that showWarning accepts, so the notice appears whenever the
        // server status asks for it.
        showWarning(200);
    }

    public void showWarning(int code) {
        // Nothing is shown when no server status is stored, or when a signed-in demo user is
        // active.
        if (mRemotoOptions.getServerStatus() == null || (mRemotoOptions.isSignedIn() && mRemotoOptions.isDemoUser()))
            return;

        ServerStatus serverStatus = mRemotoOptions.getServerStatus();
        // Accepts codes from 200 to 300 inclusive. For example, 200 and 300 pass, while 404 or -1
        // skip the notice entirely.
        if (!(code < 200 || code > 300) && serverStatus.showAttention()) {
            boolean serviceIsNow = serverStatus.serviceIsNow();
            String text;
            // Two kinds of notice exist: work happening now and upcoming work. Each has its own
            // shown flag in RemotoOptions, so a notice returns early once its flag is set.
            if (serviceIsNow) {
                if (mRemotoOptions.isShownSeverServiceAttention())
                    return;
                text = mResources.getString(R.string.notice_of_work_at_the_moment);
                // The string resources contain the tokens date_starting_time and date_ending_time.
                // These are replaced with the server times formatted by DateUtil.
                text = text.replace("date_ending_time",
                        DateUtil.normalizeServerServiceTime(serverStatus.getServiceEndUtc()));
            } else {
                if (mRemotoOptions.isShownPendingSeverServiceAttention())
                    return;
                text = mResources.getString(R.string.notification_of_upcoming_work);
                text = text.replace("date_starting_time",
                        DateUtil.normalizeServerServiceTime(serverStatus.getServiceStartUtc()));
                text = text.replace("date_ending_time",
                        DateUtil.normalizeServerServiceTime(serverStatus.getServiceEndUtc()));
            }

            // When the layout has no attention panel, the text is built but nothing is flagged or
            // shown, so the notice can still appear later on a screen that has the panel.
            if (llAttention != null) {
                if (serviceIsNow)
                    mRemotoOptions.setShownSeverServiceAttention(true);
                else {
                    // The key is written below after either kind of notice is shown. Once any
                    // notice has appeared, an upcoming-work notice returns here without being
                    // shown or flagged.
                    boolean localIsSaved = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_shown_pending_service_update", false);
                    if (localIsSaved)
                        return;
                    mRemotoOptions.setShownPendingSeverServiceAttention(true);
                }
                // The description text view is looked up inside the attention panel, not across
                // the whole activity.
                TextView textView = (TextView) llAttention.findViewById(R.id.description);
                textView.setText(text);
                llAttention.setVisibility(View.VISIBLE);
                // apply() writes to disk asynchronously, but the in-memory value is updated at
                // once, so a later read in this process already sees true.
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .putBoolean("is_shown_pending_service_update", true).apply();
            }
        }
    }

    public void appearSuccessPopUpMessage() { // success method
        // Code 0 is not 2010, so the generic success and settings-saved texts are shown.
        appearSuccessPopUpMessage(0);
    }

    public void appearSuccessPopUpMessage(int code) {
        // Dropped, not queued, while any appear animation is still running on any screen, because
        // the flag is static.
        if (!isAnimating) {
            llPopUpLayout.setVisibility(View.VISIBLE);
            // Sets a white background and the success colour for the title, so a previous error
            // popup's colours do not carry over.
            llPopUpLayout.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white));
            popUpImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.activity_start_pop_up_success));
            popUpMessageType.setTextColor(ContextCompat.getColor(this, R.color.pop_up_color_success));
            // The drawable is wrapped so the tint applies through DrawableCompat on every API
            // level, then unwrapped before being set back on the image.
            Drawable drawable = DrawableCompat.wrap(popUpImage.getDrawable());
            DrawableCompat.setTint(drawable, ContextCompat.getColor(this, R.color.pop_up_color_success));
            popUpImage.setImageDrawable(DrawableCompat.unwrap(drawable));
            // 2010 switches to the feedback thank-you texts; any other code shows the generic
            // success texts.
            if (code == 2010) {
                popUpMessageType.setText(mResources.getString(R.string.alert_thanks));
                popUpMessageDetail.setText(mResources.getString(R.string.alert_feedback_ok));
            } else {
                popUpMessageType.setText(mResources.getString(R.string.alert_success));
                popUpMessageDetail.setText(mResources.getString(R.string.alert_settings_saved));
            }
            // Records the start time so appearAlertPopUpMessage waits until this popup has
            // finished.
            lastTime = System.currentTimeMillis();
            llPopUpLayout.startAnimation(anim_appear);
            // Handler() binds to the calling thread's looper, so this must run on the UI thread.
            // The runnable starts the slide-out and hides the strip in the same step.
            Handler handler = new Handler(); // 2500 ms after appearing animation disappear animation will begin
            handler.postDelayed(() -> {
                llPopUpLayout.startAnimation(anim_disappear);
                llPopUpLayout.setVisibility(View.GONE);
            }, 2500);
        }
    }

    public void appearErrorPopUpMessage(int statusCode) { // error method
        // Delegates with an empty detail text, so the 401 and 402 handling still applies.
        appearErrorPopUpMessage(statusCode, "");
    }


    /**
     * Unlike the int overloads, this one does not check 401 or 402 and does not tint the icon. It
     * also leaves the title colour as the last popup set it.
     */
    public void appearErrorPopUpMessage(String message) { // error method
        if (!isAnimating) {
            llPopUpLayout.setVisibility(View.VISIBLE);
            llPopUpLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.pop_up_color_error));
            popUpImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.activity_start_pop_up_error));
            popUpMessageType.setText(mResources.getString(R.string.alert_server_error));
            popUpMessageDetail.setText(message);

            lastTime = System.currentTimeMillis();
            llPopUpLayout.startAnimation(anim_appear);
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                llPopUpLayout.startAnimation(anim_disappear);
                llPopUpLayout.setVisibility(View.GONE);
            }, 2500);
        }
    }

    public void appearErrorPopUpMessage(int statusCode, String errorMsg) { // error method
        // Runs before the animation check. A 401 therefore signs the user out, and a 402 opens the
        // payment screen, even while another popup is animating, and no popup follows.
        if (checkUnauthorized(statusCode) || checkPaymentRequired(statusCode))
            return;

        if (!isAnimating) {
            // The background is not set here, so the strip keeps whatever background the previous
            // popup left.
            llPopUpLayout.setVisibility(View.VISIBLE);
            popUpImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.activity_start_pop_up_error));
            popUpMessageType.setTextColor(ContextCompat.getColor(this, R.color.pop_up_color_error));
            Drawable drawable = DrawableCompat.wrap(popUpImage.getDrawable());
            DrawableCompat.setTint(drawable, ContextCompat.getColor(this, R.color.pop_up_color_error));
            popUpImage.setImageDrawable(DrawableCompat.unwrap(drawable));

            // 2422 shows the duplicate-email text and 4010 shows the server-supplied message under
            // a feedback title. -1 shows only the no-connection title with an empty detail, and
            // every other code falls back to the server-error title with errorMsg.
            if (statusCode == 2422) {
                popUpMessageType.setText(mResources.getString(R.string.alert_feedback_no));
                popUpMessageDetail.setText(mResources.getString(R.string.alert_feedback_email_duplicate));
            } else if (statusCode == 4010) {
                popUpMessageType.setText(mResources.getString(R.string.alert_feedback_no));
                popUpMessageDetail.setText(errorMsg);
            } else if (statusCode == -1) { // no connection
                popUpMessageType.setText(mResources.getString(R.string.no_connection));
                popUpMessageDetail.setText("");
            } else {
                popUpMessageType.setText(mResources.getString(R.string.alert_server_error));
                popUpMessageDetail.setText(errorMsg);
            }
            lastTime = System.currentTimeMillis();
            llPopUpLayout.startAnimation(anim_appear);
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                llPopUpLayout.startAnimation(anim_disappear);
                llPopUpLayout.setVisibility(View.GONE);
            }, 2500);
        }
    }

    public void appearAlertPopUpMessage(String messageDetail) { // alert method
        // Gated by time rather than isAnimating. Example: a success popup at t=0 hides at 2500 ms,
        // so an alert at 2000 ms is dropped and one at 2900 ms is shown. A null message still
        // shows the strip with its previous content.
        if (System.currentTimeMillis() > lastTime + 2800) {
            llPopUpLayout.setVisibility(View.VISIBLE);
            if (messageDetail != null) {
                llPopUpLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.pop_up_color_error));
                popUpImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.activity_start_pop_up_error));
                popUpMessageType.setText(mResources.getString(R.string.alert_error));
                popUpMessageDetail.setText(messageDetail);
            }
            lastTime = System.currentTimeMillis();
            // Loads fresh animations without listeners, so this popup never changes isAnimating.
            llPopUpLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.activity_start_pop_up_from_top_edge));
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                llPopUpLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.activity_start_pop_up_under_top_edge));
                llPopUpLayout.setVisibility(View.GONE);
            }, 2500);
        }
    }

    public void appearBuyRemotoBanner() {
        if (mRemotoOptions.isDemoUser() && !mRemotoOptions.getApplicationHasBeenSent()) {
        }
    }

    /**
     * Uses a fresh slide-out animation, so isAnimating is not touched, and hides the banner at
     * once.
     */
    public void hideRemotoBanner() {
        llBannerBuyRemoto.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.activity_start_pop_up_under_top_edge));
        llBannerBuyRemoto.setVisibility(View.GONE);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The views are bound only after the parent has inflated the layout. Other setContentView
        // overloads bypass this binding.
        super.setContentView(layoutResID);
        llPopUpLayout = (LinearLayout) findViewById(R.id.llPopUpLayout);
        llBannerBuyRemoto = (LinearLayout) findViewById(R.id.llBannerBuyRemoto);
        llAttention = (LinearLayout) findViewById(R.id.llAttention);
        // On API 21 and above, each strip gets 25 dp of top padding, converted to pixels by
        // UiUtils.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            llPopUpLayout.setPadding(0, UiUtils.dip2px(25), 0, 0);
            llBannerBuyRemoto.setPadding(0, UiUtils.dip2px(25), 0, 0);
            if (llAttention != null) {
                llAttention.setPadding(0, UiUtils.dip2px(25), 0, 0);
            }
        }
        // The later button, the send button and a tap on the banner itself all just hide the
        // banner.
        llBannerBuyRemoto.findViewById(R.id.rem_banner_later).setOnClickListener(v -> hideRemotoBanner());
        llBannerBuyRemoto.findViewById(R.id.rem_banner_send).setOnClickListener(v -> hideRemotoBanner());
        llBannerBuyRemoto.setOnClickListener(v -> hideRemotoBanner());
        // The attention button only hides the panel; the shown flags were already stored when the
        // panel was made visible.
        if (llAttention != null) llAttention.findViewById(R.id.button).setOnClickListener(v -> llAttention.setVisibility(View.GONE));

        // These views are looked up across the whole activity layout, not only inside
        // llPopUpLayout.
        popUpImage = (ImageView) findViewById(R.id.ivPopUpMessage);
        popUpMessageType = (TextView) findViewById(R.id.tvPopUpMessageType);
        popUpMessageDetail = (TextView) findViewById(R.id.tvPopUpMessageDetail);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        // Clears the shared flag on stop, so a popup interrupted mid-animation does not keep
        // blocking popups on the next screen.
        isAnimating = false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkPermission(final int requestCode) {
        // PermissionHelper decides the branch, and any request code it does not class as location
        // is treated as storage. The method returns false whenever a request is issued, and the
        // answer arrives later in onRequestPermissionsResult.
        if (PermissionHelper.isLocationPermission(requestCode)) {
            int hasAccessFineLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            int hasAccessCoarseLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (hasAccessFineLocationPermission != PackageManager.PERMISSION_GRANTED || hasAccessCoarseLocationPermission != PackageManager.PERMISSION_GRANTED) {
                // The condition reduces to rationale || !isFirstPermissionRequest. With the flag
                // false, as it starts, the resume flags are armed on every location request.
                if ((!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) && !isFirstPermissionRequest)
                        || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    mRemotoOptions.setResumeCheck(true);
                    mRemotoOptions.setResumeType(0);
                }
                // Fine and coarse location are requested together under the caller's request code.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode);
                return false;
            } else return true;
        } else {
            int hasAccessWriteExternalStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasAccessWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                // The storage branch arms the resume flags only when no rationale is due and this
                // is not marked as the first request.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && !isFirstPermissionRequest) {
                    mRemotoOptions.setResumeCheck(true);
                    mRemotoOptions.setResumeType(0);
                }
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                return false;
            } else return true;
        }
    }

    /**
     * Reports the current grant state without prompting. Codes 100 and 101 check both location
     * permissions, 105 and 106 check storage, and any other code returns false.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkPermissionWithoutDialog(final int requestCode) {
        boolean result = false;
        switch (requestCode) {
            case 100:
            case 101: {
                int hasAccessFineLocationPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
                int hasAccessCoarseLocationPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
                result = hasAccessFineLocationPermission == PackageManager.PERMISSION_GRANTED &&
                        hasAccessCoarseLocationPermission == PackageManager.PERMISSION_GRANTED;
                break;
            }
            case 105:
            case 106: {
                int hasAccessWriteExternalStoragePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                result = hasAccessWriteExternalStoragePermission == PackageManager.PERMISSION_GRANTED;
                break;
            }
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 100:
            case 101: {
                // Only the first result, fine location, is checked, and a grant needs no action
                // here. On denial, a due rationale opens the dialog; otherwise code 100 shows the
                // snackbar and code 101 does nothing.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        showMessagePermission(requestCode);
                    } else {
                        if (requestCode == 100) {
                            showLocationDisableSnackBar();
                        }
                    }
                }
                break;
            }
            case 105:
            case 106: {
                // Code 106 broadcasts the map share and 105 the statistics share. The same
                // broadcast is also sent when the denial comes with no rationale due.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    if (requestCode == 106) {
                        shareMap();
                    } else {
                        shareStat();
                    }
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showMessagePermission(requestCode);
                    } else {
                        if (requestCode == 106) {
                            shareMap();
                        } else {
                            shareStat();
                        }
                    }
                }
                break;
            }
            default: {
                // Any other code is left to the parent activity.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    /**
     * Both dialogs arm the resume flags on either button. The back button calls checkPermission
     * again to re-prompt, while the location OK button only closes the dialog. The storage OK
     * button still broadcasts the share.
     */
    private void showMessagePermission(int requestCode) {
        if (PermissionHelper.isLocationPermission(requestCode)) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.permission_disable_location)
                    .setPositiveButton(R.string.permission_disable_ok, (dialog, which) -> {
                        mRemotoOptions.setResumeCheck(true);
                        mRemotoOptions.setResumeType(0);
                    })
                    .setNegativeButton(R.string.permission_disable_back, (dialog, which) -> {
                        mRemotoOptions.setResumeCheck(true);
                        mRemotoOptions.setResumeType(0);
                        checkPermission(requestCode);
                    })
                    .create()
                    .show();
        } else {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.permission_disable_memory)
                    .setPositiveButton(R.string.permission_disable_ok, (dialog, which) -> {
                        mRemotoOptions.setResumeCheck(true);
                        mRemotoOptions.setResumeType(0);

                        if (requestCode == 106) {
                            shareMap();
                        } else {
                            shareStat();
                        }
                    })
                    .setNegativeButton(R.string.permission_disable_back, (dialog, which) -> {
                        mRemotoOptions.setResumeCheck(true);
                        mRemotoOptions.setResumeType(0);
                        checkPermission(requestCode);
                    })
                    .create()
                    .show();
        }
    }

    public void showLocationDisableSnackBar() {
        // The snackbar is anchored to the view with id contentView, which the layout must contain.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.contentView),
                R.string.permission_warning_location, Snackbar.LENGTH_LONG);
        snackbar.setAction(R.string.permission_warning_action, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action builds a dialog whose custom view holds a WebView. The positive
                // button opens this app's system settings page.
                MaterialDialog dialog = new MaterialDialog.Builder(BaseLoginActivity.this)
                        .title(R.string.permission_allow_location)
                        .positiveText(R.string.permission_allow)
                        .customView(R.layout.permission_info, true)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog materialDialog) {
                                super.onPositive(materialDialog);
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The settings action expects a package: URI naming this
                                // application's package.
                                intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                                startActivity(intent);
                            }
                        })
                        .build();
                if (dialog.getCustomView() != null) {
                    WebView permissionInfo = (WebView) dialog.getCustomView().findViewById(R.id.webView);
                    permissionInfo.getSettings().setDefaultTextEncodingName("utf-8");
                    // The base URL points into the assets permission folder, so relative
                    // references in the generated HTML resolve there.
                    permissionInfo.loadDataWithBaseURL("file:///android_asset/permission/",
                            new PermissionHelper(BaseLoginActivity.this).getHtmlInfo(),
                            "text/html", "utf-8", null);
                    permissionInfo.invalidate();
                }
                dialog.show();
            }
        });
        snackbar.show();
    }

    /**
     * Sent as a local broadcast; whichever receiver handles this action performs the share.
     */
    private void shareStat() {
        // The action is set both by the constructor and by setAction. Only receivers registered
        // with LocalBroadcastManager in this process receive it.
        Intent intent = new Intent("com.prisator.service.permission.ACTION_PERMISSION_SHARE_STAT");
        intent.setAction("com.prisator.service.permission.ACTION_PERMISSION_SHARE_STAT");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void shareMap() {
        // Map counterpart of shareStat, sent when the request code is 106.
        Intent intent = new Intent("com.prisator.service.permission.ACTION_PERMISSION_SHARE_MAP");
        intent.setAction("com.prisator.service.permission.ACTION_PERMISSION_SHARE_MAP");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
