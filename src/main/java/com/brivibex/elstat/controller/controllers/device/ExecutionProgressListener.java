/*
 * Callback interface receiving progress as a float or as a DeviceTransferProgressInfo.
 */
package com.brivibex.elstat.controller.controllers.device;

import com.brivibex.elstat.model.device.DeviceTransferProgressInfo;

public interface ExecutionProgressListener
{
    void onProgress(float progress);
    void onProgressInfo(DeviceTransferProgressInfo info);
}
