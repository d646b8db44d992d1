/*
 * RSSI read command that pairs a fixed device identifier with a signal strength set through
 * setRssi; the value reads as 0 until set.
 */
package com.brivibex.elstat.ble.command;

import com.brivibex.elstat.model.device.NexoIdentifier;

public class NexoRSSICommand extends NexoCommand {

    private final NexoIdentifier identifier;
    private int rssi;

    public NexoRSSICommand(NexoIdentifier identifier) {
        this.identifier = identifier;
    }

    public NexoIdentifier getIdentifier() {
        return identifier;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
