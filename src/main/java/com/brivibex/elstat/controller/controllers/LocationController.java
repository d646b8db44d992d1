/*
 * Declares the location feature: recording a device's signal strength, finding its best geo
 * location, exporting or saving location events, and a sync view.
 */
package com.brivibex.elstat.controller.controllers;

import com.brivibex.elstat.model.device.NexoIdentifier;

public interface LocationController {
    LocationControllerSync getSync();
    void stopSync();
    int sendLocationEventsLogEmail();
    int saveLocationEventsToDisk();
    int getBestGeoLocation(NexoIdentifier identifier);
    void setDeviceLocation(NexoIdentifier deviceIdentifier, int rssi);
}
