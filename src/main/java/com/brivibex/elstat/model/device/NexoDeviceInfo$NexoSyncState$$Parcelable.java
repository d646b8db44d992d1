/*
 * Parcels a single NexoSyncState constant by name, preceded by an int identity so that a repeat
 * within one parcel is written as just that number. writeToParcel and the CREATOR each begin with
 * a new IdentityCollection, while the static write and read accept a shared one. NexoDeviceInfo
 * keeps its sync state inside ExpiringData and does not use this class.
 */
package com.brivibex.elstat.model.device;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class NexoDeviceInfo$NexoSyncState$$Parcelable implements Parcelable, ParcelWrapper<NexoDeviceInfo.NexoSyncState> {

	/**
	 * Android reads this field to rebuild the wrapper from a parcel.
	 */
	public static final NexoDeviceInfo$NexoSyncState$$Parcelable.SyncStateCreator CREATOR = new NexoDeviceInfo$NexoSyncState$$Parcelable.SyncStateCreator();
	private NexoDeviceInfo.NexoSyncState nexoSyncState;

	public NexoDeviceInfo$NexoSyncState$$Parcelable(NexoDeviceInfo.NexoSyncState pNexoSyncState) {
		nexoSyncState = pNexoSyncState;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		write(nexoSyncState, parcel, flags, new IdentityCollection());
	}

	public static void write(NexoDeviceInfo.NexoSyncState pNexoSyncState, Parcel parcel, int pFlags, IdentityCollection pIdentityCollection) {
		int identity = pIdentityCollection.getKey(pNexoSyncState);
		// Already written in this parcel, so only the identity is sent.
		if (identity != -1) {
			parcel.writeInt(identity);
		} else {
			identity = pIdentityCollection.put(pNexoSyncState);
			parcel.writeInt(identity);
			// Null goes out as a null string and comes back as null.
			parcel.writeString(((pNexoSyncState == null) ? null : pNexoSyncState.name()));

		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public NexoDeviceInfo.NexoSyncState getParcel() {
		return nexoSyncState;
	}

	public static NexoDeviceInfo.NexoSyncState read(Parcel parcel, IdentityCollection pIdentityCollection) {
		NexoDeviceInfo.NexoSyncState lNexoSyncState;
		int identity = parcel.readInt();
		if (pIdentityCollection.containsKey(identity)) {
			// A reserved slot with no object yet means a loop, and reading stops.
			if (pIdentityCollection.isReserved(identity)) throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			lNexoSyncState = (NexoDeviceInfo.NexoSyncState) pIdentityCollection.get(identity);
		} else {
			// An enum needs no placeholder slot: the constant is looked up from its name and then
			// registered.
			final String lName = parcel.readString();
			// Enum.valueOf throws IllegalArgumentException if the name matches no constant.
			lNexoSyncState = (lName == null) ? null : Enum.valueOf(NexoDeviceInfo.NexoSyncState.class, lName);
			// Registering under the parcel's identity lets later back-references with that number
			// resolve to this constant.
			pIdentityCollection.put(identity, lNexoSyncState);

		}
		return lNexoSyncState;
	}

	public static final class SyncStateCreator implements Parcelable.Creator<NexoDeviceInfo$NexoSyncState$$Parcelable> {
		@Override
		public NexoDeviceInfo$NexoSyncState$$Parcelable createFromParcel(Parcel parcel) {
			return new NexoDeviceInfo$NexoSyncState$$Parcelable(read(parcel, new IdentityCollection()));
		}

		@Override
		public NexoDeviceInfo$NexoSyncState$$Parcelable[] newArray(int pSize) {
			return new NexoDeviceInfo$NexoSyncState$$Parcelable[pSize];
		}
	}
}
