/*
 * One entry of a payload list: a count, an optional shelf id, a timestamp with its UTC offset, a
 * data string and a marker set. The timestamp is exchanged as text through the Jackson annotations
 * on its accessors, while the offset travels as a plain int.
 */
package com.brivibex.elstat.model.cloud;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

public class PayLoadEntry {
    private int count;
    /**
     * Integer rather than int, so an entry may carry no shelf id at all and then holds null.
     */
    private Integer shelfId;
    private Date periodTimeUTC;
    private int utcOffSet;
    private String data;
    private PayLoadMarkers markers;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Integer getShelfId() {
        return shelfId;
    }

    public void setShelfId(Integer shelfId) {
        this.shelfId = shelfId;
    }

    /**
     * Text has date, time and three millisecond digits, rendered in GMT whatever the device zone,
     * so the local offset lives only in utcOffSet.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss.SSS", shape = JsonFormat.Shape.STRING, timezone = "GMT")
    public Date getPeriodTimeUTC() {
        return periodTimeUTC;
    }

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss.SSS", shape = JsonFormat.Shape.STRING, timezone = "GMT")
    public void setPeriodTimeUTC(Date periodTimeUTC) {
        this.periodTimeUTC = periodTimeUTC;
    }

    public int getUtcOffSet() {
        return utcOffSet;
    }

    public void setUtcOffSet(int utcOffSet) {
        this.utcOffSet = utcOffSet;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public PayLoadMarkers getMarkers() {
        return markers;
    }

    public void setMarkers(PayLoadMarkers markers) {
        this.markers = markers;
    }
}
