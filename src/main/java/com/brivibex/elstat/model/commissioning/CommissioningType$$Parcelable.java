/*
 * Writes a CommissioningType constant into a Parcel as its name and rebuilds it with Enum.valueOf.
 * Like the class wrappers, it records each constant in the shared identity map. A constant met
 * again within the same parcel is therefore written as its key only, and read returns the same
 * cached value.
 */
package com.brivibex.elstat.model.commissioning;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CommissioningType$$Parcelable implements Parcelable, ParcelWrapper<com.brivibex.elstat.model.commissioning.CommissioningType> {

	private com.brivibex.elstat.model.commissioning.CommissioningType commissioningType;

	public CommissioningType$$Parcelable(com.brivibex.elstat.model.commissioning.CommissioningType wrapped) {
		commissioningType = wrapped;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		write(commissioningType, parcel, flags, new IdentityCollection());
	}

	/**
	 * For a null type the name written is null, and read maps a null name back to null.
	 */
	public static void write(com.brivibex.elstat.model.commissioning.CommissioningType commissioningType, Parcel parcel, int flags, IdentityCollection identityMap) {
		int key = identityMap.getKey(commissioningType);
		if (key != -1) {
			parcel.writeInt(key);
		} else {
			parcel.writeInt(identityMap.put(commissioningType));
			com.brivibex.elstat.model.commissioning.CommissioningType type = commissioningType;
			// Storing the name rather than the ordinal keeps records readable if constants are
			// reordered. Renaming a constant, however, makes valueOf throw
			// IllegalArgumentException when the old name is read.
			parcel.writeString(type == null ? null : type.name());
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public com.brivibex.elstat.model.commissioning.CommissioningType getParcel() {
		return commissioningType;
	}

	public static final Creator<com.brivibex.elstat.model.commissioning.CommissioningType$$Parcelable> CREATOR = new Creator<com.brivibex.elstat.model.commissioning.CommissioningType$$Parcelable>() {
		@Override
			public com.brivibex.elstat.model.commissioning.CommissioningType$$Parcelable[] newArray(int size) {
				return new com.brivibex.elstat.model.commissioning.CommissioningType$$Parcelable[size];
			}

			@Override
			public com.brivibex.elstat.model.commissioning.CommissioningType$$Parcelable createFromParcel(Parcel parcel) {
			return new com.brivibex.elstat.model.commissioning.CommissioningType$$Parcelable(read(parcel, new IdentityCollection()));
			}
	};

	/**
	 * Returns the constant for the next record: the cached one for a repeated key, otherwise the
	 * constant whose name follows the key.
	 */
	public static com.brivibex.elstat.model.commissioning.CommissioningType read(Parcel parcel, IdentityCollection identityMap) {
		int key = parcel.readInt();
		if (identityMap.containsKey(key)) {
			if (identityMap.isReserved(key)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return (com.brivibex.elstat.model.commissioning.CommissioningType) identityMap.get(key);
		} else {
			// A key is reserved and the constant registered under it, like the class wrappers. The name alone is enough
			// to rebuild the constant.
			int reservation = identityMap.reserve();
			// Example: a record carrying the name FULL_OEM yields CommissioningType.FULL_OEM,
			// which is then stored under the reserved key for later references.
			String name = parcel.readString();
			com.brivibex.elstat.model.commissioning.CommissioningType commissioningType = name == null ? null : (com.brivibex.elstat.model.commissioning.CommissioningType) Enum.valueOf(com.brivibex.elstat.model.commissioning.CommissioningType.class, name);
			identityMap.put(reservation, commissioningType);
			com.brivibex.elstat.model.commissioning.CommissioningType result = commissioningType;
			return result;
		}
	}

}
