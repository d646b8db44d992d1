/*
 * Mutable bean that pairs a score with the device identifier and the signal-strength and
 * geographic events it was computed from, plus when it was computed and two sent flags.
 * LocationEvents.setHighestScore files instances by getNexoIdentifier, so that field must be set
 * before the event is stored there.
 */
package com.brivibex.elstat.model.location;

import com.brivibex.elstat.model.device.NexoIdentifier;

import java.util.Date;

public class ScoredLocationEvent {

    private float score;
    private NexoIdentifier nexoIdentifier;
    private LocationRSSIEvent locationRSSIEvent;
    private LocationGeoEvent locationGeoEvent;
    private Date scoreCalculatedTime;
    /**
     * Both flags default to false and nothing in this class links them; any relation between sent
     * and previousSent is up to the code that sets them.
     */
    private boolean sent;
    private boolean previousSent;

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public NexoIdentifier getNexoIdentifier() {
        return nexoIdentifier;
    }

    public void setNexoIdentifier(NexoIdentifier nexoIdentifier) {
        this.nexoIdentifier = nexoIdentifier;
    }

    public LocationRSSIEvent getLocationRSSIEvent() {
        return locationRSSIEvent;
    }

    public void setLocationRSSIEvent(LocationRSSIEvent locationRSSIEvent) {
        this.locationRSSIEvent = locationRSSIEvent;
    }

    public LocationGeoEvent getLocationGeoEvent() {
        return locationGeoEvent;
    }

    public void setLocationGeoEvent(LocationGeoEvent locationGeoEvent) {
        this.locationGeoEvent = locationGeoEvent;
    }

    public Date getScoreCalculatedTime() {
        return scoreCalculatedTime;
    }

    public void setScoreCalculatedTime(Date scoreCalculatedTime) {
        this.scoreCalculatedTime = scoreCalculatedTime;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public boolean isPreviousSent() {
        return previousSent;
    }

    public void setPreviousSent(boolean previousSent) {
        this.previousSent = previousSent;
    }
}
