/*
 * On/off state of five relays: light, heater, fan, compressor and buzzer, all false until set.
 */
package com.brivibex.elstat.model.service;

public class NexoRelaysState {

    private boolean light;

    private boolean heater;

    private boolean fan;

    private boolean compressor;

    private boolean buzzer;

    /**
     * The accessors carry a Relay prefix that the fields lack, so tools that find properties
     * through getters and setters see relayLight, relayFan and so on rather than the field names.
     */
    public boolean isRelayLight() {
        return light;
    }

    public void setRelayLight(boolean light) {
        this.light = light;
    }

    public boolean isRelayFan() {
        return fan;
    }

    public void setRelayFan(boolean fan) {
        this.fan = fan;
    }

    public boolean isRelayHeater() {
        return heater;
    }

    public void setRelayHeater(boolean heater) {
        this.heater = heater;
    }

    public boolean isRelayCompressor() {
        return compressor;
    }

    public void setRelayCompressor(boolean compressor) {
        this.compressor = compressor;
    }

    public boolean isRelayBuzzer() {
        return buzzer;
    }

    public void setRelayBuzzer(boolean buzzer) {
        this.buzzer = buzzer;
    }

}
