/*
 * Shows the speed chart and driving statistics of a single route, opened through show() with the
 * route id as an intent extra. onCreate binds the views and calls loadData, which fetches a
 * RouteChart from the server on an IO thread and hands it to draw on the main thread. draw fills
 * the line view, the statistics panel and the acceleration, deceleration and high-speed counters,
 * and refreshes the stored motivational message when it is due. The share menu action reads the
 * panel's current statistic and shares its score with the car model name. Back and home both set
 * the same resume flags in RemotoOptions before leaving.
 */
package com.prisator.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.prisator.R;
import com.prisator.RemotoApplication;
import com.prisator.api.model.RouteChart;
import com.prisator.entity.MotivationalMessage;
import com.prisator.entity.RemotoOptions;
import com.prisator.model.Statistics;
import com.prisator.model.StatisticsWeekly;
import com.prisator.server.RemotoConnector;
import com.prisator.service.MixPanelService;
import com.prisator.ui.LineView;
import com.prisator.ui.StatisticsPanel;
import com.prisator.util.GoogleAnaliticsUtil;
import com.prisator.util.Sharing;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class RouteChartActivity extends BaseActivity {
    private static final String PARAMETER_ROUTE_ID = "parameter.route_id";
    private RemotoOptions mRemotoOptions;
    private LineView lineView;
    private TextView TvAccelerationsCount;
    private TextView TvDeccelerationsCount;
    private TextView TvHighSpeedSeconds;

    private StatisticsPanel statistics;

    /**
     * Callers use this so the route id always arrives under PARAMETER_ROUTE_ID, which onCreate
     * reads back.
     */
    public static void show(Context context, String routeId) {
        final Intent intent = new Intent(context, RouteChartActivity.class);
        intent.putExtra(PARAMETER_ROUTE_ID, routeId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_day_info);
        final Toolbar toolbarView = (Toolbar) findViewById(R.id.toolbarView);
        toolbarView.setTitle(getResources().getString(R.string.trip_points));
        setSupportActionBar(toolbarView);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        mRemotoOptions = RemotoOptions.getInstance(this);
        lineView = (LineView) findViewById(R.id.line_view);
        // Puts the line view into trip mode before any values are set in draw.
        lineView.setTrip(true);
        TvAccelerationsCount = (TextView) findViewById(R.id.AccelerationsCount);
        TvDeccelerationsCount = (TextView) findViewById(R.id.DeccelerationsCount);
        TvHighSpeedSeconds = (TextView) findViewById(R.id.HighSpeedSeconds);
        statistics = (StatisticsPanel) findViewById(R.id.statisticsView);

        final String routeId = getIntent().getStringExtra(PARAMETER_ROUTE_ID);
        loadData(routeId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.trip, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes through onBackPressed so that the resume flags are set the same way as for the
        // hardware back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_share:
                shareStat();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // The resume flags are written before super.onBackPressed finishes the activity.
        mRemotoOptions.setResumeCheck(true);
        mRemotoOptions.setResumeType(0);
        super.onBackPressed();
    }

    private void loadData(String routeId) {
        // A null or empty route id loads nothing: no progress dialog, no request, and the views
        // keep their layout defaults.
        if (!TextUtils.isEmpty(routeId)) {
            showProgressDialog();
            // Work runs on Schedulers.io and results are observed on the main thread, because draw
            // and the dialog calls touch views.
            final Disposable disposable = RemotoConnector.getInstance().api().remoto().charts(routeId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(routeChart -> {
                        hideProgressDialog();
                        draw(routeChart);

                    }, throwable -> {
                        // errors close the progress dialog and are reported with a short message
                        hideProgressDialog();
                        Toast.makeText(this, "Could not load the route chart", Toast.LENGTH_LONG).show();
                    });
            // The subscription is passed to register rather than being dropped.
            register(disposable);
        }
    }

    private void draw(RouteChart routeChart) {
        // A null chart leaves every view unchanged.
        if (routeChart != null) {
            lineView.setValues(routeChart.getValues());
            statistics = (StatisticsPanel) findViewById(R.id.statisticsView);
            statistics.setStatistic(StatisticsWeekly.createStatistics(
                    routeChart.getDate(),
                    routeChart.getMileage(),
                    routeChart.getDuration(),
                    routeChart.getScore()), false);
            TvAccelerationsCount.setText(String.valueOf(routeChart.getAccelerationsCount()));
            TvDeccelerationsCount.setText(String.valueOf(routeChart.getDeccelerationsCount()));
            // Integer division turns seconds into whole minutes, rounding down; for example 150
            // seconds shows as 2.
            TvHighSpeedSeconds.setText(String.valueOf(routeChart.getHighSpeedSeconds() / 60));

            MotivationalMessage mMessage = mRemotoOptions.getMotivationMessage();
            // The message is updated only when needsUpdate says so.
            if (mMessage.needsUpdate()) {
                mMessage.update(this);
            }
        }
    }


    public void shareStat() {
        // Before Android M no runtime check is made; from M on, checkPermission with request code
        // 105 must return true, otherwise nothing is shared.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || this.checkPermission(105)) {
            Statistics _stats = statistics.getCurrentStatistic();
            if (_stats != null) {
                // Demo users are also tracked in Google Analytics; the Mixpanel event below is
                // sent on every share that reaches this point.
                if (RemotoOptions.getInstance(RemotoApplication.getContext()).isDemoUser()) {
                    GoogleAnaliticsUtil.trackECByDayShared();
                }
                MixPanelService.INSTANCE.trackECByDayShared();
                // Falls back to a single space when vehicle info, its model or the model name is
                // missing.
                String car_model = " ";
                if (mRemotoOptions.getVehicleInfo() != null &&
                        mRemotoOptions.getVehicleInfo().getModel() != null &&
                        mRemotoOptions.getVehicleInfo().getModel().getName() != null) {
                    car_model = mRemotoOptions.getVehicleInfo().getModel().getName();
                }

                Sharing.shareScore(this, car_model, _stats.getScore());
            }
        }
    }

}
