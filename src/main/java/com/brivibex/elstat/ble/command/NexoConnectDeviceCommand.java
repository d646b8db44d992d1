/*
 * Connect command that pairs a fixed device identifier with a connection slot. The connection
 * stays null until setConnection stores one, and state, error and timestamp come from the base
 * command.
 */
package com.brivibex.elstat.ble.command;

import com.brivibex.elstat.ble.device.NexoBluetoothDeviceConnection;
import com.brivibex.elstat.model.device.NexoIdentifier;

/**
 * Device connection command wrapper.
 */
public class NexoConnectDeviceCommand extends NexoCommand {

    private final NexoIdentifier identifier;
    private NexoBluetoothDeviceConnection connection;

    public NexoConnectDeviceCommand(NexoIdentifier identifier) {
        this.identifier = identifier;
    }

    public NexoBluetoothDeviceConnection getConnection() {
        return connection;
    }

    public void setConnection(NexoBluetoothDeviceConnection connection) {
        this.connection = connection;
    }

    public NexoIdentifier getIdentifier() {
        return identifier;
    }
}
