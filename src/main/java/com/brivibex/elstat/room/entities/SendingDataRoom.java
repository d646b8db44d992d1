/*
 * Stores a data string with its millisecond logTime and, computed once in the constructor, the
 * same time as a UTC "yyyy-MM-dd HH:mm:ss" string.
 */
package com.brivibex.elstat.room.entities;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class SendingDataRoom {

    /**
     * Null on new instances because the constructor does not assign it.
     */
    private Long id;

    private String data;

    private Long logTime;

    private String date;


    public SendingDataRoom(String data, Long logTime) {
        this.data = data;
        this.logTime = logTime;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.date = simpleDateFormat.format(logTime);
    }

    public Long getLogTime() {
        return logTime;
    }

    public Long getId() {
        return id;
    }

    public String getData() {
        return data;
    }

    public String getDate() {
        return date;
    }
}
