/*
 * Shows a week/day statistics flipper whose two child fragments are always newly added in
 * onCreateView. The flipper is handed to StartActivity. The current week's Statistics comes from a
 * StatisticsPanel that is built for this purpose but never attached to the layout. The data load
 * starts with that week's start time and goes through the activity's own HistoryInfoFragment, not
 * through the children added here.
 */
package com.prisator.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.prisator.R;
import com.prisator.activity.StartActivity;
import com.prisator.entity.RemotoOptions;
import com.prisator.model.Statistics;
import com.prisator.model.StatisticsWeekly;
import com.prisator.service.MixPanelService;
import com.prisator.ui.StatisticsPanel;
import com.prisator.ui.UiUtils;
import com.prisator.util.GoogleAnaliticsUtil;

import java.util.Date;

public class WeeklyStatsFragment extends BaseFragment {

    private ViewFlipper historyFlipper;
    private StatisticsPanel statisticsCell;
    private Statistics currentStatistic;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_weekly_stats, container, false);
        historyFlipper = (ViewFlipper) v.findViewById(R.id.flipper);
        historyFlipper.setInAnimation(getActivity(), android.R.anim.fade_in);
        historyFlipper.setOutAnimation(getActivity(), android.R.anim.fade_out);
        // The children are added on every onCreateView without checking the child manager first.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(R.id.WeekFragment, new HistoryInfoFragment());
        ft.add(R.id.DayFragment, new HistoryInfoDayFragment());
        ft.commit();

        // The panel is inflated with no parent and is not added to the view tree. It is only used
        // to compute the current statistic in getStatistic.
        statisticsCell = (StatisticsPanel) LayoutInflater.from(getContext())
                .inflate(R.layout.statistics_panel, null, false);
        statisticsCell.setMinimumHeight(UiUtils.dip2px(100.0F));


        ((StartActivity) getActivity()).setHistoryViewFlipper1(historyFlipper);

        // The panel must already be assigned when this runs, because getStatistic calls methods on
        // it.
        currentStatistic = getStatistic();
        RemotoOptions options = RemotoOptions.getInstance(getActivity());
        StartActivity mainActivity = (StartActivity) getActivity();

        // The load uses the HistoryInfoFragment held by StartActivity, and its start time comes
        // from the statistic computed just above.
        mainActivity.getHistoryInfoFragment().loadData(currentStatistic.getStart().getTimeInMillis(), false);
        if (options.isDemoUser()) {
            GoogleAnaliticsUtil.sendView(GoogleAnaliticsUtil.weekECScreenName());
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        MixPanelService.INSTANCE.trackECCurrentWeekOpened();
        MixPanelService.INSTANCE.trackECByWeekOpened();
        historyFlipper.setVisibility(View.VISIBLE);
    }

    /**
     * Builds weekly statistics for the current date, gives them to the panel labelled with the
     * "this week" string, and returns the statistic the panel now reports.
     */
    private Statistics getStatistic() {
        Date dateToDisplay = new Date();
        StatisticsWeekly statistics = StatisticsWeekly.getWeekStatistics(dateToDisplay);

        statisticsCell.setStatistic(statistics, true, getActivity().getResources().getString(R.string.timeline_this_week));
        return statisticsCell.getCurrentStatistic();
    }
}
