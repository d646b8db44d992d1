/*
 * Logs one operation on a device: the identifier, the device name, a
 * LogControllerApi.NexoDeviceOperation and its LogControllerApi.OperationCause, with the time in
 * milliseconds. The constructor copies these values and derives a UTC date string from logTime.
 * Only getters follow, so the object does not change afterwards.
 */
package com.brivibex.elstat.room.entities;

import com.brivibex.elstat.controller.controllers.LogControllerApi;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceOperationRoom {
    /**
     * Left unassigned by the constructor, so new instances carry a null id.
     */
    private Long id;

    private String nexoIdentifier;

    private String deviceName;

    private LogControllerApi.NexoDeviceOperation operation;

    private LogControllerApi.OperationCause cause;

    private Long logTime;

    private String date;

    public DeviceOperationRoom(
            String nexoIdentifier,
            String deviceName,
            LogControllerApi.NexoDeviceOperation operation,
            LogControllerApi.OperationCause cause,
            Long logTime) {
        this.nexoIdentifier = nexoIdentifier;
        this.deviceName = deviceName;
        this.operation = operation;
        this.cause = cause;
        this.logTime = logTime;
        // A fresh SimpleDateFormat for each object means no formatter state is shared between
        // threads. With UTC and Locale.US, logTime 1000 gives "1970-01-01 00:00:01".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.date = simpleDateFormat.format(logTime);

    }

    public Long getId() {
        return id;
    }

    public String getNexoIdentifier() {
        return nexoIdentifier;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public LogControllerApi.NexoDeviceOperation getOperation() {
        return operation;
    }

    public LogControllerApi.OperationCause getCause() {
        return cause;
    }

    public Long getLogTime() {
        return logTime;
    }

    public String getDate() {
        return date;
    }
}
