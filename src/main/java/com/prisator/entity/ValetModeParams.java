/*
 * Wraps a single CurrentPhoneLocation. The only constructor requires one, and the public field can
 * also be replaced directly or through the setter.
 */
package com.prisator.entity;

public class ValetModeParams {
    public ValetModeParams (CurrentPhoneLocation currentPhoneLocation)
    {
		CurrentPhoneLocation = currentPhoneLocation;	
    }
	public CurrentPhoneLocation CurrentPhoneLocation;

	public CurrentPhoneLocation getCurrentPhoneLocation() {
		return CurrentPhoneLocation;
	}

	public void setCurrentPhoneLocation(CurrentPhoneLocation currentPhoneLocation) {
		CurrentPhoneLocation = currentPhoneLocation;
	}

    
}
