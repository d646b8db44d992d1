/*
 * Records a device's name, address, state text and status code with the time it was logged. That
 * time is also formatted once, at construction, into a UTC text stamp, so getDate does no
 * formatting.
 */
package com.brivibex.elstat.room.entities;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceConnectionStateChangedRoom {
    private Long id;
    private String deviceName;
    private String deviceAddress;
    private String deviceState;
    private int status;
    private Long logTime;
    private String date;

    public DeviceConnectionStateChangedRoom(String deviceName, String deviceAddress, String deviceState, int status, Long logTime) {
        this.deviceName = deviceName;
        this.deviceAddress = deviceAddress;
        this.deviceState = deviceState;
        this.status = status;
        this.logTime = logTime;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // logTime is read as milliseconds since the epoch: 0 gives "1970-01-01 00:00:00" and
        // 90061000 gives "1970-01-02 01:01:01". A null logTime makes format throw
        // IllegalArgumentException.
        this.date = simpleDateFormat.format(logTime);
    }

    public Long getId() {
        return id;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public String getDeviceState() {
        return deviceState;
    }

    public int getStatus() {
        return status;
    }

    public Long getLogTime() {
        return logTime;
    }

    public String getDate() {
        return date;
    }
}
