/*
 * Maps the InnerTemperature, OuterTemperature and WeatherIconType JSON keys onto m-prefixed fields
 * through Gson's SerializedName annotation.
 */
package com.prisator.entity;

import com.google.gson.annotations.SerializedName;

public class WeatherDto {
	
	@SerializedName("InnerTemperature")
	private int mInnerTemperature;
	
	@SerializedName("OuterTemperature")
	private int mOuterTemperature;
	
	@SerializedName("WeatherIconType")
	private int mWeatherIconType;	

	public int getInnerTemperature() {
		return mInnerTemperature;
	}

	public int getOuterTemperature() {
		return mOuterTemperature;
	}

	public int getWeatherIconType() {
		return mWeatherIconType;
	}
	
	/**
	 * Only the inner temperature has a setter; the outer temperature and icon type get values from
	 * Gson or stay at 0.
	 */
	public void setInnerTemperature(int innerTemperature) {
		mInnerTemperature = innerTemperature;
	}	

}
