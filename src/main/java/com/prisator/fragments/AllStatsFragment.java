/*
 * Shows this week's statistics in a StatisticsPanel and points the host activity's history list at
 * the same period. onCreateView inflates the layout, builds weekly statistics for the current date
 * and hands them to the panel with the this-week label. It then reads the panel's current
 * statistic back and passes its start time to the history fragment's loadData.
 */
package com.prisator.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisator.R;
import com.prisator.activity.StartActivity;
import com.prisator.entity.RemotoOptions;
import com.prisator.model.Statistics;
import com.prisator.model.StatisticsWeekly;
import com.prisator.ui.StatisticsPanel;

import java.util.Date;

public class AllStatsFragment extends BaseFragment
{
	private StartActivity mContext;
	private RemotoOptions mRemotoOptions;
	private StatisticsPanel statisticsCell;
	private Statistics currentStatistic;



	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = (StartActivity)getActivity();
		mRemotoOptions = RemotoOptions.getInstance(mContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_all_stats, container, false);
		statisticsCell = (StatisticsPanel)v.findViewById(R.id.statisticsView);
		StartActivity mainActivity = (StartActivity)getActivity();
		currentStatistic = getStatistic();
		mainActivity.getHistoryInfoFragment().loadData(currentStatistic.getStart().getTimeInMillis(), false);
		return v;
	}

	/**
	 * Must run after statisticsCell is assigned in onCreateView; the returned value comes from the
	 * panel, not directly from the weekly object built here.
	 */
	private Statistics getStatistic()
	{
		Date dateToDisplay = new Date();
		StatisticsWeekly statistics = StatisticsWeekly.getWeekStatistics(dateToDisplay);
		statisticsCell.setStatistic(statistics, true, getActivity().getResources().getString(R.string.timeline_this_week));
		return statisticsCell.getCurrentStatistic();
	}

}
