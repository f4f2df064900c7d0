/*
 * Gson model of a vehicle's live state: fuel level, voltage, and nested door, engine, info,
 * weather and network objects. getDeviceStatus turns the network status string into an int code.
 */
package com.prisator.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Contains information about device state that is displayed in mobile application (fuel level, voltage, etc).
 */
public class DeviceInfo implements ModelAbstract {
    /**
     * String codes compared with the network status. getDeviceStatus returns the matching int for
     * each.
     */
    private static final String STATUS_ONLINE = "0";
    private static final String STATUS_OFFLINE = "1";
    private static final String STATUS_SERVICE = "2";

    @SerializedName("FuelLevel")
    private float fuelLevel;
    @SerializedName("Voltage")
    private float voltage;
    @SerializedName("Doors")
    private DoorsStatus doors;
    @SerializedName("Engine")
    private Engine engine;
    @SerializedName("Info")
    private Message info;
    @SerializedName("Weather")
    private Weather weather;
    @SerializedName("Network")
    private Network network;

    /**
     * Starts at 1, so with no network object the device reads as offline. "0" gives 0 and "1"
     * gives 1. Any other string, null included, falls to the last branch and gives 2. Example: a
     * network status of "5" yields 2.
     */
    public int getDeviceStatus() {
        int status = 1;
        if (network != null) {
            if(STATUS_ONLINE.equals(network.getStatus())){
                status = 0;
            }else if(STATUS_OFFLINE.equals(network.getStatus())){
                status = 1;
            }else{
                status = Integer.parseInt(STATUS_SERVICE);
            }
        }
        return status;
    }
    public float getFuelLevel() {
        return fuelLevel;
    }

    public void setFuelLevel(float fuelLevel) {
        this.fuelLevel = fuelLevel;
    }

    public float getVoltage() {
        return voltage;
    }

    public void setVoltage(float voltage) {
        this.voltage = voltage;
    }

    public Engine getEngine() {
        return engine;
    }

    public void setEngine(Engine engine) {
        this.engine = engine;
    }

    public Weather getWeather() {
        return weather;
    }

    public void setWeather(Weather weather) {
        this.weather = weather;
    }

    public Network getNetwork() {
        return network;
    }

    public void setNetwork(Network network) {
        this.network = network;
    }

    public DoorsStatus getDoors() {
        return doors;
    }

    public void setDoors(DoorsStatus doors) {
        this.doors = doors;
    }

    public Message getInfo() {
        return info;
    }

    public void setInfo(Message info) {
        this.info = info;
    }
}
