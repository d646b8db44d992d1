/*
 * Declares the logging surface for the device link and app activity. It covers raw packets and
 * counters per procedure and request, Bluetooth connection results, device state and detail
 * changes, operations with their cause, URL messages with or without a code, warnings, raw bytes,
 * ranges and UI traces. Two further calls export the log for email or save it to disk. The nested
 * enums supply the operation and cause values that logDeviceOperation records.
 */
package com.brivibex.elstat.controller.controllers;

import android.bluetooth.BluetoothDevice;

import com.brivibex.elstat.model.device.NexoDeviceInfo;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.google.common.collect.Range;

import java.util.List;

public interface LogControllerApi {
    /**
     * Packets and counters are keyed by the same procedureId and requestId pair.
     */
    void logPacket(int procedureId, int requestId, byte[] data);
    void logPacketWithFlags(int procedureId, int requestId, byte[]data, int insertIndex);
    void logCounters(int procedureId, int requestId, int receivedPacketsNumber, int expectedPacketsNumber);
    void logDeviceConnection(BluetoothDevice device, int connectionErrorCode, int connectionState);

    void logDeviceState(NexoIdentifier deviceIdentifier, NexoDeviceInfo.NexoDeviceState state);
    void logDeviceOperation(NexoIdentifier deviceIdentifier, NexoDeviceInfo deviceInfo, NexoDeviceOperation nexoOperation, OperationCause cause);
    void logDeviceMessage(NexoIdentifier deviceIdentifier, String deviceAddress);
    /**
     * Takes the new MAC address before the old one.
     */
    void logDeviceDetail(NexoIdentifier deviceIdentifier, String newMacAddress, String oldMacAddress);
    void logMessageWithCode(String url, int code, String callGroup);
    void logMessage(String url, String callGroup);
    void logRanges(List<Range<Integer>> ranges);
    void logBytes(byte[] out);

    void logWarning(String url, String callGroup);
    void logRawData(byte[] result);
    /**
     * Arguments are (className, methodName), stored as a UI trace entry.
     */
    void logUiTrace(String className, String methodName);

    /**
     * These are the only two methods here that return a value; every logging call returns nothing.
     */
    int exportLogForEmail();
    int saveLogOnDisk();

    /**
     * Connection steps passed as nexoOperation to logDeviceOperation.
     */
    public enum NexoDeviceOperation {
        CONNECT, DISCONNECT, DISCOVER_SERVICES, ESTABLISH_IO_CHARACTERISTICS, CONNECTION_CANCELLED
    }

    /**
     * Causes passed with an operation: app-initiated reasons first, then BLE error causes, then
     * device-side conditions, with UNKNOWN last.
     */
    public enum OperationCause {
        NOT_DISCONNECTED_WHEN_CONNECTION_STARTED,
        CONNECTION_REQUEST_ABORTED,
        BLUETOOTH_RECOVERY_LEFTOVERS_CLEARING,
        ALL_DEVICES_DISCONNECTION,
        LEAVING_DEVICE_SCREEN,
        LEAVING_COMMISSIONING_SCREEN,
        DECOMMISSIONING_FINISHED,
        AUTOSYNC_BG_SERVICE_INITIATED,
        OS_REPORTED_DISCONNETED_STATE,
        BACKGROUND_SYNC_FINISHED,
        PARAMETERES_UPDATE_FINISHED,
        TEST_CASE_FINISHED,

        BLE_ERROR_BT_TURNED_OFF,
        BLE_ERROR_TIMEOUT,
        BLE_ERROR_MISSING_PACKETS,
        BLE_ERROR_NOT_FOUND,
        BLE_ERROR_PROCEDURE,
        BLE_ERROR_DEVICE_DISCONNECTED,
        BLE_ERROR_UNKNOWN,
        BLE_ERROR_INVALID_DATA_FORMAT,
        BLE_ERROR_DATA_SOURCE_NOT_FOUND,
        BLE_ERROR_UNAUTHORIZED_ACCESS,

        DEVICE_UPDATE_REQUIRED,
        OTHER_DEVICE_CONNECTING,
        DEVICE_MAC_CHANGED,

        UNKNOWN;
    }
}
