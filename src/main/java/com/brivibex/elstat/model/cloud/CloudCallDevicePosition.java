/*
 * Describes one position report for a device: identifiers, firmware version, a UTC period time,
 * accuracy, RSSI, detection type, offset, location age and a nested Position. The private
 * m-prefixed fields are reached only through the accessors. The Parcelable wrapper calls these in
 * a fixed order, and Jackson uses them for JSON.
 */
package com.brivibex.elstat.model.cloud;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import org.parceler.Parcel;

@Parcel
public class CloudCallDevicePosition {

    private String mSerialNumber;
    private String mCustomerAssetId;
    private String mFirmwareVersion;
    private String mMDeviceUUID;
    private Date   mPeriodTimeUTC;
    private int    mAccuracy;
    private int    mRSSI;
    private String mDetectionTypeId;
    /**
     * Stored as a bare int; the class sets no unit or range for it.
     */
    private int    mUtcOffSet;
    private int    mLocationAgeSeconds;

    /**
     * Held by reference; the wrapper parcels it through Position$$Parcelable rather than as plain
     * fields.
     */
    private Position mPosition;

    public String getSerialNumber() {
        return mSerialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.mSerialNumber = serialNumber;
    }

    public String getFirmwareVersion() {
        return mFirmwareVersion;
    }

    public void setFirmwareVersion(final String firmwareVersion) {
        this.mFirmwareVersion = firmwareVersion;
    }

    public String getCustomerAssetId() {
        return mCustomerAssetId;
    }

    public void setCustomerAssetId(String mCustomerAssetId) {
        this.mCustomerAssetId = mCustomerAssetId;
    }

    public String getMDeviceUUID() {
        return mMDeviceUUID;
    }

    public void setMDeviceUUID(String mDeviceUUID) {
        this.mMDeviceUUID = mDeviceUUID;
    }

    public Position getPosition() {
        return mPosition;
    }

    public void setPosition(Position position) {
        this.mPosition = position;
    }

    public int getUtcOffSet() {
        return mUtcOffSet;
    }

    public void setUtcOffSet(int mUtcOffSet) {
        this.mUtcOffSet = mUtcOffSet;
    }

    /**
     * Jackson writes the time as a string of year-month-day hours:minutes:seconds.milliseconds in
     * GMT, whatever the device time zone.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd HH:mm:ss.SSS", timezone = "GMT")
    public Date getPeriodTimeUTC() {
        return mPeriodTimeUTC;
    }

    /**
     * Parsing expects that same pattern and reads it as GMT, so both directions agree.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd HH:mm:ss.SSS", timezone = "GMT")
    public void setPeriodTimeUTC(Date periodTimeUTC) {
        this.mPeriodTimeUTC = periodTimeUTC;
    }

    public int getAccuracy() {
        return mAccuracy;
    }

    public void setAccuracy(int accuracy) {
        this.mAccuracy = accuracy;
    }

    public int getRSSI() {
        return mRSSI;
    }

    public void setRSSI(int rssi) {
        this.mRSSI = rssi;
    }

    public String getDetectionTypeId() {
        return mDetectionTypeId;
    }

    public void setDetectionTypeId(String detectionTypeId) {
        this.mDetectionTypeId = detectionTypeId;
    }

    public int getLocationAgeSeconds() {
        return mLocationAgeSeconds;
    }

    public void setLocationAgeSeconds(final int locationAgeSeconds) {
        this.mLocationAgeSeconds = locationAgeSeconds;
    }

}
