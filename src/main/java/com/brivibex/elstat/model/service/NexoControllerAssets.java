/*
 * Describes what a controller offers: its current relay states, whether heater and buzzer relays
 * are available, and the temperature unit for display. NexoSensorInfo's format methods take a
 * TemperatureUnit and show Celsius only for CELSIUS, so a null unit here prints in Fahrenheit.
 */
package com.brivibex.elstat.model.service;

public class NexoControllerAssets {

    private NexoRelaysState nexoRelaysState;

    /**
     * Both availability flags default to false, so an unset asset reads as having neither relay.
     */
    private boolean relayHeaterAvailable;

    private boolean relayBuzzerAvailable;

    private TemperatureUnit temperatureUnit;

    public TemperatureUnit getTemperatureUnit() {
        return temperatureUnit;
    }

    public void setTemperatureUnit(TemperatureUnit temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }

    public boolean isRelayBuzzerAvailable() {
        return relayBuzzerAvailable;
    }

    public void setRelayBuzzerAvailable(boolean relayBuzzerAvailable) {
        this.relayBuzzerAvailable = relayBuzzerAvailable;
    }

    public boolean isRelayHeaterAvailable() {
        return relayHeaterAvailable;
    }

    public void setRelayHeaterAvailable(boolean relayHeaterAvailable) {
        this.relayHeaterAvailable = relayHeaterAvailable;
    }

    public NexoRelaysState getNexoRelaysState() {
        return nexoRelaysState;
    }

    public void setNexoRelaysState(NexoRelaysState nexoRelaysState) {
        this.nexoRelaysState = nexoRelaysState;
    }

    public static enum TemperatureUnit {
        CELSIUS, FAHRENHEIT
    }
}
