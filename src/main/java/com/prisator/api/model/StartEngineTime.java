package com.prisator.api.model;

/**
 * Engine start time of one day; the keys (Hour, Minute, IsEnabled) are those of the entity twin.
 */
public class StartEngineTime extends com.prisator.entity.StartEngineTime implements ModelAbstract {

    public void set(int hour, int minute, boolean enabled) {
        SetAllParams(hour, minute, enabled);
    }

    public boolean isEnabled() {
        return getEnabled();
    }
}
