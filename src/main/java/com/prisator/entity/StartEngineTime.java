/*
 * Holds one engine-start time as an hour, a minute and an on/off flag, in public fields plus
 * accessors that read and write the same three values. No range check is made on the hour or the
 * minute.
 */
package com.prisator.entity;

public class StartEngineTime {
	public int Hour;
    public int Minute;
    
    public boolean IsEnabled;
    
    public StartEngineTime (int hour, int minute, boolean _IsEnabled)
    {
    	Hour = hour;
    	Minute = minute;
    	IsEnabled = _IsEnabled;
    }
    public void SetAllParams (int hour, int minute, boolean _IsEnabled)
    {
    	Hour = hour;
    	Minute = minute;
    	IsEnabled = _IsEnabled;
    }
    
    /**
     * Gives midnight, with the flag left at Java's default of false.
     */
    public StartEngineTime ()
    {
        Hour = 0;
        Minute = 0;
            
    }    
    
	public int getHour() {
		return Hour;
	}
	public void setHour(int hour) {
		Hour = hour;
	}
	public int getMinute() {
		return Minute;
	}
	public void setMinute(int minute) {
		Minute = minute;
	}
	public void setEnabled(boolean isEnabled)
	{		
		IsEnabled = isEnabled;
	}
	
	public boolean getEnabled()
	{		
		return IsEnabled;
	}
       
}
