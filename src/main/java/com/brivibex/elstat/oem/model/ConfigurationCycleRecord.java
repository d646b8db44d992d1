/*
 * Collects the details of one configuration cycle in mutable fields: the device identifier, start
 * and finish times, firmware version, scanned ids, the user and customer, and the outcome. Callers
 * fill it piece by piece through the setters. resetRecordOnTerminate clears the fields tied to the
 * device and the cycle but keeps the user login, user name, error code and success flag, so the
 * same object can be reused for the next cycle.
 */
package com.brivibex.elstat.oem.model;

import com.brivibex.elstat.model.device.NexoIdentifier;

import java.util.Date;

public class ConfigurationCycleRecord
{
    private NexoIdentifier mNexoIdentifier;
    private Date mStartTime;
    private Date mFinishTime;
    private String mFirmwareVersion;
    private String mAssetId;
    private String mUserLogin;
    private String mUserName;
    private String mCompany;
    /**
     * A new record starts at 0, but resetRecordOnTerminate sets -1, so any code that tests for "no
     * customer" has to handle both values.
     */
    private int mCustomerId;
    private String mMetadataId;
    private String mParametersId;
    private String mCompressorId;
    private String mFridgeId;
    /**
     * Unlike the other fields this one has no m prefix. resetRecordOnTerminate leaves it alone, so
     * an error from the last cycle stays until it is overwritten.
     */
    private String ErrorCode;
    /**
     * Defaults to false and is not cleared by resetRecordOnTerminate.
     */
    private boolean mSuccess;

    /**
     * Every field starts at its Java default: null references, 0 for the customer id and false for
     * success.
     */
    public ConfigurationCycleRecord()
    {

    }

    public NexoIdentifier getNexoIdentifier()
    {
        return mNexoIdentifier;
    }

    public void setNexoIdentifier( NexoIdentifier nexoIdentifier )
    {
        mNexoIdentifier = nexoIdentifier;
    }

    public String getFirmwareVersion()
    {
        return mFirmwareVersion;
    }

    public void setFirmwareVersion( String firmwareVersion )
    {
        mFirmwareVersion = firmwareVersion;
    }

    public String getAssetId()
    {
        return mAssetId;
    }

    public void setAssetId( String assetId )
    {
        this.mAssetId = assetId;
    }

    public String getUserLogin()
    {
        return mUserLogin;
    }

    public void setUserLogin( String userLogin )
    {
        this.mUserLogin = userLogin;
    }

    public String getUserName()
    {
        return mUserName;
    }

    public void setUserName( String username )
    {
        this.mUserName = username;
    }

    public String getCompany()
    {
        return mCompany;
    }

    public void setCompany( String company )
    {
        this.mCompany = company;
    }

    public int getCustomerId()
    {
        return mCustomerId;
    }

    public void setCustomerId( int customerId )
    {
        this.mCustomerId = customerId;
    }

    public String getMetadataId()
    {
        return mMetadataId;
    }

    public void setMetadataId( String metadata )
    {
        this.mMetadataId = metadata;
    }

    public String getParametersId()
    {
        return mParametersId;
    }

    public void setParametersId( String params )
    {
        this.mParametersId = params;
    }

    public String getCompressorId()
    {
        return mCompressorId;
    }

    public void setCompressorId( String compressorId )
    {
        this.mCompressorId = compressorId;
    }

    public String getFridgeId()
    {
        return mFridgeId;
    }

    public void setFridgeId( String fridgeId )
    {
        this.mFridgeId = fridgeId;
    }

    public Date getStartTime()
    {
        return mStartTime;
    }

    public void setStartTime( Date startTime )
    {
        this.mStartTime = startTime;
    }

    public Date getFinishTime()
    {
        return mFinishTime;
    }

    public void setFinishTime( Date finishTime )
    {
        this.mFinishTime = finishTime;
    }

    public String getErrorCode()
    {
        return ErrorCode;
    }

    public void setErrorCode( String errorCode )
    {
        ErrorCode = errorCode;
    }

    public boolean isSuccess()
    {
        return mSuccess;
    }

    public void setSuccess( boolean success )
    {
        this.mSuccess = success;
    }

    /**
     * Clears the device, timing, firmware, asset, company, metadata, parameter, compressor and
     * fridge fields, and marks the customer as -1. mUserLogin, mUserName, ErrorCode and mSuccess
     * keep their values, so the current user carries over to the next cycle.
     */
    public void resetRecordOnTerminate()
    {
        this.mStartTime = null;
        this.mFinishTime = null;
        this.mNexoIdentifier = null;
        this.mFirmwareVersion = null;
        this.mAssetId = null;
        this.mCompany = null;
        this.mMetadataId = null;
        this.mParametersId = null;
        this.mCompressorId = null;
        this.mFridgeId = null;
        this.mCustomerId = -1;
    }
}
