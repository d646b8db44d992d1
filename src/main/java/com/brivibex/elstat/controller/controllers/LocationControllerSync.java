/*
 * Declares two location calls: switching syncing on or off and reading the scored location event
 * for a device.
 */
package com.brivibex.elstat.controller.controllers;

import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.model.location.ScoredLocationEvent;

/**
 * Reached through LocationController.getSync().
 */
public interface LocationControllerSync {
    ScoredLocationEvent getScoredLocation(NexoIdentifier deviceIdentifier);
    void setSyncing(boolean enabled);
}
