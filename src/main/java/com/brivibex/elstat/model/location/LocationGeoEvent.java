/*
 * Mutable bean for one timestamped position reading with longitude, latitude and an accuracy
 * value; it carries no device identifier of its own.
 */
package com.brivibex.elstat.model.location;

import java.util.Date;

public class LocationGeoEvent {

    private Date timestamp;
    /**
     * Primitive doubles default to 0.0, so an unset position reads as latitude 0, longitude 0.
     */
    private double longitude;
    private double latitude;
    private double accuracy;

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }
}
