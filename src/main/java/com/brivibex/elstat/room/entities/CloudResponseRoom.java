/*
 * Holds one logged cloud call result: its url, response code, call group and log time. The time is
 * also turned once, in the constructor, into a UTC "yyyy-MM-dd HH:mm:ss" text kept in date. The
 * class exposes only getters, and the constructor leaves id null.
 */
package com.brivibex.elstat.room.entities;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class CloudResponseRoom {
    private Long id;
    private String url;
    private int code;
    private String callGroup;
    private Long logTime;
    private String date;

    public CloudResponseRoom(String url, int code, String callGroup, Long logTime) {
        this.url = url;
        this.code = code;
        this.callGroup = callGroup;
        this.logTime = logTime;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.date = simpleDateFormat.format(logTime);
    }

    public Long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public int getCode() {
        return code;
    }

    public String getCallGroup() {
        return callGroup;
    }

    public Long getLogTime() {
        return logTime;
    }

    public String getDate() {
        return date;
    }
}
