/*
 * Flattens a NexoDeviceInfo into an Android Parcel and rebuilds it, so the object can travel as a
 * Parcelable. writeToParcel and the CREATOR each start with an empty IdentityCollection and hand
 * off to the static write and read, which other wrappers can call with a shared collection. Every
 * object is written as an int identity, followed by its fields only the first time it appears in
 * the parcel. The parcel stores no field names, so read must consume values in exactly the order
 * write produced them.
 */
package com.brivibex.elstat.model.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivibex.elstat.model.BluetoothFirmwareVersion$$Parcelable;
import com.brivibex.elstat.model.commissioning.BeaconConfig$$Parcelable;

import java.util.Date;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Wraps one NexoDeviceInfo; the unchecked suppression covers the casts from readParcelable to the
 * generic ExpiringData types in read.
 */
@SuppressWarnings("unchecked")
public class NexoDeviceInfo$$Parcelable implements Parcelable, ParcelWrapper<NexoDeviceInfo> {

	/**
	 * The instance that writeToParcel writes and getParcel returns.
	 */
	private NexoDeviceInfo nexoDeviceInfo;
	/**
	 * Android finds a Parcelable's public static CREATOR field and uses it to rebuild the wrapper
	 * from a parcel.
	 */
	public static final DeviceInfoCreator CREATOR = new DeviceInfoCreator();

	public NexoDeviceInfo$$Parcelable(NexoDeviceInfo pNexoDeviceInfo) {
		nexoDeviceInfo = pNexoDeviceInfo;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// A fresh collection numbers identities from the start for each top-level parcel, which
		// matches createFromParcel, which also starts empty.
		write(nexoDeviceInfo, parcel, flags, new IdentityCollection());
	}

	/**
	 * Writes the identity first and then, only if the object is new to the collection, its fields;
	 * callers that share the collection across wrappers get back-references for repeated objects.
	 */
	public static void write(NexoDeviceInfo pNexoDeviceInfo, Parcel parcel, int pFlags, IdentityCollection pIdentityCollection) {
		int identity = pIdentityCollection.getKey(pNexoDeviceInfo);
		// The object was already written earlier in this parcel, so only its identity goes out;
		// the reader then returns the same instance, which keeps shared references shared and
		// stops cycles from recursing forever.
		if (identity != -1) {
			parcel.writeInt(identity);
		} else {
			// Registering the object before writing its fields means a nested reference back to it
			// is written as a bare identity.
			identity = pIdentityCollection.put(pNexoDeviceInfo);
			parcel.writeInt(identity);
			// Nested model objects go through their own wrappers with the same collection, so
			// identities stay consistent across the whole object graph.
			NexoDevicePeriod$$Parcelable.write(pNexoDeviceInfo.getDevicePeriod(), parcel, pFlags, pIdentityCollection);
			BluetoothFirmwareVersion$$Parcelable.write(pNexoDeviceInfo.getBluetoothFirmwareVersion(), parcel, pFlags, pIdentityCollection);
			// Booleans travel as 1 or 0, and read treats only 1 as true.
			parcel.writeInt(((pNexoDeviceInfo.isBackgroundNotificationShowing()) ? 1 : 0));
			// ExpiringData values are written as Parcelables, so read has to supply a class loader
			// to resolve their classes.
			parcel.writeParcelable(pNexoDeviceInfo.getAssetId(), pFlags);
			parcel.writeInt(((pNexoDeviceInfo.isConnectedForIdentification()) ? 1 : 0));
			parcel.writeFloat(pNexoDeviceInfo.getLastNumberValueForBuzzerDurationParam());
			parcel.writeParcelable(pNexoDeviceInfo.getNexoSyncState(), pFlags);
			parcel.writeString(pNexoDeviceInfo.getFirmwareVersion());
			BeaconConfig$$Parcelable.write(pNexoDeviceInfo.getBeaconConfig(), parcel, pFlags, pIdentityCollection);
			parcel.writeInt(pNexoDeviceInfo.getBackgroundUpgradeFirmwareCurrentPage());
			// Dates are written with Java serialization through writeSerializable.
			parcel.writeSerializable(pNexoDeviceInfo.getLastSeenTime());
			parcel.writeInt(((pNexoDeviceInfo.isForegroundNotificationShowing()) ? 1 : 0));
			parcel.writeParcelable(pNexoDeviceInfo.getRssi(), pFlags);
			parcel.writeInt(((pNexoDeviceInfo.isLastBuzzerStateOn()) ? 1 : 0));
			parcel.writeParcelable(pNexoDeviceInfo.getUnauthorizedAccess(), pFlags);
			parcel.writeString(pNexoDeviceInfo.getBackgroundUpgradeFirmwareName());
			parcel.writeParcelable(pNexoDeviceInfo.getCommissioningType(), pFlags);
			parcel.writeInt(((pNexoDeviceInfo.isLastLightStateOn()) ? 1 : 0));
			NexoIdentifier$$Parcelable.write(pNexoDeviceInfo.getNexoIdentifier(), parcel, pFlags, pIdentityCollection);
			parcel.writeParcelable(pNexoDeviceInfo.getNotificationClosed(), pFlags);
			parcel.writeSerializable(pNexoDeviceInfo.getLastSensorDataUpdate());
			parcel.writeParcelable(pNexoDeviceInfo.getAssetOwnerId(), pFlags);
			parcel.writeParcelable(pNexoDeviceInfo.getMacAddress(), pFlags);
			parcel.writeFloat(pNexoDeviceInfo.getLastNumberValueForRsfTimeParam());
			parcel.writeParcelable(pNexoDeviceInfo.getNodeState(), pFlags);
			parcel.writeFloat(pNexoDeviceInfo.getLastNumberValueForAlarmDelayParam());
			// The enum is stored by its constant name, with null written as a null string, rather
			// than through its own wrapper.
			final com.brivibex.elstat.model.device.NexoDeviceInfo.NexoDeviceState lDeviceState = pNexoDeviceInfo.getDeviceState();
			parcel.writeString((lDeviceState == null) ? null : lDeviceState.name());
			parcel.writeInt(((pNexoDeviceInfo.isShouldExtendTimeout()) ? 1 : 0));

		}
	}

	@Override
	public int describeContents() {
		// Zero means the contents hold no file descriptors.
		return 0;
	}

	@Override
	public NexoDeviceInfo getParcel() {
		return nexoDeviceInfo;
	}

	/**
	 * Mirrors write step by step; each read call must consume values in the same order and of the
	 * same types that write produced.
	 */
	public static NexoDeviceInfo read(Parcel parcel, IdentityCollection pIdentityCollection) {
		NexoDeviceInfo lNexoDeviceInfo;
		int identity = parcel.readInt();
		// An identity seen before refers to an object already built or being built in this parcel.
		if (pIdentityCollection.containsKey(identity)) {
			// A reserved slot with no object yet means something refers back to an object still
			// under construction, and deserialization is stopped.
			if (pIdentityCollection.isReserved(identity)) throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			lNexoDeviceInfo = (NexoDeviceInfo) pIdentityCollection.get(identity);
		} else {
			// The reserved slot is filled at once with an empty instance before any field is read,
			// so nested objects that point back to this one resolve to it rather than hitting the
			// loop error; slots are reserved in the same order the writer numbered them.
			int pos = pIdentityCollection.reserve();
			lNexoDeviceInfo = new NexoDeviceInfo();
			pIdentityCollection.put(pos, lNexoDeviceInfo);
			lNexoDeviceInfo.setDevicePeriod(NexoDevicePeriod$$Parcelable.read(parcel, pIdentityCollection));
			lNexoDeviceInfo.setBluetoothFirmwareVersion(BluetoothFirmwareVersion$$Parcelable.read(parcel, pIdentityCollection));
			lNexoDeviceInfo.setBackgroundNotificationShowing(parcel.readInt() == 1);
			// This wrapper's class loader is used to resolve the ExpiringData classes.
			lNexoDeviceInfo.setAssetId((ExpiringData<String>) parcel.readParcelable(NexoDeviceInfo$$Parcelable.class.getClassLoader()));
			lNexoDeviceInfo.setConnectedForIdentification(parcel.readInt() == 1);
			lNexoDeviceInfo.setLastNumberValueForBuzzerDurationParam(parcel.readFloat());
			lNexoDeviceInfo.setNexoSyncState((ExpiringData<com.brivibex.elstat.model.device.NexoDeviceInfo.NexoSyncState>) parcel.readParcelable(NexoDeviceInfo$$Parcelable.class.getClassLoader()));
			lNexoDeviceInfo.setFirmwareVersion(parcel.readString());
			lNexoDeviceInfo.setBeaconConfig(BeaconConfig$$Parcelable.read(parcel, pIdentityCollection));
			lNexoDeviceInfo.setBackgroundUpgradeFirmwareCurrentPage(parcel.readInt());
			lNexoDeviceInfo.setLastSeenTime((Date) parcel.readSerializable());
			lNexoDeviceInfo.setForegroundNotificationShowing(parcel.readInt() == 1);
			lNexoDeviceInfo.setRssi((ExpiringData<Integer>) parcel.readParcelable(NexoDeviceInfo$$Parcelable.class.getClassLoader()));
			lNexoDeviceInfo.setLastBuzzerStateOn(parcel.readInt() == 1);
			lNexoDeviceInfo.setUnauthorizedAccess((ExpiringData<Boolean>) parcel.readParcelable(NexoDeviceInfo$$Parcelable.class.getClassLoader()));
			lNexoDeviceInfo.setBackgroundUpgradeFirmwareName(parcel.readString());
			lNexoDeviceInfo.setCommissioningType((ExpiringData<com.brivibex.elstat.model.commissioning.CommissioningType>) parcel.readParcelable(NexoDeviceInfo$$Parcelable.class.getClassLoader()));
			lNexoDeviceInfo.setLastLightStateOn(parcel.readInt() == 1);
			lNexoDeviceInfo.setNexoIdentifier(NexoIdentifier$$Parcelable.read(parcel, pIdentityCollection));
			lNexoDeviceInfo.setNotificationClosed((ExpiringData<Boolean>) parcel.readParcelable(NexoDeviceInfo$$Parcelable.class.getClassLoader()));
			lNexoDeviceInfo.setLastSensorDataUpdate((Date) parcel.readSerializable());
			lNexoDeviceInfo.setAssetOwnerId((ExpiringData<Integer>) parcel.readParcelable(NexoDeviceInfo$$Parcelable.class.getClassLoader()));
			lNexoDeviceInfo.setMacAddress((ExpiringData<String>) parcel.readParcelable(NexoDeviceInfo$$Parcelable.class.getClassLoader()));
			lNexoDeviceInfo.setLastNumberValueForRsfTimeParam(parcel.readFloat());
			lNexoDeviceInfo.setNodeState((ExpiringData<com.brivibex.elstat.model.NodeState>) parcel.readParcelable(NexoDeviceInfo$$Parcelable.class.getClassLoader()));
			lNexoDeviceInfo.setLastNumberValueForAlarmDelayParam(parcel.readFloat());
			// A null name restores a null state; an unknown name makes Enum.valueOf throw
			// IllegalArgumentException.
			final String lName = parcel.readString();
			final com.brivibex.elstat.model.device.NexoDeviceInfo.NexoDeviceState lDeviceState = (lName == null) ? null : Enum.valueOf(com.brivibex.elstat.model.device.NexoDeviceInfo.NexoDeviceState.class, lName);
			// setDeviceState runs after setConnectedForIdentification, so for a null,
			// DISCONNECTED, RESTARTING or SYNCING state the restored flag ends up false even if it
			// was written as true.
			lNexoDeviceInfo.setDeviceState(lDeviceState);
			lNexoDeviceInfo.setShouldExtendTimeout(parcel.readInt() == 1);

		}
		return lNexoDeviceInfo;
	}

	public static final class DeviceInfoCreator implements Parcelable.Creator<NexoDeviceInfo$$Parcelable> {
		@Override
		public NexoDeviceInfo$$Parcelable createFromParcel(Parcel parcel) {
			// Starts with an empty collection so the identities read match those numbered by
			// writeToParcel.
			return new NexoDeviceInfo$$Parcelable(read(parcel, new IdentityCollection()));
		}

		@Override
		public NexoDeviceInfo$$Parcelable[] newArray(int pSize) {
			// Required by Parcelable.Creator for typed arrays; the slots start as null.
			return new NexoDeviceInfo$$Parcelable[pSize];
		}
	}
}
