/*
 * Holds a week's list of daily charts together with totals for score, duration, mileage,
 * accelerations, decelerations and high-speed seconds over a period. It extends the server
 * response status type, implements Serializable, and formats its own fields by hand in toString.
 */
package com.prisator.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of this object succeeds only if the DailyChart list, its elements and the
 * DatePair are serializable too.
 */
public class WeekChart extends ServerResponseStatus implements Serializable {
	
	public WeekChart() {}
	
	/**
	 * Sets only the period: every total starts at 0 and the daily chart list stays null until its
	 * setters run. Period has no setter, so in this class this constructor is how it gets a value.
	 */
	public WeekChart(DatePair GivenPeriod) {
		Period = GivenPeriod;
	}
	
	private List<DailyChart> DailyCharts;
	private int Score;
	private int Duration;
	private int Mileage;
	private int AccelerationsCount;
	private int DeccelerationsCount;
	private int HighSpeedSeconds;
	private DatePair Period;
	
	public List<DailyChart> getDailyCharts() {
		return DailyCharts;
	}
	
	public int getScore() {
		return Score;
	}
	
	public int getDuration(){
		return Duration;
	}	
	
	public int getMileage(){
		return Mileage;
	}
	
	public int getAccelerationsCount(){
		return AccelerationsCount;
	}
	
	
	public int getDeccelerationsCount(){
		return DeccelerationsCount;
	}
	
	public int getHighSpeedSeconds(){
		return HighSpeedSeconds;
	}
	
	public void setDailyCharts(List<DailyChart> dailyCharts) {
		DailyCharts = dailyCharts;
	}
	
	public void setScore(int score) {
		Score = score;
	}
	
	public void setDuration(int duration) {
		Duration = duration;
	}
	
	public void setMileage(int mileage) {
		Mileage = mileage;
	}
	
	public void setAccelerationsCount(int accelerationsСounts) {
		AccelerationsCount = accelerationsСounts;
	}
	
	public void setDeccelerationsCount(int deccelerationsCount) {
		DeccelerationsCount = deccelerationsCount;
	}
	
	public void setHighSpeedSeconds(int highSpeedSeconds) {
		HighSpeedSeconds = highSpeedSeconds;
	}
		
	public DatePair getPeriod() {
		return Period;
	}
		
	@Override
	public String toString() {
		// Built by string concatenation instead of Gson, so the list and the period print through
		// their own toString methods.
		return "WeekChart [DailyCharts=" + DailyCharts + ", Score=" + Score
				+ ", Duration=" + Duration + ", Mileage=" + Mileage
				+ ", AccelerationsCount=" + AccelerationsCount
				+ ", DeccelerationsCount=" + DeccelerationsCount
				+ ", HighSpeedSeconds=" + HighSpeedSeconds
				+ ", Period=" + Period + "]";
	}	
	
}
