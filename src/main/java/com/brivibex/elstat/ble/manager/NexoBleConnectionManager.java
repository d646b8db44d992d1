/*
 * Keeps one device connection per NexoIdentifier and runs the connect, service discovery,
 * notification enabling and RSSI steps on them. Each step logs the operation, then passes
 * bleManager.activeWait a callback that stores a command under the device's target tag and starts
 * the operation on the connection; bleManager.resolveCommand then turns the command held for that
 * tag into the step's result. The single gattCallback, shared by every connection opened here,
 * finds the command by the tag built from the gatt device, marks it SUCCESS or ERROR, updates the
 * stored device state and releases all permits on the tag. The connections map is the shared
 * state: connect adds entries, removeConnection closes and drops them, and later steps fail with
 * DEVICE_DISCONNECTED when an entry is missing. establishIoCharacteristics and readRssi ask
 * checkState for characteristics, which prepareConnection looks up only after discoverServices
 * succeeds, so the steps run in that order.
 */
package com.brivibex.elstat.ble.manager;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

import com.brivibex.elstat.ble.NexoBleError;
import com.brivibex.elstat.ble.NexoDeviceParser;
import com.brivibex.elstat.ble.command.NexoCommand;
import com.brivibex.elstat.ble.command.NexoConnectDeviceCommand;
import com.brivibex.elstat.ble.command.NexoRSSICommand;
import com.brivibex.elstat.ble.device.NexoBluetoothDeviceConnection;
import com.brivibex.elstat.controller.Controller;
import com.brivibex.elstat.controller.controllers.LogControllerApi;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.device.ExpiringData;
import com.brivibex.elstat.model.device.NexoDeviceInfo;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.model.device.TargetTag;
import com.google.common.collect.Maps;

import java.util.Map;

/**
 * Manages the GATT connections to Nexo devices.
 *
 * Each GATT callback is matched to the pending command for the device's
 * target tag, which is then completed and its waiters released.
 */
public class NexoBleConnectionManager {

    /**
     * Taken from bleManager in the constructor; used for device info, logging, location and
     * disconnect handling.
     */
    private Controller controller;
    private NexoBleManager bleManager;

    /**
     * Fallback timeout for discoverServices and establishIoCharacteristics when the caller passes
     * 0.
     */
    private final int connectionTimeoutSeconds;
    /**
     * Timeout for the single try of readRssi.
     */
    private final int procedureTimeoutSeconds;

    /**
     * All registered device connections.
     */
    private Map<NexoIdentifier, NexoBluetoothDeviceConnection> connections = Maps.newConcurrentMap();

    /**
     * Creates the connection manager and reads the BLE timeouts from resources.
     */
    public NexoBleConnectionManager(NexoBleManager bleManager) {
        this.bleManager = bleManager;
        // Must be assigned before the two resource reads below, which go through the controller's
        // context.
        controller = bleManager.getController();
        connectionTimeoutSeconds = controller.getContext().getResources().getInteger(R.integer.BLE_CONNECTION_TIMEOUT_SECONDS);
        procedureTimeoutSeconds = controller.getContext().getResources().getInteger(R.integer.BLE_PROCEDURE_BASE_TIMEOUT_SECONDS);
    }

    /**
     * Builds the plain tag for a gatt device; when the tag built straight from the device is
     * empty, it falls back to the identifier the device-info store maps to the device's address,
     * so the callback can still find a pending command for that device.
     */
    public TargetTag findTag(BluetoothGatt gatt) {
        TargetTag tag = new TargetTag(gatt.getDevice());

        if (tag.isEmpty()) {
            tag = new TargetTag(controller.getDeviceInfoController().getSync().findIdentifierByAddress(gatt.getDevice().getAddress()));
        }

        return tag;
    }

    /**
     * Same lookup as findTag but with an operation name, so RSSI callbacks land on the
     * "TARGET_UPDATE_RSSI" tag rather than the plain one used by connect commands.
     */
    private TargetTag findTagForOperation(BluetoothGatt gatt, String operation) {
        TargetTag tag = new TargetTag(gatt.getDevice(), operation);

        if (tag.isEmpty()) {
            tag = new TargetTag(controller.getDeviceInfoController().getSync().findIdentifierByAddress(gatt.getDevice().getAddress()), operation);
        }

        return tag;
    }

    /**
     * Parses the identifier from the device name and falls back to the address lookup; returns
     * null when both fail, which callers must check.
     */
    private NexoIdentifier findIdentifier(BluetoothGatt gatt) {
        NexoIdentifier identifier = NexoDeviceParser.fromName(gatt.getDevice().getName());

        if (identifier == null) {
            identifier = controller.getDeviceInfoController().getSync().findIdentifierByAddress(gatt.getDevice().getAddress());
        }
        return identifier;
    }

    /**
     * True when the identifier matches the device directly or equals the identifier stored for its
     * address; used to stop a callback from one device completing another device's pending
     * command.
     */
    private boolean matchesDevice(NexoIdentifier identifier, BluetoothGatt gatt) {
        return identifier.match(gatt.getDevice()) ||
                identifier.equals(controller.getDeviceInfoController().getSync().findIdentifierByAddress(gatt.getDevice().getAddress()));
    }

    /**
     * Blocks until the connect command resolves and returns the new connection; throws NOT_FOUND
     * before any wait when the device has no stored info.
     */
    public NexoBluetoothDeviceConnection connect(final NexoIdentifier identifier,
                                             final String address,
                                             final int timeoutSeconds) throws NexoBleError {
        final NexoDeviceInfo info = controller.getDeviceInfoController().getSync().getDeviceInfo(identifier);
        if (info == null) {
            throw new NexoBleError(NexoBleError.NexoBleErrorType.NOT_FOUND);
        }
        controller.getLogController().logDeviceOperation(identifier, info,
                LogControllerApi.NexoDeviceOperation.CONNECT, null);
        bleManager.activeWait(identifier.getTag(),
                bleManager.createSingleTryPolicy(timeoutSeconds),
                new NexoBleManager.ActiveWaitCallback() {
                    @Override
                    public void onWaitEnd(TargetTag tag, boolean timedOut) throws NexoBleError {
                        // The command is stored under the tag before connecting so that
                        // onConnectionStateChange can find it when the OS reports the result.
                        NexoConnectDeviceCommand command = new NexoConnectDeviceCommand(identifier);
                        bleManager.setCommand(tag, command);
                        // An explicit address wins; for example a null address with a stored MAC
                        // uses the stored MAC, and a null address with no stored value ends in
                        // NOT_FOUND.
                        final String resolvedAddress = address != null ? address : ExpiringData.getValueOrNull(info.getMacAddress());
                        if (resolvedAddress == null) {
                            // Thrown after the command was already stored under the tag.
                            throw new NexoBleError(NexoBleError.NexoBleErrorType.NOT_FOUND);
                        }
                        NexoBluetoothDeviceConnection connection = NexoBluetoothDeviceConnection.connect(bleManager.getController().getContext(),
                                resolvedAddress, bleManager.getBluetoothAdapter(), gattCallback);
                        // The connection is attached to the command so that resolveCommand below
                        // can hand it back to the caller.
                        command.setConnection(connection);
                        // Registered here so that discoverServices and the later steps can find it
                        // through getConnection.
                        connections.put(identifier, connection);
                    }
                },
                bleManager.getWaitCallback());
        // Waits on the same plain tag the callback releases and returns the connection stored on
        // the command.
        return bleManager.resolveCommand(identifier.getTag(),
                new NexoBleManager.ResolveCommandCallback<NexoBluetoothDeviceConnection, NexoConnectDeviceCommand>() {
                    @Override
                    public NexoBluetoothDeviceConnection resolve(NexoConnectDeviceCommand result) {
                        return result.getConnection();
                    }
                }, NexoConnectDeviceCommand.class);
    }

    /**
     * Closes the device's connection and stores its new state,
     * {@code DISCONNECTED} when no state is given.
     */
    public void disconnect(final NexoIdentifier identifier,
                           NexoDeviceInfo.NexoDeviceState state,
                           LogControllerApi.OperationCause cause) {
        // A null identifier does nothing, not even logging.
        if (identifier != null) {
            final NexoDeviceInfo info = controller.getDeviceInfoController().getSync().getDeviceInfo(identifier);
            controller.getLogController().logDeviceOperation(identifier, info,
                    LogControllerApi.NexoDeviceOperation.DISCONNECT, cause);
            // The connection is closed and dropped before the stored state changes, so
            // getConnection fails from here on.
            removeConnection(identifier);
            controller.getDeviceInfoController().getSync().onDisconnected(identifier);
            // A null state is stored as DISCONNECTED; any other state is stored as given.
            controller.getDeviceInfoController().getSync().setDeviceState(identifier,
                    state == null ? NexoDeviceInfo.NexoDeviceState.DISCONNECTED : state);
        }
    }

    /**
     * Unknown identifiers are a no-op; a found connection is closed after it leaves the map, so no
     * other step can pick it up.
     */
    public void removeConnection(final NexoIdentifier identifier) {
        final NexoBluetoothDeviceConnection conn = connections.remove(identifier);
        if (conn != null) {
            conn.close();
        }
    }

    /**
     * Delegates to cancelPendingConnection with DEVICE_MAC_CHANGED as the logged cause.
     */
    public void handleMacChanged(final NexoIdentifier identifier,
                                 final NexoDeviceInfo info) {
        // Do specific for pending connection, and also global stuff (like discovery release)
        cancelPendingConnection(identifier, info, LogControllerApi.OperationCause.DEVICE_MAC_CHANGED);
    }

    public void cancelPendingConnection(final NexoIdentifier identifier,
                                        final NexoDeviceInfo info,
                                        LogControllerApi.OperationCause cause) {
        // Discovery is released on every call, even when no connection is registered.
        bleManager.releaseDiscovery(identifier);
        // Logging, cancelling the connect wait and closing only happen when a connection is
        // registered for the identifier.
        if (connections.containsKey(identifier)) {
            controller.getLogController().logDeviceOperation(identifier, info,
                    LogControllerApi.NexoDeviceOperation.CONNECTION_CANCELLED, cause);
            bleManager.cancelConnect(identifier.getTag());
            removeConnection(identifier);
        }
    }

    /**
     * Tell the os to discover available services on the peripheral.
     *
     * @return the connection, once its services are discovered
     */
    public NexoBluetoothDeviceConnection discoverServices(final NexoIdentifier identifier,
                                                          final int timeoutSeconds) throws NexoBleError {
        // A null info is passed on to the logger as is; unlike connect, this method does not throw
        // NOT_FOUND for it.
        final NexoDeviceInfo info = controller.getDeviceInfoController().getSync().getDeviceInfo(identifier);
        controller.getLogController().logDeviceOperation(identifier, info,
                LogControllerApi.NexoDeviceOperation.DISCOVER_SERVICES, null);
        // A timeoutSeconds of 0 means the resource value; for example 0 uses
        // connectionTimeoutSeconds and 20 uses 20.
        bleManager.activeWait(identifier.getTag(),
                bleManager.createSingleTryPolicy(timeoutSeconds == 0 ? connectionTimeoutSeconds : timeoutSeconds),
                new NexoBleManager.ActiveWaitCallback() {
                    @Override
                    public void onWaitEnd(TargetTag tag, boolean timedOut) throws NexoBleError {
                        // Unlike establishIoCharacteristics, readRssi and sendData, this passes
                        // needsCharacteristics as false.
                        NexoBluetoothDeviceConnection connection = getConnection(identifier, true, false);
                        // getConnection above needs a connected link but not characteristics,
                        // since these are only looked up after discovery.
                        NexoConnectDeviceCommand command = new NexoConnectDeviceCommand(identifier);
                        command.setConnection(connection);
                        bleManager.setCommand(tag, command);
                        // The result arrives in onServicesDiscovered, which completes the command
                        // stored just above.
                        connection.discoverServices();
                    }
                },
                bleManager.getWaitCallback());
        // On success prepareConnection looks up the characteristics, which
        // establishIoCharacteristics and readRssi later require.
        return bleManager.resolveCommand(identifier.getTag(),
                new NexoBleManager.ResolveCommandCallback<NexoBluetoothDeviceConnection, NexoConnectDeviceCommand>() {
                    @Override
                    public NexoBluetoothDeviceConnection resolve(NexoConnectDeviceCommand result) throws NexoBleError {
                        return prepareConnection(result.getConnection());
                    }
                }, NexoConnectDeviceCommand.class);
    }

    /**
     * Enables the I/O characteristics of the connected device.
     */
    public NexoBluetoothDeviceConnection establishIoCharacteristics(final NexoIdentifier identifier,
                                                                    final int timeoutSeconds) throws NexoBleError {
        // Runs after discoverServices; the same zero-timeout fallback applies as there.
        final NexoDeviceInfo info = controller.getDeviceInfoController().getSync().getDeviceInfo(identifier);
        controller.getLogController().logDeviceOperation(identifier, info,
                LogControllerApi.NexoDeviceOperation.ESTABLISH_IO_CHARACTERISTICS, null);
        bleManager.activeWait(identifier.getTag(),
                bleManager.createSingleTryPolicy(timeoutSeconds == 0 ? connectionTimeoutSeconds : timeoutSeconds),
                new NexoBleManager.ActiveWaitCallback() {
                    @Override
                    public void onWaitEnd(TargetTag tag, boolean timedOut) throws NexoBleError {
                        // Requires both a connected link and found characteristics, so it throws
                        // through checkState if discovery did not finish.
                        final NexoBluetoothDeviceConnection connection = getConnection(identifier, true, true);
                        NexoConnectDeviceCommand command = new NexoConnectDeviceCommand(identifier);
                        command.setConnection(connection);
                        bleManager.setCommand(tag, command);
                        // Completion is reported through onDescriptorWrite, the only place that
                        // marks the device CONNECTED.
                        connection.enableNotifications();
                    }
                },
                bleManager.getWaitCallback());
        return bleManager.resolveCommand(identifier.getTag(),
                new NexoBleManager.ResolveCommandCallback<NexoBluetoothDeviceConnection, NexoConnectDeviceCommand>() {
                    @Override
                    public NexoBluetoothDeviceConnection resolve(NexoConnectDeviceCommand result) {
                        return result.getConnection();
                    }
                }, NexoConnectDeviceCommand.class);
    }

    /**
     * Reads the device's RSSI.
     */
    public int readRssi(final NexoIdentifier identifier) throws NexoBleError {
        // Uses the "TARGET_UPDATE_RSSI" tag, keeping its command apart from a connect command held
        // on the plain tag for the same device.
        bleManager.activeWait(identifier.getTag("TARGET_UPDATE_RSSI"),
                bleManager.createSingleTryPolicy(procedureTimeoutSeconds),
                new NexoBleManager.ActiveWaitCallback() {
                    @Override
                    public void onWaitEnd(TargetTag tag, boolean timedOut) throws NexoBleError {
                        // The command is stored before the read starts so onReadRemoteRssi can
                        // find it; the same string must match the one used in onReadRemoteRssi and
                        // resolveCommand.
                        bleManager.setCommand(tag, new NexoRSSICommand(identifier));
                        getConnection(identifier, true, true)
                                .readRssi();
                    }
                },
                bleManager.getWaitCallback());
        // Returns the value that onReadRemoteRssi stored on the command.
        return bleManager.resolveCommand(identifier.getTag("TARGET_UPDATE_RSSI"),
                new NexoBleManager.ResolveCommandCallback<Integer, NexoRSSICommand>() {
                    @Override
                    public Integer resolve(NexoRSSICommand result) {
                        return result.getRssi();
                    }
                }, NexoRSSICommand.class);
    }

    /**
     * Writes without waiting; write results are passed to the procedures manager through
     * onCharacteristicWrite.
     */
    public void sendData(NexoIdentifier identifier, byte[] data) throws NexoBleError {
        getConnection(identifier, true, true).writeData(data);
    }

    /**
     * Finds the characteristics on a connection whose services are discovered and returns the same
     * connection.
     */
    private NexoBluetoothDeviceConnection prepareConnection(NexoBluetoothDeviceConnection connection) throws NexoBleError {
        connection.findCharacteristics();
        return connection;
    }

    /**
     * Throws DEVICE_DISCONNECTED when no connection is registered; otherwise checkState decides
     * whether the requested link and characteristics are present.
     */
    protected NexoBluetoothDeviceConnection getConnection(NexoIdentifier identifier, boolean needsConnection, boolean needsCharacteristics) throws NexoBleError {
        NexoBluetoothDeviceConnection connection = connections.get(identifier);
        if (connection == null) {
            throw new NexoBleError(NexoBleError.NexoBleErrorType.DEVICE_DISCONNECTED);
        }
        connection.checkState(needsConnection, needsCharacteristics);
        return connection;
    }

    /**
     * Shared by every connection opened through connect; each handler resolves the device's tag,
     * checks the pending command type and device, then releases the tag's waiters.
     */
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Every state change is logged, including those with no pending command.
            controller.getLogController().logDeviceConnection(gatt.getDevice(), status, newState);
            TargetTag tag = findTag(gatt);
            final NexoCommand command = bleManager.getCommand(tag);
            // Only connect commands are completed here; other command types fall into the
            // disconnect branch below.
            if (command instanceof NexoConnectDeviceCommand) {
                final NexoIdentifier identifier = ((NexoConnectDeviceCommand) command).getIdentifier();
                if (matchesDevice(identifier, gatt)) {
                    // Intermediate states such as connecting are ignored, so the command stays
                    // pending until a final state or the wait's timeout.
                    if ((newState == BluetoothProfile.STATE_CONNECTED) ||
                            (newState == BluetoothProfile.STATE_DISCONNECTED)) {
                        if (newState == BluetoothProfile.STATE_CONNECTED) {
                            // A link-level connect only moves the device to CONNECTING, since
                            // services and notifications are still to come.
                            controller.getDeviceInfoController().getSync().setDeviceState(identifier, NexoDeviceInfo.NexoDeviceState.CONNECTING);
                            command.setState(NexoCommand.NexoCommandState.SUCCESS);
                        } else {
                            controller.getDeviceInfoController().getSync().setDeviceState(identifier, NexoDeviceInfo.NexoDeviceState.DISCONNECTED);
                            command.setState(NexoCommand.NexoCommandState.ERROR);
                            command.setError(new NexoBleError(NexoBleError.NexoBleErrorType.DEVICE_DISCONNECTED_STATE_FROM_OS));
                        }
                        // Releasing the identifier's tag lets the connect call's resolveCommand
                        // read the final state.
                        bleManager.releaseAllPermits(identifier.getTag());
                    }
                } else {
                    // the pending command is for another device
                    command.setState(NexoCommand.NexoCommandState.ERROR);
                    // The waiters are released on the tag from the gatt device so that the other
                    // device's command fails at once.
                    command.setError(new NexoBleError(NexoBleError.NexoBleErrorType.NOT_FOUND));
                    bleManager.releaseAllPermits(tag);
                }
            } else {
                // With no pending connect command, an OS disconnect is handed to the connection
                // controller, but only when an identifier can be resolved for the device.
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // Device got disconnected without a pending connect command
                    final NexoIdentifier identifier = findIdentifier(gatt);
                    if (identifier != null) {
                        controller.getDeviceConnectionController().disconnectDevice(identifier, LogControllerApi.OperationCause.OS_REPORTED_DISCONNETED_STATE);
                    }
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Completes the command set by discoverServices; the device stays CONNECTING because
            // notifications are not yet enabled.
            TargetTag tag = findTag(gatt);
            final NexoCommand command = bleManager.getCommand(tag);
            if (command instanceof NexoConnectDeviceCommand) {
                final NexoIdentifier identifier = ((NexoConnectDeviceCommand) command).getIdentifier();
                if (matchesDevice(identifier, gatt)) {
                    controller.getDeviceInfoController().getSync().setDeviceState(identifier, NexoDeviceInfo.NexoDeviceState.CONNECTING);
                    // After this success, resolveCommand in discoverServices runs
                    // prepareConnection on the command's connection.
                    command.setState(NexoCommand.NexoCommandState.SUCCESS);
                    bleManager.releaseAllPermits(identifier.getTag());
                } else {
                    // the pending command is for another device
                    command.setState(NexoCommand.NexoCommandState.ERROR);
                    command.setError(new NexoBleError(NexoBleError.NexoBleErrorType.NOT_FOUND));
                    // The waiters on the gatt device's tag are released so the mismatched command
                    // fails.
                    bleManager.releaseAllPermits(tag);
                }
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            // Uses the operation tag so that the RSSI command is found instead of a connect
            // command on the plain tag.
            TargetTag tag = findTagForOperation(gatt, "TARGET_UPDATE_RSSI");
            final NexoCommand command = bleManager.getCommand(tag);
            if (command instanceof NexoRSSICommand) {
                final NexoIdentifier identifier = ((NexoRSSICommand) command).getIdentifier();
                if (matchesDevice(identifier, gatt)) {
                    // The reading is stored in device info and passed to the location controller
                    // before the waiting readRssi call is released.
                    controller.getDeviceInfoController().getSync().setRssi(identifier, rssi);
                    controller.getLocationController().setDeviceLocation(identifier, rssi);
                    ((NexoRSSICommand) command).setRssi(rssi);
                    command.setState(NexoCommand.NexoCommandState.SUCCESS);
                    // Releases the same operation tag that readRssi waits on.
                    bleManager.releaseAllPermits(identifier.getTag("TARGET_UPDATE_RSSI"));
                } else {
                    // the pending command is for another device
                    command.setState(NexoCommand.NexoCommandState.ERROR);
                    command.setError(new NexoBleError(NexoBleError.NexoBleErrorType.NOT_FOUND));
                    // The waiters on the gatt device's operation tag are released so the
                    // mismatched command fails.
                    bleManager.releaseAllPermits(tag);
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Characteristic writes are not matched to commands here; the procedures manager
            // handles them.
            bleManager.getProceduresManager().onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Incoming notifications also go straight to the procedures manager.
            bleManager.getProceduresManager().onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Completes the command set by establishIoCharacteristics once a descriptor write is
            // reported.
            TargetTag tag = findTag(gatt);
            final NexoCommand command = bleManager.getCommand(tag);
            if (command instanceof NexoConnectDeviceCommand) {
                // A failed write status fails the command with DEVICE_DISCONNECTED, whatever the
                // descriptor.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    final NexoIdentifier identifier = ((NexoConnectDeviceCommand) command).getIdentifier();
                    final NexoBluetoothDeviceConnection connection = connections.get(identifier);
                    // Success requires a registered connection, a matching device and a descriptor
                    // the connection knows; any failure among these gives NOT_FOUND.
                    if (connection != null &&
                            matchesDevice(identifier, gatt) &&
                            connection.hasDescriptor(descriptor.getUuid())) {
                        // The only place where a device is marked CONNECTED.
                        controller.getDeviceInfoController().getSync().setDeviceState(identifier, NexoDeviceInfo.NexoDeviceState.CONNECTED);
                        command.setState(NexoCommand.NexoCommandState.SUCCESS);
                        bleManager.releaseAllPermits(identifier.getTag());
                    } else {
                        // no connection, another device or an unknown descriptor
                        command.setState(NexoCommand.NexoCommandState.ERROR);
                        command.setError(new NexoBleError(NexoBleError.NexoBleErrorType.NOT_FOUND));
                        // The waiters on the gatt device's tag are released so that
                        // establishIoCharacteristics ends with NOT_FOUND.
                        bleManager.releaseAllPermits(tag);
                    }
                } else {
                    command.setState(NexoCommand.NexoCommandState.ERROR);
                    command.setError(new NexoBleError(NexoBleError.NexoBleErrorType.DEVICE_DISCONNECTED));
                    // The waiters on the gatt device's tag are released so that the waiting call
                    // ends with the DEVICE_DISCONNECTED error.
                    bleManager.releaseAllPermits(tag);
                }
            }
        }
    };
}
