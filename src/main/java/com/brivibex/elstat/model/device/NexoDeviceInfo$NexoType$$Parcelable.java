/*
 * Parcels a single NexoType constant, writing an int identity and then, on first appearance only,
 * the constant's name. It follows the same read and write pattern as the other enum wrappers here,
 * and it can be passed on its own as a Parcelable. In the code shown, NexoDeviceInfo does not hold
 * a type field and instead takes the type from its NexoIdentifier.
 */
package com.brivibex.elstat.model.device;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class NexoDeviceInfo$NexoType$$Parcelable implements Parcelable, ParcelWrapper<NexoDeviceInfo.NexoType> {

	/**
	 * Android reads this field to rebuild the wrapper from a parcel.
	 */
	public static final NexoDeviceInfo$NexoType$$Parcelable.NexoTypeCreator CREATOR = new NexoDeviceInfo$NexoType$$Parcelable.NexoTypeCreator();
	private NexoDeviceInfo.NexoType nexoType;

	public NexoDeviceInfo$NexoType$$Parcelable(NexoDeviceInfo.NexoType pNexoType) {
		nexoType = pNexoType;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		write(nexoType, parcel, flags, new IdentityCollection());
	}

	public static void write(NexoDeviceInfo.NexoType pNexoType, Parcel parcel, int pFlags, IdentityCollection pIdentityCollection) {
		int identity = pIdentityCollection.getKey(pNexoType);
		// A repeat within the same parcel is written as its identity alone.
		if (identity != -1) {
			parcel.writeInt(identity);
		} else {
			identity = pIdentityCollection.put(pNexoType);
			parcel.writeInt(identity);
			// A null type is sent as a null string.
			parcel.writeString(((pNexoType == null) ? null : pNexoType.name()));

		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public NexoDeviceInfo.NexoType getParcel() {
		return nexoType;
	}

	public static NexoDeviceInfo.NexoType read(Parcel parcel, IdentityCollection pIdentityCollection) {
		NexoDeviceInfo.NexoType lNexoType;
		int identity = parcel.readInt();
		if (pIdentityCollection.containsKey(identity)) {
			// A reserved but unfilled slot signals an instance loop.
			if (pIdentityCollection.isReserved(identity)) throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			lNexoType = (NexoDeviceInfo.NexoType) pIdentityCollection.get(identity);
		} else {
			// A null name gives back null; an unknown name makes Enum.valueOf throw
			// IllegalArgumentException.
			final String lName = parcel.readString();
			lNexoType = (lName == null) ? null : Enum.valueOf(NexoDeviceInfo.NexoType.class, lName);
			// Stored under the identity read from the parcel so that later references to the same
			// number return this constant.
			pIdentityCollection.put(identity, lNexoType);
		}
		return lNexoType;
	}

	public static final class NexoTypeCreator implements Parcelable.Creator<NexoDeviceInfo$NexoType$$Parcelable> {
		@Override
		public NexoDeviceInfo$NexoType$$Parcelable createFromParcel(Parcel parcel) {
			return new NexoDeviceInfo$NexoType$$Parcelable(read(parcel, new IdentityCollection()));
		}

		@Override
		public NexoDeviceInfo$NexoType$$Parcelable[] newArray(int pSize) {
			return new NexoDeviceInfo$NexoType$$Parcelable[pSize];
		}
	}
}
