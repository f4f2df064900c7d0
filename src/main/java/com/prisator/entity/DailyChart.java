/*
 * Holds one day's chart data: a list of date-value points plus per-day totals for score, duration,
 * mileage, accelerations, decelerations and high-speed seconds, on top of the shared response
 * status. It is Serializable, so the list it holds must be a serializable implementation for Java
 * serialization to succeed.
 */
package com.prisator.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class DailyChart extends ServerResponseStatus implements Serializable {

	/**
	 * Null until setValues is called; getValues hands back this same list, not a copy.
	 */
	List<DateValuePair> Values;
	/**
	 * The field shares its name with the imported type; the accessors write the type out as
	 * java.util.Date.
	 */
	Date Date;
	int Score;
	int Duration;
	int Mileage;
	int AccelerationsCount;
	int DeccelerationsCount;
	int HighSpeedSeconds;

	public List<DateValuePair> getValues() {
		return Values;
	}

	public java.util.Date getDate() {
		return Date;
	}

	public int getScore() {
		return Score;
	}

	public int getDuration() {
		return Duration;
	}

	public int getMileage() {
		return Mileage;
	}

	public int getAccelerationsCount() {
		return AccelerationsCount;
	}

	public int getDeccelerationsCount() {
		return DeccelerationsCount;
	}

	public int getHighSpeedSeconds() {
		return HighSpeedSeconds;
	}

	public void setValues(List<DateValuePair> values) {
		Values = values;
	}

	public void setDate(java.util.Date date) {
		Date = date;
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

	public void setAccelerationsCount(int accelerationsCount) {
		AccelerationsCount = accelerationsCount;
	}

	public void setDeccelerationsCount(int deccelerationsCount) {
		DeccelerationsCount = deccelerationsCount;
	}

	public void setHighSpeedSeconds(int highSpeedSeconds) {
		HighSpeedSeconds = highSpeedSeconds;
	}

	@Override
	public String toString() {
		// Values is rendered through the list's own toString, so each DateValuePair appears in
		// Object's default class-and-hash form, since that class does not override toString.
		return "DailyChart [Values=" + Values + ", Date=" + Date + ", Score="
				+ Score + ", Duration=" + Duration + ", Mileage=" + Mileage
				+ ", AccelerationsCount=" + AccelerationsCount
				+ ", DeccelerationsCount=" + DeccelerationsCount
				+ ", HighSpeedSeconds=" + HighSpeedSeconds + "]";
	}

}
