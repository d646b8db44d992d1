/*
 * Captures an error message for a nexoIdentifier with its millisecond logTime, and derives the UTC
 * date text in the constructor.
 */
package com.brivibex.elstat.room.entities;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class CloudConnectionErrorRoom {
    /**
     * The constructor does not set this, so a new instance reports a null id.
     */
    private Long id;
    private String nexoIdentifier;
    private String errorMessage;
    private Long logTime;
    private String date;

    public CloudConnectionErrorRoom(String nexoIdentifier, String errorMessage, Long logTime) {
        this.nexoIdentifier = nexoIdentifier;
        this.errorMessage = errorMessage;
        this.logTime = logTime;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // With the UTC zone, logTime 86400000 formats as "1970-01-02 00:00:00". The date field is
        // computed once here and never refreshed.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.date = simpleDateFormat.format(logTime);
    }
    public Long getId() {
        return id;
    }

    public String getNexoIdentifier() {
        return nexoIdentifier;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Long getLogTime() {
        return logTime;
    }

    public String getDate() {
        return date;
    }
}
