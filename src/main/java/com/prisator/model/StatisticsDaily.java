/*
 * A one-day statistics entry built from a date and fixed values. It never fetches data:
 * performUpdate reports success, hasCache is always true and needsUpdate is always false.
 */
package com.prisator.model;

import com.prisator.util.DateUtil;

import java.util.Calendar;
import java.util.Date;

public class StatisticsDaily extends Statistics
{
	/**
	 * Splits the date into year, zero-based month and day using DateUtil's calendar; the duration
	 * argument is stored as minutes.
	 */
	public static StatisticsDaily createStatistics(int mileage, int duration, int score, Date date)
	{
		Calendar calendar = DateUtil.getCalendar();
		calendar.setTime(date);

		StatisticsDaily statistics = new StatisticsDaily(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

		statistics.mileage = mileage;
		statistics.minutes = duration;
		statistics.score = score;

		return statistics;
	}

	private StatisticsDaily(int year, int month, int dayOfMonth)
	{
		super(year, month, dayOfMonth, 1);
	}

	@Override
	protected long getTimeBetweenUpdates()
	{
		return 0;
	}

	@Override
	protected int performUpdate()
	{
		return ERROR_NOT_SET;
	}

	@Override
	public boolean hasCache()
	{
		return true;
	}

	@Override
	public boolean needsUpdate()
	{
		return false;
	}
}
