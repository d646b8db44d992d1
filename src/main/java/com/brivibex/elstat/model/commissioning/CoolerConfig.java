/*
 * Plain data holder for one cooler's configuration: identifiers, shelf count, serial and condensor
 * strings, and two optional location flags, parcelled by CoolerConfig$$Parcelable.
 */
package com.brivibex.elstat.model.commissioning;

import org.parceler.Parcel;

@Parcel
public class CoolerConfig {
	private String mCustomerAssetId;
	/**
	 * The four selection ids start at -1 while mShelfCount starts at 0. A config whose ids were
	 * never set keeps -1 through a parcel round trip.
	 */
	private int mModelId = -1;
	private int mChannelId = -1;
	private int mDeviceCategoryId = -1;
	private int mPositionId = -1;
	private String mCoolerOtherModelName;
	private int mShelfCount;
	private String mSerial;
	/**
	 * The location flags are Boolean objects, not primitives, so each has three states: null when
	 * never set, or true or false. The parcel format keeps all three.
	 */
	private Boolean mIsLocatedNextToCompetitorCooler;
	private Boolean mIsLocatedNextToOtherCooler;
	private String mOEMAssetId;
	private String mCondensorNumber;

	public String getCustomerAssetId() {
		return mCustomerAssetId;
	}

	public void setCustomerAssetId(String customerAssetId) {
		this.mCustomerAssetId = customerAssetId;
	}

	public int getModelId() {
		return mModelId;
	}

	public void setModelId(int modelId) {
		mModelId = modelId;
	}

	public int getChannelId() {
		return mChannelId;
	}

	public void setChannelId(int channelId) {
		mChannelId = channelId;
	}

	public int getDeviceCategoryId() {
		return mDeviceCategoryId;
	}

	public void setDeviceCategoryId(int deviceCategoryId) {
		mDeviceCategoryId = deviceCategoryId;
	}

	public String getCoolerOtherModelName() {
		return mCoolerOtherModelName;
	}

	public void setCoolerOtherModelName(String coolerOtherModelName) {
		mCoolerOtherModelName = coolerOtherModelName;
	}

	public int getShelfCount() {
		return mShelfCount;
	}

	public void setShelfCount(int shelfCount) {
		mShelfCount = shelfCount;
	}

	public String getSerial() {
		return mSerial;
	}

	public void setSerial(String serial) {
		mSerial = serial;
	}

	public int getPositionId() {
		return mPositionId;
	}

	public void setPositionId(int positionId) {
		mPositionId = positionId;
	}

	/**
	 * Returns the stored object, which can be null, so unboxing it directly into a boolean throws
	 * NullPointerException.
	 */
	public Boolean getIsLocatedNextToCompetitorCooler() {
		return mIsLocatedNextToCompetitorCooler;
	}

	public void setIsLocatedNextToCompetitorCooler(Boolean isLocatedNextToCompetitorCooler) {
		mIsLocatedNextToCompetitorCooler = isLocatedNextToCompetitorCooler;
	}

	public Boolean getIsLocatedNextToOtherCooler() {
		return mIsLocatedNextToOtherCooler;
	}

	public void setIsLocatedNextToOtherCooler(Boolean isLocatedNextToOtherCooler) {
		mIsLocatedNextToOtherCooler = isLocatedNextToOtherCooler;
	}

	public String getOEMAssetId() {
		return mOEMAssetId;
	}

	public void setOEMAssetId(String OEMAssetId) {
		mOEMAssetId = OEMAssetId;
	}

	public String getCondensorNumber() {
		return mCondensorNumber;
	}

	public void setCondensorNumber(String condensorNumber) {
		mCondensorNumber = condensorNumber;
	}
}
