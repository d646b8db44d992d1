package com.brivibex.elstat.ble;

import com.brivibex.elstat.model.device.NexoDeviceInfo;

import java.util.List;

/**
 * Receives lists of discovered devices and answers whether a delivery of them is throttled.
 */
public interface NexoBleDeviceDiscoveryCallback {

    void onDevicesDiscovered(List<NexoDeviceInfo> devices);
    boolean isUpdateThrottled();
}
