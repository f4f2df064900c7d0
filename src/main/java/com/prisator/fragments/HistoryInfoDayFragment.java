/*
 * Shows one day's driving data from the cached week chart: a line graph, counts of accelerations
 * and decelerations, minutes at high speed, a statistics panel and a motivational message. Callers
 * build the day strip with prepareWeekRangeByDate or prepareWeekRangeByDateAndGraph once the view
 * exists. The strip's container then reports each chosen page through CallbackOperation, which
 * redraws with prepareGraphic. All data is read from the RemotoOptions instance fetched in
 * onCreate. Message text changes arrive through the weak listener registered there.
 */
package com.prisator.fragments;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisator.Constants;
import com.prisator.R;
import com.prisator.RemotoApplication;
import com.prisator.activity.StartActivity;
import com.prisator.adapters.GraphPeriodAdapter;
import com.prisator.constants.AppConstants;
import com.prisator.entity.DailyChart;
import com.prisator.entity.MotivationalMessage;
import com.prisator.entity.RemotoOptions;
import com.prisator.entity.WeekChart;
import com.prisator.model.Statistics;
import com.prisator.model.StatisticsDaily;
import com.prisator.service.MixPanelService;
import com.prisator.ui.NewLineView;
import com.prisator.ui.PagerContainer;
import com.prisator.ui.StatisticsPanel;
import com.prisator.util.Callback;
import com.prisator.util.GoogleAnaliticsUtil;
import com.prisator.util.PageItemClickListener;
import com.prisator.util.Sharing;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HistoryInfoDayFragment extends BaseFragment implements
        Callback,
        MotivationalMessage.OnMotivationMessageChangedListener{

    private RemotoOptions mRemotoOptions;
    private NewLineView lineView;
    private ViewPager pager;
    private TextView TvAccelerationsCount;
    private TextView TvDeccelerationsCount;
    private TextView TvHighSpeedSeconds;
    private TextView motionMessage;
    private StartActivity mContext;
    private StatisticsPanel statistics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = (StartActivity) getActivity();
        mRemotoOptions = RemotoOptions.getInstance(mContext);
        // Hands the activity a reference to this fragment; this happens in onCreate, before the
        // view and its pager exist.
        mContext.setHistoryInfoDayFragment(this);
        // Subscribe to motivation message changes
        mRemotoOptions.getMotivationMessage().getObserver().addWeakListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.fragment_history_day_info, container, false);
        PagerContainer mContainer = (PagerContainer) v.findViewById(R.id.period_container);
        lineView = (NewLineView) v.findViewById(R.id.line_view);
        TvAccelerationsCount = (TextView)v.findViewById(R.id.AccelerationsCount);
        TvDeccelerationsCount = (TextView)v.findViewById(R.id.DeccelerationsCount);
        TvHighSpeedSeconds = (TextView)v.findViewById(R.id.HighSpeedSeconds);
        motionMessage = (TextView)v.findViewById(R.id.motionMessage);
        // Shows the message as currently cached; later changes arrive through
        // onMotivationMessageChanged.
        motionMessage.setText(mRemotoOptions.getMotivationMessage().getMessage());
        statistics = (StatisticsPanel) v.findViewById(R.id.statisticsView);

        // The container calls CallbackOperation on this fragment with the selected page index.
        mContainer.callback = this;

        pager = mContainer.getViewPager();
        // Taps on strip items are ignored here; page selection reaches this fragment through the
        // callback instead.
        mContainer.setPageItemClickListener(new PageItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        });

        return v;
    }

    /**
     * Builds the day strip for the week around dateToPrepare and selects selectedDay. pager is
     * only set in onCreateView, so this needs the view to exist. Keeping every page offscreen lets
     * CallbackOperation reach each day's label via getChildAt.
     */
    public void prepareWeekRangeByDate(Date dateToPrepare, int selectedDay) {
        GraphPeriodAdapter adapter = new GraphPeriodAdapter(getActivity(), dateToPrepare, true, this);
        pager.setAdapter(adapter);
        pager.setOffscreenPageLimit(adapter.getCount());
        pager.setPageMargin(5);
        pager.setCurrentItem(selectedDay);
        pager.setClipChildren(false);
    }

    public void prepareWeekRangeByDateAndGraph(Date dateToPrepare, Date selectedDay) {
        // Converts the date to its position in the week, then uses that one index for both the
        // strip and the graph so they stay in step.
        int day = GraphPeriodAdapter.getIndexFromWeekByDate(selectedDay, getContext());
        prepareWeekRangeByDate(dateToPrepare, day);
        prepareGraphic(day);
    }

    /**
     * Draws the day at index day of the cached week chart. Indexes above 6 return at once, before
     * the motivational message check. An index past the list or a missing chart leaves the widgets
     * unchanged.
     */
    public void prepareGraphic(int day){
        if(day > 6) {
            return;
        }
        WeekChart weekChart = mRemotoOptions.getWeekChart();
        if (weekChart != null){

            List<DailyChart> dailyCharts = mRemotoOptions.getWeekChart().getDailyCharts();
            if (dailyCharts!=null && day < dailyCharts.size()){
                DailyChart dailyChart = dailyCharts.get(day);

                lineView.setValues(dailyChart.getValues());
                TvAccelerationsCount.setText(String.format(Locale.getDefault(), "%d", dailyChart.getAccelerationsCount()));
                TvDeccelerationsCount.setText(String.format(Locale.getDefault(), "%d", dailyChart.getDeccelerationsCount()));
                // Seconds become whole minutes by integer division, e.g. 150 becomes 2.
                TvHighSpeedSeconds.setText(String.format(Locale.getDefault(), "%d", dailyChart.getHighSpeedSeconds()/60));

                statistics.setStatistic(StatisticsDaily.createStatistics(
                        dailyChart.getMileage(), dailyChart.getDuration(),
                        dailyChart.getScore(), dailyChart.getDate()), false);
            }
        }
        // Refreshes the motivational message when it is stale; the new text comes back through
        // onMotivationMessageChanged.
        MotivationalMessage message = mRemotoOptions.getMotivationMessage();
        if (message.needsUpdate()) {
            message.update(this);
        }
    }

    /**
     * Called with the selected page index. It draws that day, then in the NEW app type makes the
     * selected label white with 25 px bottom padding and resets the others. A NullPointerException
     * from a missing child view is swallowed, leaving the remaining labels as they were.
     */
    @Override
    public void CallbackOperation(Object params) {
        int page = (int) params;
        prepareGraphic(page);
        if (Constants.AppType_2 == AppConstants.AppType.NEW) {
            try {
                ((TextView) pager.getChildAt(page)).setTextColor(ContextCompat.getColor(mContext, android.R.color.white));
                ((TextView) pager.getChildAt(page)).setPadding(0, 0, 0, 25);
                for (int k = 0; k < pager.getAdapter().getCount(); k++) {
                    if (k != page) {
                        ((TextView) pager.getChildAt(k)).setTextColor(ContextCompat.getColor(mContext, R.color.light_greey1));
                        ((TextView) pager.getChildAt(k)).setPadding(0, 0, 0, 0);
                    }
                }
            } catch (NullPointerException e) {

            }
        }
    }

    @Override
    public void onMethodCallback(int pos) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onMotivationMessageChanged(String newMessage) {
        // The message can change before the view is created, so the label is checked first.
        if (motionMessage != null)
            motionMessage.setText(newMessage);
    }

    /**
     * Shares the score of the statistic the panel currently shows, and does nothing before a day
     * has been drawn. Google Analytics is tracked only for demo users, Mixpanel always. The car
     * model falls back to a single space when any link of the vehicle chain is null.
     */
    public void shareStat() {
        Statistics statistic = statistics.getCurrentStatistic();
        if (statistic != null) {
            if (RemotoOptions.getInstance(RemotoApplication.getContext()).isDemoUser()) GoogleAnaliticsUtil.trackECByDayShared();
            MixPanelService.INSTANCE.trackECByDayShared();
            String carModel = " ";
            if (mRemotoOptions.getVehicleInfo() != null && mRemotoOptions.getVehicleInfo().getModel() != null
                    && mRemotoOptions.getVehicleInfo().getModel().getName() != null) {
                carModel = mRemotoOptions.getVehicleInfo().getModel().getName();
            }

            Sharing.shareScore(getActivity(), carModel, statistic.getScore());
        }
    }
}
