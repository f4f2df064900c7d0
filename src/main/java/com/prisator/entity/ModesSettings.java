/*
 * Holds three mode flags and two parameter objects for travel and valet modes. Service mode takes
 * priority: the travel and valet getters report false whenever service mode is on, and normal mode
 * means none of the three getters is true. setModes copies another instance's state into this one,
 * building new parameter objects rather than sharing the source's.
 */
package com.prisator.entity;

public class ModesSettings {
    public boolean IsServiceModeEnabled;
    public boolean IsTravelModeEnabled;
    public boolean IsValetModeEnabled;
    public TravelModeParams TravelModeParams;
    public ValetModeParams ValetModeParams;

    public boolean isNormalMode() {
        return !isServiceModeEnabled() && !isTravelModeEnabled() && !isValetModeEnabled();
    }

    public boolean isServiceModeEnabled() {
        return IsServiceModeEnabled;
    }

    public void setIsServiceModeEnabled(boolean isServiceModeEnabled) {
        IsServiceModeEnabled = isServiceModeEnabled;
    }

    public boolean isTravelModeEnabled() {
        // Example: with IsServiceModeEnabled true and IsTravelModeEnabled true this returns false,
        // though the raw field stays true.
        return !isServiceModeEnabled() && IsTravelModeEnabled;
    }

    public void setIsTravelModeEnabled(boolean isTravelModeEnabled) {
        IsTravelModeEnabled = isTravelModeEnabled;
    }

    public boolean isValetModeEnabled() {
        return !isServiceModeEnabled() && IsValetModeEnabled;
    }

    public void setIsValetModeEnabled(boolean isValetModeEnabled) {
        IsValetModeEnabled = isValetModeEnabled;
    }

    public TravelModeParams getTravelModeParams() {
        return TravelModeParams;
    }

    public void setTravelModeParams(TravelModeParams travelModeParams) {
        TravelModeParams = travelModeParams;
    }

    public ValetModeParams getValetModeParams() {
        return ValetModeParams;
    }

    public void setValetModeParams(ValetModeParams valetModeParams) {
        ValetModeParams = valetModeParams;
    }

    public void setModes(ModesSettings modesSettings) {
        IsServiceModeEnabled = modesSettings.isServiceModeEnabled();
        // Copies the effective value, not the raw field, so a source with service mode on stores
        // false here even if its raw travel flag was true.
        IsTravelModeEnabled = modesSettings.isTravelModeEnabled();
        IsValetModeEnabled = modesSettings.isValetModeEnabled();
        // When the source has no travel params, this instance keeps its current TravelModeParams
        // instead of clearing them.
        if (modesSettings.getTravelModeParams()!=null) {
            TravelModeParams = new TravelModeParams(modesSettings.getTravelModeParams().getTravelModeDayWeek(),
                    modesSettings.getTravelModeParams().getTravelModeHour(), modesSettings.getTravelModeParams().TravelModeMinute);
        }
        // Valet params are copied only if they include a phone location; otherwise the existing
        // ValetModeParams stay untouched.
        if (modesSettings.getValetModeParams()!=null &&
                modesSettings.getValetModeParams().getCurrentPhoneLocation()!=null) {
            ValetModeParams = new ValetModeParams(new CurrentPhoneLocation(
                    modesSettings.getValetModeParams().getCurrentPhoneLocation().getLat(),
                    modesSettings.getValetModeParams().getCurrentPhoneLocation().getLon()));
        }
    }
}
