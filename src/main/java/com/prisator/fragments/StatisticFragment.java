/*
 * Hosts a week-view and a day-view statistics screen. The two views are shown one at a time in a
 * ViewFlipper: child 0 is the week view and child 1 is the day view. The toolbar title, the share
 * action, back handling and statShouldHide all check which child is displayed. The week view's
 * bar-click listener switches to the day view and prepares it. Each time the fragment resumes, the
 * week view is reloaded from the most recent Sunday at UTC midnight. The activity's action bar is
 * hidden while this fragment is visible and shown again when it is hidden.
 */
package com.prisator.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.prisator.R;
import com.prisator.activity.StartActivity;
import com.prisator.entity.RemotoOptions;
import com.prisator.helpers.StatisticListener;
import com.prisator.service.MixPanelService;
import com.prisator.ui.DrawerArrowDrawable;
import com.prisator.util.DateUtil;
import com.prisator.util.GoogleAnaliticsUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class StatisticFragment extends BaseFragment implements FragmentManager.OnBackStackChangedListener {
    /**
     * Casting to StartActivity in onCreate means this fragment only works inside that activity;
     * onHiddenChanged guards against this being null before onCreate has run.
     */
    private StartActivity mContext;
    private RemotoOptions mRemotoOptions;
    private Toolbar toolbar;

    /**
     * Child 0 shows the week fragment and child 1 shows the day fragment; every view-switching
     * method depends on this order.
     */
    ViewFlipper historyFlipper;
    HistoryInfoFragment infoFragment;
    HistoryInfoDayFragment infoDayFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = (StartActivity) getActivity();
        mRemotoOptions = RemotoOptions.getInstance(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_statistic, container, false);

        toolbar = (Toolbar) v.findViewById(R.id.toolbarView);
        DrawerArrowDrawable arrowDrawable = new DrawerArrowDrawable(v.getContext());
        arrowDrawable.setColor(R.color.main_text_color);
        // This must come after the toolbar field is assigned on the line above, because
        // changeToolbarTitle writes to that field.
        changeToolbarTitle(0);
        toolbar.inflateMenu(R.menu.statistics);
        toolbar.setNavigationIcon(arrowDrawable);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ((StartActivity) getActivity()).openSlidingMenu();
            }
        });
        toolbar.getMenu()
                .findItem(R.id.action_share)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Check Permissions Now
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !mContext.checkPermission(105)) {
                            return true;
                        }
                        // Sharing goes to whichever child view is currently visible.
                        if (historyFlipper.getDisplayedChild() == 0) {
                            infoFragment.shareStat();
                        } else {
                            infoDayFragment.shareStat();
                        }
                        return false;
                    }
                });
        historyFlipper = (ViewFlipper) v.findViewById(R.id.flipper);
        historyFlipper.setInAnimation(getActivity(), android.R.anim.fade_in);
        historyFlipper.setOutAnimation(getActivity(), android.R.anim.fade_out);
        FragmentManager childManager = getChildFragmentManager();
        // After the fragment is recreated, the child manager may already hold these fragments, so
        // they are looked up by container id before any new ones are created.
        infoFragment = (HistoryInfoFragment) childManager.findFragmentById(R.id.WeekFragment);
        infoDayFragment = (HistoryInfoDayFragment) childManager.findFragmentById(R.id.DayFragment);
        // These flags remember which fragments were newly created, so that only those are added in
        // the transaction below; this avoids adding a second copy on top of a restored one.
        boolean addWeek = infoFragment == null;
        boolean addDay = infoDayFragment == null;
        if (addWeek) {
            infoFragment = new HistoryInfoFragment();
        }
        if (addDay) {
            infoDayFragment = new HistoryInfoDayFragment();
        }

        infoFragment.setOnStatisticListener(new StatisticListener() {
            @Override
            public void OnBarClick(Date date, int i) {
                // A click is ignored while the day view is already shown. Otherwise the order is:
                // set the title, track the event, flip the view, then give the day fragment the
                // clicked date and number to build its range and graph.
                if (historyFlipper.getDisplayedChild() != 1) {
                    changeToolbarTitle(1);
                    MixPanelService.INSTANCE.trackECByDayOpened();
                    historyFlipper.setDisplayedChild(1);
                    infoDayFragment.prepareWeekRangeByDate(date, i);
                    infoDayFragment.prepareGraphic(i);
                    if (mRemotoOptions.isDemoUser()) {
                        GoogleAnaliticsUtil.sendView(GoogleAnaliticsUtil.dayECScreenName());
                    }
                }
            }
        });
        // Child fragments not already held by the child manager are attached in one transaction.
        FragmentTransaction ft = childManager.beginTransaction();
        if (addWeek) {
            ft.add(R.id.WeekFragment, infoFragment);
        }
        if (addDay) {
            ft.add(R.id.DayFragment, infoDayFragment);
        }
        ft.commit();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        Calendar calendar = DateUtil.getCalendar();
        // The time zone is set before the current time, so the Sunday search and the midnight
        // reset below are both done in UTC.
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        calendar.setTime(new Date(System.currentTimeMillis()));
        // This walks back one day at a time until Sunday, so it runs at most six times. For
        // example, on a Wednesday it steps back three days; on a Sunday it does not move.
        while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            calendar.add(Calendar.DAY_OF_WEEK, -1);
        }

        // Clearing the time fields gives Sunday 00:00:00.000 UTC as the start of the week passed
        // to loadData.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        long utcWeekStart = calendar.getTimeInMillis();
        MixPanelService.INSTANCE.trackECCurrentWeekOpened();
        MixPanelService.INSTANCE.trackECByWeekOpened();
        historyFlipper.setVisibility(View.VISIBLE);
        // one year (365 days) in milliseconds
        long timeDiff = 31536000000L;
        // The week fragment gets a date range from one year ago up to now, and then loads the week
        // that starts at utcWeekStart.
        infoFragment.generateDateArray(new Date(System.currentTimeMillis() - timeDiff), new Date(System.currentTimeMillis()));
        infoFragment.loadData(utcWeekStart, false);
        if (mRemotoOptions.isDemoUser()) {
            GoogleAnaliticsUtil.sendView(GoogleAnaliticsUtil.weekECScreenName());
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The action bar is hidden because this screen shows its own toolbar.
        if (mContext.getSupportActionBar() != null) {
            mContext.getSupportActionBar().hide();
        }
    }

    /**
     * Returns true only while the week view is displayed.
     */
    public boolean statShouldHide() {
        return historyFlipper.getDisplayedChild() == 0;
    }

    /**
     * When the day view is showing, this returns to the week view and restores its title; when the
     * week view is showing, it does nothing.
     */
    public void backPressed() {
        if (historyFlipper.getDisplayedChild() == 1) {
            changeToolbarTitle(0);
            historyFlipper.setDisplayedChild(0);
        }
    }

    @Override
    public void onBackStackChanged() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The action bar is shown when this fragment is hidden and hidden again when it becomes
        // visible, matching onActivityCreated.
        if (mContext != null && mContext.getSupportActionBar() != null) {
            if (isHidden()) {
                mContext.getSupportActionBar().show();
            } else {
                mContext.getSupportActionBar().hide();
            }
        }
    }

    /**
     * Any value other than 0 or 1 leaves the title unchanged.
     */
    private void changeToolbarTitle(int count) {
        switch (count) {
            case 0:
                toolbar.setTitle("Points for a week");
                break;
            case 1:
                toolbar.setTitle("Points for a day");
                break;
        }
    }
}
