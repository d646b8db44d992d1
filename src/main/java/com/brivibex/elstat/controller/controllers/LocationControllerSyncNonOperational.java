/*
 * Implements the location sync calls as no-ops: the syncing flag is ignored and every device's
 * scored location is null.
 */
package com.brivibex.elstat.controller.controllers;

import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.model.location.ScoredLocationEvent;

public class LocationControllerSyncNonOperational implements LocationControllerSync {
    @Override
    public void setSyncing(boolean enabled) {
    }

    @Override
    public ScoredLocationEvent getScoredLocation(NexoIdentifier deviceIdentifier) {
        return null;
    }
}
