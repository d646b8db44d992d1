/*
 * Callback interface receiving progress per step, keyed by an int step id, as a float or as an
 * info object.
 */
package com.brivibex.elstat.controller.controllers.device;

import com.brivibex.elstat.model.device.DeviceTransferProgressInfo;

public interface ExecutionProgressWithStepsListener
{
    public void onStepProgress(int stepId, float progress);
    public void onStepProgressInfo(int stepId, DeviceTransferProgressInfo info);
}
