/*
 * Records a NexoDeviceInfo.NexoDeviceState for a device identifier at a given millisecond time. It
 * also stores the same moment as a UTC "yyyy-MM-dd HH:mm:ss" string.
 */
package com.brivibex.elstat.room.entities;

import com.brivibex.elstat.model.device.NexoDeviceInfo;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceConnectionStateRoom {
    /**
     * The constructor never assigns id, so it stays null within this class.
     */
    private Long id;
    private String nexoIdentifier;
    private NexoDeviceInfo.NexoDeviceState state;
    private Long logTime;
    private String date;

    public DeviceConnectionStateRoom(String nexoIdentifier, NexoDeviceInfo.NexoDeviceState state, Long logTime) {
        this.nexoIdentifier = nexoIdentifier;
        this.state = state;
        this.logTime = logTime;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // format receives the boxed Long and treats it as epoch milliseconds. Passing a null
        // logTime throws IllegalArgumentException here rather than storing a null date.
        this.date = simpleDateFormat.format(logTime);
    }

    public Long getId() {
        return id;
    }

    public String getNexoIdentifier() {
        return nexoIdentifier;
    }

    public NexoDeviceInfo.NexoDeviceState getState() {
        return state;
    }

    public Long getLogTime() {
        return logTime;
    }

    public String getDate() {
        return date;
    }
}
