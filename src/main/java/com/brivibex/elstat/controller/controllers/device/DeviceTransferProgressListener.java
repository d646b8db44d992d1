/*
 * Callback that receives a DeviceTransferProgressInfo on each onProgress call.
 */
package com.brivibex.elstat.controller.controllers.device;

import com.brivibex.elstat.model.device.DeviceTransferProgressInfo;

public interface DeviceTransferProgressListener {
	void onProgress(DeviceTransferProgressInfo info);
}
