/*
 * Holds a device UUID, app info and device info for a user. deviceInfo starts as a new DeviceInfo
 * and has no setter, so callers fill in the instance getDeviceInfo returns.
 */
package com.brivibex.elstat.model.cloud;

public class User {

    private String deviceUUID;
    private AppInfo appInfo;
    private DeviceInfo deviceInfo = new DeviceInfo();

    public String getMDeviceUUID() {
        return deviceUUID;
    }

    public void setMDeviceUUID(String mDeviceUUID) {
        this.deviceUUID = mDeviceUUID;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }
}
