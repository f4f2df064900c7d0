/*
 * Resolves a date to the UTC Sunday that starts its week and supplies mileage, minutes and score
 * for that seven-day span. getWeekStatistics keeps one object per account and week in a static
 * map, while createStatistics builds an uncached object whose values are fixed and never
 * refreshed. For refreshable objects, performUpdate fills the three values from the emulator for
 * demo users or from the server. On failure it falls back to the copy that save wrote under a key
 * built from the week start.
 */
package com.prisator.model;

import com.prisator.RemotoApplication;
import com.prisator.api.RemotoPreferences;
import com.prisator.entity.RemotoOptions;
import com.prisator.entity.WeekChart;
import com.prisator.server.Method;
import com.prisator.server.Request;
import com.prisator.server.RequestMethod;
import com.prisator.server.Response;
import com.prisator.server.Server;
import com.prisator.service.CacheManager;
import com.prisator.service.RemotoServiceEmulator;
import com.prisator.util.DateUtil;
import com.prisator.util.Log;
import com.prisator.util.ParseUtils;
import com.prisator.util.TimeInterval;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONObject;

public class StatisticsWeekly extends Statistics implements Serializable {
	
	/**
	 * Keyed by phone, PIN and week-start millis joined as one string; entries are never removed
	 * here, so every call for the same account and week returns the same object and shares its
	 * update state.
	 */
	private static TreeMap<String, StatisticsWeekly> cache = new TreeMap<String, StatisticsWeekly>();
	
	public static StatisticsWeekly getWeekStatistics(Date date) {
		Calendar momentReference = DateUtil.getCalendar();
		momentReference.setTimeZone(TimeZone.getTimeZone("UTC"));
		momentReference.setTime(date);
		
		//go back in the same week to first day of week
		int targetDayOfWeek = "toyotame".equals("toyotame") ? Calendar.SUNDAY : Calendar.MONDAY;
		// Steps back at most six days in UTC; a Wednesday at 15:30 moves back three days to Sunday
		// and is then cut to 00:00:00.000 below, so every moment in that week gives the same start
		// and cache key.
		while (momentReference.get(Calendar.DAY_OF_WEEK) != targetDayOfWeek)
			momentReference.add(Calendar.DAY_OF_WEEK, -1);
		
		momentReference.set(Calendar.HOUR_OF_DAY, 0);
		momentReference.set(Calendar.MINUTE, 0);
		momentReference.set(Calendar.SECOND, 0);
		momentReference.set(Calendar.MILLISECOND, 0);
		long time = momentReference.getTimeInMillis();
		
		int year = momentReference.get(Calendar.YEAR);
		int month = momentReference.get(Calendar.MONTH);
		int day = momentReference.get(Calendar.DAY_OF_MONTH);
		
		RemotoOptions.getInstance(RemotoApplication.getContext());
		String phone = RemotoPreferences.getInstance().getPhone();
		String pin = RemotoPreferences.getInstance().getPin();
		
		String cacheKey = phone + pin + time;
		
		StatisticsWeekly result = cache.get(cacheKey);
		if (result == null) {
			result = new StatisticsWeekly(year, month, day, 7, time, false);
			cache.put(cacheKey, result);
		}
		
		return result;
	}
	
	/**
	 * Create statistics object from pre-defined data, so it doesn't need to sync with server
	 */
	public static StatisticsWeekly createStatistics(Date date, int mileage, int minutes, int score) {
		Calendar momentReference = DateUtil.getCalendar();
		momentReference.setTimeZone(TimeZone.getTimeZone("UTC"));
		momentReference.setTime(date);
		
		//go back in the same week to first day of week
		int targetDayOfWeek = "toyotame".equals("toyotame") ? Calendar.SUNDAY : Calendar.MONDAY;
		while (momentReference.get(Calendar.DAY_OF_WEEK) != targetDayOfWeek)
			momentReference.add(Calendar.DAY_OF_WEEK, -1);
		
		momentReference.set(Calendar.HOUR_OF_DAY, 0);
		momentReference.set(Calendar.MINUTE, 0);
		momentReference.set(Calendar.SECOND, 0);
		momentReference.set(Calendar.MILLISECOND, 0);
		long time = momentReference.getTimeInMillis();
		
		int year = momentReference.get(Calendar.YEAR);
		int month = momentReference.get(Calendar.MONTH);
		int day = momentReference.get(Calendar.DAY_OF_MONTH);
		
		// Not placed in the static map, and the true flag keeps performUpdate from overwriting the
		// values given here.
		StatisticsWeekly result = new StatisticsWeekly(year, month, day, 7, time, true);
		result.mileage = mileage;
		result.minutes = minutes;
		result.score = score;
		
		return result;
	}
	
	
	/**
	 * Start of the week in UTC milliseconds; sent to the server, passed to the emulator and used
	 * in the key of the saved copy.
	 */
	private long utcWeekStart;
	
	private boolean doNotUpdate;
	
	private StatisticsWeekly(int year, int month, int day, int daysDuration, long utcWeekStart, boolean doNotUpdate) {
		super(year, month, day, daysDuration);
		this.utcWeekStart = utcWeekStart;
		this.doNotUpdate = doNotUpdate;
	}

	@Override
	public boolean hasCache() {
		// A fixed object always reports cached data, and needsUpdate below always reports false
		// for it, so its given values stand.
		return doNotUpdate ? true : super.hasCache();
	}
	
	@Override
	public boolean needsUpdate() {
		return doNotUpdate ? false : super.needsUpdate();
	}
	
	@Override
	protected int performUpdate() {
		// ERROR_NOT_SET is the code left on success, the same value TransmissionTypesList sets
		// after a good parse.
		int updateResultCode = ERROR_NOT_SET;
		if (!doNotUpdate) {
			try {
				if (RemotoOptions.getInstance(RemotoApplication.getContext()).isDemoUser()) {
					WeekChart stat = RemotoServiceEmulator.INSTANCE.generateWeekChart(new Date(utcWeekStart));
					mileage = stat.getMileage();
					score = stat.getScore();
					minutes = stat.getDuration();
				} else {
					Request request = new Request(RequestMethod.GET, Method.STATISTICS, true);
					request.setUserData(RemotoPreferences.getInstance().getPhone(), RemotoPreferences.getInstance().getPin());
					request.addUrlParam("ScoreType", "2");
					// The week start is sent in the /Date(millis)/ form; Locale.US keeps the
					// digits ASCII whatever the device locale.
					request.addUrlParam("Date", String.format(Locale.US, "/Date(%d)/", utcWeekStart));
					
					Response response = Server.sendRequest(request);
	
						JSONObject json = response.getResponseObject();
						mileage = ParseUtils.objToInt(json.get("Mileage"));
						score = ParseUtils.objToInt(json.get("Score"));
						minutes = ParseUtils.objToInt(json.get("Duration"));
				}
			} catch (Exception e) {

				// Any failure above, including a missing key in the JSON, lands here; the copy
				// that save wrote for this week is restored, and only when none exists is the
				// update reported as failed.
				StatisticsWeekly dumpStat = CacheManager.loadObject(RemotoApplication.getContext(), "statistics_weekly_" + utcWeekStart, StatisticsWeekly.class);
				if (dumpStat != null) {
					mileage = dumpStat.mileage;
					score = dumpStat.score;
					minutes = dumpStat.minutes;
				} else {
					Log.e("Failed to parse response", e);
					updateResultCode = ERROR_UNKNOWN;
				}
			}
		}
		return updateResultCode;
	}

	@Override
	protected long getTimeBetweenUpdates() {
		return TimeInterval.FIVE_MINUTES.duration;
	}

	@Override
	protected void save() {
		super.save();
		// Stored under the same key performUpdate reads on failure, so the last good values
		// survive a later network or parse error.
		CacheManager.saveObject(RemotoApplication.getContext(), "statistics_weekly_" + utcWeekStart, this);
	}

}
