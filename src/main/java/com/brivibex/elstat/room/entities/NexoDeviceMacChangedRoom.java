/*
 * Records that the device with the given identifier moved from one MAC address to another. It
 * keeps the log time and a UTC stamp made once at construction, and exposes only getters.
 */
package com.brivibex.elstat.room.entities;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class NexoDeviceMacChangedRoom {
    private Long id;
    private String nexoIdentifier;
    private String oldMacAddress;
    private String newMacAddress;
    private Long logTime;
    private String date;

    public NexoDeviceMacChangedRoom(String nexoIdentifier, String oldMacAddress, String newMacAddress, Long logTime) {
        this.nexoIdentifier = nexoIdentifier;
        this.oldMacAddress = oldMacAddress;
        this.newMacAddress = newMacAddress;
        this.logTime = logTime;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Without setTimeZone the stamp would use the device's default zone, so the same logTime
        // would read differently on devices set to different zones.
        this.date = simpleDateFormat.format(logTime);
    }

    public Long getId() {
        return id;
    }

    public String getNexoIdentifier() {
        return nexoIdentifier;
    }

    public String getOldMacAddress() {
        return oldMacAddress;
    }

    public String getNewMacAddress() {
        return newMacAddress;
    }

    public Long getLogTime() {
        return logTime;
    }

    public String getDate() {
        return date;
    }
}
