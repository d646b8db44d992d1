/*
 * Mutable bean for one timestamped signal-strength reading tied to a device identifier;
 * LocationEvents keeps these in a queue.
 */
package com.brivibex.elstat.model.location;

import com.brivibex.elstat.model.device.NexoIdentifier;

import java.util.Date;

public class LocationRSSIEvent {

    private Date timestamp;
    /**
     * Defaults to 0 when never set, which cannot be told apart from a real reading of 0.
     */
    private int rssi;
    private NexoIdentifier nexoIdentifier;

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public int getRSSI() {
        return rssi;
    }

    public void setRSSI(int rssi) {
        this.rssi = rssi;
    }

    public NexoIdentifier getNexoIdentifier() {
        return nexoIdentifier;
    }

    public void setNexoIdentifier(NexoIdentifier nexoIdentifier) {
        this.nexoIdentifier = nexoIdentifier;
    }
}
