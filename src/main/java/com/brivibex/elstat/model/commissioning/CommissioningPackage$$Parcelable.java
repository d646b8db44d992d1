/*
 * Flattens a CommissioningPackage into an Android Parcel and rebuilds it, handing each list
 * element to the static write or read of the matching element wrapper. The wrapper instance only
 * holds one package. The static write and read do the work and pass one IdentityCollection down to
 * the nested calls, so an object reached twice is written once and afterwards referred to by its
 * key. read must consume values in exactly the order write produced them: cooler models, cooler
 * positions, brands, channels, device categories, customer name, then account names. Reordering
 * one side without the other misreads every later value.
 */
package com.brivibex.elstat.model.commissioning;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Implements Parcelable for the platform and ParcelWrapper so callers can unwrap the rebuilt
 * package through getParcel.
 */
public class CommissioningPackage$$Parcelable implements Parcelable, ParcelWrapper<com.brivibex.elstat.model.commissioning.CommissioningPackage> {

	private com.brivibex.elstat.model.commissioning.CommissioningPackage commissioningPackage;

	public CommissioningPackage$$Parcelable(com.brivibex.elstat.model.commissioning.CommissioningPackage wrapped) {
		commissioningPackage = wrapped;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Each top-level write starts a fresh identity map, so shared objects are only detected
		// within one parcel, not across separate writeToParcel calls.
		write(commissioningPackage, parcel, flags, new IdentityCollection());
	}

	public static void write(com.brivibex.elstat.model.commissioning.CommissioningPackage commissioningPackage, Parcel parcel, int flags, IdentityCollection identityMap) {
		// getKey returns -1 for an object not yet recorded in this map. Any other value means the
		// package was already written earlier in the same parcel, so only its key goes out and
		// read hands back the earlier instance.
		int key = identityMap.getKey(commissioningPackage);
		if (key != -1) {
			parcel.writeInt(key);
		} else {
			// put records the package and returns its new key. The key that read reserves at the
			// matching point must come out equal, so write and read must visit nested objects in
			// the same order.
			parcel.writeInt(identityMap.put(commissioningPackage));
			// A null list is written as the count -1 and an empty one as 0, so read can bring back
			// null and empty as distinct values. For example, two cooler models write 2 followed
			// by two nested records.
			if (commissioningPackage.getCoolerModels() == null) {
				parcel.writeInt(-1);
			} else {
				parcel.writeInt(commissioningPackage.getCoolerModels().size());
				for (com.brivibex.elstat.model.commissioning.CoolerModel coolerModel : commissioningPackage.getCoolerModels()) {
					com.brivibex.elstat.model.commissioning.CoolerModel$$Parcelable.write(coolerModel, parcel, flags, identityMap);
				}
			}
			if (commissioningPackage.getCoolerPositions() == null) {
				parcel.writeInt(-1);
			} else {
				parcel.writeInt(commissioningPackage.getCoolerPositions().size());
				for (com.brivibex.elstat.model.commissioning.CoolerPosition coolerPosition : commissioningPackage.getCoolerPositions()) {
					com.brivibex.elstat.model.commissioning.CoolerPosition$$Parcelable.write(coolerPosition, parcel, flags, identityMap);
				}
			}
			if (commissioningPackage.getBrands() == null) {
				parcel.writeInt(-1);
			} else {
				parcel.writeInt(commissioningPackage.getBrands().size());
				for (com.brivibex.elstat.model.commissioning.Brand brand : commissioningPackage.getBrands()) {
					com.brivibex.elstat.model.commissioning.Brand$$Parcelable.write(brand, parcel, flags, identityMap);
				}
			}
			if (commissioningPackage.getChannels() == null) {
				parcel.writeInt(-1);
			} else {
				parcel.writeInt(commissioningPackage.getChannels().size());
				for (com.brivibex.elstat.model.commissioning.Channel channel : commissioningPackage.getChannels()) {
					com.brivibex.elstat.model.commissioning.Channel$$Parcelable.write(channel, parcel, flags, identityMap);
				}
			}
			if (commissioningPackage.getDeviceCategories() == null) {
				parcel.writeInt(-1);
			} else {
				parcel.writeInt(commissioningPackage.getDeviceCategories().size());
				for (com.brivibex.elstat.model.commissioning.DeviceCategory deviceCategory : commissioningPackage.getDeviceCategories()) {
					com.brivibex.elstat.model.commissioning.DeviceCategory$$Parcelable.write(deviceCategory, parcel, flags, identityMap);
				}
			}
			// The customer name sits between the device categories and the account names, and read
			// takes it at that same point.
			parcel.writeString(commissioningPackage.getCustomerName());
			if (commissioningPackage.getAccountNames() == null) {
				parcel.writeInt(-1);
			} else {
				parcel.writeInt(commissioningPackage.getAccountNames().size());
				for (com.brivibex.elstat.model.commissioning.AccountName accountName : commissioningPackage.getAccountNames()) {
					com.brivibex.elstat.model.commissioning.AccountName$$Parcelable.write(accountName, parcel, flags, identityMap);
				}
			}
		}
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public com.brivibex.elstat.model.commissioning.CommissioningPackage getParcel() {
		return commissioningPackage;
	}

	/**
	 * The platform looks up this CREATOR to rebuild the wrapper. It reads the package with a fresh
	 * identity map, mirroring writeToParcel.
	 */
	public static final Creator<com.brivibex.elstat.model.commissioning.CommissioningPackage$$Parcelable> CREATOR = new Creator<com.brivibex.elstat.model.commissioning.CommissioningPackage$$Parcelable>() {
		@Override
			public com.brivibex.elstat.model.commissioning.CommissioningPackage$$Parcelable[] newArray(int size) {
				return new com.brivibex.elstat.model.commissioning.CommissioningPackage$$Parcelable[size];
			}

			@Override
			public com.brivibex.elstat.model.commissioning.CommissioningPackage$$Parcelable createFromParcel(Parcel parcel) {
			return new com.brivibex.elstat.model.commissioning.CommissioningPackage$$Parcelable(read(parcel, new IdentityCollection()));
			}
	};

	/**
	 * Returns the package for the next record. For a repeated key that is the instance already
	 * built; otherwise it is a new package filled field by field through the setters.
	 */
	public static com.brivibex.elstat.model.commissioning.CommissioningPackage read(Parcel parcel, IdentityCollection identityMap) {
		int key = parcel.readInt();
		if (identityMap.containsKey(key)) {
			// A key that is only reserved belongs to an object that has not yet been registered.
			// Meeting it means a cycle that cannot be resolved, so reading stops with an
			// exception.
			if (identityMap.isReserved(key)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return (com.brivibex.elstat.model.commissioning.CommissioningPackage) identityMap.get(key);
		} else {
			// The empty package is registered under its reserved key before any fields are read. A
			// nested record that refers back to this package therefore resolves to this same,
			// partly filled instance instead of failing.
			int reservedKey = identityMap.reserve();
			com.brivibex.elstat.model.commissioning.CommissioningPackage commissioningPackage = new com.brivibex.elstat.model.commissioning.CommissioningPackage();
			identityMap.put(reservedKey, commissioningPackage);
			int coolerModelCount = parcel.readInt();
			java.util.ArrayList<com.brivibex.elstat.model.commissioning.CoolerModel> coolerModels;
			// A negative count is the null marker from write, and 0 gives an empty list. The list
			// is presized to the count, so a count of 3 allocates capacity 3 and reads exactly
			// three nested records.
			if (coolerModelCount < 0) {
				coolerModels = null;
			} else {
				coolerModels = new java.util.ArrayList<com.brivibex.elstat.model.commissioning.CoolerModel>(coolerModelCount);
				for (int i = 0; i < coolerModelCount; i++) {
					com.brivibex.elstat.model.commissioning.CoolerModel coolerModel = com.brivibex.elstat.model.commissioning.CoolerModel$$Parcelable.read(parcel, identityMap);
					coolerModels.add(coolerModel);
				}
			}
			commissioningPackage.setCoolerModels(coolerModels);
			int coolerPositionCount = parcel.readInt();
			java.util.ArrayList<com.brivibex.elstat.model.commissioning.CoolerPosition> coolerPositions;
			if (coolerPositionCount < 0) {
				coolerPositions = null;
			} else {
				coolerPositions = new java.util.ArrayList<com.brivibex.elstat.model.commissioning.CoolerPosition>(coolerPositionCount);
				for (int i = 0; i < coolerPositionCount; i++) {
					com.brivibex.elstat.model.commissioning.CoolerPosition coolerPosition = com.brivibex.elstat.model.commissioning.CoolerPosition$$Parcelable.read(parcel, identityMap);
					coolerPositions.add(coolerPosition);
				}
			}
			commissioningPackage.setCoolerPositions(coolerPositions);
			int brandCount = parcel.readInt();
			java.util.ArrayList<com.brivibex.elstat.model.commissioning.Brand> brands;
			if (brandCount < 0) {
				brands = null;
			} else {
				brands = new java.util.ArrayList<com.brivibex.elstat.model.commissioning.Brand>(brandCount);
				for (int i = 0; i < brandCount; i++) {
					com.brivibex.elstat.model.commissioning.Brand brand = com.brivibex.elstat.model.commissioning.Brand$$Parcelable.read(parcel, identityMap);
					brands.add(brand);
				}
			}
			commissioningPackage.setBrands(brands);
			int channelCount = parcel.readInt();
			java.util.ArrayList<com.brivibex.elstat.model.commissioning.Channel> channels;
			if (channelCount < 0) {
				channels = null;
			} else {
				channels = new java.util.ArrayList<com.brivibex.elstat.model.commissioning.Channel>(channelCount);
				for (int i = 0; i < channelCount; i++) {
					com.brivibex.elstat.model.commissioning.Channel channel = com.brivibex.elstat.model.commissioning.Channel$$Parcelable.read(parcel, identityMap);
					channels.add(channel);
				}
			}
			commissioningPackage.setChannels(channels);
			int deviceCategoryCount = parcel.readInt();
			java.util.ArrayList<com.brivibex.elstat.model.commissioning.DeviceCategory> deviceCategories;
			if (deviceCategoryCount < 0) {
				deviceCategories = null;
			} else {
				deviceCategories = new java.util.ArrayList<com.brivibex.elstat.model.commissioning.DeviceCategory>(deviceCategoryCount);
				for (int i = 0; i < deviceCategoryCount; i++) {
					com.brivibex.elstat.model.commissioning.DeviceCategory deviceCategory = com.brivibex.elstat.model.commissioning.DeviceCategory$$Parcelable.read(parcel, identityMap);
					deviceCategories.add(deviceCategory);
				}
			}
			commissioningPackage.setDeviceCategories(deviceCategories);
			// Read here, between device categories and account names, matching the position write
			// gave it.
			commissioningPackage.setCustomerName(parcel.readString());
			int accountNameCount = parcel.readInt();
			java.util.ArrayList<com.brivibex.elstat.model.commissioning.AccountName> accountNames;
			if (accountNameCount < 0) {
				accountNames = null;
			} else {
				accountNames = new java.util.ArrayList<com.brivibex.elstat.model.commissioning.AccountName>(accountNameCount);
				for (int i = 0; i < accountNameCount; i++) {
					com.brivibex.elstat.model.commissioning.AccountName accountName = com.brivibex.elstat.model.commissioning.AccountName$$Parcelable.read(parcel, identityMap);
					accountNames.add(accountName);
				}
			}
			commissioningPackage.setAccountNames(accountNames);
			com.brivibex.elstat.model.commissioning.CommissioningPackage result = commissioningPackage;
			return result;
		}
	}

}
