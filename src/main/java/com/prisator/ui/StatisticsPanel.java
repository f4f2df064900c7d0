/*
 * Shows one Statistics object as mileage text, a score arc and an hh:mm duration, and redraws when
 * that object reports a finished update. Callers pass the object to setStatistic after the layout
 * is inflated, since the three child views are looked up in onFinishInflate. setStatistic moves
 * the shared update listener from the old object to the new one, starts an update if one is due,
 * and fills the views at once from cache or blanks them.
 */
package com.prisator.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.prisator.R;
import com.prisator.model.Statistics;
import com.prisator.model.base.Updatable;

import java.util.Calendar;
import java.util.Locale;

public class StatisticsPanel extends LinearLayout {

    private TextView mileageView;
    private ArcProgress pointsView;
    private TextView hoursView;


    private Statistics currentStatistic;

    /**
     * One listener instance is kept in a field so the exact object added in setStatistic can be
     * removed again when the statistic changes.
     */
    private Updatable.OnUpdateListener onStatisticUpdatedListener = new Updatable.OnUpdateListener() {
        @Override
        public void onUpdateStarted(Updatable updatable) {
        }

        @Override
        public void onUpdateFailed(Updatable updatable, int reason) {
        }

        @Override
        public void onUpdateComplete(Updatable updatable) {
            // The identity check drops late completions from a statistic that was replaced after
            // its update began.
            if (updatable == currentStatistic) {
                updateInterface();
            }
        }

    };

    public StatisticsPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor the lookups are skipped and the view fields stay null.
        if (!isInEditMode()) {
            mileageView = (TextView) findViewById(R.id.mileage);
            pointsView = (ArcProgress) findViewById(R.id.circularPoints);
            hoursView = (TextView) findViewById(R.id.Hours);
        }
    }

    // "dd.MM" for a single day, "dd.MM - dd.MM" for a longer period
    private String periodToString(Statistics statistics) {
        String period;
        if (statistics.getDurationDays() == 1) {
            Calendar dayStart = statistics.getStart();
            // Calendar.MONTH is zero-based, hence the +1: 5 March prints 05.03.
            period = String.format(Locale.US, "%02d.%02d", dayStart.get(Calendar.DAY_OF_MONTH),
                    dayStart.get(Calendar.MONTH) + 1);
        } else {
            Calendar weekStart = statistics.getStart();
            Calendar weekEnd = statistics.getEnd();
            period = String.format(Locale.US, "%02d.%02d - %02d.%02d", weekStart.get(Calendar.DAY_OF_MONTH),
                    weekStart.get(Calendar.MONTH) + 1, weekEnd.get(Calendar.DAY_OF_MONTH),
                    weekEnd.get(Calendar.MONTH) + 1);
        }
        return period;
    }

    private String minutesToString(int minutes){
        // Whole hours and leftover minutes, e.g. 135 gives 02:15; hours above 99 print with more
        // digits.
        return String.format(Locale.US,"%02d:%02d", minutes / 60, minutes % 60);
    }

    public Statistics getCurrentStatistic() {
        return currentStatistic;
    }

    public void setStatistic(Statistics statistic, boolean isCurrent) {
        setStatistic(statistic, isCurrent, "");
    }

    public void setStatistic(Statistics statistic, boolean isCurrent, String bottomTextPrefix) {
        // Detach from the previous statistic first, so its later updates no longer redraw this
        // panel.
        if (currentStatistic != null) {
            currentStatistic.getUpdateObserver().removeListener(onStatisticUpdatedListener);
        }
        currentStatistic = statistic;
        if (currentStatistic != null) {
            currentStatistic.getUpdateObserver().addWeakListener(onStatisticUpdatedListener);
            if (currentStatistic.needsUpdate()) {
                currentStatistic.update();
            }
        }
        updateInterface();
    }

    private void updateInterface(){
        // Without cached data the views are cleared, so a statistic still loading shows blanks
        // until onUpdateComplete fires for it.
        if (currentStatistic != null && currentStatistic.hasCache()) {
            mileageView.setText(String.valueOf(currentStatistic.getMileage()));
            pointsView.setProgress(currentStatistic.getScore());
            hoursView.setText(minutesToString(currentStatistic.getMinutes()));

        } else {
            mileageView.setText("");
            pointsView.setProgress(0);
            hoursView.setText("");
        }
    }
}
