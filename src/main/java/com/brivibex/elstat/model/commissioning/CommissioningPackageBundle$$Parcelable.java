/*
 * Flattens a CommissioningPackageBundle, meaning its save date and its map of integer keys to
 * packages, into a Parcel and rebuilds it. Map values go through CommissioningPackage$$Parcelable
 * with the same identity map, so a package stored under several keys is written in full once and
 * rebuilt as one shared instance. The read side must take the date, the entry count and then each
 * key and value in the order write emitted them.
 */
package com.brivibex.elstat.model.commissioning;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CommissioningPackageBundle$$Parcelable implements Parcelable, ParcelWrapper<com.brivibex.elstat.model.commissioning.CommissioningPackageBundle> {

	private com.brivibex.elstat.model.commissioning.CommissioningPackageBundle commissioningPackageBundle;

	public CommissioningPackageBundle$$Parcelable(com.brivibex.elstat.model.commissioning.CommissioningPackageBundle wrapped) {
		commissioningPackageBundle = wrapped;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		write(commissioningPackageBundle, parcel, flags, new IdentityCollection());
	}

	public static void write(com.brivibex.elstat.model.commissioning.CommissioningPackageBundle commissioningPackageBundle, Parcel parcel, int flags, IdentityCollection identityMap) {
		int key = identityMap.getKey(commissioningPackageBundle);
		if (key != -1) {
			parcel.writeInt(key);
		} else {
			parcel.writeInt(identityMap.put(commissioningPackageBundle));
			// The date goes out through Java serialization, so a null date survives and read casts
			// the result back to Date.
			parcel.writeSerializable(commissioningPackageBundle.getSaveDate());
			// A null map writes -1 and read restores null. An empty map writes 0 and comes back as
			// an empty HashMap.
			if (commissioningPackageBundle.getCommissioningPackages() == null) {
				parcel.writeInt(-1);
			} else {
				parcel.writeInt(commissioningPackageBundle.getCommissioningPackages().size());
				for (java.util.Map.Entry<java.lang.Integer, com.brivibex.elstat.model.commissioning.CommissioningPackage> entry : commissioningPackageBundle.getCommissioningPackages().entrySet()) {
					// Each key is preceded by a presence flag, -1 for a null key and 1 otherwise.
					// For example, entry 7 writes 1 then 7, followed by the package record.
					if (entry.getKey() == null) {
						parcel.writeInt(-1);
					} else {
						parcel.writeInt(1);
						parcel.writeInt(entry.getKey());
					}
					// If the same package already appeared under another key, only its identity
					// key is written here.
					com.brivibex.elstat.model.commissioning.CommissioningPackage$$Parcelable.write(entry.getValue(), parcel, flags, identityMap);
				}
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public com.brivibex.elstat.model.commissioning.CommissioningPackageBundle getParcel() {
		return commissioningPackageBundle;
	}

	public static final Creator<com.brivibex.elstat.model.commissioning.CommissioningPackageBundle$$Parcelable> CREATOR = new Creator<com.brivibex.elstat.model.commissioning.CommissioningPackageBundle$$Parcelable>() {
		@Override
			public com.brivibex.elstat.model.commissioning.CommissioningPackageBundle$$Parcelable[] newArray(int size) {
				return new com.brivibex.elstat.model.commissioning.CommissioningPackageBundle$$Parcelable[size];
			}

			@Override
			public com.brivibex.elstat.model.commissioning.CommissioningPackageBundle$$Parcelable createFromParcel(Parcel parcel) {
			return new com.brivibex.elstat.model.commissioning.CommissioningPackageBundle$$Parcelable(read(parcel, new IdentityCollection()));
			}
	};

	/**
	 * Returns the cached bundle for a repeated key. Otherwise it builds a new one and registers it
	 * before its fields are read.
	 */
	public static com.brivibex.elstat.model.commissioning.CommissioningPackageBundle read(Parcel parcel, IdentityCollection identityMap) {
		int key = parcel.readInt();
		if (identityMap.containsKey(key)) {
			if (identityMap.isReserved(key)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return (com.brivibex.elstat.model.commissioning.CommissioningPackageBundle) identityMap.get(key);
		} else {
			int reservedKey = identityMap.reserve();
			com.brivibex.elstat.model.commissioning.CommissioningPackageBundle commissioningPackageBundle = new com.brivibex.elstat.model.commissioning.CommissioningPackageBundle();
			identityMap.put(reservedKey, commissioningPackageBundle);
			commissioningPackageBundle.setSaveDate((java.util.Date) parcel.readSerializable());
			int size = parcel.readInt();
			java.util.HashMap<java.lang.Integer, com.brivibex.elstat.model.commissioning.CommissioningPackage> commissioningPackages;
			if (size < 0) {
				commissioningPackages = null;
			} else {
				// The map is presized to the entry count. For {3: A, 7: A} it reads two entries,
				// and both keys end up pointing at the same rebuilt A.
				commissioningPackages = new java.util.HashMap<java.lang.Integer, com.brivibex.elstat.model.commissioning.CommissioningPackage>( size);
				for (int i = 0; i < size; i++) {
					java.lang.Integer mapKey;
					// A negative flag is the null-key marker; otherwise the actual key follows as
					// a second int.
					if (parcel.readInt() < 0) {
						mapKey = null;
					} else {
						mapKey = (java.lang.Integer) parcel.readInt();
					}
					com.brivibex.elstat.model.commissioning.CommissioningPackage value = com.brivibex.elstat.model.commissioning.CommissioningPackage$$Parcelable.read(parcel, identityMap);
					commissioningPackages.put(mapKey, value);
				}
			}
			commissioningPackageBundle.setCommissioningPackages(commissioningPackages);
			com.brivibex.elstat.model.commissioning.CommissioningPackageBundle result = commissioningPackageBundle;
			return result;
		}
	}

}
