/*
 * Holds per-device location state: first-seen dates, queues of geographic and signal-strength
 * events, and one scored event per device identifier. The two event queues are created on first
 * access, so their getters never return null. The two maps stay null until set, except that
 * setHighestScore creates its map on demand.
 */
package com.brivibex.elstat.model.location;

import com.brivibex.elstat.model.device.NexoIdentifier;
import com.google.common.collect.Maps;

import java.util.ArrayDeque;
import java.util.Date;
import java.util.Map;

public class LocationEvents {

    private Map<NexoIdentifier, Date> deviceFirstSeenDates;
    private ArrayDeque<LocationGeoEvent> geoEvents;
    private ArrayDeque<LocationRSSIEvent> rssiEvents;
    private Map<NexoIdentifier, ScoredLocationEvent> highestScores;

    public Map<NexoIdentifier, Date> getDeviceFirstSeenDates() {
        return deviceFirstSeenDates;
    }

    public void setDeviceFirstSeenDates(Map<NexoIdentifier, Date> deviceFirstSeenDates) {
        this.deviceFirstSeenDates = deviceFirstSeenDates;
    }

    public ArrayDeque<LocationGeoEvent> getGeoEvents() {
        if (geoEvents == null)
            geoEvents = new ArrayDeque<>();
        return geoEvents;
    }

    public void setGeoEvents(ArrayDeque<LocationGeoEvent> geoEvents) {
        this.geoEvents = geoEvents;
    }

    public ArrayDeque<LocationRSSIEvent> getRSSIEvents() {
        if (rssiEvents == null)
            rssiEvents = new ArrayDeque<>();
        return rssiEvents;
    }

    public void setRSSIEvents(ArrayDeque<LocationRSSIEvent> rssiEvents) {
        this.rssiEvents = rssiEvents;
    }

    public Map<NexoIdentifier, ScoredLocationEvent> getHighestScores() {
        return highestScores;
    }

    public void setHighestScores(Map<NexoIdentifier, ScoredLocationEvent> highestScores) {
        this.highestScores = highestScores;
    }

    /**
     * Stores the event under its own identifier and replaces any earlier entry for that identifier
     * without comparing scores, so callers decide which score is highest. A null argument throws
     * NullPointerException, and a null identifier becomes a null key in the HashMap.
     */
    public void setHighestScore(ScoredLocationEvent scoredLocationEvent) {
        if (highestScores == null) {
            highestScores = Maps.newHashMap();
        }
        highestScores.put(scoredLocationEvent.getNexoIdentifier(), scoredLocationEvent);
    }
}
