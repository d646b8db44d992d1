/*
 * Flattens a CoolerConfig into a Parcel as a fixed sequence of strings and ints and rebuilds it
 * through the setters. It uses the shared identity map, so a config met twice in one parcel is
 * written once. read takes the twelve fields in write's order: customer asset id, shelf count,
 * device category, position and model ids, serial, competitor-cooler flag, condensor number,
 * other-cooler flag, channel id, other model name and OEM asset id.
 */
package com.brivibex.elstat.model.commissioning;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CoolerConfig$$Parcelable implements Parcelable, ParcelWrapper<com.brivibex.elstat.model.commissioning.CoolerConfig> {

	private com.brivibex.elstat.model.commissioning.CoolerConfig coolerConfig;

	public CoolerConfig$$Parcelable(com.brivibex.elstat.model.commissioning.CoolerConfig wrapped) {
		coolerConfig = wrapped;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		write(coolerConfig, parcel, flags, new IdentityCollection());
	}

	public static void write(com.brivibex.elstat.model.commissioning.CoolerConfig coolerConfig, Parcel parcel, int flags, IdentityCollection identityMap) {
		int key = identityMap.getKey(coolerConfig);
		if (key != -1) {
			parcel.writeInt(key);
		} else {
			parcel.writeInt(identityMap.put(coolerConfig));
			parcel.writeString(coolerConfig.getCustomerAssetId());
			// Ints are written as they are, so the -1 defaults for unset ids come back unchanged
			// after a round trip.
			parcel.writeInt(coolerConfig.getShelfCount());
			parcel.writeInt(coolerConfig.getDeviceCategoryId());
			parcel.writeInt(coolerConfig.getPositionId());
			parcel.writeInt(coolerConfig.getModelId());
			parcel.writeString(coolerConfig.getSerial());
			// A nullable Boolean takes up to two ints: -1 alone for null, or 1 followed by 1 for
			// true and 0 for false. So true writes 1, 1 and null writes just -1.
			if (coolerConfig.getIsLocatedNextToCompetitorCooler() == null) {
				parcel.writeInt(-1);
			} else {
				parcel.writeInt(1);
				parcel.writeInt(coolerConfig.getIsLocatedNextToCompetitorCooler() ? 1 : 0);
			}
			parcel.writeString(coolerConfig.getCondensorNumber());
			if (coolerConfig.getIsLocatedNextToOtherCooler() == null) {
				parcel.writeInt(-1);
			} else {
				parcel.writeInt(1);
				parcel.writeInt(coolerConfig.getIsLocatedNextToOtherCooler() ? 1 : 0);
			}
			// The channel id comes after the second flag, not with the other ids, and read takes
			// it at that same point.
			parcel.writeInt(coolerConfig.getChannelId());
			parcel.writeString(coolerConfig.getCoolerOtherModelName());
			parcel.writeString(coolerConfig.getOEMAssetId());
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public com.brivibex.elstat.model.commissioning.CoolerConfig getParcel() {
		return coolerConfig;
	}

	public static final Creator<com.brivibex.elstat.model.commissioning.CoolerConfig$$Parcelable> CREATOR = new Creator<com.brivibex.elstat.model.commissioning.CoolerConfig$$Parcelable>() {
		@Override
			public com.brivibex.elstat.model.commissioning.CoolerConfig$$Parcelable[] newArray(int size) {
				return new com.brivibex.elstat.model.commissioning.CoolerConfig$$Parcelable[size];
			}

			@Override
			public com.brivibex.elstat.model.commissioning.CoolerConfig$$Parcelable createFromParcel(Parcel parcel) {
			return new com.brivibex.elstat.model.commissioning.CoolerConfig$$Parcelable(read(parcel, new IdentityCollection()));
			}
	};

	/**
	 * Returns the cached config for a repeated key, otherwise a new one that is registered before
	 * its fields are read.
	 */
	public static com.brivibex.elstat.model.commissioning.CoolerConfig read(Parcel parcel, IdentityCollection identityMap) {
		int key = parcel.readInt();
		if (identityMap.containsKey(key)) {
			if (identityMap.isReserved(key)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return (com.brivibex.elstat.model.commissioning.CoolerConfig) identityMap.get(key);
		} else {
			int reservedKey = identityMap.reserve();
			com.brivibex.elstat.model.commissioning.CoolerConfig coolerConfig = new com.brivibex.elstat.model.commissioning.CoolerConfig();
			identityMap.put(reservedKey, coolerConfig);
			coolerConfig.setCustomerAssetId(parcel.readString());
			coolerConfig.setShelfCount(parcel.readInt());
			coolerConfig.setDeviceCategoryId(parcel.readInt());
			coolerConfig.setPositionId(parcel.readInt());
			coolerConfig.setModelId(parcel.readInt());
			coolerConfig.setSerial(parcel.readString());
			java.lang.Boolean nextToCompetitorCooler;
			// The first int is the presence flag, and a second int is read only when that flag is
			// not negative. Only the value 1 means true, so any other number reads as false.
			if (parcel.readInt() < 0) {
				nextToCompetitorCooler = null;
			} else {
				nextToCompetitorCooler = parcel.readInt() == 1;
			}
			coolerConfig.setIsLocatedNextToCompetitorCooler(nextToCompetitorCooler);
			coolerConfig.setCondensorNumber(parcel.readString());
			java.lang.Boolean nextToOtherCooler;
			if (parcel.readInt() < 0) {
				nextToOtherCooler = null;
			} else {
				nextToOtherCooler = parcel.readInt() == 1;
			}
			coolerConfig.setIsLocatedNextToOtherCooler(nextToOtherCooler);
			coolerConfig.setChannelId(parcel.readInt());
			coolerConfig.setCoolerOtherModelName(parcel.readString());
			// This is the last field. Any value added to write must be read at the same position
			// here.
			coolerConfig.setOEMAssetId(parcel.readString());
			com.brivibex.elstat.model.commissioning.CoolerConfig result = coolerConfig;
			return result;
		}
	}

}
