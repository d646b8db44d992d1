/*
 * Carries one event as a code, a timestamp and an integer offset for Jackson JSON mapping; the
 * timestamp travels as text in a single fixed pattern.
 */
package com.brivibex.elstat.model;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

public class NexoEvent {
    private String eventCode;
    private Date periodTimeUTC;
    private int utcOffSet;

    public String getEventCode() {
        return eventCode;
    }

    public void setEventCode(String eventCode) {
        this.eventCode = eventCode;
    }

    /**
     * Because the time zone is GMT, the text does not depend on the device's zone. SSS always
     * gives three digits, so 42 ms prints as .042.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd HH:mm:ss.SSS", timezone = "GMT")
    public Date getPeriodTimeUTC() {
        return periodTimeUTC;
    }

    /**
     * The setter declares the same pattern, so parsing accepts exactly what the getter writes, and
     * text in another layout fails to parse.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd HH:mm:ss.SSS", timezone = "GMT")
    public void setPeriodTimeUTC(Date periodTimeUTC) {
        this.periodTimeUTC = periodTimeUTC;
    }

    public int getUtcOffSet() {
        return utcOffSet;
    }

    public void setUtcOffSet(int utcOffSet) {
        this.utcOffSet = utcOffSet;
    }
}
