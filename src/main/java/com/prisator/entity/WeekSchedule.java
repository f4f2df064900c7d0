/*
 * Holds one start time per weekday as seven StartEngineTime objects, each created disabled at 0:00
 * by init. Callers read the week as a Monday-first list of those same objects. They write it back
 * either one day at a time with a 0–6 index, or from a list whose positions use the same indexing.
 * Both writers copy hour, minute and enabled flag into the existing objects through SetAllParams
 * rather than replacing them, so objects taken from getWeekScheduleAsList keep tracking the
 * schedule.
 */
package com.prisator.entity;

import java.util.ArrayList;
import java.util.List;

public class WeekSchedule
{
	/**
	 * Day indices shared by setDayValue and setWeekScheduleAsList; they match the order
	 * getWeekScheduleAsList emits, so index 3 is Thirsday in all three.
	 */
	private static final int MONDAY = 0;
	private static final int TUESDAY = 1;
	private static final int WEDNESDAY = 2;
	private static final int THIRSDAY = 3;
	private static final int FRIDAY = 4;
	private static final int SATURDAY = 5;
	private static final int SUNDAY = 6;


	public StartEngineTime Monday;
	public StartEngineTime Tuesday;
	public StartEngineTime Wednesday;
	public StartEngineTime Thirsday;
	public StartEngineTime Friday;
	public StartEngineTime Saturday;
	public StartEngineTime Sunday;



	public WeekSchedule()
	{
		init();
	}
	/**
	 * Replaces all seven objects with disabled 0:00 ones; lists obtained earlier keep the old
	 * instances.
	 */
	public void init()
	{
		Monday = new StartEngineTime(0, 0, false);
		Tuesday = new StartEngineTime(0, 0, false);
		Wednesday = new StartEngineTime(0, 0, false);
		Thirsday = new StartEngineTime(0, 0, false);
		Friday = new StartEngineTime(0, 0, false);
		Saturday = new StartEngineTime(0, 0, false);
		Sunday = new StartEngineTime(0, 0, false);
	}
	public List<StartEngineTime> getWeekScheduleAsList()
	{
		List<StartEngineTime> listOfDays = new ArrayList<>();
		listOfDays.add(Monday) ;
		listOfDays.add(Tuesday);
		listOfDays.add(Wednesday);
		listOfDays.add(Thirsday);
		listOfDays.add(Friday) ;
		listOfDays.add(Saturday);
		listOfDays.add(Sunday);
		return listOfDays;
	}
	/**
	 * sets value for the day using all params
	 * @param day index of the day, 0 = Monday ... 6 = Sunday
	 */

	public void setDayValue(int day, int hour, int min, boolean isEnabled)
	{
		// An index outside 0..6 matches no case, so the call changes nothing.
		switch (day)
		{
		case MONDAY:
		{
			Monday.SetAllParams(hour, min, isEnabled);
			break;
		}
		case TUESDAY:
		{
			Tuesday.SetAllParams(hour, min, isEnabled);
			break;
		}
		case WEDNESDAY:
		{
			Wednesday.SetAllParams(hour, min, isEnabled);
			break;
		}
		case THIRSDAY:
		{
			Thirsday.SetAllParams(hour, min, isEnabled);
			break;
		}
		case FRIDAY:
		{
			Friday.SetAllParams(hour, min, isEnabled);
			break;
		}
		case SATURDAY:
		{
			Saturday.SetAllParams(hour, min, isEnabled);
			break;
		}
		case SUNDAY:
		{
			Sunday.SetAllParams(hour, min, isEnabled);
			break;
		}
		}
	}
	public void setWeekScheduleAsList(List<StartEngineTime> list)
	{
		// A list shorter than seven leaves the remaining days as they were, and entries past index
		// 6 match no case and are ignored; for example, a three-item list updates only Monday to
		// Wednesday.
		for (int i = 0; i < list.size(); i++)
		{
			switch (i)
			{
			case MONDAY:
			{
				Monday.SetAllParams(list.get(i).Hour, list.get(i).Minute, list.get(i).IsEnabled);
				break;
			}
			case TUESDAY:
			{
				Tuesday.SetAllParams(list.get(i).Hour, list.get(i).Minute, list.get(i).IsEnabled);
				break;
			}
			case WEDNESDAY:
			{
				Wednesday.SetAllParams(list.get(i).Hour, list.get(i).Minute, list.get(i).IsEnabled);
				break;
			}
			case THIRSDAY:
			{
				Thirsday.SetAllParams(list.get(i).Hour, list.get(i).Minute, list.get(i).IsEnabled);
				break;
			}
			case FRIDAY:
			{
				Friday.SetAllParams(list.get(i).Hour, list.get(i).Minute, list.get(i).IsEnabled);
				break;
			}
			case SATURDAY:
			{
				Saturday.SetAllParams(list.get(i).Hour, list.get(i).Minute, list.get(i).IsEnabled);
				break;
			}
			case SUNDAY:
			{
				Sunday.SetAllParams(list.get(i).Hour, list.get(i).Minute, list.get(i).IsEnabled);
				break;
			}
			}
		}
	}


}
