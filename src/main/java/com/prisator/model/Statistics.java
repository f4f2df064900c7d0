/*
 * Holds mileage, minutes and score totals for a period that starts on a given calendar day and
 * lasts durationDays days. The start and end calendars are rebuilt on each call from the stored
 * year, month and day. save is empty, so nothing is persisted.
 */
package com.prisator.model;

import com.prisator.model.base.UpdatableEntity;
import com.prisator.util.DateUtil;

import java.io.Serializable;
import java.util.Calendar;

public abstract class Statistics extends UpdatableEntity implements Serializable
{
	@Override
	protected void save()
	{
	}

	public int getMileage()
	{
		return mileage;
	}

	public int getMinutes()
	{
		return minutes;
	}

	public int getDurationDays()
	{
		return durationDays;
	}

	protected Statistics(int year, int month, int dayOfMonth, int durationDays)
	{
		this.year = year;
		this.month = month;
		this.dayOfMonth = dayOfMonth;
		this.durationDays = durationDays;
	}

	public int getScore()
	{
		return score;
	}

	/**
	 * month is the zero-based Calendar.MONTH value, and the time is truncated to midnight.
	 */
	public Calendar getStart()
	{
		Calendar start = DateUtil.getCalendar();
		start.set(Calendar.YEAR, year);
		start.set(Calendar.MONTH, month);
		start.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);

		return start;
	}

	/**
	 * Adds durationDays - 1 days to the start and sets 23:59:59, so a one-day period ends on the
	 * same day; milliseconds stay 0 from getStart. Calendar.add rolls across month ends, so a
	 * three-day period starting on the 30th of a 30-day month ends on the 2nd of the next month.
	 */
	public Calendar getEnd()
	{
		Calendar end = DateUtil.getCalendar();
		end.setTime(getStart().getTime());
		end.add(Calendar.DATE, durationDays - 1);
		end.set(Calendar.HOUR_OF_DAY, 23);
		end.set(Calendar.MINUTE, 59);
		end.set(Calendar.SECOND, 59);

		return end;
	}

	protected int mileage;
	protected int minutes;
	protected int score;
	protected final int year;
	protected final int month;
	protected final int dayOfMonth;
	protected final int durationDays;
}
