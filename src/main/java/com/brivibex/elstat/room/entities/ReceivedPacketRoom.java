/*
 * Holds one received packet for storage: an int id, a procedure code, the data text, an
 * insertIndex and the millisecond logTime, plus a UTC date string derived from logTime. packetId
 * is the only identifier the constructor leaves unset, so it starts as null.
 */
package com.brivibex.elstat.room.entities;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class ReceivedPacketRoom {

    private Long packetId;

    private int id;

    private int procedureCode;

    private String data;

    private int insertIndex;

    private Long logTime;

    private String date;

    /**
     * Parameter order is procedureCode then id, the reverse of the column order used when rows are
     * inserted. Both are ints, so swapped arguments still compile and land in the wrong fields.
     */
    public ReceivedPacketRoom(int procedureCode, int id, String data, int insertIndex, Long logTime) {
        this.procedureCode = procedureCode;
        this.id = id;
        this.data = data;
        this.insertIndex = insertIndex;
        this.logTime = logTime;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.date = simpleDateFormat.format(logTime);
    }

    public int getProcedureCode() {
        return procedureCode;
    }

    public Long getLogTime() {
        return logTime;
    }

    public String getData() {
        return data;
    }

    public int getInsertIndex() {
        return insertIndex;
    }

    public Long getPacketId() {
        return packetId;
    }

    public int getId() {
        return id;
    }

    public String getDate() {
        return date;
    }
}
