/*
 * Holds the same values as a received packet record except insertIndex: packetId, an int id,
 * procedureCode, data, the millisecond logTime and a UTC date string computed in the constructor.
 */
package com.brivibex.elstat.room.entities;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class ReceivedUnrequiredPacketRoom {

    /**
     * Boxed so it can be null; the constructor never sets it, so new instances carry a null
     * packetId.
     */
    private Long packetId;

    private int id;

    private int procedureCode;

    private String data;

    private Long logTime;

    private String date;

    /**
     * Takes procedureCode before id, so swapping the two int arguments compiles silently and
     * stores the values in the wrong fields.
     */
    public ReceivedUnrequiredPacketRoom(int procedureCode, int id, String data, Long logTime) {
        this.procedureCode = procedureCode;
        this.id = id;
        this.data = data;
        this.logTime = logTime;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.date = simpleDateFormat.format(logTime);
    }

    public Long getLogTime() {
        return logTime;
    }

    public int getProcedureCode() {
        return procedureCode;
    }

    public String getData() {
        return data;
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
