/*
 * Plain data holder for one commissioning package: a customer name plus six lists, read and
 * written through getters and setters and parcelled by CommissioningPackage$$Parcelable.
 */
package com.brivibex.elstat.model.commissioning;

import com.brivibex.elstat.utils.AssertionUtils;

import java.util.List;

import org.parceler.Parcel;

@Parcel
public class CommissioningPackage {
	private String mCustomerName;
	private List<CoolerModel> mCoolerModels;
	private List<Channel> mChannels;
	private List<CoolerPosition> mCoolerPositions;
	private List<Brand> mBrands;
	private List<AccountName> mAccountNames;
	private List<DeviceCategory> mDeviceCategories;

	public String getCustomerName() {
		return mCustomerName;
	}

	public void setCustomerName(String customerName) {
		mCustomerName = customerName;
	}

	/**
	 * Five of the list getters pass the field through AssertionUtils.orEmpty before returning it.
	 * The parcel writer tests these getter results for null.
	 */
	public List<CoolerModel> getCoolerModels() {
		return AssertionUtils.orEmpty(mCoolerModels);
	}

	public void setCoolerModels(List<CoolerModel> coolerModels) {
		mCoolerModels = coolerModels;
	}

	public List<Channel> getChannels() {
		return AssertionUtils.orEmpty(mChannels);
	}

	public void setChannels(List<Channel> channels) {
		mChannels = channels;
	}

	public List<CoolerPosition> getCoolerPositions() {
		return AssertionUtils.orEmpty(mCoolerPositions);
	}

	public void setCoolerPositions(List<CoolerPosition> coolerPositions) {
		mCoolerPositions = coolerPositions;
	}

	public List<Brand> getBrands() {
		return AssertionUtils.orEmpty(mBrands);
	}

	public void setBrands(List<Brand> brands) {
		mBrands = brands;
	}

	public List<AccountName> getAccountNames() {
		return AssertionUtils.orEmpty(mAccountNames);
	}

	public void setAccountNames(List<AccountName> accountNames) {
		mAccountNames = accountNames;
	}

	/**
	 * Unlike the other list getters, this one returns the field as stored, so a package whose
	 * device categories were never set writes the -1 null marker for this list.
	 */
	public List<DeviceCategory> getDeviceCategories() {
		return mDeviceCategories;
	}

	public void setDeviceCategories(List<DeviceCategory> deviceCategories) {
		mDeviceCategories = deviceCategories;
	}
}
