/*
 * Notes a device identifier with the millisecond time it was logged, plus that time as UTC text;
 * no other detail is kept.
 */
package com.brivibex.elstat.room.entities;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class MissingPacketsInfoRoom {
    private Long id;
    private String nexoIdentifier;
    private Long logTime;
    private String date;

    public MissingPacketsInfoRoom(String nexoIdentifier, Long logTime) {
        this.nexoIdentifier = nexoIdentifier;
        this.logTime = logTime;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The date is fixed at construction. logTime 3600000 formats as "1970-01-01 01:00:00" in
        // UTC, and a null logTime throws IllegalArgumentException.
        this.date = simpleDateFormat.format(logTime);
    }

    public Long getId() {
        return id;
    }

    public String getNexoIdentifier() {
        return nexoIdentifier;
    }

    public Long getLogTime() {
        return logTime;
    }

    public String getDate() {
        return date;
    }
}
