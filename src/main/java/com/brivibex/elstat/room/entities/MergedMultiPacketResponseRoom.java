/*
 * Wraps a merged data string with its millisecond logTime and a UTC date string computed from that
 * time at construction.
 */
package com.brivibex.elstat.room.entities;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class MergedMultiPacketResponseRoom {

    /**
     * Left unassigned by the constructor, so it is null on new instances.
     */
    private Long id;
    private String data;
    private Long logTime;
    private String date;

    public MergedMultiPacketResponseRoom( String data, Long logTime) {
        this.data = data;
        this.logTime = logTime;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Locale.US keeps the digits ASCII whatever the device locale; logTime 60000 yields
        // "1970-01-01 00:01:00".
        this.date = simpleDateFormat.format(logTime);
    }

    public Long getId() {
        return id;
    }

    public Long getLogTime() {
        return logTime;
    }

    public String getData() {
        return data;
    }

    public String getDate() {
        return date;
    }
}
