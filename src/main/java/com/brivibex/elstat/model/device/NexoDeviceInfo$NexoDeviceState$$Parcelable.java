/*
 * Parcels a single NexoDeviceState constant as an int identity, followed by the constant's name
 * the first time that constant appears in the parcel. It uses the same identity scheme and CREATOR
 * arrangement as the other wrappers in this package, so the state can be passed on its own as a
 * Parcelable. NexoDeviceInfo's wrapper writes its device state as a bare name string and does not
 * use this class.
 */
package com.brivibex.elstat.model.device;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class NexoDeviceInfo$NexoDeviceState$$Parcelable implements Parcelable, ParcelWrapper<NexoDeviceInfo.NexoDeviceState> {

	/**
	 * Android uses this field to rebuild the wrapper from a parcel.
	 */
	public static final NexoDeviceInfo$NexoDeviceState$$Parcelable.DeviceStateCreator CREATOR = new NexoDeviceInfo$NexoDeviceState$$Parcelable.DeviceStateCreator();
	private NexoDeviceInfo.NexoDeviceState nexoDeviceState;

	public NexoDeviceInfo$NexoDeviceState$$Parcelable(NexoDeviceInfo.NexoDeviceState pNexoDeviceState) {
		nexoDeviceState = pNexoDeviceState;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		write(nexoDeviceState, parcel, flags, new IdentityCollection());
	}

	public static void write(NexoDeviceInfo.NexoDeviceState pNexoDeviceState, Parcel parcel, int pFlags, IdentityCollection pIdentityCollection) {
		// A constant already written under this collection is sent again only as its identity.
		int identity = pIdentityCollection.getKey(pNexoDeviceState);
		if (identity != -1) {
			parcel.writeInt(identity);
		} else {
			identity = pIdentityCollection.put(pNexoDeviceState);
			parcel.writeInt(identity);
			// A null state is written as a null string so read can give back null.
			parcel.writeString(((pNexoDeviceState == null) ? null : pNexoDeviceState.name()));

		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public NexoDeviceInfo.NexoDeviceState getParcel() {
		return nexoDeviceState;
	}

	public static NexoDeviceInfo.NexoDeviceState read(Parcel parcel, IdentityCollection pIdentityCollection) {
		NexoDeviceInfo.NexoDeviceState lNexoDeviceState;
		int identity = parcel.readInt();
		if (pIdentityCollection.containsKey(identity)) {
			// A reserved but empty slot signals an instance loop and stops the read.
			if (pIdentityCollection.isReserved(identity)) throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			lNexoDeviceState = (NexoDeviceInfo.NexoDeviceState) pIdentityCollection.get(identity);
		} else {
			// No slot is reserved here: the constant already exists before it is registered, so
			// there is no half-built state for a back-reference to see.
			final String lName = parcel.readString();
			// An unknown name makes Enum.valueOf throw IllegalArgumentException.
			lNexoDeviceState = (lName == null) ? null : Enum.valueOf(NexoDeviceInfo.NexoDeviceState.class, lName);
			// The value is stored under the identity read from the parcel, so later
			// back-references with that number return it.
			pIdentityCollection.put(identity, lNexoDeviceState);

		}
		return lNexoDeviceState;
	}

	public static final class DeviceStateCreator implements Parcelable.Creator<NexoDeviceInfo$NexoDeviceState$$Parcelable> {
		@Override
		public NexoDeviceInfo$NexoDeviceState$$Parcelable createFromParcel(Parcel parcel) {
			return new NexoDeviceInfo$NexoDeviceState$$Parcelable(read(parcel, new IdentityCollection()));
		}

		@Override
		public NexoDeviceInfo$NexoDeviceState$$Parcelable[] newArray(int pSize) {
			return new NexoDeviceInfo$NexoDeviceState$$Parcelable[pSize];
		}
	}
}
