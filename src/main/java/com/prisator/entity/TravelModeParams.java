/*
 * Holds a day-of-week, hour and minute triple as public fields with accessors. The string field
 * has no accessor and nothing here sets it, so it stays null unless assigned directly.
 */
package com.prisator.entity;

public class TravelModeParams {

    public TravelModeParams (int travelModeDayWeek, int travelModeHour, int travelModeMinute)
    {
    	TravelModeDayWeek = travelModeDayWeek;
    	TravelModeHour = travelModeHour;
    	TravelModeMinute = travelModeMinute;
    }
	/**
	 * These initializers run before the constructor body, which then overwrites all three, so they
	 * never survive construction.
	 */
	public int TravelModeDayWeek=3;
	public int TravelModeHour=17;
	public int TravelModeMinute=25;
	public String TravelModeDayWeekString;
	    
	

	public int getTravelModeDayWeek() {
		return TravelModeDayWeek;
	}

	public int getTravelModeHour() {
		return TravelModeHour;
	}
	public int getTravelModeMinute() {
		return TravelModeMinute;
	}
	
	public void setTravelModeDayWeek(int travelModeDayWeek) {
		TravelModeDayWeek = travelModeDayWeek;
	}

	public void setTravelModeHour(int travelModeHour) {
		TravelModeHour = travelModeHour;
	}
	public void setTravelModeMinute(int travelModeMinute) {
		TravelModeMinute = travelModeMinute;
	}
}
