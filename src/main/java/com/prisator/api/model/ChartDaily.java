package com.prisator.api.model;

import com.prisator.entity.DailyChart;

/**
 * One day of WeekChart "DailyCharts"; the keys are those of DailyChart.
 */
public class ChartDaily extends DailyChart implements ModelAbstract {
}
