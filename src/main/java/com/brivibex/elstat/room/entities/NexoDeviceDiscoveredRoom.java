/*
 * Pairs a device identifier with a MAC address string and the millisecond time of the event. The
 * constructor derives a UTC date string from that time.
 */
package com.brivibex.elstat.room.entities;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class NexoDeviceDiscoveredRoom {
    private Long id;
    private String nexoIdentifier;
    /**
     * Stored exactly as passed in; no format check is made on the address text.
     */
    private String macAddress;
    private Long logTime;
    private String date;

    public NexoDeviceDiscoveredRoom(String nexoIdentifier, String macAddress, Long logTime) {
        this.nexoIdentifier = nexoIdentifier;
        this.macAddress = macAddress;
        this.logTime = logTime;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Because the zone is UTC, the stored date can differ from the device's local clock by the
        // local offset. For example, logTime 0 is stored as "1970-01-01 00:00:00" everywhere.
        this.date = simpleDateFormat.format(logTime);
    }


    public Long getId() {
        return id;
    }

    public String getNexoIdentifier() {
        return nexoIdentifier;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public Long getLogTime() {
        return logTime;
    }

    public String getDate() {
        return date;
    }


}
