/*
 * Base for BLE commands: each one holds an error, a lifecycle state that starts as STARTED, and
 * the time of its last state change. State access is synchronized, but the error and timestamp
 * accessors are not.
 */
package com.brivibex.elstat.ble.command;

import com.brivibex.elstat.ble.NexoBleError;

import java.util.Date;

public abstract class NexoCommand {

    private long timestamp;
    private NexoBleError error;
    private NexoCommandState state = NexoCommandState.STARTED;

    protected NexoCommand() {
    }

    public NexoBleError getError() {
        return error;
    }

    public void setError(NexoBleError error) {
        this.error = error;
    }

    public synchronized NexoCommandState getState() {
        return state;
    }

    public synchronized void setState(NexoCommandState state) {
        this.state = state;
        // Epoch milliseconds. This stays 0 until the first setState call, because the initial
        // STARTED value is assigned without stamping.
        this.timestamp = new Date().getTime();
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * State of a command.
     */
    public enum NexoCommandState {
        STARTED,
        ERROR,

        SUCCESS,

        RECEIVING,

        CANCELLED;
    }
}
