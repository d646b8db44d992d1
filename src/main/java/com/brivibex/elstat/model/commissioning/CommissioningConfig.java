/*
 * Groups the beacon, retailer, cooler, meta and controller configs with a customer id, a device
 * position, and a UTC time plus its offset. @Parcel lets Parceler move it between Android
 * components through CommissioningConfig$$Parcelable, which rebuilds it with the no-argument
 * constructor and these setters. The field order here differs from the parcel order, which that
 * wrapper alone fixes.
 */
package com.brivibex.elstat.model.commissioning;

import com.brivibex.elstat.model.cloud.CloudCallDevicePosition;
import com.brivibex.elstat.model.cloud.NexoController;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import org.parceler.Parcel;

@Parcel
public class CommissioningConfig {

    private BeaconConfig mBeacon;
    /**
     * Kept beside mPeriodTimeUTC; since the time is rendered in GMT, this int is the only
     * local-zone information.
     */
    private int mUtcOffSet;
    private RetailerConfig mRetailer;
    private CoolerConfig mCooler;
    private MetaConfig mMeta;
    private NexoController mNexoController;
    private int mCustomerId;
    private Date mPeriodTimeUTC;
    private CloudCallDevicePosition mDevicePosition;

    public int getCustomerId() {
        return mCustomerId;
    }

    public void setCustomerId(int customerId) {
        mCustomerId = customerId;
    }

    public NexoController getNexoController() {
        return mNexoController;
    }

    public void setNexoController(NexoController nexoController) {
        this.mNexoController = nexoController;
    }

    public CoolerConfig getCooler() {
        return mCooler;
    }

    public void setCooler(CoolerConfig cooler) {
        this.mCooler = cooler;
    }

    public RetailerConfig getRetailer() {
        return mRetailer;
    }

    public void setRetailer(RetailerConfig retailer) {
        this.mRetailer = retailer;
    }

    public MetaConfig getMeta() {
        return mMeta;
    }

    public void setMeta(MetaConfig meta) {
        this.mMeta = meta;
    }

    public BeaconConfig getBeacon() {
        return mBeacon;
    }

    public void setBeacon(BeaconConfig beacon) {
        this.mBeacon = beacon;
    }

    /**
     * Annotated on both accessors so JSON output and input share one text form; the parcel wrapper
     * instead serialises the Date object directly.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss.SSS", shape = JsonFormat.Shape.STRING, timezone = "GMT")
    public Date getPeriodTimeUTC() {
        return mPeriodTimeUTC;
    }

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss.SSS", shape = JsonFormat.Shape.STRING, timezone = "GMT")
    public void setPeriodTimeUTC(Date periodTimeUTC) {
        this.mPeriodTimeUTC = periodTimeUTC;
    }

    public int getUtcOffSet() {
        return mUtcOffSet;
    }

    public void setUtcOffSet(int utcOffSet) {
        this.mUtcOffSet = utcOffSet;
    }

    public CloudCallDevicePosition getDevicePosition() {
        return mDevicePosition;
    }

    public void setDevicePosition(CloudCallDevicePosition devicePosition) {
        this.mDevicePosition = devicePosition;
    }

}
