/*
 * Logs the progress of one multi-packet exchange: an id and procedure code, how many packets were
 * received out of the total, and the log time with its UTC text form.
 */
package com.brivibex.elstat.room.entities;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class MultiPacketInfoRoom {
    /**
     * infoId is separate from the int id passed in, and the constructor leaves it null.
     */
    private Long infoId;
    private int id;
    private int procedureCode;
    private int receivedPacketsNumber;
    private int totalPacketsNumber;
    private Long logTime;
    private String date;

    public MultiPacketInfoRoom(int id, int procedureCode, int receivedPacketsNumber, int totalPacketsNumber, Long logTime) {
        this.id = id;
        this.procedureCode = procedureCode;
        this.receivedPacketsNumber = receivedPacketsNumber;
        this.totalPacketsNumber = totalPacketsNumber;
        this.logTime = logTime;
        // Locale.US keeps the digits ASCII, and the UTC zone makes the stamp independent of the
        // device's zone, so one log time gives one text everywhere.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.date = simpleDateFormat.format(logTime);
    }

    public Long getInfoId() {
        return infoId;
    }

    public int getId() {
        return id;
    }

    public int getProcedureCode() {
        return procedureCode;
    }

    public int getReceivedPacketsNumber() {
        return receivedPacketsNumber;
    }

    public int getTotalPacketsNumber() {
        return totalPacketsNumber;
    }

    public Long getLogTime() {
        return logTime;
    }

    public String getDate() {
        return date;
    }
}
