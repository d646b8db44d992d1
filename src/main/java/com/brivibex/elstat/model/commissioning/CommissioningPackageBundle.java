/*
 * Holds a save date and a map from integer keys to commissioning packages, parcelled by
 * CommissioningPackageBundle$$Parcelable.
 */
package com.brivibex.elstat.model.commissioning;

import android.annotation.SuppressLint;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.parceler.Parcel;

@Parcel
public class CommissioningPackageBundle {
	private Date mSaveDate;
	/**
	 * The map starts empty, so a new bundle parcels a count of 0 rather than the null marker. The
	 * lint suppression keeps a HashMap with Integer keys where lint would suggest a SparseArray.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer, CommissioningPackage> mCommissioningPackages = new HashMap<>();

	public Date getSaveDate() {
		return mSaveDate;
	}

	public void setSaveDate(Date saveDate) {
		mSaveDate = saveDate;
	}

	public Map<Integer, CommissioningPackage> getCommissioningPackages() {
		return mCommissioningPackages;
	}

	public void setCommissioningPackages(Map<Integer, CommissioningPackage> commissioningPackages) {
		mCommissioningPackages = commissioningPackages;
	}
}
