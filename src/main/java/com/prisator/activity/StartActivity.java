/*
 * Hosts the app's main screen: a navigation drawer whose menu ids pick which fragment is shown in
 * the shared container, plus an emergency door-unlock button that needs a long press. A drawer tap
 * only records selected_id; the fragment switch happens in the drawer-close callback, which
 * compares it with current_selected_id and hides every fragment in one transaction before showing
 * the chosen one. That transaction is held in the shared mFragmentTransaction field, so
 * openHistory and hideAllFragments work on whichever transaction was begun last. onResume
 * registers a local broadcast receiver and starts the onboarding and agreement checks; onPause
 * undoes the registration and stops the onboarding retries.
 */
package com.prisator.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.prisator.R;
import com.prisator.RemotoBuildConfiguration;
import com.prisator.RemotoSettings;
import com.prisator.adapters.SlidingMenuListAdapter;
import com.prisator.api.RemotoPreferences;
import com.prisator.api.model.UserProfile;
import com.prisator.controllers.LoginController;
import com.prisator.controllers.ZendeskController;
import com.prisator.dialogs.OnboardingDialog;
import com.prisator.dialogs.UserAgreementDialog;
import com.prisator.entity.CommandInfo;
import com.prisator.entity.Info;
import com.prisator.entity.RemotoOptions;
import com.prisator.entity.SlidingMenuItem;
import com.prisator.fragments.CarFragment;
import com.prisator.fragments.FeedbackFragment;
import com.prisator.fragments.HelpFragment;
import com.prisator.fragments.HistoryFragment;
import com.prisator.fragments.HistoryInfoDayFragment;
import com.prisator.fragments.HistoryInfoFragment;
import com.prisator.fragments.MyLocationFragment;
import com.prisator.fragments.ProfileFragment;
import com.prisator.fragments.SettingsFragment;
import com.prisator.fragments.StatisticFragment;
import com.prisator.server.RemotoConnector;
import com.prisator.server.Response;
import com.prisator.service.InternetIntentService;
import com.prisator.service.MixPanelService;
import com.prisator.service.RegistrationIntentService;
import com.prisator.ui.FontButton;
import com.prisator.ui.MenuHeader;
import com.prisator.ui.TextProgressBar;
import com.prisator.util.GoogleAnaliticsUtil;
import com.prisator.util.RemotoSupportAppManager;
import com.prisator.util.UiUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.HttpException;

public class StartActivity extends BaseLoginActivity implements FeedbackFragment.FeedbackSubmitListener {

    /**
     * Static, so it is shared by every instance: true from the end of onResume until onPause, and
     * read by the onboarding retry and the push-subscription retry to stop once the screen is in
     * the background.
     */
    public static boolean screenStateOn = false;
    /**
     * Action of the global broadcast sent at the end of each full onResume.
     */
    final String ACTION_updateProfileOn = "com.prisator.ACTION_updateProfileOn";
    /**
     * These ids serve two purposes: they are the values listed in R.array.drawer_items, turned
     * into menu rows by getDrawerMenuItem, and they are the states held in selected_id and
     * current_selected_id. The value -1 in those fields means the profile header is selected
     * rather than a list row.
     */
    private final int CAR = 1;
    private final int ROAD_ASSISTANCE = 17;
    private final int HISTORY = 3;
    private final int MAP = 4;
    private final int PROFILE = 5;
    private final int SETTINGS = 6;
    private final int SERVICE_MODE = 7;
    private final int FEEDBACK = 8;
    private final int SUPPORT_APP = 9;
    private final int HELP = 11;
    private final int STATS = 2;
    UserAgreementDialog userAgreementDialog;
    /**
     * Handler on the main thread that runs showCarOnboarding; onPause removes its pending
     * callbacks.
     */
    Handler mHandler = new Handler();
    // Shows the car onboarding once the agreement is accepted, retrying every second while the screen is on
    Runnable showCarOnboarding = new Runnable() {
        @Override
        public void run() {
            // Shows the onboarding only when the user is a demo user or has accepted the
            // agreement, the window has focus and the screen is on. Otherwise, while the screen is
            // on and the onboarding has not been shown, it re-posts itself every 1000 ms. The flag
            // is written before the dialog opens, so a repeat run never shows the dialog a second
            // time.
            if ((remotoOptions.isDemoUser() || prefs.getBoolean("agreement", false))
                    && hasWindowFocus()
                    && screenStateOn) {
                if (!prefs.getBoolean("onboarding_my_car", false)) {
                    prefs.edit().putBoolean("onboarding_my_car", true).apply();
                    OnboardingDialog dialog = new OnboardingDialog(StartActivity.this, 1);
                    dialog.show();
                }
            } else if (screenStateOn && !prefs.getBoolean("onboarding_my_car", false))
                mHandler.postDelayed(showCarOnboarding, 1000);
        }
    };
    RemotoOptions remotoOptions;
    SharedPreferences prefs;
    /**
     * Transaction most recently begun by a navigation method. hideAllFragments and openHistory add
     * to it, so a caller must begin a fresh transaction before calling either.
     */
    FragmentTransaction mFragmentTransaction;
    FragmentManager mSupportFragmentManager;
    Toolbar mToolbar;
    CarFragment mCarFragment;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Menu id the user has just picked; it is applied only when the drawer closes.
     */
    private int selected_id = 0;
    /**
     * Menu id whose fragment is showing now. Setting it to -1 makes the next drawer close apply
     * selected_id even if that id is unchanged.
     */
    private int current_selected_id = 0;
    private DrawerLayout mDrawerLayout;
    private ProfileFragment mProfileFragment;
    private SettingsFragment mSettingsFragment;
    private HistoryInfoFragment historyInfoFragment;
    private FeedbackFragment feedbackFragment;
    private MenuHeader menuHeader;
    private HelpFragment mHelpFragment;
    /**
     * List row to re-check when a selection is rejected; -1 means the profile header was the last
     * page opened.
     */
    private int lastMenuListPosition = 0;
    private SlidingMenuListAdapter slidingListAdapter;
    private MyLocationFragment myLocationFragment;
    private HistoryInfoDayFragment historyInfoDayFragment;


    public void setHistoryInfoDayFragment(HistoryInfoDayFragment historyInfoDayFragment) {
        this.historyInfoDayFragment = historyInfoDayFragment;
    }

    /**
     * Besides returning the day fragment, this switches isWeekStat to false, so a later shareStat
     * goes to the day fragment.
     */
    public HistoryInfoDayFragment getHistoryInfoDayFragment() {
        isWeekStat = false;
        return historyInfoDayFragment;
    }

    /**
     * Besides returning the week fragment, this switches isWeekStat to true, so calling a getter
     * also changes the value getStatType reports.
     */
    public HistoryInfoFragment getHistoryInfoFragment() {
        isWeekStat = true;
        return historyInfoFragment;
    }

    /**
     * true selects the week statistics fragment for sharing, false the day fragment.
     */
    private boolean isWeekStat = true;


    private StatisticFragment statisticFragment;
    private Fragment historyFragment;

    public boolean getStatType() {
        return isWeekStat;
    }

    /**
     * Called when the share-stat permission broadcast arrives. It picks the fragment from the
     * flag, and the getter it calls sets the flag again to the same value.
     */
    public void shareStat() {
        if (getStatType())
            getHistoryInfoFragment().shareStat();
        else
            getHistoryInfoDayFragment().shareStat();
    }

    /**
     * View flipper handed over by the history screen; openHistory resets it to its first child and
     * hides it each time history is opened.
     */
    private ViewFlipper HistoryViewFlipper1;

    public void setHistoryViewFlipper1(ViewFlipper historyViewFlipper) {
        this.HistoryViewFlipper1 = historyViewFlipper;
    }

    public ViewFlipper getHistoryViewFlipper1() {
        return this.HistoryViewFlipper1;
    }

    /**
     * Both flags are cleared by every hideAllFragments call; while either one is true, the back
     * key goes back to the history list.
     */
    private boolean HistoryDetailsActivated = false;
    private boolean MapRouteActivated = false;

    @SuppressLint("CommitTransaction")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        mToolbar = (Toolbar) findViewById(R.id.toolbarView);
        mToolbar.inflateMenu(R.menu.start);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Both remotoOptions and prefs must be set here before the drawer items and onResume use
        // them.
        remotoOptions = RemotoOptions.getInstance(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Demo users go through the demo login; others log in with the phone and PIN held in
        // RemotoPreferences.
        if (remotoOptions.isDemoUser()) {
            LoginController.demo(this);
        } else
            LoginController.login(this, RemotoPreferences.getInstance().getPhone(),
                    RemotoPreferences.getInstance().getPin());




        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.list_slidermenu);

        emergencyUnlock = (FontButton) findViewById(R.id.emergencyUnlock);
        emergencyUnlockPressed = (TextProgressBar) findViewById(R.id.emergencyUnlockPressed);
        emergencyUnlockLayout = (RelativeLayout) findViewById(R.id.emergencyUnlockLayout);
        Button callUsButton = (Button) findViewById(R.id.callUsButton);
        // The pressed-state progress bar is sized to the button's measured width once layout has
        // run. The listener removes itself on its first call, and versions before Jelly Bean only
        // offer the older method name for that.
        ViewTreeObserver vto = emergencyUnlock.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    emergencyUnlock.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    emergencyUnlock.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                int width = emergencyUnlock.getMeasuredWidth();

                final RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams)
                        emergencyUnlockPressed.getLayoutParams();
                rlParams.width = width;
                emergencyUnlockPressed.setLayoutParams(rlParams);
            }
        });
        emergencyUnlock.setOnTouchListener(emergencyUnlockListener);
        ViewCompat.setBackgroundTintList(emergencyUnlock, AppCompatResources
                .getColorStateList(this, R.color.btn_emergency_unlock_tintlist));
        menuHeader = (MenuHeader) findViewById(R.id.header_profile);

        // A header tap opens the profile at once and unchecks every list row. Because
        // current_selected_id is set to -1, the drawer-close handler then also runs its PROFILE
        // branch, which shows the same fragment again and records PROFILE as current.
        menuHeader.setOnClickListener(v -> {
            lastMenuListPosition = -1;
            current_selected_id = -1;
            selected_id = PROFILE;
            mDrawerList.setItemChecked(-1, true);
            menuHeader.setBackgroundColor(0x0E000000);
            openProfileView();
            mDrawerLayout.closeDrawers();
            invalidateOptionsMenu();
        });
        slidingListAdapter = new SlidingMenuListAdapter(this);

        // Each id in the resource array becomes a row in that order. getDrawerMenuItem returns
        // null for ids it does not list and for rows hidden from this user, and such ids are
        // skipped.
        int[] drawer_items = getResources().getIntArray(R.array.drawer_items);
        for (int drawerItemId : drawer_items) {
            SlidingMenuItem item = getDrawerMenuItem(drawerItemId);
            if (item != null)
                slidingListAdapter.addMenuItem(item);
        }

        // For demo users only: an analytics event is sent when the launch intent names one
        // particular sender package, and the car screen view is recorded when the user is signed
        // in.
        if (remotoOptions.isDemoUser()) {
            Bundle extras = getIntent().getExtras();
            if (extras != null && extras.containsKey("sender_package")
                    && "com.brightbox.dm.kmr".equals(extras.getString("sender_package")))
                GoogleAnaliticsUtil.trackEvent(GoogleAnaliticsUtil.requestSent(), "FromKiaRus : True");


            if (RemotoOptions.getInstance(this).isSignedIn()) {
                GoogleAnaliticsUtil.sendView(GoogleAnaliticsUtil.carScreenName());
            }
        }


        callUsButton.setOnClickListener(v -> supportCall());

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        mDrawerList.setAdapter(slidingListAdapter);
        // Row 0 is checked to match the car fragment, which is shown by default further down.
        mDrawerList.setItemChecked(0, true);

        // The drawer-close callback is where navigation really happens. Closing with an unchanged
        // selection does nothing beyond the survey check.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar,
                R.string.app_name, R.string.app_name) {

            @SuppressLint("NewApi")
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Hides the keyboard as soon as the drawer starts to move, so it does not stay
                // over the menu.
                hideSoftKeyboard();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Each time the drawer closes, a pending survey is offered through the analytics
                // library.
                MixpanelAPI mixpanelAPI = MixpanelAPI.getInstance(StartActivity.this, MixPanelService.INSTANCE.getTocen());
                mixpanelAPI.getPeople().showSurveyIfAvailable(StartActivity.this);
                if (current_selected_id != selected_id) {
                    // The support-app entry never becomes the current page. The list highlight
                    // goes back to the previous row, and the external support app is opened if it
                    // is installed.
                    if (selected_id == SUPPORT_APP) {
                        setLastMenuPosition();
                        RemotoSupportAppManager.openSupportAppIfInstalled(StartActivity.this);
                    } else if (!fragmentWithGoogleMap() && selected_id != SUPPORT_APP) {
                        current_selected_id = selected_id;

                        setWindowSoftInputMode();
                        mFragmentTransaction = mSupportFragmentManager.beginTransaction();
                        // Every known fragment is hidden first, so exactly one is visible after
                        // the show in the chosen case. Fragments are created and added lazily, on
                        // their first selection.
                        hideAllFragments();

                        switch (current_selected_id) {
                            case CAR:
                                mFragmentTransaction.show(mCarFragment).commitAllowingStateLoss();
                                break;
                            case HISTORY:

                                // openHistory adds to the transaction begun just above and commits
                                // it.
                                openHistory();
                                break;

                            case MAP:
                                if (myLocationFragment == null) {
                                    myLocationFragment = MyLocationFragment.newInstance();
                                    mFragmentTransaction.add(R.id.flFragmentView, myLocationFragment);
                                }
                                mFragmentTransaction.show(myLocationFragment).commitAllowingStateLoss();
                                break;
                            case PROFILE:
                                if (mProfileFragment == null) {
                                    mProfileFragment = new ProfileFragment();
                                    mFragmentTransaction.add(R.id.flFragmentView, mProfileFragment);
                                }
                                mFragmentTransaction.show(mProfileFragment).commitAllowingStateLoss();
                                break;
                            case SETTINGS:
                                if (mSettingsFragment == null) {
                                    mSettingsFragment = new SettingsFragment();
                                    mFragmentTransaction.add(R.id.flFragmentView, mSettingsFragment);
                                }
                                mFragmentTransaction.show(mSettingsFragment).commitAllowingStateLoss();
                                break;
                            case SERVICE_MODE:
                                // Unlike the other cases this uses commit(), which throws if the
                                // activity state has already been saved.
                                mFragmentTransaction.show(mCarFragment).commit();
                                break;

                            case FEEDBACK:
                                if (feedbackFragment == null) {
                                    feedbackFragment = new FeedbackFragment();
                                    mFragmentTransaction.add(R.id.flFragmentView, feedbackFragment);
                                }
                                mFragmentTransaction.show(feedbackFragment).commitAllowingStateLoss();
                                break;

                            case SUPPORT_APP:
                                RemotoSupportAppManager.openSupportAppIfInstalled(StartActivity.this);
                                break;
                            case HELP:
                                if (mHelpFragment == null) {
                                    mHelpFragment = new HelpFragment();
                                    mFragmentTransaction.add(R.id.flFragmentView, mHelpFragment);
                                }
                                mFragmentTransaction.show(mHelpFragment).commitAllowingStateLoss();
                                break;
                            case STATS:
                                if (statisticFragment == null) {
                                    statisticFragment = new StatisticFragment();
                                    mFragmentTransaction.add(R.id.flFragmentView, statisticFragment, "StatisticFragment");
                                }
                                mFragmentTransaction.show(statisticFragment).commitAllowingStateLoss();
                                break;
                            // Road assistance opens as a separate activity, and the car page is
                            // shown again underneath it; showDefaultFragment begins and commits
                            // its own transaction.
                            case ROAD_ASSISTANCE:
                                startActivity(new Intent(StartActivity.this, ActivityRAEula.class));
                                showDefaultFragment();
                                break;
                            default:
                                break;
                        }

                        invalidateOptionsMenu();
                    } else {
                        // This runs again here so the user sees the Play Services resolution
                        // dialog. The selection is then reverted to the page still showing, and
                        // its row is checked again.
                        checkPlayServices();
                        selected_id = current_selected_id;
                        setLastMenuPosition();
                    }
                }
            }

        };

        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // A tap only records the choice and closes the drawer; onDrawerClosed then does the
        // switch. The header's pressed background is cleared because a list row is now the
        // selection.
        mDrawerList.setOnItemClickListener((parent, view, position, id) -> {

            SlidingMenuItem viewObject = slidingListAdapter.getItem(position);
            if (viewObject == null)
                return;

            setBackground(menuHeader, null);
            selected_id = viewObject.getId();

            // The position is remembered only for entries that will really become the current
            // page, so setLastMenuPosition can restore it when an entry is rejected.
            if (!fragmentWithGoogleMap() && selected_id != SUPPORT_APP)
                lastMenuListPosition = position;

            mDrawerLayout.closeDrawers();

        });

        // The initial transaction adds the week-history fragment hidden and the car fragment
        // shown, and both ids are then set to CAR so the first drawer close compares against the
        // car page.
        mSupportFragmentManager = getSupportFragmentManager();
        mFragmentTransaction = mSupportFragmentManager.beginTransaction();

        historyInfoFragment = new HistoryInfoFragment();

        mFragmentTransaction.add(R.id.flFragmentView, historyInfoFragment);
        mFragmentTransaction.hide(historyInfoFragment);

        mCarFragment = new CarFragment();

        mFragmentTransaction.add(R.id.flFragmentView, mCarFragment).show(mCarFragment);

        mFragmentTransaction.commit();

        current_selected_id = 1;
        selected_id = 1;

        UiUtil.setStatusbarBackgroundColor(this, R.color.status_bar_bg);

        // Loads the name, vehicle model and picture shown in the drawer header.
        updateDrawerInfo();
    }

    /**
     * Caller must have begun mFragmentTransaction. This adds the history fragment on first use
     * under the tag "hist", resets the flipper to its first page while hidden, and commits the
     * transaction.
     */
    @SuppressLint("CommitTransaction")
    public void openHistory() {
        if (historyFragment == null) {
            historyFragment = HistoryFragment.newInstance();
            mFragmentTransaction.add(R.id.flFragmentView, historyFragment, "hist");
        }

        if (getHistoryViewFlipper1() != null) {
            getHistoryViewFlipper1().setVisibility(View.INVISIBLE);
            getHistoryViewFlipper1().setDisplayedChild(0);
        }
        mFragmentTransaction.show(historyFragment).commitAllowingStateLoss();
    }

    /**
     * Asks the server only when acceptance is not stored locally and no agreement dialog is
     * already showing. Demo users are never asked.
     */
    private void checkAgreement() {
        if (!prefs.getBoolean("agreement", false)
                && ((userAgreementDialog == null) || !userAgreementDialog.isShowing())) {
            if(remotoOptions.isDemoUser())
                return;
            Disposable disposable = RemotoConnector.getInstance().api().remoto().userAgreement()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(userAgreement -> {
                        // If the server reports the agreement unaccepted, the dialog shows its
                        // URL. Otherwise acceptance is cached in prefs, so later resumes skip the
                        // request and the onboarding is allowed to proceed.
                        if (!userAgreement.isAgreementAccepted()) {
                            userAgreementDialog = new UserAgreementDialog(this, userAgreement.getAgreementUrl());
                            userAgreementDialog.show();
                        } else {
                            prefs.edit().putBoolean("agreement", true).apply();
                        }
                    }, error -> {
                    });
            register(disposable);
        }
    }

    FontButton emergencyUnlock;

    TextProgressBar emergencyUnlockPressed;
    RelativeLayout emergencyUnlockLayout;

    TextProgressBar.ProgressAnimationListener progressAnimationListener;

    // Holding the button runs the progress; releasing it early cancels the unlock
    private final View.OnTouchListener emergencyUnlockListener = (view, event) -> {
        // Move events are ignored. A down event starts the hold, and any other action, such as up
        // or cancel, stops it; returning true consumes every event so the button gets the whole
        // gesture.
        if (event.getAction() != MotionEvent.ACTION_MOVE) {
            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                emergencyUnlockTouchCancel();
            } else {
                emergencyUnlockTouch();
            }
        }
        return true;
    };


    /**
     * Shows the pressed overlay and animates the bar from 0 to 100. Only an animation that runs to
     * the end calls onAnimationFinish, which vibrates for 1000 ms, resets the bar and asks for
     * confirmation.
     */
    private void emergencyUnlockTouch() {
        emergencyUnlockLayout.setVisibility(View.VISIBLE);
        progressAnimationListener = new TextProgressBar.ProgressAnimationListener() {
            @Override
            public void onAnimationStart() {
            }

            @Override
            public void onAnimationFinish() {
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                vibrator.vibrate(1000);
                emergencyUnlockTouchCancel();
                emergencyUnlockTouchSuccessfully();

            }

            @Override
            public void onAnimationProgress(int progress) {
            }

            @Override
            public void onAnimationCancel() {
            }
        };
        emergencyUnlockPressed.animateProgressTo(0, 100, progressAnimationListener);
    }


    /**
     * Hides the overlay and snaps the bar back to 0 with no listener, so a cancelled hold never
     * reaches the confirmation.
     */
    private void emergencyUnlockTouchCancel() {
        emergencyUnlockLayout.setVisibility(View.GONE);
        progressAnimationListener = null;

        emergencyUnlockPressed.animateProgressTo(0, 0, null);
    }

    /**
     * The door command is sent only when the user confirms this dialog; the negative button simply
     * closes it.
     */
    private void emergencyUnlockTouchSuccessfully() {
        new MaterialDialog.Builder(this)
                .title(R.string.alert_warning)
                .titleColor(ContextCompat.getColor(this, R.color.accent))
                .content(R.string.emergency_unlock_description)
                .positiveText(R.string.login_confirm)
                .negativeText(R.string.map_cancel)
                .positiveColor(0xFF0333FF)
                .onPositive((dialog, which) -> executeDoorsOpenCommand())
                .show();
    }

    /**
     * The command type is stored in remotoOptions before InternetIntentService starts, and only
     * the action code travels in the intent extra. The same command number is also sent to the
     * analytics event, and demo users get an extra analytics hit.
     */
    private void executeDoorsOpenCommand() {
        int comm = 109;

        MixPanelService.INSTANCE.Track("SendCommand",
                "CommandId", Integer.toString(comm));
        if (remotoOptions.isDemoUser()) {
            GoogleAnaliticsUtil.trackCommandSend();
        }
        final Intent intentService = new Intent(this, InternetIntentService.class);

        CommandInfo commandInfo = new CommandInfo();
        Info info = new Info();

        intentService.putExtra("extra_name_action", 110);
        info.setCommandType(comm);
        commandInfo.setInfo(info);
        remotoOptions.setCommandInfoPost(commandInfo);

        startService(intentService);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Matches the drawer icon to the drawer's open or closed state after restoration.
        mDrawerToggle.syncState();
    }

    /**
     * Restores the highlight after a rejected selection. If the profile header was last, it marks
     * the header as pressed, sets both ids to -1 and reopens the profile page.
     */
    private void setLastMenuPosition() {
        if (lastMenuListPosition != -1) {
            mDrawerList.setItemChecked(lastMenuListPosition, true);
        } else {
            current_selected_id = -1;
            selected_id = -1;
            mDrawerList.setItemChecked(-1, true);
            menuHeader.setBackgroundResource(R.drawable.list_item_bg_pressed);
            openProfileView();
        }
    }

    /**
     * Builds the drawer row for an id, or returns null when the row must not appear. Feedback is
     * left out for demo users, road assistance is shown only when shouldShowRoadAssistance holds,
     * and ids not listed here also give null. The CAR label is a literal string rather than a
     * resource.
     */
    private SlidingMenuItem getDrawerMenuItem(int drawerItemId) {
        SlidingMenuItem item = null;
        switch (drawerItemId) {
            case CAR:
                item = new SlidingMenuItem(CAR, ContextCompat.getDrawable(this, R.drawable.ic_my_car_selected), "My Drive", false);
                break;
            case STATS:
                item = new SlidingMenuItem(STATS, ContextCompat.getDrawable(this, R.drawable.ic_charts_selected),
                        getResources().getString(R.string.statistics), false);
                break;
            case HISTORY:
                item = new SlidingMenuItem(HISTORY, ContextCompat.getDrawable(this, R.drawable.ic_history_selected),
                        getResources().getString(R.string.car_history), false);
                break;
            case MAP:
                item = new SlidingMenuItem(MAP, ContextCompat.getDrawable(this, R.drawable.ic_map_selected),
                        getResources().getString(R.string.car_map), false);
                break;
            case SETTINGS:
                item = new SlidingMenuItem(SETTINGS, ContextCompat.getDrawable(this, R.drawable.ic_settings_selected),
                        getResources().getString(R.string.car_settings), false);
                break;

            case FEEDBACK:
                if (!remotoOptions.isDemoUser())
                    item = new SlidingMenuItem(FEEDBACK, ContextCompat.getDrawable(this, R.drawable.ic_feedback_selected),
                            getResources().getString(R.string.car_feedback), false);
                break;

            case HELP:
                item = new SlidingMenuItem(HELP, ContextCompat.getDrawable(this, R.drawable.ic_help_selected),
                        getResources().getString(R.string.car_help), false);
                break;


            case ROAD_ASSISTANCE:
                if (shouldShowRoadAssistance())
                    item = new SlidingMenuItem(ROAD_ASSISTANCE, ContextCompat.getDrawable(this, R.drawable.ic_report_selected),
                            getResources().getString(R.string.roadassistance_roadside_assistance), false);
                break;

            default:
                break;
        }

        return item;
    }


    /**
     * Keeps the keyboard hidden and lets the window pan instead of resizing when a new page is
     * shown.
     */
    private void setWindowSoftInputMode() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * Begins its own transaction, so it can be called from outside the drawer flow. Setting
     * lastMenuListPosition to -1 records the profile as the page to restore after a rejected
     * selection.
     */
    @SuppressLint("CommitTransaction")
    public void openProfileView() {
        mFragmentTransaction = mSupportFragmentManager.beginTransaction();
        hideAllFragments();


        if (mProfileFragment == null) {
            mProfileFragment = new ProfileFragment();
            mFragmentTransaction.add(R.id.flFragmentView, mProfileFragment);
        }

        mFragmentTransaction.show(mProfileFragment).commitAllowingStateLoss();
        lastMenuListPosition = -1;
    }

    public void openSlidingMenu() {
        mDrawerLayout.openDrawer(GravityCompat.START);
    }


    /**
     * Adds a hide for each fragment created so far to mFragmentTransaction without committing, and
     * resets the history-detail and map-route flags. A fragment still null was never added and is
     * skipped.
     */
    public void hideAllFragments() {
        HistoryDetailsActivated = false;
        MapRouteActivated = false;
        if (mCarFragment != null)
            mFragmentTransaction.hide(mCarFragment);

        if (historyFragment != null)
            mFragmentTransaction.hide(historyFragment);

        if (myLocationFragment != null)
            mFragmentTransaction.hide(myLocationFragment);

        if (mProfileFragment != null)
            mFragmentTransaction.hide(mProfileFragment);

        if (mSettingsFragment != null)
            mFragmentTransaction.hide(mSettingsFragment);

        if (feedbackFragment != null)
            mFragmentTransaction.hide(feedbackFragment);

        if (mHelpFragment != null)
            mFragmentTransaction.hide(mHelpFragment);

        if (statisticFragment != null)
            mFragmentTransaction.hide(statisticFragment);
        if (historyInfoFragment != null)
            mFragmentTransaction.hide(historyInfoFragment);
    }

    /**
     * Minimum gap in milliseconds between two push-subscription attempts, stored in prefs.
     */
    private static final long SUBSCRIBE_TO_PUSH_INTERVAL = 5000;

    /**
     * Throttled, and the time is recorded only once Play Services are present. Example: a last
     * attempt at t=10000 gives 10000+5000=15000, so a call at 14000 returns early and one at 15001
     * proceeds and starts RegistrationIntentService.
     */
    public void subscribeToPushNotifications() {
        if (prefs.getLong("last_attempt_subscribe_to_push", 0) + SUBSCRIBE_TO_PUSH_INTERVAL
                > System.currentTimeMillis())
            return;

        if (!checkPlayServices())
            return;
        prefs.edit().putLong("last_attempt_subscribe_to_push", System.currentTimeMillis()).apply();
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }

    /**
     * Back key: for demo users it first records the screen one level up in analytics. With history
     * details or a map route active, it shows the history list and returns false instead of
     * passing the key on.
     */
    @SuppressLint("CommitTransaction")
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((GoogleAnaliticsUtil.getLastOpenedView().equals(GoogleAnaliticsUtil.weekECScreenName())) && remotoOptions.isDemoUser()) {
                GoogleAnaliticsUtil.sendView(GoogleAnaliticsUtil.feedScreenName());
            } else if ((GoogleAnaliticsUtil.getLastOpenedView().equals(GoogleAnaliticsUtil.dayECScreenName())) && remotoOptions.isDemoUser()) {
                GoogleAnaliticsUtil.sendView(GoogleAnaliticsUtil.weekECScreenName());
            }
            if (HistoryDetailsActivated || MapRouteActivated) {
                mFragmentTransaction = mSupportFragmentManager.beginTransaction();
                hideAllFragments();

                if (historyFragment == null) {
                    historyFragment = HistoryFragment.newInstance();
                    mFragmentTransaction.add(R.id.flFragmentView, historyFragment);
                }
                mFragmentTransaction.show(historyFragment).commit();

                return false;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Returns true only when Play Services report SUCCESS. Otherwise it shows the library's error
     * dialog when the problem is one the user can resolve, passing 9000 as the request code, and
     * returns false.
     */
    private boolean checkPlayServices() {
        int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);

        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        } else
            return true;
    }

    /**
     * When remotoOptions asks for a resume check, everything else is skipped: screenStateOn stays
     * false, no receiver is registered and the onboarding is not scheduled. A resume type of 0 is
     * reset to -1.
     */
    @SuppressLint("CommitTransaction")
    protected void onResume() {
        super.onResume();
        if(remotoOptions.isResumeCheck())
        {
            if(remotoOptions.getResumeType() == 0) {
                remotoOptions.setResumeType(-1);
            }
            return;
        }
        // The session work below runs only when both phone and PIN are stored, and the receiver is
        // registered only in that case.
        if ((RemotoPreferences.getInstance().getPin() != null) && (RemotoPreferences.getInstance().getPhone() != null)) {
            MixPanelService.INSTANCE.trackAppStarted();
            MixPanelService.INSTANCE.setUserPhone(RemotoPreferences.getInstance().getPhone());

            if (!remotoOptions.isDemoUser())
                subscribeToPushNotifications();

            if ("release".equals(RemotoBuildConfiguration.getBuildTypeStage())) {
                Crashlytics.setUserIdentifier(RemotoPreferences.getInstance().getPhone());
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.prisator.service.InternetIntentService.ACTION_postUserProfile");
            intentFilter.addAction("com.prisator.service.InternetIntentService.ACTION_postPinChangeInfo");
            intentFilter.addAction("com.prisator.service.InternetIntentService.ACTION_getAccountsInfo");
            intentFilter.addAction("com.prisator.service.InternetIntentService.ACTION_postPushSubsribtion");
            intentFilter.addAction("com.prisator.service.InternetIntentService.ACTION_getServerStatus");
            intentFilter.addAction("com.prisator.service.permission.ACTION_PERMISSION_SHARE_STAT");

            intentFilter.addAction("com.prisator.service.permission.ACTION_PERMISSION_SHARE_STAT");

            LocalBroadcastManager.getInstance(this).registerReceiver((broadcastReceiver), intentFilter);
            // This flag lets onPause unregister only what was really registered.
            remotoOptions.setBroadcastReceiverRegister(true);
            checkAgreement();
        }

        // An empty last view means nothing has been opened yet, so nothing is sent again.
        if (!GoogleAnaliticsUtil.getLastOpenedView().equals("") && remotoOptions.isDemoUser())
            GoogleAnaliticsUtil.sendView(GoogleAnaliticsUtil.getLastOpenedView());
        screenStateOn = true;
        // The first onboarding check runs right away on the main thread; later retries are handled
        // by showCarOnboarding itself.
        mHandler.post(showCarOnboarding);
        // Sent with sendBroadcast, so it reaches system-wide receivers rather than the local
        // manager used above.
        Intent intentProfileOn = new Intent();
        intentProfileOn.setAction(ACTION_updateProfileOn);
        sendBroadcast(intentProfileOn);

        // A pending service notice is shown only while the car page is visible. Otherwise the flag
        // stays set for a later resume.
        if (remotoOptions.isMustBeShowSeverServiceAttention()) {
            if (!mCarFragment.isHidden()) {
                showWarning();
                remotoOptions.setMustBeShowSeverServiceAttention(false);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the static flag stops both the onboarding and the push-retry loops from posting
        // new work.
        screenStateOn = false;
        mHandler.removeCallbacks(showCarOnboarding);
        if (remotoOptions.isBroadcastReceiverRegister()) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
            remotoOptions.setBroadcastReceiverRegister(false);
        }
    }

    /**
     * Handles results posted by InternetIntentService and the share-stat permission action. Any
     * exception thrown while handling an intent is caught, and that intent is then ignored.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                try {
                    switch (action) {
                        case "com.prisator.service.InternetIntentService.ACTION_postPushSubsribtion":
                            // The retry below waits 5000 ms, just over the throttle in
                            // subscribeToPushNotifications. An attempt at t that fails by t+300 is
                            // retried at t+5300, past t+5000, so the throttle lets it through.
                            Response response = intent.getParcelableExtra("EXTRA_RESPONSE");

                            // Retry the push subscription later if it failed
                            if (!response.isSuccessful() &&
                                    !remotoOptions.isDemoUser() && screenStateOn) {

                                new Handler().postDelayed(() -> subscribeToPushNotifications(),
                                        5000);
                            }
                            break;

                        case "com.prisator.service.InternetIntentService.ACTION_getServerStatus":
                            Response response1 = intent.getParcelableExtra("EXTRA_RESPONSE");

                            // When a notice is due, is not about a current service and the car
                            // page is hidden, a 200 response only marks it for onResume. In every
                            // other case a warning is shown at once with the response status code.
                            if (remotoOptions.getServerStatus() != null &&
                                    remotoOptions.getServerStatus().showAttention() &&
                                    !remotoOptions.getServerStatus().serviceIsNow() &&
                                    mCarFragment.isHidden()) {

                                if (response1.getStatusCode() == 200) {
                                    remotoOptions.setMustBeShowSeverServiceAttention(true);
                                }
                            } else {
                                showWarning(response1.getStatusCode());
                            }
                            break;
                        // The stat is shared only after the permission result arrives by
                        // broadcast.
                        case "com.prisator.service.permission.ACTION_PERMISSION_SHARE_STAT":
                            shareStat();
                            break;
                    }
                } catch (Exception e) {
                }
            }
        }
    };

    @Override
    public void onBackPressed() {

        // Order matters: an open drawer closes first. Two tagged fragments fall through to the
        // default back action. A visible statistics page handles back itself, the car page leaves
        // through the default action, and any other page returns to the car page.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawers();
        } else if (getFragmentTag().equals("AuthNumbersFragment")) {
            super.onBackPressed();
        } else if (getFragmentTag().equals("SpecialsFragment")) {
            super.onBackPressed();
        } else if (getFragmentTag().equals("StatisticFragment")) {
            // When the statistics page reports it should hide, the car page is shown, yet
            // backPressed is still called on the statistics fragment afterwards.
            if (statisticFragment.statShouldHide())
                showDefaultFragment();
            statisticFragment.backPressed();

        } else if (current_selected_id == CAR) {
            super.onBackPressed();
        } else {
            showDefaultFragment();
        }
    }

    /**
     * Resets the drawer to the car row and the header to no background, records CAR in both ids
     * and shows only the car fragment, using commit() rather than the state-loss variant.
     */
    @SuppressLint("CommitTransaction")
    public void showDefaultFragment() {
        setBackground(menuHeader, null);
        mDrawerList.setItemChecked(0, true);
        selected_id = CAR;
        current_selected_id = CAR;
        invalidateOptionsMenu();
        mFragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        hideAllFragments();
        mFragmentTransaction
                .show(mCarFragment).commit();


    }

    /**
     * Road assistance is offered only to users matching the country prefix passed here.
     */
    private boolean shouldShowRoadAssistance() {
        return remotoOptions.isUserFromCountry("+7");
    }


    /**
     * True only when Play Services are unavailable and the selection is one of the map-based
     * pages. Calling it may show the Play Services error dialog as a side effect.
     */
    private boolean fragmentWithGoogleMap() {
        return !checkPlayServices() && (selected_id == ROAD_ASSISTANCE
                || selected_id == HISTORY || selected_id == MAP);
    }

    /**
     * A visible fragment tagged "StatisticFragment" takes priority. Otherwise it returns the tag
     * of the fragment found by the container id, or "" when that tag is null or empty.
     */
    public String getFragmentTag() {

        Fragment f = getSupportFragmentManager().findFragmentById(R.id.flFragmentView);

        String result = "";

        if (getSupportFragmentManager().findFragmentByTag("StatisticFragment") != null)
            if (getSupportFragmentManager().findFragmentByTag("StatisticFragment").isVisible()) {
                result = "StatisticFragment";
                return result;
            }
        if (f.getTag() != null)
            if (!f.getTag().isEmpty())
                result = f.getTag();

        return result;
    }

    /**
     * Does nothing when no view has focus, since the keyboard needs a window token.
     */
    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The drawer toggle handles the home button first; other items go to the default handling.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.start, menu);
        return true;
    }

    /**
     * Jelly Bean added setBackground; earlier versions use the older name. A null drawable clears
     * the background.
     */
    public void setBackground(View view, Drawable background) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(background);
        } else {
            view.setBackgroundDrawable(background);
        }
    }

    /**
     * Fetches the short profile and fills the drawer header. The picture URI stays null unless a
     * thumbnail with a non-empty URL exists, and errors leave the header unchanged.
     */
    public void updateDrawerInfo() {
        Disposable disposable = RemotoConnector.getInstance().api().remoto().minime()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(miniProfile -> {

                    String userName = String.format("%s %s", miniProfile.getFirstName(),
                            miniProfile.getLastName());
                    Uri image = null;
                    if (miniProfile.getThumbnail() != null &&
                            !TextUtils.isEmpty(miniProfile.getThumbnail().getUrl())) {
                        image = Uri.parse(miniProfile.getThumbnail().getUrl());
                    }
                    menuHeader.update(userName, miniProfile.getVehicleModel(), image);
                }, throwable -> {
                });
        register(disposable);
    }

    /**
     * Shows a toast and returns to the car page at once, before the result is known; the
     * controller's listener later reports success or failure in a popup.
     */
    @Override
    public void onSubmit(UserProfile userProfile, String email, String subject, String comment) {
        Toast.makeText(this, getResources().getString(R.string.alert_feedback_sending), Toast.LENGTH_SHORT).show();
        showDefaultFragment();

        // The phone comes from the profile user when present, otherwise from the stored
        // preferences. The name, VIN and model are added only when the matching part of the
        // profile exists.
        ZendeskController.Builder builder = new ZendeskController.Builder(userProfile.getUser() != null
                ? userProfile.getUser().getMobilePhone() : RemotoPreferences.getInstance().getPhone())
                .subject(subject)
                .comment(comment)
                .email(email)
                .registrator(StartActivity.this)
                .listener(new ZendeskController.ZendeskListener() {

                    @Override
                    public void onSuccess() {
                        appearSuccessPopUpMessage(2010);
                    }

                    @Override
                    public void onError(int zendeskFeedbackResponseCode, int messageTypeId) {
                        // A messageTypeId of -1 means no string resource, so an empty message is
                        // passed on.
                        String message = (messageTypeId == -1
                                ? "" : getResources().getString(messageTypeId));
                        appearErrorPopUpMessage(zendeskFeedbackResponseCode, message);
                    }
                });

        if (userProfile.getUser() != null)
            builder.name(userProfile.getUser().getFirstName() + " "
                    + userProfile.getUser().getLastName());

        if (userProfile.getVehicle() != null)
            builder.vin(userProfile.getVehicle().getVin())
                    .model(userProfile.getVehicle().getModel());

        builder.build().send();
    }

    /**
     * Demo users get the support screen. Others call the cached support number, which is fetched
     * by country prefix only when the cache is empty; a fetched number is cached before dialling.
     */
    private void supportCall() {
        if (remotoOptions.isDemoUser()) {
            startActivity(new Intent(this, SupportActivity.class));
        } else {
            String supportPhone = RemotoSettings.getInstance().getSupportPhone();
            if (TextUtils.isEmpty(supportPhone)) {

                dialogs.showProgress();
                Disposable disposable = RemotoConnector.getInstance().api().remoto()
                        .phoneSupport(RemotoSettings.getInstance().getCountryPrefix())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(phone -> {
                            dialogs.dismiss();
                            // An empty number is not dialled; only an analytics event records it.
                            if (!TextUtils.isEmpty(phone)) {
                                RemotoSettings.getInstance().setSupportPhone(phone);
                                call(phone);
                            } else {
                                MixPanelService.INSTANCE.ShouldTrack(true);
                                MixPanelService.INSTANCE.trackSupportPhoneEmpty();
                            }
                        }, error -> {
                            dialogs.dismiss();
                            appearErrorPopUpMessage(getString(R.string.error_support_phone_obtain));
                            // Every failure shows an error popup, and a 404 is also reported to
                            // analytics as a missing number.
                            if ((error instanceof HttpException) && ((HttpException) error).code() == 404) {
                                MixPanelService.INSTANCE.ShouldTrack(true);
                                MixPanelService.INSTANCE.trackSupportPhoneNotFound();
                            }
                        });
                register(disposable);
            } else {
                call(supportPhone);
            }
        }
    }

    /**
     * Enables or disables the hold-to-unlock button for callers outside this class.
     */
    public void emergencyUnlockEnabled(boolean enabled) {
        emergencyUnlock.setEnabled(enabled);
    }


}
