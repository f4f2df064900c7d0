/*
 * Shows a car's live telemetry and lets the user send commands by holding a button until a
 * progress ring completes. In onResume it registers a local broadcast receiver, starts
 * InternetIntentService with action code 101 and schedules that request every 10 s after a 1 s
 * delay; onPause undoes both. The receiver reads a Response parcel and fills the views from the
 * DeviceInfo held by RemotoOptions, blocking the controls when the device status is positive. A
 * press animates a ProgressWheel from 0 to 360; when it finishes, the phone vibrates and the
 * command is stored in RemotoOptions before the service is started with action code 110. Failures
 * before any successful load stop polling and show a retry dialog.
 */
package com.prisator.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.prisator.R;
import com.prisator.activity.StartActivity;
import com.prisator.api.RemotoPreferences;
import com.prisator.entity.CommandInfo;
import com.prisator.entity.DeviceInfo;
import com.prisator.entity.DoorsStatus;
import com.prisator.entity.Info;
import com.prisator.entity.RemotoOptions;
import com.prisator.helpers.CarControlHelper;
import com.prisator.server.Response;
import com.prisator.service.InternetIntentService;
import com.prisator.service.MixPanelService;
import com.prisator.ui.DrawerArrowDrawable;
import com.prisator.ui.ProgressWheel;
import com.prisator.ui.RVToggleButton;
import com.prisator.util.GoogleAnaliticsUtil;
import com.prisator.util.NoConnectionReceived;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class CarFragment extends BaseFragment {

    /**
     * Milliseconds before the first scheduled poll after setUpdateSchedule(true).
     */
    private static final int DELAY_UPDATE_INFO = 1000;
    /**
     * Milliseconds between later polls, so a refresh runs every 10 s while the schedule is active.
     */
    private static final int PERIOD_UPDATE_INFO = 10000;
    private RemotoOptions remotoOptions;
    private StartActivity mContext;
    private ProgressWheel engineProgress, blinkProgress, closeDoorsProgress;
    private View carBottomBlockLayout;
    private RelativeLayout enginePressLayout, blinkPressLayout, closeDoorsPressLayout, pressLayout, messageLayout;
    private AppCompatTextView lastSync, statusBar, statusModeBar, tempInCar, tempOutCar, speedParam, message, voltage, fuel;
    private AppCompatImageView trunk, doorsRight, doorsLeft, problemIcon;
    private RVToggleButton engineToggle, enginePressed;
    private FloatingActionButton blink, closeDoors;
    // load car's info
    private ScheduledFuture<?> scheduledFuture;
    /**
     * A single thread, so scheduled updateDeviceInfo calls never overlap. They run on this thread,
     * not the main thread, which is why updateDeviceInfo checks isAdded. onDestroy shuts it down,
     * after which no new task can be scheduled.
     */
    private ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private Resources mResources;
    /**
     * Listener for the press in progress. It is replaced on each ACTION_DOWN and set to null on
     * cancel.
     */
    private ProgressWheel.ProgressAnimationListener progressAnimationListener;
    private MaterialDialog errorLoadInformationDialog;
    private CarControlHelper carControlHelper;
    /**
     * Becomes true after the first response that yields DeviceInfo and is never reset here. Once
     * true, later failures only show the error popup and no longer open the retry dialog.
     */
    private boolean successfulLoadInformation;
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts arriving while the fragment is hidden are dropped without touching the
            // views.
            if (!isHidden()) {
                DeviceInfo deviceInfo = remotoOptions.getDeviceInfo();
                Response response = null;
                try {
                    // A parcel that cannot be unmarshalled leaves response null, so the whole
                    // intent is ignored.
                    response = intent.getParcelableExtra("EXTRA_RESPONSE");
                } catch (BadParcelableException e) {
                }
                if (response != null) {
                    // Failure path: show the server's status and message, and close the load
                    // dialog so it cannot stay on screen.
                    if (!response.isSuccessful()) {
                        ((StartActivity) getActivity()).appearErrorPopUpMessage(
                                response.getStatusCode(),
                                response.getErrorMessage()
                        );
                        hideLoadDialog();
                        if (!successfulLoadInformation) {
                            checkConnectionDialog();
                        }
                    } else if (deviceInfo != null) {
                        hideLoadDialog();
                        successfulLoadInformation = true;
                        // Any positive status blocks the controls. showMessage treats only status
                        // 0 as online.
                        setServiceOrOfflineMode(remotoOptions.getDeviceInfo().getDeviceStatus() > 0);
                        showMessage(
                                remotoOptions.getDeviceInfo().getDeviceStatus() == 0,
                                deviceInfo.getEngineRPM(),
                                deviceInfo.getVoltage()
                        );
                        // While the toggle is disabled, for example in blocked mode, the engine
                        // state is not copied into either toggle.
                        if (engineToggle.isEnabled()) {
                            engineToggle.setChecked(deviceInfo.isEngineOn());
                            enginePressed.setChecked(deviceInfo.isEngineOn());
                        }
                        speedParam.setText(String.valueOf(deviceInfo.getSpeed()));
                        voltage.setText(String.valueOf(deviceInfo.getVoltage()));
                        fuel.setText(String.valueOf(deviceInfo.getFuelLevel()));
                        // For example, an outer temperature of 12 renders as "12 C°".
                        tempOutCar.setText(String.format("%s C\u00B0", String.valueOf(deviceInfo.getOuterTemp())));
                        tempInCar.setText(String.format("%s C\u00B0", String.valueOf(deviceInfo.getTemperature())));
                        // The helper builds the last-command text from the Info and whether the
                        // user is a demo user.
                        statusBar.setText(carControlHelper.getLastCommandText(deviceInfo.getInfo(), remotoOptions.isDemoUser()));
                        lastSync.setText(String.format("%s %s",
                                mResources.getString(R.string.map_last_sync_date),
                                carControlHelper.getDateSync(deviceInfo.getLastSync())
                        ));
                        // The helper picks an image for each of the three car parts from the same
                        // DoorsStatus, using the index given.
                        DoorsStatus doorsStatus = deviceInfo.getDoorsStatus();
                        doorsLeft.setImageResource(carControlHelper
                                .getCarPartDrawable(0, doorsStatus));
                        doorsRight.setImageResource(carControlHelper
                                .getCarPartDrawable(1, doorsStatus));
                        trunk.setImageResource(carControlHelper
                                .getCarPartDrawable(6, doorsStatus));
                    } else {
                        // A successful response with no DeviceInfo stored counts as a failed load
                        // until the first real success.
                        if (!successfulLoadInformation) {
                            checkConnectionDialog();
                        }
                    }
                }
            }
        }
    };
    /**
     * ACTION_MOVE is ignored. ACTION_DOWN starts the hold, and any other action, such as UP or
     * CANCEL, aborts it, so lifting the finger before the ring completes sends nothing. Returning
     * true consumes every event, so the button's own onTouchEvent handling never runs.
     */
    private final View.OnTouchListener carControllerListener = (view, event) -> {
        if (event.getAction() != MotionEvent.ACTION_MOVE) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                onCarButtonTouch(view);
            } else {
                onCarButtonTouchCancel();
            }
        }
        return true;
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Caches the hosting StartActivity, the helper, the resources and RemotoOptions before
        // onCreateView, which depends on them. The cast fails if the host is another activity.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mContext = (StartActivity) getActivity();
        carControlHelper = new CarControlHelper(mContext);
        mResources = mContext.getResources();
        remotoOptions = RemotoOptions.getInstance(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds every view the receiver and touch handlers use. All three command buttons share
        // one listener and are told apart by view id. The controls start unblocked; the receiver
        // can block them once a status arrives.
        View view = inflater.inflate(R.layout.fragment_car, container, false);
        Toolbar mToolbar = ((Toolbar) view.findViewById(R.id.toolbarView));
        mToolbar.setTitle("Land Cruiser".toUpperCase());
        mToolbar.setNavigationIcon(new DrawerArrowDrawable(view.getContext()));
        mToolbar.setNavigationOnClickListener(v -> {
            ((StartActivity) getActivity()).openSlidingMenu();
        });
        closeDoors = (FloatingActionButton) view.findViewById(R.id.closeDoors);
        blink = (FloatingActionButton) view.findViewById(R.id.blink);
        engineToggle = (RVToggleButton) view.findViewById(R.id.engineToggle);
        enginePressed = (RVToggleButton) view.findViewById(R.id.enginePressed);
        trunk = (AppCompatImageView) view.findViewById(R.id.trunk);
        doorsLeft = (AppCompatImageView) view.findViewById(R.id.doorsLeft);
        doorsRight = (AppCompatImageView) view.findViewById(R.id.doorsRight);
        problemIcon = (AppCompatImageView) view.findViewById(R.id.problemIcon);
        statusBar = (AppCompatTextView) view.findViewById(R.id.statusBar);
        statusModeBar = (AppCompatTextView) view.findViewById(R.id.statusModeBar);
        lastSync = (AppCompatTextView) view.findViewById(R.id.lastSync);
        speedParam = (AppCompatTextView) view.findViewById(R.id.speedParam);
        message = (AppCompatTextView) view.findViewById(R.id.message);
        tempInCar = (AppCompatTextView) view.findViewById(R.id.tempInCar);
        tempOutCar = (AppCompatTextView) view.findViewById(R.id.tempOutCar);
        voltage = (AppCompatTextView) view.findViewById(R.id.voltage);
        fuel = (AppCompatTextView) view.findViewById(R.id.fuel);

        carBottomBlockLayout = view.findViewById(R.id.carBottomBlockLayout);
        pressLayout = (RelativeLayout) view.findViewById(R.id.pressLayout);
        enginePressLayout = (RelativeLayout) view.findViewById(R.id.enginePressLayout);
        blinkPressLayout = (RelativeLayout) view.findViewById(R.id.blinkPressLayout);
        closeDoorsPressLayout = (RelativeLayout) view.findViewById(R.id.closeDoorsPressLayout);
        messageLayout = (RelativeLayout) view.findViewById(R.id.messageLayout);
        engineProgress = (ProgressWheel) view.findViewById(R.id.engineProgress);
        blinkProgress = (ProgressWheel) view.findViewById(R.id.blinkProgress);
        closeDoorsProgress = (ProgressWheel) view.findViewById(R.id.closeDoorsProgress);

        engineToggle.setOnTouchListener(carControllerListener);
        closeDoors.setOnTouchListener(carControllerListener);
        blink.setOnTouchListener(carControllerListener);
        MixPanelService.INSTANCE.setIdentify(RemotoPreferences.getInstance().getPhone());
        init();
        setCarUnblock(true);
        return view;
    }

    private void init() {
        // Tints the FAB icons only on API 21+. Older versions are recoloured in setCarUnblock
        // through setButtonIcon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final ColorStateList csl = ContextCompat.getColorStateList(mContext, R.color.fab_icon_color);
            blink.setImageTintList(csl);
            closeDoors.setImageTintList(csl);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This screen uses its own Toolbar, so the activity's action bar is hidden.
        if (mContext.getSupportActionBar() != null) {
            mContext.getSupportActionBar().hide();
        }
        // Demo users get no load dialog.
        if (!remotoOptions.isDemoUser()) {
            showLoadDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the retry dialog is showing, the receiver stays unregistered and polling stays
        // off. The dialog's retry button restores them, which avoids a second registration.
        if (errorLoadInformationDialog == null || !errorLoadInformationDialog.isShowing()) {
            LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver,
                    new IntentFilter("com.prisator.service.InternetIntentService.ACTION_getDeviceInfo"));
            updateDeviceInfo();
            setUpdateSchedule(true);
        }
    }

    @Override
    public void onPause() {
        // Stops broadcasts and polling so that no updates reach the views while the fragment is
        // paused.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
        setUpdateSchedule(false);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Interrupts any running poll and stops the scheduler for good.
        scheduler.shutdownNow();
        super.onDestroy();
    }

    /**
     * Does nothing unless both phone and PIN are stored. It reloads RemotoOptions and starts the
     * service only while the fragment is attached, because a scheduled tick can fire after it has
     * been detached.
     */
    final void updateDeviceInfo() {
        if (RemotoPreferences.getInstance().getPhone() != null && RemotoPreferences.getInstance().getPin() != null) {
            final Intent intentService = new Intent(mContext, InternetIntentService.class);
            remotoOptions = RemotoOptions.getInstance(mContext);
            intentService.putExtra("extra_name_action", 101);
            if (isAdded()) {
                mContext.startService(intentService);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (mContext != null && mContext.getSupportActionBar() != null) {
            // The action bar is the inverse of this fragment's visibility: shown when hidden,
            // hidden when visible.
            if (isHidden()) {
                mContext.getSupportActionBar().show();
            } else {
                mContext.getSupportActionBar().hide();
            }
        }
        // The screen view is reported to analytics only for demo users when the fragment becomes
        // visible.
        if (!hidden && remotoOptions.isDemoUser()) {
            GoogleAnaliticsUtil.sendView(GoogleAnaliticsUtil.carScreenName());
        }
    }

    /**
     * Shows a non-cancelable dialog that lets the user retry loading the car's info
     */
    private void checkConnectionDialog() {
        // The guard prevents stacking a second dialog on one already showing.
        if (errorLoadInformationDialog == null || !errorLoadInformationDialog.isShowing()) {
            // Polling and the receiver are stopped so no responses arrive while the user decides.
            setUpdateSchedule(false);
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
            errorLoadInformationDialog = new MaterialDialog.Builder(mContext)
                    .content(R.string.phone_mask_error)
                    .positiveText(R.string.phone_mask_retry)
                    .autoDismiss(false)
                    .canceledOnTouchOutside(false)
                    .onPositive((dialog, which) -> {
                        // Retry reverses the earlier teardown in the same order: request,
                        // re-register, restart polling, then replace the dialog with the load
                        // dialog.
                        updateDeviceInfo();
                        LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver,
                                new IntentFilter("com.prisator.service.InternetIntentService.ACTION_getDeviceInfo"));
                        setUpdateSchedule(true);
                        dialog.dismiss();
                        showLoadDialog();
                    })
                    .cancelListener(dialogInterface -> errorLoadInformationDialog.show())
                    .show();
        }
    }

    /**
     * @param isEnable true - STATUS_OFFLINE or STATUS_MAINTENANCE
     *                 false - STATUS_ONLINE
     */
    private void setServiceOrOfflineMode(boolean isEnable) {
        // Demo users are never blocked, whatever the status.
        if (isEnable && !remotoOptions.isDemoUser()) {
            problemIcon.setVisibility(View.VISIBLE);
            statusModeBar.setVisibility(View.VISIBLE);
            statusBar.setVisibility(View.GONE);
            setCarUnblock(false);

            int STATUS_OFFLINE = 1;
            // Status 1 shows the no-connection text and logs it to MixPanel and the crash log. Any
            // other positive value, for example 2, shows the service-mode text.
            if (remotoOptions.getDeviceInfo().getDeviceStatus() == STATUS_OFFLINE) {
                statusModeBar.setText(mResources.getString(R.string.car_no_car_conection).replace("\n", " "));
                MixPanelService.INSTANCE.trackNoConnectionReceived();
                NoConnectionReceived.CrashlyticsLogException();
            } else {
                statusModeBar.setText(mResources.getString(R.string.car_service_mode).replace("\n", " "));
            }
        } else {
            problemIcon.setVisibility(View.GONE);
            statusModeBar.setVisibility(View.GONE);
            statusBar.setVisibility(View.VISIBLE);
            setCarUnblock(true);
        }
    }

    /**
     * @param isEnable true - car is available to control
     *                 false - car is locked
     */
    private void setCarUnblock(boolean isEnable) {
        // closeDoors also needs centralLockingIsUnlocked, so it stays disabled while central
        // locking is engaged. The emergency-unlock control in the activity follows the same flag.
        blink.setEnabled(isEnable);
        closeDoors.setEnabled(isEnable && centralLockingIsUnlocked());
        engineToggle.setEnabled(isEnable);
        carBottomBlockLayout.setVisibility(isEnable ? View.GONE : View.VISIBLE);
        tempInCar.setEnabled(isEnable);
        tempOutCar.setEnabled(isEnable);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setButtonIcon(blink, R.drawable.ic_blink, isEnable);
            setButtonIcon(closeDoors, R.drawable.ic_lock_outline_black_24dp, isEnable && centralLockingIsUnlocked());
        }
        if (getContext() instanceof StartActivity) {
            ((StartActivity) getContext()).emergencyUnlockEnabled(isEnable);
        }
    }

    private void setButtonIcon(FloatingActionButton button, int iconRes, boolean isEnable) {
        // The disabled colour is a fixed opaque ARGB value.
        int color = isEnable ? ContextCompat.getColor(mContext, R.color.main_text_color) : 0xff4b555d;
        Drawable icon = ContextCompat.getDrawable(mContext, iconRes);
        // mutate() keeps the colour filter off other users of the same drawable resource.
        icon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        button.setImageDrawable(icon);
    }

    private boolean centralLockingIsUnlocked() {
        // Missing DeviceInfo, missing DoorsStatus or no central-locking support all count as
        // unlocked. The method returns false only when central locking is available and engaged.
        return remotoOptions.getDeviceInfo() == null
                || remotoOptions.getDeviceInfo().getDoorsStatus() == null
                || !remotoOptions.getDeviceInfo().getDoorsStatus().isCentralLockingAvailable()
                || !remotoOptions.getDeviceInfo().getDoorsStatus().isCentralLocking();
    }

    private void showMessage(boolean isOnline, int rpm, float voltage) {
        // The message is hidden when the car is offline, or when rpm is 0 or below and voltage is
        // above 11.5. A voltage of exactly 11.5 counts as low.
        if (!isOnline || (rpm <= 0 && voltage > 11.5F)) {
            messageLayout.setVisibility(View.GONE);
        } else {
            // Example: rpm 800 with 12.4 V gives only the engine text. rpm 0 with 11.2 V gives
            // "\n" followed by the low-voltage text, so a blank first line appears.
            String text = "";
            if (rpm > 0) {
                text += mResources.getString(R.string.engine_started);
            }
            if (voltage <= 11.5F) {
                text += "\n";
                text += mResources.getString(R.string.voltage_low);
            }
            message.setText(text);
            messageLayout.setVisibility(View.VISIBLE);
        }
    }


    private void onCarButtonTouch(final View view) {
        // A new listener is created for each press, and it captures the pressed view so the
        // finished animation dispatches the right command.
        pressLayout.setVisibility(View.VISIBLE);
        progressAnimationListener = new ProgressWheel.ProgressAnimationListener() {
            @Override
            public void onAnimationStart() {
            }

            @Override
            public void onAnimationFinish() {
                ((Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1000);
                onCarButtonTouchCancel();
                onCarButtonTouchSuccessfully(view);
            }

            @Override
            public void onAnimationProgress(int progress) {
            }
        };
        switch (view.getId()) {
            case R.id.closeDoors:
                closeDoorsPressLayout.setVisibility(View.VISIBLE);
                closeDoorsProgress.animateProgressTo(0, 360, progressAnimationListener);
                break;
            case R.id.blink:
                blinkPressLayout.setVisibility(View.VISIBLE);
                blinkProgress.animateProgressTo(0, 360, progressAnimationListener);
                break;
            case R.id.engineToggle:
                // The engine button also reports the press to analytics, to Google Analytics only
                // for demo users, before the hold completes.
                enginePressLayout.setVisibility(View.VISIBLE);
                engineProgress.animateProgressTo(0, 360, progressAnimationListener);
                if (remotoOptions.isDemoUser()) {
                    GoogleAnaliticsUtil.trackStartStopPressed();
                }
                MixPanelService.INSTANCE.trackStartStopPressed();
                break;
        }
    }

    private void onCarButtonTouchCancel() {
        // Resets all three wheels and layouts whichever button was pressed. The null listener on
        // the reset animations means they cannot trigger a command.
        progressAnimationListener = null;
        pressLayout.setVisibility(View.GONE);
        engineProgress.animateProgressTo(0, 0, null);
        closeDoorsProgress.animateProgressTo(0, 0, null);
        blinkProgress.animateProgressTo(0, 0, null);
        enginePressLayout.setVisibility(View.INVISIBLE);
        closeDoorsPressLayout.setVisibility(View.GONE);
        blinkPressLayout.setVisibility(View.INVISIBLE);
    }

    private void onCarButtonTouchSuccessfully(View view) {
        switch (view.getId()) {
            case R.id.closeDoors:
                executeDoorsCloseCommand();
                break;
            case R.id.blink:
                executeLightsCommand();
                break;
            case R.id.engineToggle:
                executeEngineCommand();
                break;
        }
    }

    private void executeEngineCommand() {
        // Both toggles flip before the code is chosen, so it depends on the new state. Starting
        // unchecked, the toggle becomes checked and 100 is sent; starting checked, 102 is sent.
        engineToggle.toggle();
        enginePressed.toggle();
        if (engineToggle.isChecked()) {
            executeCommand(100);
        } else {
            executeCommand(102);
        }
    }

    private void executeDoorsCloseCommand() {
        executeCommand(108);
    }

    private void executeLightsCommand() {
        executeCommand(103);
    }

    private void executeCommand(int comm) {
        // Every command is tracked in MixPanel. Google Analytics gets it only for demo users and
        // only for codes other than 100 and 102.
        MixPanelService.INSTANCE.Track("SendCommand", "CommandId", Integer.toString(comm));
        if (remotoOptions.isDemoUser() && comm != 102 && comm != 100) {
            GoogleAnaliticsUtil.trackCommandSend();
        }
        final Intent intentService = new Intent(mContext, InternetIntentService.class);
        CommandInfo commandInfo = new CommandInfo();
        Info info = new Info();
        intentService.putExtra("extra_name_action", 110);
        info.setCommandType(comm);
        commandInfo.setInfo(info);
        // The command travels through the shared RemotoOptions rather than the intent, so it must
        // be set before the service starts.
        remotoOptions.setCommandInfoPost(commandInfo);
        getActivity().startService(intentService);
        // Requests fresh device info right after sending, without waiting for the next scheduled
        // tick.
        updateDeviceInfo();
    }

    private void setUpdateSchedule(boolean isEnable) {
        // Cancelling first keeps at most one repeating task alive. cancel(true) interrupts a tick
        // that is already running.
        if (scheduledFuture != null) {
            scheduledFuture.cancel(true);
        }
        if (isEnable) {
            scheduledFuture = scheduler.scheduleAtFixedRate(this::updateDeviceInfo, DELAY_UPDATE_INFO, PERIOD_UPDATE_INFO, TimeUnit.MILLISECONDS);
        }
    }
}
