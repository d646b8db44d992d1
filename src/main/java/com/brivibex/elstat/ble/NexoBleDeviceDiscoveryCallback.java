package com.brivibex.elstat.ble;

import com.brivibex.elstat.model.device.NexoDeviceInfo;

import java.util.List;

/**
 * Receives lists of discovered devices and answers whether a scan may run.
 */
public interface NexoBleDeviceDiscoveryCallback {

    void onDevicesDiscovered(List<NexoDeviceInfo> devices);
    boolean isScanAllowed();
}
