/*
 * Gson-mapped mode state in which service mode overrides the others: the travel and valet getters
 * report false whenever service mode is on. setModes copies another instance through those getters
 * and rebuilds the parameter objects.
 */
package com.prisator.api.model;

import com.google.gson.annotations.SerializedName;

public class SettingsMode implements ModelAbstract {
    @SerializedName("IsServiceModeEnabled")
    private boolean serviceModeEnabled;
    @SerializedName("IsTravelModeEnabled")
    private boolean travelModeEnabled;
    @SerializedName("IsValetModeEnabled")
    private boolean valetModeEnabled;
    @SerializedName("TravelModeParams")
    private TravelModeParams travelModeParams;
    @SerializedName("ValetModeParams")
    private ValetModeParams ValetModeParams;

    public SettingsMode() {}

    /**
     * Example: service false with travel true gives false. Service true also gives false, because
     * service mode itself counts as a mode.
     */
    public boolean isNormalMode() {
        return !isServiceModeEnabled() && !isTravelModeEnabled() && !isValetModeEnabled();
    }

    public boolean isServiceModeEnabled() {
        return serviceModeEnabled;
    }

    public void setServiceModeEnabled(boolean serviceModeEnabled) {
        this.serviceModeEnabled = serviceModeEnabled;
    }

    /**
     * The stored flag is kept as set and only this getter masks it, so service true with travel
     * true reads false here.
     */
    public boolean isTravelModeEnabled() {
        return !isServiceModeEnabled() && travelModeEnabled;
    }

    public void setTravelModeEnabled(boolean travelModeEnabled) {
        this.travelModeEnabled = travelModeEnabled;
    }

    public boolean isValetModeEnabled() {
        return !isServiceModeEnabled() && valetModeEnabled;
    }

    public void setValetModeEnabled(boolean valetModeEnabled) {
        this.valetModeEnabled = valetModeEnabled;
    }

    public TravelModeParams getTravelModeParams() {
        return travelModeParams;
    }

    public void setTravelModeParams(TravelModeParams travelModeParams) {
        this.travelModeParams = travelModeParams;
    }

    public ValetModeParams getValetModeParams() {
        return ValetModeParams;
    }

    public void setValetModeParams(ValetModeParams valetModeParams) {
        ValetModeParams = valetModeParams;
    }

    /**
     * The source must be non-null. The parameter objects are rebuilt only when present in the
     * source; otherwise this instance keeps its existing values.
     */
    public void setModes(SettingsMode modes) {
        this.serviceModeEnabled = modes.isServiceModeEnabled();
        this.travelModeEnabled = modes.isTravelModeEnabled();
        this.valetModeEnabled = modes.isValetModeEnabled();
        // Rebuilt from day, hour and minute only, so the source's day string is not carried over.
        if (modes.getTravelModeParams() != null)
            this.travelModeParams = new TravelModeParams(modes.getTravelModeParams().getTravelModeDayWeek(),
                    modes.getTravelModeParams().getTravelModeHour(), modes.getTravelModeParams().getTravelModeMinute());
        // Copies only the latitude and longitude of the device location, and is skipped entirely
        // when that location is null.
        if (modes.getValetModeParams() != null && modes.getValetModeParams().getDeviceLocation() != null)
            this.ValetModeParams = new ValetModeParams(new DeviceLocation(modes.getValetModeParams()
                    .getDeviceLocation().getLatitude(), modes.getValetModeParams().getDeviceLocation().getLongitude()));
    }
}
