package com.brivibex.elstat.ble.manager;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.res.AssetManager;

import com.brivibex.elstat.ble.NexoBleError;
import com.brivibex.elstat.ble.NexoBleError.NexoBleErrorType;
import com.brivibex.elstat.ble.command.NexoCommand;
import com.brivibex.elstat.ble.command.NexoCommand.NexoCommandState;
import com.brivibex.elstat.ble.command.NexoProcedureCommand;
import com.brivibex.elstat.ble.command.NexoProcedureCommand.MultipacketProgressCallback;
import com.brivibex.elstat.ble.manager.NexoBleManager.ActiveWaitCallback;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.BluetoothFirmwareVersion;
import com.brivibex.elstat.model.NexoEvent;
import com.brivibex.elstat.model.NexoParameter;
import com.brivibex.elstat.model.NodeState;
import com.brivibex.elstat.model.commissioning.BeaconConfig;
import com.brivibex.elstat.model.device.ExpiringData;
import com.brivibex.elstat.model.device.NexoDeviceInfo;
import com.brivibex.elstat.model.device.NexoDevicePeriod;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.model.device.TargetTag;
import com.brivibex.elstat.model.service.NexoSensorInfo;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.CharMatcher;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Range;
import com.google.common.collect.Sets;
import com.google.common.io.BaseEncoding;
import com.google.common.io.ByteStreams;
import com.google.common.primitives.Bytes;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Maps device operations onto numbered BLE procedures. Each device tag holds one pending command,
 * and each serial number has its own lock.
 */
public class NexoBleProceduresManager {

    private Map<String, Object> serialLocks = Maps.newConcurrentMap();
    /**
     * Incremented once per command and shared by all of its packets.
     */
    private int sequenceNumber;
    private NexoBleManager bleManager;
    private int twoMinuteRolloverThreshold;
    private int hourlyRolloverThreshold;

    /**
     * Instantiates a new Nexo procedures manager.
     */
    public NexoBleProceduresManager(NexoBleManager bleManager) {
        this.bleManager = bleManager;

        this.twoMinuteRolloverThreshold = this.bleManager.getController().getContext().getResources().getInteger(R.integer.BLE_DATA_DOWNLOAD_ROLL_OVER_THRESHOLD_2_MINUTES);

        this.hourlyRolloverThreshold = this.bleManager.getController().getContext().getResources().getInteger(R.integer.BLE_DATA_DOWNLOAD_ROLL_OVER_THRESHOLD_HOURLY);

    }

    /**
     * Releases the pending command of the target when a characteristic write fails.
     * @param gatt
     * @param characteristic
     * @param status
     */
    protected void onGattWriteFailed(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // A failed characteristic write releases a permit, just as a terminal response does,
        // unless the pending command was cancelled.
        TargetTag tag = bleManager.getConnectionManager().findTag(gatt);
        if (bleManager.getCommand(tag) != null && bleManager.getCommand(tag).getState() != NexoCommand.NexoCommandState.CANCELLED) {
            bleManager.releaseOnePermit(tag);
        }
    }

    /**
     * Handles the result of a packet write. A successful write releases one permit of the pending
     * command, the response or the write failure releases the other one.
     * @param gatt
     * @param characteristic
     * @param status
     */
    protected void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            onGattWriteFailed(gatt, characteristic, status);
            return;
        }
        TargetTag tag = bleManager.getConnectionManager().findTag(gatt);
        if (bleManager.getCommand(tag) != null && bleManager.getCommand(tag).getState() != NexoCommand.NexoCommandState.CANCELLED) {
            bleManager.releaseOnePermit(tag);
        }
    }

    /**
     * Handles a notification of the device's response characteristic.
     * @param gatt
     * @param characteristic
     */
    protected void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        onPacketNotification(gatt, characteristic);
    }

    /**
     * Hands out one monitor object per serial number, created on first use. All public operations
     * synchronize on it, so procedures to one device never interleave. Nested calls such as
     * sendPagedData or getStatusWord re-enter the same monitor, which is allowed because Java
     * monitors are reentrant.
     */
    private Object getSerialLock(NexoIdentifier nexoIdentifier) {
        synchronized (serialLocks) {
            if (!serialLocks.containsKey(nexoIdentifier.getSerialNumber())) {
                serialLocks.put(nexoIdentifier.getSerialNumber(), new Object());
            }
            return serialLocks.get(nexoIdentifier.getSerialNumber());
        }
    }

    /**
     * Handles a procedure response packet received from the device.
     *
     * @param gatt
     * @param characteristic
     */
    protected void onPacketNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

        byte packetInfo[] = null;
        TargetTag tag = this.bleManager.getConnectionManager().findTag(gatt);

        if (this.bleManager.getCommand(tag) != null && this.bleManager.getCommand(tag).getState() != NexoCommand.NexoCommandState.CANCELLED) {
            final ByteBuffer buffer = ByteBuffer.wrap(characteristic.getValue());
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            int packetType = 0, procedureId = 0, procedureSeq = 0, packetId = 0;
            // Response header bytes are read unsigned. A first packet is [procedure
            // id][sequence][size lo][size hi]. A continuation packet is [0xFF/0xFE][procedure
            // id][sequence][packet id], which is why the fields shift below.
            packetType = (buffer.get(0x00) & 0x000000FF);
            procedureId = (buffer.get(0x01) & 0x000000FF);
            procedureSeq = (buffer.get(0x02) & 0x000000FF);
            packetId = (buffer.get(0x03) & 0x000000FF);
            // first packets carry the procedure id in the first byte, follow-up packets are marked with 0xFF / 0xFE
            if (packetType != 0xFF && packetType != 0xFE) {
                procedureSeq = procedureId;
                procedureId = packetType;
                packetId = 0x00;
            }
            // Packets whose procedure id does not match the pending command are ignored, as are
            // packets arriving while no procedure command is pending. These leave the command
            // state and permits untouched.
            if (this.bleManager.getCommand(tag) instanceof NexoProcedureCommand && ((NexoProcedureCommand) this.bleManager.getCommand(tag)).getProcedureId() == procedureId) {
                this.bleManager.getController().getDeviceInfoController().getSync().updateLastSeen(((NexoProcedureCommand) this.bleManager.getCommand(tag)).getIdentifier());
                if (((NexoProcedureCommand) this.bleManager.getCommand(tag)).hasPackets()) {
                    // Everything after the 4-byte header is stored as this packet's body. A
                    // negative result from storePacket only leads to the packet being logged as
                    // unstored; the command still moves to RECEIVING.
                    packetInfo = new byte[buffer.limit() - 4];
                    buffer.position(4);
                    buffer.get(packetInfo);
                    int stored = ((NexoProcedureCommand) this.bleManager.getCommand(tag)).storePacket(packetId, packetInfo);
                    this.bleManager.getCommand(tag).setState(NexoCommandState.RECEIVING);
                    if (stored >= 0) {
                        this.bleManager.getController().getLogController().logPacketWithFlags(procedureId, procedureSeq, characteristic.getValue(), stored);
                        this.bleManager.getController().getLogController().logCounters(procedureId, procedureSeq, ((NexoProcedureCommand) this.bleManager.getCommand(tag)).getReceivedPacketCount(),
                                ((NexoProcedureCommand) this.bleManager.getCommand(tag)).getPacketCount());
                    }
                    else {
                        this.bleManager.getController().getLogController().logPacket(procedureId, procedureSeq, characteristic.getValue());
                    }
                    // for the last packet set procedure completion
                    if (packetType == 0xFE) {
                        this.bleManager.getCommand(tag).setState(NexoCommandState.SUCCESS);
                        this.bleManager.releaseOnePermit(tag);
                    }
                }
                else {
                    // determine procedure data size
                    int dataSize;
                    // The size is a little-endian unsigned short and includes 2 bytes beyond the
                    // actual data, so a value of 6 means 4 data bytes.
                    dataSize = (buffer.getShort(0x02) & 0x0000FFFF);
                    // check whether multipacket procedure
                    if (dataSize > 16) {
                        // multipacket procedure is received
                        this.bleManager.getController().getLogController().logPacketWithFlags(procedureId, procedureSeq, characteristic.getValue(), 0);
                        // The first packet of a multipacket response carries exactly 16 data
                        // bytes. For example, a size of 40 gives ceil(40 / 16.0) = 3 packets and
                        // an offset of 38. The permit stays held until the 0xFE packet arrives.
                        packetInfo = new byte[16];
                        buffer.position(4);
                        buffer.get(packetInfo);
                        ((NexoProcedureCommand) this.bleManager.getCommand(tag)).setPacketCount((int) Math.ceil(dataSize / 16.0f));
                        ((NexoProcedureCommand) this.bleManager.getCommand(tag)).setOffset(dataSize - 2);
                        ((NexoProcedureCommand) this.bleManager.getCommand(tag)).storePacket(packetId, packetInfo);
                        this.bleManager.getCommand(tag).setState(NexoCommandState.RECEIVING);
                        this.bleManager.getController().getLogController().logCounters(procedureId, procedureSeq, ((NexoProcedureCommand) this.bleManager.getCommand(tag)).getReceivedPacketCount(),
                                ((NexoProcedureCommand) this.bleManager.getCommand(tag)).getPacketCount());
                    }
                    else {
                        // single packet procedure is received
                        this.bleManager.getController().getLogController().logPacketWithFlags(procedureId, procedureSeq, characteristic.getValue(), 0);
                        // The size must be at least 2, and the data bytes must fit after the
                        // header. With 20 received bytes, a size of up to 18 is accepted.
                        if (dataSize < 2 || dataSize - 2 > buffer.limit() - 4) {
                            // declared size does not fit the received packet
                            this.bleManager.getCommand(tag).setState(NexoCommandState.ERROR);
                            this.bleManager.getCommand(tag).setError(new NexoBleError(NexoBleErrorType.INVALID_DATA_FORMAT));
                            this.bleManager.releaseOnePermit(tag);
                            return;
                        }
                        packetInfo = new byte[dataSize - 2];
                        buffer.position(4);
                        buffer.get(packetInfo);
                        // When the command expects a specific size, a different size is treated as
                        // a device error report rather than data.
                        if (((NexoProcedureCommand) this.bleManager.getCommand(tag)).getSize() <= 0 || ((NexoProcedureCommand) this.bleManager.getCommand(tag)).getSize() == dataSize) {
                            ((NexoProcedureCommand) this.bleManager.getCommand(tag)).setData(packetInfo);
                            this.bleManager.getCommand(tag).setState(NexoCommandState.SUCCESS);
                            this.bleManager.releaseOnePermit(tag);
                        }
                        else {
                            // size missmatch
                            this.bleManager.getCommand(tag).setState(NexoCommandState.ERROR);
                            // For a size mismatch, the last data byte is read as the device error
                            // code. An empty body gives INVALID_DATA_FORMAT instead.
                            this.bleManager.getCommand(tag).setError(packetInfo.length > 0
                                    ? new NexoBleError(NexoBleError.errorTypeFromCode(packetInfo[dataSize - 2 - 1] & 0xff))
                                    : new NexoBleError(NexoBleErrorType.INVALID_DATA_FORMAT));
                            this.bleManager.releaseOnePermit(tag);
                        }
                    }
                }
            }
        }
    }

    /**
     * Send fw page boolean.
     *
     * @param nexoIdentifier the nexo identifier
     * @param firmwareFileId the firmware file id
     * @param page           the page index
     * @return the boolean
     * @throws NexoBleError the nexo ble error
     */
    public boolean sendFirmwarePage(NexoIdentifier nexoIdentifier, String firmwareFileId, int page, MultipacketProgressCallback callback) throws NexoBleError {
        synchronized (getSerialLock(nexoIdentifier)) {
            // establish connection
            this.bleManager.getConnectionManager().getConnection(nexoIdentifier, true, true);
            // Each firmware page is sent as its own procedure, numbered page + 100, so page 0
            // uses procedure 100 and page 3 uses procedure 103.
            NexoProcedureCommand nexoCommand = new NexoProcedureCommand(nexoIdentifier, page + 100, callback);
            AssetManager assetManager = bleManager.getController().getContext().getAssets();
            try {
                // read appropriate firmware page
                byte[] buffer = new byte[4096];
                // Reads the 4096-byte page at index page from the asset. If fewer than 4096
                // bytes remain, readFully throws an IOException, which is reported as
                // DATA_SOURCE_NOT_FOUND.
                InputStream inputStream = assetManager.open(firmwareFileId);
                try {
                    ByteStreams.skipFully(inputStream, page * buffer.length);
                    ByteStreams.readFully(inputStream, buffer);
                }
                finally {
                    inputStream.close();
                }

                // Perform block send.
                byte[] data = this.sendCommand(nexoIdentifier, nexoCommand, buffer, null, true);
                // A page counts as accepted only when the first response byte is 0x01. A null
                // response returns false.
                if (data != null && data[0] == 0x01) {
                    return true;
                }
                return false;
            }
            catch (IOException e) {
                // failed to access data source
                throw new NexoBleError(NexoBleErrorType.DATA_SOURCE_NOT_FOUND);
            }
        }
    }

    /**
     * Apply firmware upgrade.
     *
     * @param nexoIdentifier the nexo identifier
     * @throws NexoBleError the nexo ble error
     */
    public void applyFirmwareUpgrade(NexoIdentifier nexoIdentifier, String firmwareFileId) throws NexoBleError {
        synchronized (getSerialLock(nexoIdentifier)) {
            // establish connection
            this.bleManager.getConnectionManager().getConnection(nexoIdentifier, true, true);
            NexoProcedureCommand nexoCommand = new NexoProcedureCommand(nexoIdentifier, 98);
            List<Object> arguments = Lists.newArrayList();
            // The single argument byte is 0x00 when the firmware file matches the configured
            // resource string or the device is a node or thermostat. All other devices get 12.
            if (bleManager.getController().getContext().getString(R.string.FIRMWARE_WITH_NULL_ARGS_UPGRADE_APPLY).equals(firmwareFileId)
                    || nexoIdentifier.getNexoType() == NexoDeviceInfo.NexoType.NEXO_NODE || nexoIdentifier.getNexoType() == NexoDeviceInfo.NexoType.NEXO_THERMOSTAT) {
                arguments.add((byte) 0x00);
            }
            else {
                arguments.add((byte) 12);
            }
            // Sent without active wait, so the method returns once the packets are written,
            // without waiting for a reply.
            this.executeCommandWithFlag(nexoIdentifier, nexoCommand, arguments, false);
        }
    }

    /**
     * Gets node state.
     *
     * @param nexoIdentifier the nexo identifier
     * @return the node state
     * @throws NexoBleError the nexo ble error
     */
    public NodeState getNodeState(NexoIdentifier nexoIdentifier) throws NexoBleError {
        synchronized (getSerialLock(nexoIdentifier)) {
            NodeState result = new NodeState();
            byte[] data = this.executeProcedure(nexoIdentifier, 95, null, null);
            // Responses shorter than 4 bytes are reported as INSTALLING_GENERIC with 0 progress.
            // Byte 1 is not read.
            if (data.length >= 0x04) {
                int operationCode = (data[0] & 0xFF);
                int progressPercent = (data[2] & 0xFF);
                int isInstallation = (data[3] & 0xFF);
                // Byte 3 equal to 0x01 selects the in-progress states. Any other value selects the
                // failure states, and unknown operation codes fall back to INSTALLING_GENERIC or
                // INSTALLATION_FAILURE_REINITIATE.
                if (isInstallation == 0x01) {
                    if (operationCode == NodeState.NODE_STATUS_FW_UPDATE) {
                        result.setState(NodeState.State.FIRMWARE_UPDATE);
                    }
                    else if (operationCode == NodeState.NODE_STATUS_PARAMETER_RESTORE) {
                        result.setState(NodeState.State.PARAMETER_RESTORE);
                    }
                    else if (operationCode == NodeState.NODE_STATUS_DETECTING_CONTROLLER) {
                        result.setState(NodeState.State.DETECTING_CONTROLLER);
                    }
                    else if (operationCode == NodeState.NODE_STATUS_DDP) {
                        result.setState(NodeState.State.INSTALLING_GENERIC);
                    }
                    else if (operationCode == NodeState.NODE_STATUS_CONTROLLER_REBOOT) {
                        result.setState(NodeState.State.CONTROLLER_REBOOT);
                    }
                    else if (operationCode == NodeState.NODE_STATUS_IDLE) {
                        result.setState(NodeState.State.INSTALLED);
                    }
                    else {
                        result.setState(NodeState.State.INSTALLING_GENERIC);
                    }
                }
                else {
                    // determine installation error
                    if (operationCode == NodeState.NODE_STATUS_DETECTING_CONTROLLER) {
                        result.setState(NodeState.State.INSTALLATION_FAILURE_DETECTION);
                    }
                    else if (operationCode == NodeState.NODE_STATUS_PARAMETER_RESTORE) {
                        result.setState(NodeState.State.INSTALLATION_FAILURE_PARAMETERS);
                    }
                    else {
                        result.setState(NodeState.State.INSTALLATION_FAILURE_REINITIATE);
                    }
                }

                result.setProgress(progressPercent);
            }
            else {
                result.setState(NodeState.State.INSTALLING_GENERIC);
                result.setProgress(0);
            }


            return result;
        }
    }

    /**
     * Gets firmware version.
     *
     * @param nexoIdentifier the nexo identifier
     * @return the firmware version
     * @throws NexoBleError the nexo ble error
     */
    public String getFirmwareVersion(NexoIdentifier nexoIdentifier) throws NexoBleError {
        synchronized (getSerialLock(nexoIdentifier)) {
            NexoDeviceInfo.NexoType type = nexoIdentifier.getNexoType();
            List<Object> arguments = null;

            // Node and thermostat devices take one extra argument byte, 0x01. Other devices send
            // no arguments.
            if (type == NexoDeviceInfo.NexoType.NEXO_NODE || type == NexoDeviceInfo.NexoType.NEXO_THERMOSTAT) {
                arguments = Lists.newArrayList();
                arguments.add((byte) 0x01);
            }
            String firmwareVersion = this.executeStringProcedure(nexoIdentifier, 0x02, arguments);
            // Only a 14-character node or thermostat version is split into 2.2.3 and 7 characters.
            // For example, "01020031234567" becomes "01.02.003 1234567". All other strings are
            // returned unchanged.
            if (firmwareVersion != null && firmwareVersion.length() == 14 && (type == NexoDeviceInfo.NexoType.NEXO_NODE || type == NexoDeviceInfo.NexoType.NEXO_THERMOSTAT)) {
                firmwareVersion = firmwareVersion.substring(0, 2) + "." + firmwareVersion.substring(2,
                        4) + "." + firmwareVersion.substring(4, 7) + " " + firmwareVersion.substring(7);
            }
            return firmwareVersion;
        }
    }

    /**
     * Gets status word.
     *
     * @param nexoIdentifier the nexo identifier
     * @return the status word
     * @throws NexoBleError the nexo ble error
     */
    public int getStatusWord(NexoIdentifier nexoIdentifier) throws NexoBleError {
        synchronized (getSerialLock(nexoIdentifier)) {
            // Clears the extend-timeout flag, so later commands to this device use the normal wait
            // policy unless the node is installing.
            bleManager.getController().getDeviceInfoController().getSync().setExtendTimeout(nexoIdentifier, false);
            return this.executeShortProcedure(nexoIdentifier, 0x04, null);
        }
    }

    /**
     * Resets node.
     *
     * @param nexoIdentifier the nexo identifier
     * @throws NexoBleError the nexo ble error
     */
    public void resetNode(NexoIdentifier nexoIdentifier) throws NexoBleError {
        // The status byte is written as 0 before the reset procedure runs. Each step takes the
        // device lock separately.
        setStatusByte(nexoIdentifier, 0);
        synchronized (getSerialLock(nexoIdentifier)) {
            this.executeProcedure(nexoIdentifier, 0x0F, null, null);
        }
    }

    /**
     * Sets status byte.
     *
     * @param nexoIdentifier the nexo identifier
     * @param state          the state
     * @throws NexoBleError the nexo ble error
     */
    public void setStatusByte(NexoIdentifier nexoIdentifier, int state) throws NexoBleError {
        synchronized (getSerialLock(nexoIdentifier)) {
            // The status byte is entry 0x04 of procedure 41, and the value is truncated to 16
            // bits.
            setDataByIndex(nexoIdentifier, 0x04, state);
        }
    }

    /**
     * Gets relay compressor.
     *
     * @param nexoIdentifier the nexo identifier
     * @return the relay compressor
     * @throws NexoBleError the nexo ble error
     */
    public boolean getRelayCompressor(NexoIdentifier nexoIdentifier) throws NexoBleError {
        synchronized (getSerialLock(nexoIdentifier)) {
            return this.executeBooleanProcedure(nexoIdentifier, 0x13, null);
        }
    }

    /**
     * Sets relay compressor.
     *
     * @param nexoIdentifier the nexo identifier
     * @param enable         the enable
     * @return the relay compressor
     * @throws NexoBleError the nexo ble error
     */
    public boolean setRelayCompressor(NexoIdentifier nexoIdentifier, boolean enable) throws NexoBleError {
        synchronized (getSerialLock(nexoIdentifier)) {
            List<Object> arguments = Lists.newArrayList();
            arguments.add(enable);
            return this.executeBooleanProcedure(nexoIdentifier, 0x16, arguments);
        }
    }

    /**
     * Gets relay fan.
     *
     * @param nexoIdentifier the nexo identifier
     * @return the relay fan
     * @throws NexoBleError the nexo ble error
     */
    public boolean getRelayFan(NexoIdentifier nexoIdentifier) throws NexoBleError {
        synchronized (getSerialLock(nexoIdentifier)) {
            return this.executeBooleanProcedure(nexoIdentifier, 0x14, null);
        }
    }

    /**
     * Sets relay fan.
     *
     * @param nexoIdentifier the nexo identifier
     * @param enable         the enable
     * @return the relay fan
     * @throws NexoBleError the nexo ble error
     */
    public boolean setRelayFan(NexoIdentifier nexoIdentifier, boolean enable) throws NexoBleError {
        synchronized (getSerialLock(nexoIdentifier)) {
            List<Object> arguments = Lists.newArrayList();
            arguments.add(enable);
            return this.executeBooleanProcedure(nexoIdentifier, 0x17, arguments);
        }
    }

    /**
     * Gets relay light.
     *
     * @param nexoIdentifier the nexo identifier
     * @return the relay light
     * @throws NexoBleError the nexo ble error
     */
    public boolean getRelayLight(NexoIdentifier nexoIdentifier) throws NexoBleError {
        synchronized (getSerialLock(nexoIdentifier)) {
            return this.executeBooleanProcedure(nexoIdentifier, 0x15, null);
        }
    }

    /**
     * Sets relay light.
     *
     * @param nexoIdentifier the nexo identifier
     * @param enable         the enable
     * @return the relay light
     * @throws NexoBleError the nexo ble error
     */
    public boolean setRelayLight(NexoIdentifier nexoIdentifier, boolean enable) throws NexoBleError {
        synchronized (getSerialLock(nexoIdentifier)) {
            List<Object> arguments = Lists.newArrayList();
            arguments.add(enable);
            return this.executeBooleanProcedure(nexoIdentifier, 0x18, arguments);
        }
    }

    /**
     * Gets relay heater.
     *
     * @param nexoIdentifier the nexo identifier
     * @return the relay heater
     * @throws NexoBleError the nexo ble error
     */
    public boolean getRelayHeater(NexoIdentifier nexoIdentifier) throws NexoBleError {
        synchronized (getSerialLock(nexoIdentifier)) {
            return this.executeBooleanProcedure(nexoIdentifier, 0x1E, null);
        }
    }

    /**
     * Sets relay heater.
     *
     * @param nexoIdentifier the nexo identifier
     * @param enable         the enable
     * @return the relay heater
     * @throws NexoBleError the nexo ble error
     */
    public boolean setRelayHeater(NexoIdentifier nexoIdentifier, boolean enable) throws NexoBleError {
        synchronized (getSerialLock(nexoIdentifier)) {
            List<Object> arguments = Lists.newArrayList();
            arguments.add(enable);
            return this.executeBooleanProcedure(nexoIdentifier, 0x1F, arguments);
        }
    }

    /**
     * Gets relay buzzer.
     *
     * @param nexoIdentifier the nexo identifier
     * @return the relay buzzer
     * @throws NexoBleError the nexo ble error
     */
    public boolean getRelayBuzzer(NexoIdentifier nexoIdentifier) throws NexoBleError {
        synchronized (getSerialLock(nexoIdentifier)) {
            return this.executeBooleanProcedure(nexoIdentifier, 0x2B, null);
        }
    }

    /**
     * Sets relay buzzer.
     *
     * @param nexoIdentifier the nexo identifier
     * @param enable         the enable
     * @return the relay buzzer
     * @throws NexoBleError the nexo ble error
     */
    public boolean setRelayBuzzer(NexoIdentifier nexoIdentifier, boolean enable) throws NexoBleError {
        synchronized (getSerialLock(nexoIdentifier)) {
            List<Object> arguments = Lists.newArrayList();
            arguments.add(enable);
            return this.executeBooleanProcedure(nexoIdentifier, 0x2A, arguments);
        }
    }

    /**
     * Read hourly stored records.
     *
     * @param nexoIdentifier the nexo identifier
     * @param firstRecord    the first record
     * @param lastRecord     the last record
     * @param callback       the callback
     * @return the byte [ ]
     * @throws NexoBleError the nexo ble error
     */
    public byte[] readDoorCountRecords(NexoIdentifier nexoIdentifier, int firstRecord, int lastRecord, MultipacketProgressCallback callback) throws NexoBleError {
        synchronized (getSerialLock(nexoIdentifier)) {
            return this.sendMultipacketProcedure(nexoIdentifier, firstRecord, lastRecord, 0x54, null, true, callback);
        }
    }

    /**
     * Read hourly stored records.
     *
     * @param nexoIdentifier the nexo identifier
     * @param firstRecord    the first record
     * @param lastRecord     the last record
     * @param callback       the callback
     * @return the byte [ ]
     * @throws NexoBleError the nexo ble error
     */
    public byte[] readMotionCountRecords(NexoIdentifier nexoIdentifier, int firstRecord, int lastRecord, MultipacketProgressCallback callback) throws NexoBleError {
        synchronized (getSerialLock(nexoIdentifier)) {
            return this.sendMultipacketProcedure(nexoIdentifier, firstRecord, lastRecord, 0x55, null, true, callback);
        }
    }

    /**
     * Read 2min stored records.
     *
     * @param nexoIdentifier the nexo identifier
     * @param firstRecord    the first record
     * @param lastRecord     the last record
     * @param callback       the callback
     * @return the byte [ ]
     * @throws NexoBleError the nexo ble error
     */
    public byte[] readHtTempRecords(NexoIdentifier nexoIdentifier, int firstRecord, int lastRecord, MultipacketProgressCallback callback) throws NexoBleError {
        synchronized (getSerialLock(nexoIdentifier)) {
            return this.sendMultipacketProcedure(nexoIdentifier, firstRecord, lastRecord, 0x52, null, false, callback);
        }
    }

    /**
     * Read 2min stored records.
     *
     * @param nexoIdentifier the nexo identifier
     * @param firstRecord    the first record
     * @param lastRecord     the last record
     * @param callback       the callback
     * @return the byte [ ]
     * @throws NexoBleError the nexo ble error
     */
    public byte[] readEvapTempRecords(NexoIdentifier nexoIdentifier, int firstRecord, int lastRecord, MultipacketProgressCallback callback) throws NexoBleError {
        synchronized (getSerialLock(nexoIdentifier)) {
            return this.sendMultipacketProcedure(nexoIdentifier, firstRecord, lastRecord, 0x53, null, false, callback);
        }
    }

    /**
     * Read compact 2min records.
     *
     * @param nexoIdentifier the nexo identifier
     * @param firstRecord    the first record
     * @param lastRecord     the last record
     * @param callback       the callback
     * @return the byte [ ]
     * @throws NexoBleError the nexo ble error
     */
    public byte[] readAppTempRecords(NexoIdentifier nexoIdentifier, int firstRecord, int lastRecord, MultipacketProgressCallback callback) throws NexoBleError {
        synchronized (getSerialLock(nexoIdentifier)) {
            return this.sendMultipacketProcedure(nexoIdentifier, firstRecord, lastRecord, 0x50, null, false, callback);
        }
    }

    /**
     * Read diagnostic records byte [ ].
     *
     * @param nexoIdentifier the nexo identifier
     * @param firstRecord    the first record
     * @param lastRecord     the last record
     * @param callback       the callback
     * @return the byte [ ]
     * @throws NexoBleError the nexo ble error
     */
    public byte[] readDiagnosticRecords(NexoIdentifier nexoIdentifier, int firstRecord, int lastRecord, MultipacketProgressCallback callback) throws NexoBleError {
        synchronized (getSerialLock(nexoIdentifier)) {
            return this.sendMultipacketProcedure(nexoIdentifier, firstRecord, lastRecord, 0x0E, null, false, callback);
        }
    }

    private MissingPacketsArgumentsConverter createMissingPacketsConverter(final int command, final int commandRangeFrom, final int commandRangeTo) {
        return new MissingPacketsArgumentsConverter() {
            @Override
            public List<Object> buildArguments(int rangeFrom, int rangeTo) {
                // Converts a range of missing packet indexes into a record range. Each packet
                // holds 16 bytes, and a record takes 1 or 2 bytes, so integer division applies.
                // For procedure 0x50, packets 3..5 with a start of 100 give a start of 124 and a
                // count of 24.
                int rangeStart = (rangeFrom * 16 / getEntrySizeMultiplier(command)) + commandRangeFrom;
                int rangeCount = ((rangeTo - rangeFrom + 1) * 16 / getEntrySizeMultiplier(command));
                // The count is clipped so that start + count never exceeds the exclusive upper
                // bound of the original request.
                if (rangeStart + rangeCount > commandRangeTo) {
                    rangeCount = commandRangeTo - rangeStart;
                }
                List<Object> arguments = Lists.newArrayList();
                arguments.add((short) rangeStart);
                arguments.add((short) rangeCount);
                return arguments;
            }
        };
    }

    private byte[] sendMultipacketProcedure(NexoIdentifier nexoIdentifier, int firstRecord, int lastRecord, int procedureId, List<Object> arguments, boolean hourly, MultipacketProgressCallback callback)
            throws NexoBleError {
        synchronized (getSerialLock(nexoIdentifier)) {
            byte[] result;
            // Record numbers start at 1 and are wrapped into the range 1..threshold. With a
            // threshold of 1000, 1001 becomes 1 and 2500 becomes 500. Java's % keeps the sign of
            // the dividend, so a value of 0 maps to 0.
            int firstRecordSn = (firstRecord - 1) % (hourly ? hourlyRolloverThreshold : twoMinuteRolloverThreshold) + 1;
            int lastRecordSn = (lastRecord - 1) % (hourly ? hourlyRolloverThreshold : twoMinuteRolloverThreshold) + 1;

            // determine if rollover occurred
            if (firstRecordSn <= lastRecordSn) {
                List<Object> commandArguments = Lists.newArrayList();
                commandArguments.add((short) firstRecordSn);
                // Without rollover, a single request asks for the records from firstRecordSn to
                // lastRecordSn inclusive. For example, 10..25 asks for 16 records.
                commandArguments.add((short) (lastRecordSn - firstRecordSn + 1));

                if (arguments != null) {
                    commandArguments.addAll(arguments);
                }

                // The converter's upper bound is exclusive (last + 1), so retried ranges never go
                // past the last requested record.
                result = this.executeProcedureWithRetry(nexoIdentifier, procedureId, commandArguments, computePayloadSize(procedureId, firstRecordSn, lastRecordSn),
                        createMissingPacketsConverter(procedureId, firstRecordSn, lastRecordSn + 1), callback);
            }
            else {
                // With rollover, the range is split at the threshold. With a threshold of 1000,
                // first 950 and last 20, the head asks for 950..1000 (51 records) and the tail for
                // 1..20.
                List<Object> head = Lists.newArrayList();
                head.add((short) firstRecordSn);
                head.add((short) (((hourly ? hourlyRolloverThreshold : twoMinuteRolloverThreshold) - firstRecordSn) + 1));

                if (arguments != null) {
                    head.addAll(arguments);
                }
                byte[] headData = this.executeProcedureWithRetry(nexoIdentifier, procedureId, head, computePayloadSize(procedureId, firstRecordSn, hourly ? hourlyRolloverThreshold : twoMinuteRolloverThreshold),
                        createMissingPacketsConverter(procedureId, firstRecordSn, (hourly ? hourlyRolloverThreshold : twoMinuteRolloverThreshold) + 1), callback);


                List<Object> tail = Lists.newArrayList();
                tail.add((short) 0x01);
                tail.add((short) lastRecordSn);

                if (arguments != null) {
                    tail.addAll(arguments);
                }
                byte[] tailData = this.executeProcedureWithRetry(nexoIdentifier, procedureId, tail, computePayloadSize(procedureId, 1, lastRecordSn), createMissingPacketsConverter(procedureId, 1, lastRecordSn + 1),
                        callback);

                // The head bytes come before the tail bytes, so the result is in record order
                // across the rollover.
                result = Bytes.concat(headData, tailData);
            }

            return result;
        }
    }

    /**
     * Is command supported.
     *
     * @param nexoIdentifier the nexo identifier
     * @param procedureId    the procedure id
     * @return the boolean
     */
    public boolean isCommandSupported(NexoIdentifier nexoIdentifier, int procedureId) {
        boolean result = true;
        List<Object> arguments = Lists.newArrayList();
        arguments.add((short) 0x01);
        arguments.add((short) 0x04);
        // Probes the procedure with a small request for records 1..4. Only the four errors listed
        // below mean "unsupported". Disconnects, timeouts and all other errors still return true.
        try {
            this.executeProcedureWithOffset(nexoIdentifier, procedureId, arguments, computePayloadSize(procedureId, 1, 4), null);
        }
        catch (NexoBleError e) {
            if (e.getErrorType() == NexoBleErrorType.PROCEDURE_ERROR ||
                    e.getErrorType() == NexoBleErrorType.PROCEDURE_DISABLED_BY_PARAM ||
                    e.getErrorType() == NexoBleErrorType.PROCEDURE_DISABLED_BY_SERVICE ||
                    e.getErrorType() == NexoBleErrorType.PROCEDURE_FAILURE) {

                result = false;
            }
        }
        return result;
    }

    /**
     * Expected response size in bytes: the record count times the bytes per record, plus 2. For
     * records 1..4, procedure 0x52 gives 6 and procedure 0x50 gives 10. Any other procedure id
     * gives 0.
     */
    private static int computePayloadSize(int procedureId, int firstRecord, int lastRecord) {
        int result = 0;
        if (procedureId == 0x52 || procedureId == 0x51 || procedureId == 0x54 || procedureId == 0x56 || procedureId == 0x53) {
            result = lastRecord - firstRecord + 3;
        }
        else if (procedureId == 0x50 || procedureId == 0x55) {
            result = ((lastRecord - firstRecord + 1) * 2) + 2;
        }
        return result;
    }

    /**
     * Bytes per record for each procedure. This must agree with computePayloadSize, or retried
     * ranges will request the wrong records.
     */
    private static int getEntrySizeMultiplier(int command) {
        int result = 1;
        if (command == 0x50 || command == 0x55) {
            result = 2;
        }
        return result;
    }

    /**
     * Read data block byte [ ].
     *
     * @param nexoIdentifier the nexo identifier
     * @param callback       the callback
     * @return the byte [ ]
     * @throws NexoBleError the nexo ble error
     */
    public byte[] readDataBlock(NexoIdentifier nexoIdentifier, MultipacketProgressCallback callback) throws NexoBleError {
        synchronized (getSerialLock(nexoIdentifier)) {
            return this.executeProcedure(nexoIdentifier, 0x19, null, callback);
        }
    }

    /**
     * Gets bluetooth expiry.
     *
     * @param nexoIdentifier the nexo identifier
     * @return the bluetooth expiry
     * @throws NexoBleError the nexo ble error
     */
    public int getBluetoothExpiry(NexoIdentifier nexoIdentifier) throws NexoBleError {
        synchronized (getSerialLock(nexoIdentifier)) {
            List<Object> arguments = Lists.newArrayList();
            // The read request passes 0x00 in the second argument byte, while the paged writes to
            // the same procedure id pass 0x01.
            arguments.add((byte) 0x00);
            arguments.add((byte) 0x00);
            return this.executeShortProcedure(nexoIdentifier, 46, arguments);
        }
    }

    /**
     * Sets bluetooth expiry.
     *
     * @param nexoIdentifier the nexo identifier
     * @param secondsLeft    the expiry value
     * @throws NexoBleError the nexo ble error
     */
    public void setBluetoothExpiry(NexoIdentifier nexoIdentifier, int secondsLeft) throws NexoBleError {
        // Expiry is sent as a single 16-bit value. The page is zero-padded to the configured page
        // size by sendPagedData.
        byte data[] = serializeArguments(Lists.newArrayList(new Object[]{(short) secondsLeft}));
        int pageSize = bleManager.getController().getContext().getResources().getInteger(R.integer.BLE_SET_BLUETOOTH_EXPIRE_PROCEDURE_MAX_PAGE_SIZE);
        int pageCount = bleManager.getController().getContext().getResources().getInteger(R.integer.BLE_SET_BLUETOOTH_EXPIRE_PROCEDURE_MAX_PAGE_COUNT);
        sendPagedData(nexoIdentifier, data, pageSize, pageCount, 46);
    }

    /**
     * Gets bluetooth services.
     *
     * @param nexoIdentifier the nexo identifier
     * @return the bluetooth services
     * @throws NexoBleError the nexo ble error
     */
    public byte getServiceFlags(NexoIdentifier nexoIdentifier) throws NexoBleError {
        byte result = 0;
        synchronized (getSerialLock(nexoIdentifier)) {
            List<Object> arguments = Lists.newArrayList();
            arguments.add((byte) 0x00);
            arguments.add((byte) 0x00);
            // Only the first response byte is used, so the response must hold at least one byte.
            result = this.executeProcedure(nexoIdentifier, 45, arguments, null)[0];
        }
        return result;
    }

    /**
     * Sets bluetooth services.
     *
     * @param nexoIdentifier the nexo identifier
     * @param state          the state
     * @throws NexoBleError the nexo ble error
     */
    public void setBluetoothServices(NexoIdentifier nexoIdentifier, byte state) throws NexoBleError {
        int pageSize = bleManager.getController().getContext().getResources().getInteger(R.integer.BLE_SET_BLUETOOTH_SERVICES_PROCEDURE_MAX_PAGE_SIZE);
        int pageCount = bleManager.getController().getContext().getResources().getInteger(R.integer.BLE_SET_BLUETOOTH_SERVICES_PROCEDURE_MAX_PAGE_COUNT);
        byte data[] = new byte[]{state};
        sendPagedData(nexoIdentifier, data, pageSize, pageCount, 45);
    }

    /**
     * Gets raw beacon data.
     *
     * @param nexoIdentifier the nexo identifier
     * @return the beacon
     * @throws NexoBleError the nexo ble error
     */
    public byte[] getBeaconRaw(NexoIdentifier nexoIdentifier) throws NexoBleError {
        byte[] result;
        synchronized (getSerialLock(nexoIdentifier)) {
            List<Object> arguments = Lists.newArrayList();
            arguments.add((byte) 0x00);
            arguments.add((byte) 0x00);
            result = this.executeProcedure(nexoIdentifier, 44, arguments, null);
        }
        return result;
    }

    /**
     * Gets beacon config.
     *
     * @param nexoIdentifier the nexo identifier
     * @return the beacon config
     * @throws NexoBleError the nexo ble error
     */
    public BeaconConfig getBeaconConfig(NexoIdentifier nexoIdentifier) throws NexoBleError {
        byte[] bytes = getBeaconRaw(nexoIdentifier);
        boolean unconfigured = true;
        // A response made only of 0xFF bytes, including an empty one, is treated as unconfigured
        // and returns an empty config.
        for (byte b : bytes) {
            if (b != (byte) 0xFF) {
                unconfigured = false;
            }
        }
        BeaconConfig result = new BeaconConfig();
        if (!unconfigured) {
            // Offsets follow the layout built in setBeaconAdvertisement: 9 header bytes, a 16-byte
            // UUID at offset 9, then big-endian major and minor at 25 and 27. The response needs
            // at least 29 bytes.
            result.setUUID(BaseEncoding.base16().encode(bytes, 9, 16));
            ByteBuffer buffer = ByteBuffer.wrap(bytes, 25, 2);
            buffer.order(ByteOrder.BIG_ENDIAN);
            result.setMajor(buffer.getShort() & 0xffff);
            buffer = ByteBuffer.wrap(bytes, 27, 2);
            buffer.order(ByteOrder.BIG_ENDIAN);
            result.setMinor(buffer.getShort() & 0xffff);
        }
        return result;
    }

    /**
     * Sets beacon advertisement.
     *
     * @param nexoIdentifier the nexo identifier
     * @param uuid           the uuid
     * @param major          the major
     * @param minor          the minor
     * @throws NexoBleError the nexo ble error
     */
    public void setBeaconAdvertisement(NexoIdentifier nexoIdentifier, String uuid, String major, String minor) throws NexoBleError {
        // The buffer holds exactly 30 bytes: 2 + 7 header bytes, a 16-byte UUID, 2 bytes for
        // major, 2 for minor and 1 trailing byte. The UUID must be 32 hex characters and major and
        // minor 4 each, otherwise put overflows or zero bytes remain.
        ByteBuffer beacon = ByteBuffer.allocate(30);
        beacon.order(ByteOrder.BIG_ENDIAN);
        // Guava's base16 decoder accepts only upper-case digits, which is why every hex string is
        // upper-cased first.
        beacon.put(BaseEncoding.base16().decode("0201".toUpperCase()));
        beacon.put(BaseEncoding.base16().decode("061aff4c000215".toUpperCase()));
        beacon.put(BaseEncoding.base16().decode(uuid.toUpperCase()));
        beacon.put(BaseEncoding.base16().decode(major.toUpperCase()));
        beacon.put(BaseEncoding.base16().decode(minor.toUpperCase()));
        beacon.put(BaseEncoding.base16().decode("c4".toUpperCase()));
        this.setBeaconData(nexoIdentifier, beacon.array());
    }

    /**
     * Sets beacon data.
     *
     * @param nexoIdentifier the nexo identifier
     * @param data           the data
     * @throws NexoBleError the nexo ble error
     */
    public void setBeaconData(NexoIdentifier nexoIdentifier, byte[] data) throws NexoBleError {
        int pageSize = bleManager.getController().getContext().getResources().getInteger(R.integer.BLE_SET_BEACON_PROCEDURE_MAX_PAGE_SIZE);
        int pageCount = bleManager.getController().getContext().getResources().getInteger(R.integer.BLE_SET_BEACON_PROCEDURE_MAX_PAGE_COUNT);
        sendPagedData(nexoIdentifier, data, pageSize, pageCount, 44);
    }

    /**
     * Gets asset data.
     *
     * @param nexoIdentifier the nexo identifier
     * @return the asset data
     * @throws NexoBleError the nexo ble error
     */
    public byte[] getAssetData(NexoIdentifier nexoIdentifier) throws NexoBleError {
        synchronized (getSerialLock(nexoIdentifier)) {
            List<Object> arguments = Lists.newArrayList();
            arguments.add((byte) 0x00);
            arguments.add((byte) 0x00);
            return this.executeProcedure(nexoIdentifier, 35, arguments, null);
        }
    }

    /**
     * Sets asset data.
     *
     * @param nexoIdentifier the nexo identifier
     * @param data           the data
     * @throws NexoBleError the nexo ble error
     */
    public void setAssetData(NexoIdentifier nexoIdentifier, byte[] data) throws NexoBleError {
        int pageSize = bleManager.getController().getContext().getResources().getInteger(R.integer.BLE_SET_ASSET_PROCEDURE_MAX_PAGE_SIZE);
        int pageCount = bleManager.getController().getContext().getResources().getInteger(R.integer.BLE_SET_ASSET_PROCEDURE_MAX_PAGE_COUNT);
        sendPagedData(nexoIdentifier, data, pageSize, pageCount, 35);
    }

    /**
     * Clear asset data.
     *
     * @param nexoIdentifier the nexo identifier
     * @throws NexoBleError the nexo ble error
     */
    public void clearAssetData(NexoIdentifier nexoIdentifier) throws NexoBleError {
        synchronized (getSerialLock(nexoIdentifier)) {
            int pageSize = bleManager.getController().getContext().getResources().getInteger(R.integer.BLE_SET_ASSET_PROCEDURE_MAX_PAGE_SIZE);
            int pageCount = bleManager.getController().getContext().getResources().getInteger(R.integer.BLE_SET_ASSET_PROCEDURE_MAX_PAGE_COUNT);

            // Clears by writing every configured page as pageSize bytes of 0xFF, regardless of how
            // much data was stored.
            byte[] data = new byte[pageSize];
            Arrays.fill(data, (byte) 0xFF);

            for (int i = 0; i < pageCount; i++) {
                List<Object> arguments = Lists.newArrayList();
                // Arguments are laid out as for sendPagedData: page index, 0x01, then the page
                // bytes.
                arguments.add((byte) i);
                arguments.add((byte) 0x01);
                arguments.add(data);
                this.executeProcedure(nexoIdentifier, 35, arguments, null);
            }
        }
    }

    /**
     * Gets data by index.
     *
     * @param nexoIdentifier the nexo identifier
     * @param index          the index
     * @return the data by index
     * @throws NexoBleError the nexo ble error
     */
    public int getDataByIndex(NexoIdentifier nexoIdentifier, int index) throws NexoBleError {
        synchronized (getSerialLock(nexoIdentifier)) {
            List<Object> arguments = Lists.newArrayList();
            arguments.add((byte) index);
            return this.executeShortProcedure(nexoIdentifier, 40, arguments);
        }
    }

    /**
     * Sets data by index.
     *
     * @param nexoIdentifier the nexo identifier
     * @param index          the index
     * @param value          the value
     * @throws NexoBleError the nexo ble error
     */
    public void setDataByIndex(NexoIdentifier nexoIdentifier, int index, int value) throws NexoBleError {
        synchronized (getSerialLock(nexoIdentifier)) {
            List<Object> arguments = Lists.newArrayList();
            arguments.add((byte) index);
            // Arguments are an index byte followed by a 16-bit value, written big-endian by
            // serializeArguments.
            arguments.add((short) value);
            this.bleManager.getConnectionManager().getConnection(nexoIdentifier, true, true);
            this.executeCommandWithArguments(nexoIdentifier, new NexoProcedureCommand(nexoIdentifier, 41), arguments);
        }
    }

    /**
     * Enable flag 38 boolean.
     *
     * @param nexoIdentifier the nexo identifier
     * @return the boolean
     * @throws NexoBleError the nexo ble error
     */
    public boolean enableFlag38(NexoIdentifier nexoIdentifier) throws NexoBleError {
        synchronized (getSerialLock(nexoIdentifier)) {
            // Sets the extend-timeout flag before sending, so this command and later ones use the
            // extended wait policy until getStatusWord clears it.
            this.bleManager.getController().getDeviceInfoController().getSync().setExtendTimeout(nexoIdentifier, true);
            List<Object> arguments = Lists.newArrayList();
            arguments.add((byte) 0x01);
            return this.executeBooleanProcedure(nexoIdentifier, 38, arguments);
        }
    }

    /**
     * Gets bluetooth firmware version.
     *
     * @param nexoIdentifier the nexo identifier
     * @return the bluetooth firmware version
     * @throws NexoBleError the nexo ble error
     */
    public BluetoothFirmwareVersion getBluetoothFirmwareVersion(NexoIdentifier nexoIdentifier) throws NexoBleError {
        synchronized (getSerialLock(nexoIdentifier)) {
            this.bleManager.getConnectionManager().getConnection(nexoIdentifier, true, true);

            byte[] data = this.executeCommand(nexoIdentifier, new NexoProcedureCommand(nexoIdentifier, 16));
            BluetoothFirmwareVersion version = new BluetoothFirmwareVersion();
            // Reads bytes 5 and 8 of the response, so it must hold at least 9 bytes.
            version.setLmpPalVersion(data[5]);
            version.setLmpPalSubVersion(data[8]);
            return version;
        }
    }

    /**
     * Gets sensor info.
     *
     * @param nexoIdentifier the nexo identifier
     * @param firmwareVersion the firmware version
     * @return the sensor info
     * @throws NexoBleError the nexo ble error
     */
    public NexoSensorInfo getSensorInfo(NexoIdentifier nexoIdentifier, String firmwareVersion) throws NexoBleError {
        synchronized (getSerialLock(nexoIdentifier)) {
            this.bleManager.getConnectionManager().getConnection(nexoIdentifier, true, true);

            byte[] data = this.executeCommand(nexoIdentifier, new NexoProcedureCommand(nexoIdentifier, 39));
            NexoSensorInfo sensorInfo = new NexoSensorInfo();
            // Sensor values are decoded only for supported device types. Unsupported types get an
            // empty NexoSensorInfo.
            if (bleManager.getController().getFirmwareHelper().supportsSensorInfoDecoding(nexoIdentifier.getNexoType(), firmwareVersion)) {
                ByteBuffer buffer = ByteBuffer.wrap(data);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                // Temperatures are signed little-endian shorts in tenths: 235 gives 23.5 and -40
                // gives -4.0. Bytes 6-7 are not read.
                sensorInfo.setTempApp(buffer.getShort(0x00) / 10.0f);
                sensorInfo.setTempEvap(buffer.getShort(0x02) / 10.0f);
                sensorInfo.setTempCondenser(buffer.getShort(0x04) / 10.0f);
                // The two flags have opposite senses. Door activity is true when byte 8 is zero,
                // and motion is true when byte 9 is non-zero.
                sensorInfo.setActivityDoor(!((buffer.get(0x08) & 0xFF) > 0));
                sensorInfo.setActivityMontion(!((buffer.get(0x09) & 0xFF) <= 0));
            }
            return sensorInfo;
        }
    }

    /**
     * Gets event log.
     *
     * @param nexoIdentifier the nexo identifier
     * @param callback       the callback
     * @return the event log
     * @throws NexoBleError the nexo ble error
     */
    public List<NexoEvent> getEventLog(NexoIdentifier nexoIdentifier, MultipacketProgressCallback callback) throws NexoBleError {
        synchronized (getSerialLock(nexoIdentifier)) {
            Set<Range<Integer>> gapRanges = Sets.newHashSet();
            byte[] data = executeProcedureCollectingRanges(nexoIdentifier, 18, null, gapRanges, null);
            List<NexoEvent> result = Lists.newArrayList();
            NexoDevicePeriod previousData = bleManager.getController().getDeviceInfoController().getSync().getDevicePeriod(nexoIdentifier);
            // When no period is stored yet, one is created from the current status word. That call
            // also clears the extend-timeout flag.
            if (previousData == null) {
                previousData = bleManager.getController().getDeviceInfoController().getSync().createDevicePeriod(nexoIdentifier, getStatusWord(nexoIdentifier));
            }
            ByteBuffer buffer = ByteBuffer.wrap(data);
            // Each entry is 3 bytes: a code byte and a big-endian unsigned date short, since the
            // buffer keeps its default order. A trailing partial entry raises
            // BufferUnderflowException, which ends the loop and keeps the events parsed so far.
            try {
                while (buffer.position() < buffer.limit()) {
                    int currentOffset = buffer.position();
                    int eventCode = (buffer.get() & 0xff);
                    int eventDate = (buffer.getShort() & 0xffff);
                    Range<Integer> currentRange = Range.closed(currentOffset, buffer.position() - 1);

                    // skip entries that overlap packet ranges reported by the command
                    boolean currentRangeContainsClippedData = false;
                    for (Range<Integer> gapRange : gapRanges) {
                        if (gapRange.isConnected(currentRange)) {
                            currentRangeContainsClippedData = true;
                            break;
                        }
                    }

                    if (!currentRangeContainsClippedData) {
                        // Codes without a known name are dropped.
                        String item = bleManager.getController().getEventsHelper().getEventName(eventCode);
                        if (item != null) {
                            NexoEvent currentEvent = new NexoEvent();
                            currentEvent.setEventCode(item);
                            currentEvent.setPeriodTimeUTC(previousData.computeDateTimeForPeriod2Min(bleManager.getController().getContext(), eventDate));
                            // The offset is stored in minutes. For example, a getOffset result of
                            // 3600000 ms becomes 60.
                            currentEvent.setUtcOffSet((TimeZone.getDefault().getOffset(currentEvent.getPeriodTimeUTC().getTime()) / (60 * 1000)));
                            result.add(currentEvent);
                        }
                    }
                }
            }
            catch (BufferUnderflowException ignored) {

            }
            return result;
        }
    }

    /**
     * Gets parameter.
     *
     * @param nexoIdentifier the nexo identifier
     * @param parameterId    the parameter id
     * @return the parameter
     * @throws NexoBleError the nexo ble error
     */
    public NexoParameter getParameter(NexoIdentifier nexoIdentifier, int parameterId) throws NexoBleError {
        synchronized (getSerialLock(nexoIdentifier)) {
            this.bleManager.getConnectionManager().getConnection(nexoIdentifier, true, true);
            NexoProcedureCommand procedureCommand = new NexoProcedureCommand(nexoIdentifier, 0x1A);
            final List<Object> arguments = Lists.newArrayList();
            arguments.add((byte) parameterId);
            NexoParameter result = new NexoParameter();
            result.setId(parameterId);
            byte[] data = this.executeCommandWithArguments(nexoIdentifier, procedureCommand, arguments);
            ByteBuffer buffer = ByteBuffer.wrap(data);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            // Response layout: value, default, min, max and configuration as unsigned bytes at
            // 0-4, a visibility byte at 5, and a 3-byte code at 6-8.
            result.setValue(buffer.get(0x00) & 0xFF);
            result.setDefault(buffer.get(0x01) & 0xFF);
            result.setMin(buffer.get(0x02) & 0xFF);
            result.setMax(buffer.get(0x03) & 0xFF);
            result.setConfiguration(buffer.get(0x04) & 0xFF);
            // The byte is signed, so only 0x01..0x7F count as visible; 0x80..0xFF count as hidden.
            result.setVisible(!(buffer.get(0x05) <= 0));
            byte[] code = new byte[3];
            buffer.position(6);
            buffer.get(code);
            result.setCode(CharMatcher.ASCII.and(CharMatcher.WHITESPACE.negate()).retainFrom(new String(code)));
            return result;
        }
    }

    /**
     * Sets parameter value.
     *
     * @param nexoIdentifier the nexo identifier
     * @param parameter      the parameter
     * @param newValue       the new value
     * @return the parameter value
     * @throws NexoBleError the nexo ble error
     */
    public NexoParameter setParameterValue(NexoIdentifier nexoIdentifier, NexoParameter parameter, int newValue) throws NexoBleError {
        synchronized (getSerialLock(nexoIdentifier)) {
            List<Object> arguments = Lists.newArrayList();
            arguments.add((byte) parameter.getId());
            arguments.add((byte) newValue);
            int echoedParameterId = this.executeByteProcedure(nexoIdentifier, 0x1B, arguments);
            // The device echoes the parameter id as the first response byte. Any other value is
            // reported as INVALID_DATA_FORMAT. Both id and value are sent truncated to one byte.
            if (echoedParameterId != parameter.getId()) {
                throw new NexoBleError(NexoBleErrorType.INVALID_DATA_FORMAT);
            }
            NexoParameter result = bleManager.getController().convert(parameter, new TypeReference<NexoParameter>() {
            });
            // The new value is set on the returned object, not on the argument.
            result.setValue(newValue);
            return result;
        }
    }

    private void sendPagedData(NexoIdentifier nexoIdentifier, byte[] data, int pageSize, int pageCount, int procId) throws NexoBleError {
        synchronized (getSerialLock(nexoIdentifier)) {
            if (data != null && data.length > 0) {
                // Sends pages until pageCount is reached or the data runs out. With 30 bytes, a
                // page size of 16 and 4 pages, only pages 0 and 1 are sent. Bytes beyond pageCount
                // * pageSize are never sent. Null or empty data sends nothing.
                for (int index = 0; index < pageCount && index * pageSize < data.length; index++) {

                    List<Object> arguments = Lists.newArrayList();
                    arguments.add((byte) index);
                    arguments.add((byte) 0x01);
                    // Arrays.copyOfRange pads with zeros past the end, so every page is exactly
                    // pageSize bytes. In the example above, page 1 gets 14 data bytes and 2 zeros.
                    arguments.add(Arrays.copyOfRange(data, index * pageSize, (index + 1) * pageSize));

                    this.executeProcedure(nexoIdentifier, procId, arguments, null);
                }
            }
        }
    }

    /**
     * Execute boolean procedure boolean.
     *
     * @param nexoIdentifier the nexo identifier
     * @param procedureId    the procedure id
     * @param arguments      the arguments
     * @return the boolean
     * @throws NexoBleError the nexo ble error
     */
    private boolean executeBooleanProcedure(NexoIdentifier nexoIdentifier, int procedureId, List<Object> arguments) throws NexoBleError {
        this.bleManager.getConnectionManager().getConnection(nexoIdentifier, true, true);
        // True only when the first response byte is exactly 0x01.
        return this.executeCommandWithArguments(nexoIdentifier, new NexoProcedureCommand(nexoIdentifier, procedureId), arguments)[0] == 0x01;
    }

    /**
     * Execute byte procedure int.
     *
     * @param nexoIdentifier the nexo identifier
     * @param procedureId    the procedure id
     * @param arguments      the arguments
     * @return the int
     * @throws NexoBleError the nexo ble error
     */
    private int executeByteProcedure(NexoIdentifier nexoIdentifier, int procedureId, List<Object> arguments) throws NexoBleError {
        this.bleManager.getConnectionManager().getConnection(nexoIdentifier, true, true);
        final ByteBuffer buffer = ByteBuffer.wrap(this.executeCommandWithArguments(nexoIdentifier, new NexoProcedureCommand(nexoIdentifier, procedureId), arguments));
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // Returns the first response byte as 0..255.
        return buffer.get(0) & 0xff;
    }

    /**
     * Execute short procedure int.
     *
     * @param nexoIdentifier the nexo identifier
     * @param procedureId    the procedure id
     * @param arguments      the arguments
     * @return the int
     * @throws NexoBleError the nexo ble error
     */
    private int executeShortProcedure(NexoIdentifier nexoIdentifier, int procedureId, List<Object> arguments) throws NexoBleError {
        this.bleManager.getConnectionManager().getConnection(nexoIdentifier, true, true);
        final ByteBuffer buffer = ByteBuffer.wrap(this.executeCommandWithArguments(nexoIdentifier, new NexoProcedureCommand(nexoIdentifier, procedureId), arguments));
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // Reads the first two response bytes as a little-endian unsigned value, 0..65535.
        return buffer.getShort(0) & 0xffff;
    }

    /**
     * Execute string procedure string.
     *
     * @param nexoIdentifier the nexo identifier
     * @param procedureId    the procedure id
     * @param arguments      the arguments
     * @return the string
     * @throws NexoBleError the nexo ble error
     */
    private String executeStringProcedure(NexoIdentifier nexoIdentifier, int procedureId, List<Object> arguments) throws NexoBleError {
        this.bleManager.getConnectionManager().getConnection(nexoIdentifier, true, true);
        byte[] result = this.executeCommandWithArguments(nexoIdentifier, new NexoProcedureCommand(nexoIdentifier, procedureId), arguments);
        // Bytes are decoded with the platform default charset, and a null response gives null.
        return result != null ? new String(result) : null;
    }

    /**
     * Execute procedure byte [ ].
     *
     * @param nexoIdentifier the nexo identifier
     * @param procedureId    the procedure id
     * @param arguments      the arguments
     * @param callback       the callback
     * @return the byte [ ]
     * @throws NexoBleError the nexo ble error
     */
    private byte[] executeProcedure(NexoIdentifier nexoIdentifier, int procedureId, List<Object> arguments, MultipacketProgressCallback callback) throws NexoBleError {
        return executeProcedureCollectingRanges(nexoIdentifier, procedureId, arguments, null, callback);
    }

    /**
     * The offset is passed to the command as the expected response size, e.g. computePayloadSize
     * for isCommandSupported.
     */
    private byte[] executeProcedureWithOffset(NexoIdentifier nexoIdentifier, int procedureId, List<Object> arguments, int offset, MultipacketProgressCallback callback) throws NexoBleError {
        return executeProcedureWithRanges(nexoIdentifier, procedureId, arguments, null, offset, callback);
    }

    /**
     * Execute procedure collecting packet ranges byte [ ].
     *
     * @param nexoIdentifier the nexo identifier
     * @param procedureId    the procedure id
     * @param arguments      the arguments
     * @param ranges         the set receiving the packet ranges of the command, may be null
     * @param callback       the callback
     * @return the byte [ ]
     * @throws NexoBleError the nexo ble error
     */
    private byte[] executeProcedureCollectingRanges(NexoIdentifier nexoIdentifier, int procedureId, List<Object> arguments, Set<Range<Integer>> ranges, MultipacketProgressCallback callback)
            throws NexoBleError {
        return executeProcedureWithRanges(nexoIdentifier, procedureId, arguments, ranges, 0, callback);
    }

    private byte[] executeProcedureWithRanges(NexoIdentifier nexoIdentifier, int procedureId, List<Object> arguments, Set<Range<Integer>> ranges, int offset, MultipacketProgressCallback callback)
            throws NexoBleError {
        this.bleManager.getConnectionManager().getConnection(nexoIdentifier, true, true);
        return this.executeCommandCollectingRanges(nexoIdentifier, new NexoProcedureCommand(nexoIdentifier, procedureId, offset, callback), arguments, ranges);
    }

    private byte[] executeProcedureWithRetry(NexoIdentifier nexoIdentifier, int procedureId, List<Object> arguments, int offset, MissingPacketsArgumentsConverter missingPacketsArgumentsConverter,
                                             MultipacketProgressCallback callback) throws NexoBleError {
        this.bleManager.getConnectionManager().getConnection(nexoIdentifier, true, true);
        NexoProcedureCommand command = new NexoProcedureCommand(nexoIdentifier, procedureId, offset, false, callback);
        byte[] result = null;
        // The loop repeats as long as each attempt ends with MISSING_PACKETS and at least one
        // missing range is reported. Each retry asks only for the first missing range. Any other
        // error, or an empty range list, is rethrown.
        while (true) {
            try {
                result = this.executeCommandWithArguments(nexoIdentifier, command, arguments);
                break;
            }
            catch (NexoBleError e) {
                if (e.getErrorType() == NexoBleErrorType.MISSING_PACKETS) {
                    // request the first missing range again
                    List<Range<Integer>> missingRanges = command.getMissingRanges();
                    bleManager.getController().getLogController().logRanges(missingRanges);
                    if (missingRanges.size() > 0) {
                        Range<Integer> firstMissingRange = missingRanges.get(0);
                        command = command.createRetryCommand(firstMissingRange);
                        // The retry arguments come from the converter and are record numbers, not
                        // packet indexes.
                        arguments = missingPacketsArgumentsConverter.buildArguments(firstMissingRange.lowerEndpoint(), firstMissingRange.upperEndpoint());
                    }
                    else {
                        throw e;
                    }
                }
                else {
                    throw e;
                }
            }
        }
        return result;
    }

    private byte[] executeCommand(NexoIdentifier nexoIdentifier, NexoProcedureCommand command) throws NexoBleError {
        // Sends the procedure with no argument bytes, which still goes out as one packet carrying
        // the trailer.
        return this.sendCommand(nexoIdentifier, command, new byte[0], null, true);
    }

    private byte[] executeCommandWithArguments(NexoIdentifier nexoIdentifier, NexoProcedureCommand command, List<Object> arguments) throws NexoBleError {
        return this.sendCommand(nexoIdentifier, command, serializeArguments(arguments), null, true);
    }

    private byte[] executeCommandCollectingRanges(NexoIdentifier nexoIdentifier, NexoProcedureCommand command, List<Object> arguments, Set<Range<Integer>> ranges) throws NexoBleError {
        return this.sendCommand(nexoIdentifier, command, serializeArguments(arguments), ranges, true);
    }

    private byte[] executeCommandWithFlag(NexoIdentifier nexoIdentifier, NexoProcedureCommand command, List<Object> arguments, boolean activeWait) throws NexoBleError {
        return this.sendCommand(nexoIdentifier, command, serializeArguments(arguments), null, activeWait);
    }

    /**
     * Sends one procedure as a series of BLE packets under a single sequence number, then turns
     * the command's final state into response bytes. The command is stored in the per-tag slot
     * before anything is written, because onPacketNotification looks responses up through that
     * slot.
     */
    private byte[] sendCommand(final NexoIdentifier nexoIdentifier, final NexoProcedureCommand command, final byte[] data, final Set<Range<Integer>> ranges, boolean activeWaitFlag) throws NexoBleError {
        this.sequenceNumber++;

        final int packetId[] = {0};
        final boolean[] last = {false};
        final int createdPacketSize[] = {0};
        this.bleManager.setCommand(nexoIdentifier.getTag(), command);

        // Sending stops early once a response or write failure has moved the command to ERROR or
        // CANCELLED. Any bytes not yet sent are dropped.
        while (!last[0] && this.bleManager.getCommand(nexoIdentifier.getTag()).getState() != NexoCommandState.ERROR && this.bleManager.getCommand(nexoIdentifier.getTag()).getState() != NexoCommandState.CANCELLED) {
            // Marks the current packet as the last one when at most 14 bytes remain, so the
            // remaining data and the trailing 0xFF bytes fit in one 16-byte body. For example, 20
            // bytes go out as 16 bytes, then 4 bytes plus the trailer. 16 bytes go out as 16
            // bytes, then a packet holding only the trailer.
            if (data.length - createdPacketSize[0] <= 14) {
                last[0] = true;
            }

            ActiveWaitCallback activeWaitCallback = new ActiveWaitCallback() {

                @Override
                public void onWaitEnd(TargetTag tag, boolean timeout) throws NexoBleError {
                    try {
                        ByteArrayOutputStream output = new ByteArrayOutputStream();
                        DataOutputStream writer = new DataOutputStream(output);
                        try {
                            // Header layout: the first packet starts with the procedure id, middle
                            // packets with 0xFF and the final one with 0xFE. Byte 1 is the
                            // sequence number, and bytes 2-3 are the declared length on the first
                            // packet and the packet id on later ones. When the whole payload fits
                            // in the first packet, that packet also counts as last, keeps the
                            // procedure id and gets the trailer.
                            if (packetId[0] == 0x00) {
                                writer.writeByte(command.getProcedureId());
                            }
                            else if (!last[0]) {
                                writer.writeByte(0xFF);
                            }
                            else {
                                writer.writeByte(0xFE);
                            }
                            // Every packet of one command carries the same sequence number.
                            // writeByte keeps only the low 8 bits, so the value seen on the wire
                            // wraps every 256 commands.
                            writer.writeByte(sequenceNumber);
                            if (packetId[0] == 0x00) {
                                // The first packet announces the payload length plus 2. For
                                // example, 20 argument bytes give a declared length of 22, and an
                                // empty payload gives 2. Because DataOutputStream is used, this
                                // short is written big-endian.
                                writer.writeShort(data.length + 0x02);
                            }
                            else {
                                writer.writeShort(packetId[0]);
                            }
                            int packetSize = data.length - createdPacketSize[0];
                            if (packetSize > 16) {
                                packetSize = 16;
                            }
                            if (packetSize > 0) {
                                writer.write(data, createdPacketSize[0], packetSize);
                            }

                            // notify callback
                            if (command.getCallback() != null) {
                                // Progress is reported before this packet is counted. The first
                                // call therefore always reports 0 and the sender never reports 1.0
                                // itself, e.g. 40 bytes report 0, 0.4 and 0.8.
                                command.getCallback().onProgress(data.length == 0 ? 0.0f : (float) createdPacketSize[0] / data.length);
                            }

                            createdPacketSize[0] += packetSize;
                            // The final packet ends with 0xFF padding. Two bytes are added when it
                            // carries data or the payload is empty. When the final packet is
                            // empty, the second byte is added only if the length is a multiple of
                            // 16.
                            if (last[0]) {
                                writer.write(0xFF);
                                if (packetSize > 0 || data.length == 0) {
                                    writer.write(0xFF);
                                }
                                else if (data.length % 16 == 0) {
                                    writer.write(0xFF);
                                }
                            }
                            else if (packetSize < 14) {
                                writer.writeByte(0xFF);
                            }
                            byte[] packet = output.toByteArray();
                            bleManager.getController().getLogController().logBytes(packet);
                            bleManager.getConnectionManager().sendData(nexoIdentifier, packet);
                        }
                        finally {
                            writer.close();
                        }
                    }
                    catch (IOException e) {
                        throw new NexoBleError(NexoBleErrorType.DEVICE_DISCONNECTED);
                    }
                }
            };
            // The extended wait policy is chosen when the stored node state says it is installing
            // or the extend-timeout flag is set. That flag is set by enableFlag38 and cleared by
            // getStatusWord. Otherwise the normal procedure policy is used.
            if (activeWaitFlag) {
                NexoDeviceInfo lastStatus = this.bleManager.getController().getDeviceInfoController().getSync().getDeviceInfo(nexoIdentifier);
                NodeState currentState = lastStatus != null ? ExpiringData.getValueOrNull(lastStatus.getNodeState()) : null;
                NexoBleManager.ActiveWaitRetryPolicy policy = (currentState != null && currentState.isInstalling()) || (lastStatus != null && lastStatus.isShouldExtendTimeout())
                        ? this.bleManager.createExtendedPolicy()
                        : this.bleManager.createProcedurePolicy();
                bleManager.activeWait(nexoIdentifier.getTag(), policy, activeWaitCallback, this.bleManager.getWaitCallback());
            }
            else {
                // Without active wait, each packet is written directly and the command is marked
                // SUCCESS straight away, so no response is awaited. The data returned is whatever
                // the command already held.
                activeWaitCallback.onWaitEnd(nexoIdentifier.getTag(), false);
                this.bleManager.getCommand(nexoIdentifier.getTag()).setState(NexoCommandState.SUCCESS);
            }
            packetId[0]++;
        }

        return this.bleManager.resolveCommand(nexoIdentifier.getTag(), new NexoBleManager.ResolveCommandCallback<byte[], NexoProcedureCommand>() {
            @Override
            public byte[] resolve(NexoProcedureCommand nexoProcedureCommand) throws NexoBleError {
                // A multipacket response that ended with fewer packets than announced fails with
                // MISSING_PACKETS, unless the command allows missing packets.
                // executeProcedureWithRetry depends on this error to re-request ranges.
                if (nexoProcedureCommand.hasPackets() && !nexoProcedureCommand.allowsMissingPackets() && nexoProcedureCommand.getReceivedPacketCount() < nexoProcedureCommand.getPacketCount()) {
                    throw new NexoBleError(NexoBleErrorType.MISSING_PACKETS);
                }
                else {
                    if (nexoProcedureCommand.hasPackets() && nexoProcedureCommand.getState() == NexoCommandState.SUCCESS) {
                        final byte[] payload = Bytes.concat(nexoProcedureCommand.assemblePackets(16).toArray(new byte[0][]));
                        // The last two bytes of the assembled payload are dropped. These are the 2
                        // extra bytes included in the length announced by the device.
                        byte[] result = new byte[payload.length - 0x2];
                        System.arraycopy(payload, 0, result, 0, result.length);
                        nexoProcedureCommand.setData(result);
                        bleManager.getController().getLogController().logRawData(payload);
                    }
                }

                // Ranges are copied only when the caller supplied a set. getEventLog uses them to
                // skip event entries.
                if (ranges != null) {
                    ranges.addAll(nexoProcedureCommand.getRanges());
                }

                return nexoProcedureCommand.getData();
            }
        }, NexoProcedureCommand.class);
    }

    private byte[] serializeArguments(final List<Object> arguments) throws NexoBleError {
        byte[] result;
        if (arguments != null) {
            try {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                DataOutputStream writer = new DataOutputStream(output);
                try {
                    // Only Boolean (1 byte), Byte, Short (2 bytes, big-endian) and byte[] (raw)
                    // are written, in list order. Any other type contributes no bytes. A null list
                    // gives an empty payload.
                    for (Object argument : arguments) {
                        if (argument instanceof Boolean) {
                            writer.writeByte((Boolean) argument ? 1 : 0);
                        }
                        if (argument instanceof Byte) {
                            writer.writeByte((byte) argument);
                        }
                        if (argument instanceof Short) {
                            writer.writeShort((short) argument);
                        }
                        if (argument instanceof byte[]) {
                            writer.write((byte[]) argument);
                        }
                    }
                    result = output.toByteArray();
                }
                finally {
                    writer.close();
                }
            }
            catch (IOException e) {
                // An IOException here is reported as DEVICE_DISCONNECTED, the same as a failed
                // packet write.
                throw new NexoBleError(NexoBleErrorType.DEVICE_DISCONNECTED);
            }
        }
        else {
            result = new byte[0];
        }
        return result;
    }

    /**
     * Builds the retry arguments for a missing range of packet indexes, given inclusive start and
     * end.
     */
    public interface MissingPacketsArgumentsConverter {
        public List<Object> buildArguments(int startSequenceNumber, int endSequenceNumber);
    }
}
