package com.brivibex.elstat.controller.controllers;

import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.model.location.ScoredLocationEvent;

/**
 * Package-private; code outside the package gets it through LocationController.getSync().
 */
interface LocationControllerSync {
    ScoredLocationEvent getScoredLocation(NexoIdentifier deviceIdentifier);
    void setSyncing(boolean enabled);
}
