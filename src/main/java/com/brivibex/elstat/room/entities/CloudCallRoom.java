/*
 * Holds a call name, a description and a millisecond logTime, plus a readable UTC date string
 * derived from that time at construction. Only getters are exposed, so the values cannot change
 * after construction.
 */
package com.brivibex.elstat.room.entities;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class CloudCallRoom {
    private Long id;
    private String callName;
    private String description;
    private Long logTime;
    private String date;

    public CloudCallRoom(String callName, String description,Long logTime) {
        this.callName = callName;
        this.description = description;
        this.logTime = logTime;
        // The pattern uses 24-hour HH and the zone is forced to UTC, so logTime 0 becomes
        // "1970-01-01 00:00:00" whatever the device time zone. format reads the Long as epoch
        // milliseconds, and a null logTime makes it throw IllegalArgumentException.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.date = simpleDateFormat.format(logTime);
    }

    public Long getId() {
        return id;
    }

    public String getCallName() {
        return callName;
    }

    public String getDescription() {
        return description;
    }

    public Long getLogTime() {
        return logTime;
    }

    public String getDate() {
        return date;
    }
}
