/*
 * Records a UI trace event: a millisecond timestamp, a class name, a method name and free-form
 * metaData, with a UTC date string derived from the timestamp. Unlike the other records here, its
 * time field is named timestamp rather than logTime.
 */
package com.brivibex.elstat.room.entities;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class UITraceRoom {

    private Long id;

    private Long timestamp;

    private String className;

    private String methodName;

    private String metaData;

    private String date;


    public UITraceRoom( Long timestamp, String className, String methodName, String metaData) {
        this.timestamp = timestamp;
        this.className = className;
        this.methodName = methodName;
        this.metaData = metaData;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The date comes from timestamp, so a null timestamp throws IllegalArgumentException, and
        // timestamp 0 gives "1970-01-01 00:00:00".
        this.date = simpleDateFormat.format(timestamp);
    }

    public Long getId() {
        return id;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public String getDate() {
        return date;
    }

    public String getMethodName() {
        return methodName;
    }

    public String getClassName() {
        return className;
    }

    public String getMetaData() {
        return metaData;
    }
}
