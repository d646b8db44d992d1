/*
 * Notification objects that can only be built through the static factories, because the
 * constructor is private. Each factory sets an EventType, an untyped payload and sometimes an
 * extra. There are no setters, so these fields are fixed once the factory returns. Listeners
 * switch on getType and cast payload and extra to whatever the matching factory stored. Boxed
 * primitives travel in extra: a Boolean for the device-list event and an Integer request id for
 * the two device-manager events.
 */
package com.brivibex.elstat.request;

import com.brivibex.elstat.model.commissioning.CommissioningConfig;
import com.brivibex.elstat.model.device.NexoDeviceInfo;
import com.brivibex.elstat.model.device.NexoIdentifier;

import java.util.List;

@SuppressWarnings("unused")
public class Event {

    /**
     * payload is the device list and extra the isBle flag boxed as a Boolean. Listeners must cast
     * both.
     */
    public static Event deviceInfoListChanged(List<NexoDeviceInfo> deviceInfo, boolean isBle) {
        Event event = new Event();
        event.type = EventType.DEVICE_INFO_LIST_CHANGED;
        event.payload = deviceInfo;
        event.extra = isBle;
        return event;
    }

    /**
     * payload is the identifier of the disconnected device; extra stays null.
     */
    public static Event deviceDisconnected(NexoIdentifier identifier) {
        Event event = new Event();
        event.type = EventType.DEVICE_DISCONNECTED;
        event.payload = identifier;
        return event;
    }

    /**
     * payload is the state boxed as an Integer, so listeners cast to Integer rather than int.
     */
    public static Event cloudUploadStateChanged(int state) {
        Event event = new Event();
        event.type = EventType.CLOUD_UPLOAD_STATE_CHANGED;
        event.payload = state;
        return event;
    }

    /**
     * payload is the RequestError; extra stays null.
     */
    public static Event deviceDiscoveryError(RequestError error) {
        Event event = new Event();
        event.type = EventType.DEVICE_DISCOVERY_ERROR;
        event.payload = error;
        return event;
    }

    /**
     * Same payload layout as deviceDiscoveryError. Only the type tells the two apart.
     */
    public static Event requestBackgroundError(RequestError error) {
        Event event = new Event();
        event.type = EventType.REQUEST_BACKGROUND_ERROR;
        event.payload = error;
        return event;
    }

    /**
     * payload is the device identifier and extra a boxed Integer request id; listeners must cast
     * both.
     */
    public static Event deviceManagerDownloadingData(NexoIdentifier identifier, int requestId) {
        Event event = new Event();
        event.type = EventType.DEVICE_MANAGER_DOWNLOADING_DATA;
        event.payload = identifier;
        event.extra = requestId;
        return event;
    }

    /**
     * payload is the config, extra a boxed Integer request id.
     */
    public static Event deviceManagerCommissioningController(CommissioningConfig config, int requestId) {
        Event event = new Event();
        event.type = EventType.DEVICE_MANAGER_COMMISSIONING_CONTROLLER;
        event.payload = config;
        event.extra = requestId;
        return event;
    }

    /**
     * payload is the progress text; extra stays null.
     */
    public static Event bluetoothRecoveryProgress(String message) {
        Event event = new Event();
        event.type = EventType.BLUETOOTH_RECOVERY_PROGRESS;
        event.payload = message;
        return event;
    }

    /**
     * Carries no payload or extra; both getters return null for this type.
     */
    public static Event bluetoothRecoveryFinished() {
        Event event = new Event();
        event.type = EventType.BLUETOOTH_RECOVERY_FINISHED;
        return event;
    }

    /**
     * Listeners dispatch on these values. The payload class depends on which factory produced the
     * event.
     */
    public enum EventType {
        CLOUD_UPLOAD_STATE_CHANGED,
        DEVICE_INFO_LIST_CHANGED,
        DEVICE_DISCOVERY_ERROR,
        DEVICE_DISCONNECTED,
        DEVICE_MANAGER_DOWNLOADING_DATA,
        DEVICE_MANAGER_COMMISSIONING_CONTROLLER,
        REQUEST_BACKGROUND_ERROR,
        BLUETOOTH_RECOVERY_PROGRESS,
        BLUETOOTH_RECOVERY_FINISHED,
        BLE_PROCEDURE_PACKET_RECEIVED,
        BLE_PROCEDURE_PACKET_SENT,
        DEVICE_INFO_ALERT,
        RELAY_STATES_READY,
        DEVICE_UNPLUGGED,
    }

    private Event() {
        // only access from static method
    }

    /**
     * payload is the packet as hex text; received tells a packet from the controller from one sent to it.
     */
    public static Event blePacket(boolean received, String data) {
        Event event = new Event();
        // Direction is encoded in the type rather than the payload, so one factory yields two
        // distinct event types.
        event.type = received ? EventType.BLE_PROCEDURE_PACKET_RECEIVED : EventType.BLE_PROCEDURE_PACKET_SENT;
        event.payload = data;
        return event;
    }

    /**
     * payload is the device list; unlike deviceInfoListChanged, no BLE flag is attached.
     */
    public static Event deviceInfoAlert(List<NexoDeviceInfo> deviceInfoList) {
        Event event = new Event();
        event.type = EventType.DEVICE_INFO_ALERT;
        event.payload = deviceInfoList;
        return event;
    }

    /**
     * Signals by type alone; payload and extra are null.
     */
    public static Event deviceUnplugged() {
        Event event = new Event();
        event.type = EventType.DEVICE_UNPLUGGED;
        return event;
    }

    /**
     * Assigned only inside the factories. Fields a factory does not set remain null.
     */
    private EventType type;
    private Object payload;
    private Object extra;

    public EventType getType() {
        return type;
    }

    public Object getPayload() {
        return payload;
    }

    public Object getExtra() {
        return extra;
    }

}
