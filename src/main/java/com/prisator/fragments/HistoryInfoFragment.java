/*
 * Shows a week of driving history: a seven-bar score chart, a strip of week periods, weekly
 * statistics, counts of accelerations, decelerations and high-speed minutes, and a motivational
 * message. Selecting a period in the strip calls CallbackOperation, which zeroes the bars and
 * starts an InternetAsyncTask for that week. The request ends with a local broadcast. The
 * receiver, registered between onResume and onPause, then reads the week chart from RemotoOptions
 * and updates the bars, header and footer. lastRequestedDate, the start of the last requested
 * week, is shared by the day labels and by bar taps, which go to the StatisticListener.
 */
package com.prisator.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisator.Constants;
import com.prisator.R;
import com.prisator.RemotoApplication;
import com.prisator.activity.StartActivity;
import com.prisator.adapters.GraphPeriodAdapter;
import com.prisator.constants.AppConstants;
import com.prisator.entity.BarItem;
import com.prisator.entity.DailyChart;
import com.prisator.entity.MotivationalMessage;
import com.prisator.entity.RemotoOptions;
import com.prisator.entity.WeekChart;
import com.prisator.helpers.StatisticListener;
import com.prisator.model.Statistics;
import com.prisator.model.StatisticsWeekly;
import com.prisator.service.InternetAsyncTask;
import com.prisator.service.MixPanelService;
import com.prisator.ui.BarView;
import com.prisator.ui.PagerContainerWeek;
import com.prisator.ui.StatisticsPanel;
import com.prisator.util.Callback;
import com.prisator.util.DateUtil;
import com.prisator.util.GoogleAnaliticsUtil;
import com.prisator.util.Log;
import com.prisator.util.Sharing;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HistoryInfoFragment extends BaseFragment
		implements Callback,
		MotivationalMessage.OnMotivationMessageChangedListener {

	private BarView barView;
	ViewPager pager;
	WeekChart weeklyChart;
	private TextView TvAccelerationsCount;
	private TextView TvDeccelerationsCount;
	private TextView TvHighSpeedMinutes;
	private ProgressBar progress_bar;
	private ProgressDialog mProgressDialog;
	private StatisticsPanel statistics;
	private StartActivity mContext;
	private RemotoOptions mRemotoOptions;
	private TextView motionMessageText;
	private TextView motionMessageText2;
	private GraphPeriodAdapter adapter;
	/**
	 * Only the latest week request is kept, since loadData cancels the previous one.
	 */
	InternetAsyncTask internetAsyncTask = null;
	/**
	 * Matches the action the week-chart request announces; registered in onResume.
	 */
	private IntentFilter historyListFilter = new IntentFilter("com.prisator.service.InternetIntentService.ACTION_getWeekChart");
	/**
	 * Start time in ms of the week last passed to loadData; 0 until the first request.
	 */
	private long lastRequestedDate = 0;
	StatisticListener statisticListener;

	/**
	 * Builds the period strip from startOfHistory and selects selectedPeriod. The current item
	 * counts from the end: with 10 periods and selectedPeriod at index 3, page 7 is chosen. Needs
	 * the view, since pager is set in onCreateView.
	 */
	public void generateDateArray(Date startOfHistory, Date selectedPeriod) {
		adapter = new GraphPeriodAdapter(mContext, startOfHistory, 1, this);
		pager.setAdapter(adapter);
		pager.setOffscreenPageLimit(adapter.getCount());
		pager.setPageMargin(10);
		pager.setCurrentItem(adapter.getCount() - adapter.getIndexFromPeriodByDate(selectedPeriod));
		pager.setClipChildren(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = (StartActivity) getActivity();
		mRemotoOptions = RemotoOptions.getInstance(mContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		final View v = inflater.inflate(R.layout.fragment_history_info, container, false);

		barView = (BarView)v.findViewById(R.id.bar_view);
		// A tapped bar is forwarded with the week start and day index only when the cached chart
		// has that day with a non-zero score. Errors reading the chart are logged and treated as
		// no day.
		barView.setOnBarSelected(day -> {
			if (mRemotoOptions.getWeekChart()!=null){
				DailyChart dailyChartSelected = null;
				try {
					weeklyChart = mRemotoOptions.getWeekChart();
					if (day >= 0 && day < weeklyChart.getDailyCharts().size()) {
						dailyChartSelected = weeklyChart.getDailyCharts().get(day);
					}
				} catch (Exception e){
					Log.e("Cannot get weekly chart", e);
				}

				if (dailyChartSelected != null && dailyChartSelected.getScore() != 0){
					statisticListener.OnBarClick(new Date(lastRequestedDate), day);
				}
			}
		});

		PagerContainerWeek mContainer = (PagerContainerWeek) v.findViewById(R.id.period_container);
		mContainer.callback = this;

		pager = mContainer.getViewPager();
		progress_bar = (ProgressBar)v.findViewById(R.id.progress_bar);
		TvAccelerationsCount = (TextView)v.findViewById(R.id.AccelerationsCount);
		TvDeccelerationsCount = (TextView)v.findViewById(R.id.DeccelerationsCount);
		TvHighSpeedMinutes = (TextView)v.findViewById(R.id.HighSpeedSeconds);
		motionMessageText = (TextView) v.findViewById(R.id.motionMessage);
		motionMessageText2 = (TextView) v.findViewById(R.id.motionMessage2);
		statistics = (StatisticsPanel) v.findViewById(R.id.statisticsView);

		// Registers for message changes and asks for a refresh when the message is stale, then
		// shows the cached text at once.
		MotivationalMessage message = mRemotoOptions.getMotivationMessage();
		message.getObserver().addWeakListener(this);
		if (message.needsUpdate()) {
			message.update(this);
		}
		if (!mRemotoOptions.isDemoUser()) {
			// The text is split at "! ". The first piece, with "! " added back, goes in the first
			// label, and the second piece goes in the second; any further pieces are not shown.
			// Demo users see a fixed resource string instead.
			String[] motionText = message.getMessage().split("! ");
			motionMessageText.setText(String.format("%s! ", motionText[0]));
			motionMessageText2.setText(motionText[1]);
		} else {
			String[] motionText = getResources().getString(R.string.history_motivation_message).split("! ");
			motionMessageText.setText(String.format("%s! ", motionText[0]));
			motionMessageText2.setText(motionText[1]);
		}

		// Initial bars get random heights, the second yellow and the rest green, until loadData
		// replaces them.
		ArrayList<BarItem> barDataList = new ArrayList<>();
		for (int i = 0; i < 7; i++) {
			if (i==1)
				barDataList.add(new BarItem(Integer.valueOf((int)(Math.random()*100)), Integer.valueOf(ContextCompat.getColor(mContext,R.color.bar_yelow))));
			else
				barDataList.add(new BarItem(Integer.valueOf((int)(Math.random()*100)), Integer.valueOf(ContextCompat.getColor(mContext,R.color.bar_green))));
		}
		barView.setDataList(barDataList, 100);

		return v;
	}

	@Override
	public void CallbackOperation(Object params) {
		// Loads the week whose period starts at the selected page, without the dialog. In the NEW
		// app type it then whitens the selected label and greys the rest; the tinting is skipped
		// when the selected page has no child view.
		int page = (int) params;
		loadData(adapter.getPeriodByItemPosition(page).from.getTime(), false);
		if (Constants.AppType_2 == AppConstants.AppType.NEW && pager.getChildAt(page)!=null) {
			((TextView)pager.getChildAt(page)).setTextColor(ContextCompat.getColor(mContext,android.R.color.white));
			for (int k = 0; k< pager.getAdapter().getCount(); k++) {
				if (k != page) {
					((TextView)pager.getChildAt(k)).setTextColor(ContextCompat.getColor(mContext,R.color.light_greey1));
				}
			}

		}
	}

	@Override
	public void onMethodCallback(int pos) {
		pager.setCurrentItem(pos);
	}

	/**
	 * Clears the chart to seven zero-height red bars so the old week is not shown while loading.
	 * It then records date for the labels and bar taps and starts the request. Completion is
	 * handled by broadcastReceiver.
	 */
	public void loadData(long date, boolean showProgressBar) {
		Log.d("Starting load history data" + date);
		if (showProgressBar)
			showProgressDialog();

		ArrayList<BarItem> barDataList = new ArrayList<>();
		for (int i = 0; i < 7; i++) {
			barDataList.add(new BarItem(Integer.valueOf(0), Integer.valueOf(ContextCompat.getColor(mContext,R.color.bar_red))));
		}
		barView.setDataList(barDataList, 100);

		lastRequestedDate = date;
		// The previous request is cancelled before a new one is started.
		if (internetAsyncTask != null)
			internetAsyncTask.cancel(true);
		internetAsyncTask = new InternetAsyncTask(getActivity());
		internetAsyncTask.setEventAction(206, "com.prisator.service.InternetIntentService.ACTION_getWeekChart");
		internetAsyncTask.setExtraLastSyncDate(date);
		internetAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "com.prisator.service.InternetIntentService.ACTION_getWeekChart");
		progress_bar.setVisibility(View.VISIBLE);
	}

	/**
	 * Puts weekly mileage, duration and score into the panel when the chart has a period. The bars
	 * are labelled even when the chart is null.
	 */
	public void updateUI_getHeadStat(WeekChart weekChart){
		if (weekChart!=null){
			if (weekChart.getPeriod()!=null && getView()!=null) {
				// Looked up again from getView, which is null once the view is gone; the check
				// above skips the panel in that case.
				statistics = (StatisticsPanel) getView().findViewById(R.id.statisticsView);
				statistics.setStatistic(StatisticsWeekly.createStatistics(
						weekChart.getPeriod().getStartDate(), weekChart.getMileage(),
						weekChart.getDuration(), weekChart.getScore()),
						false);

			}
		}

		// Labels seven days from lastRequestedDate, pairing the i-th name of days_of_the_week with
		// the day of month. For example, a week starting on the 30th of a 31-day month gets 30,
		// 31, 1, 2, 3, 4, 5. Names match dates only by position.
		Calendar cl = DateUtil.getCalendar();
		cl.setTimeInMillis(lastRequestedDate);
		ArrayList<String> test = new ArrayList<>();
		for (int i = 0; i < 7; i++) {
			int date = cl.get(Calendar.DAY_OF_MONTH);
			test.add(String.format(Locale.getDefault(), "%s\n%d", mContext.getResources().getStringArray(R.array.days_of_the_week)[i], date));
			cl.add(Calendar.DATE, 1); //Next Day
		}
		barView.setBottomTextList(test);
		barView.setBottomTextList2(test);
	}

	/**
	 * Fills the footer counts; high-speed seconds become whole minutes, e.g. 119 gives 1. The
	 * receiver calls this only after checking the chart for null.
	 */
	private void updateUI_getFooterScore(WeekChart weekChart){
		TvAccelerationsCount.setText(String.valueOf(weekChart.getAccelerationsCount()));
		TvDeccelerationsCount.setText(String.valueOf(weekChart.getDeccelerationsCount()));
		TvHighSpeedMinutes.setText(String.valueOf(weekChart.getHighSpeedSeconds()/60));
	}

	/**
	 * Colours each of the first seven days by score: 0–29 grey, 30–49 orange, 50–69 yellow, 70–100
	 * green. A score outside 0–100 adds no bar, so the list can hold fewer than seven items. Needs
	 * at least seven daily charts.
	 */
	private void updateUI_getWeekChart(WeekChart weekChart){
		if (weekChart!=null){
			List<DailyChart> dailyCharts = weekChart.getDailyCharts();

			ArrayList<BarItem> barDataList = new ArrayList<>();
			for (int i = 0; i < 7; i++) {
				int currentScore = dailyCharts.get(i).getScore();
				if (currentScore >= 30 && currentScore < 50){
					barDataList.add(new BarItem(
							dailyCharts.get(i).getScore(),
							Integer.valueOf(ContextCompat.getColor(mContext,R.color.bar_orange))));
				}
				else if (currentScore >= 50 && currentScore < 70){
					barDataList.add(new BarItem(
							dailyCharts.get(i).getScore(),
							Integer.valueOf(ContextCompat.getColor(mContext,R.color.bar_yellow))));
				}
				else if (currentScore >= 70 && currentScore <= 100){
					barDataList.add(new BarItem(
							dailyCharts.get(i).getScore(),
							Integer.valueOf(ContextCompat.getColor(mContext,R.color.bar_greeen))));
				}
				else if (currentScore >= 0 && currentScore < 30){
					barDataList.add(new BarItem(
							dailyCharts.get(i).getScore(),
							Integer.valueOf(ContextCompat.getColor(mContext,R.color.bar_grey))));
				}

			}
			barView.setDataList(barDataList, 100);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The receiver is registered only while resumed, so a week result broadcast while paused
		// is not seen and the zeroed bars remain.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, historyListFilter);
	}

	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null) {
				if (action.equals("com.prisator.service.InternetIntentService.ACTION_getWeekChart")) {
					// On the week-chart action the spinner is hidden first. A chart with a
					// non-null response status skips all updates, leaving the zeroed bars, and
					// only closes the dialog.
					progress_bar.setVisibility(View.GONE);

					if (mRemotoOptions.getWeekChart()!=null) {
						if (mRemotoOptions.getWeekChart().getResponseStatus() != null) {
							hideProgressDialog();
							return;
						}
						updateUI_getWeekChart(mRemotoOptions.getWeekChart());
						updateUI_getHeadStat(mRemotoOptions.getWeekChart());
						updateUI_getFooterScore(mRemotoOptions.getWeekChart());
					}
					hideProgressDialog();
				}
			}
		}
	};

	/**
	 * Shows the loading dialog unless one is already showing, so repeated calls open just one.
	 */
	public void showProgressDialog() {
		if (mProgressDialog == null || !mProgressDialog.isShowing()) {
			mProgressDialog = ProgressDialog.show(getActivity(), "", getActivity().getString(R.string.timeline_the_data_is_loading));
		}
	}

	public void hideProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Uses the same "! " split as onCreateView, applied to each new message.
	 */
	@Override
	public void onMotivationMessageChanged(String newMessage) {
		String[] motionText = newMessage.split("! ");
		motionMessageText.setText(String.format("%s! ", motionText[0]));
		motionMessageText2.setText(motionText[1]);
	}

	/**
	 * Shares the week statistic currently in the panel. Tracking and the car model fallback work
	 * as on the day screen, but with the weekly events.
	 */
	public void shareStat() {
		Statistics statistic = statistics.getCurrentStatistic();
		if (statistic != null) {
			if (RemotoOptions.getInstance(RemotoApplication.getContext()).isDemoUser())
				GoogleAnaliticsUtil.trackECByWeekShared();
			MixPanelService.INSTANCE.trackECByWeekShared();

			String carModel = " ";
			if (mRemotoOptions.getVehicleInfo() != null && mRemotoOptions.getVehicleInfo().getModel() != null
					&& mRemotoOptions.getVehicleInfo().getModel().getName() != null) {
				carModel = mRemotoOptions.getVehicleInfo().getModel().getName();
			}

			Sharing.shareScore(getActivity(), carModel, statistic.getScore());
		}
	}

	/**
	 * Receives taps on bars of days with a non-zero score, together with the week start and the
	 * day index.
	 */
	public void setOnStatisticListener(StatisticListener listener) {
		statisticListener = listener;
	}

}
