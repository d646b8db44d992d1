/*
 * Wraps a CoolerModel so Android can pass it through a Parcel, using the Parceler runtime's
 * identity tracking. writeToParcel and the creator each start a fresh IdentityCollection and hand
 * it to the static write and read. Those two must stay in step: an identity int first, then
 * description, id and manufacturer id in that exact order. An instance met a second time within
 * one pass is reduced to its identity, and read returns the object already rebuilt for that key.
 */
package com.brivibex.elstat.model.commissioning;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

@SuppressWarnings("unchecked")
public class CoolerModel$$Parcelable implements Parcelable, ParcelWrapper<com.brivibex.elstat.model.commissioning.CoolerModel> {

private com.brivibex.elstat.model.commissioning.CoolerModel coolerModel;

/**
 * Android looks up this exact public static field by name to rebuild the wrapper, so it must keep
 * the name CREATOR.
 */
public static final com.brivibex.elstat.model.commissioning.CoolerModel$$Parcelable.CoolerModelCreator CREATOR = new com.brivibex.elstat.model.commissioning.CoolerModel$$Parcelable.CoolerModelCreator();

public CoolerModel$$Parcelable(com.brivibex.elstat.model.commissioning.CoolerModel coolerModel) {
    super();
    this.coolerModel = coolerModel;
}

@Override
public void writeToParcel(android.os.Parcel parcel, int flags) {
    com.brivibex.elstat.model.commissioning.CoolerModel$$Parcelable.write(coolerModel, parcel, flags, new IdentityCollection());
}

public static void write(com.brivibex.elstat.model.commissioning.CoolerModel coolerModel, android.os.Parcel parcel, int flags, IdentityCollection identityMap) {
    // getKey yields -1 for an object not yet in the map, which selects the full write below.
    int identity = identityMap.getKey(coolerModel);
    // an instance already written is stored only by its identity
    if (identity != -1) {
        parcel.writeInt(identity);
    } else {
        // put assigns a new key, which is written first so read can register the object under the
        // same key before its fields.
        parcel.writeInt(identityMap.put(coolerModel));
        parcel.writeString(coolerModel.getDescription());
        parcel.writeInt(coolerModel.getId());
        parcel.writeInt(coolerModel.getCoolerManufacturerId());
    }
}

@Override
public int describeContents() {
    return 0;
}

@Override
public com.brivibex.elstat.model.commissioning.CoolerModel getParcel() {
    return coolerModel;
}

/**
 * Values must be consumed in the same order and types as write; reading id before description
 * would misalign every later value.
 */
public static com.brivibex.elstat.model.commissioning.CoolerModel read(android.os.Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
        if (identityMap.isReserved(identity)) {
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        return (com.brivibex.elstat.model.commissioning.CoolerModel) identityMap.get(identity);
    }
    // The key is reserved and filled before any field is read, so a later reference to this key in
    // the same parcel resolves to this object instead of a new copy.
    int i= identityMap.reserve();
    com.brivibex.elstat.model.commissioning.CoolerModel coolerModel = new com.brivibex.elstat.model.commissioning.CoolerModel();
    identityMap.put(i, coolerModel);
    coolerModel.setDescription(parcel.readString());
    coolerModel.setId(parcel.readInt());
    coolerModel.setCoolerManufacturerId(parcel.readInt());
    return coolerModel;
}

public static final class CoolerModelCreator implements Parcelable.Creator<CoolerModel$$Parcelable> 
{


    @Override
    public com.brivibex.elstat.model.commissioning.CoolerModel$$Parcelable createFromParcel(android.os.Parcel parcel) {
        return new com.brivibex.elstat.model.commissioning.CoolerModel$$Parcelable(com.brivibex.elstat.model.commissioning.CoolerModel$$Parcelable.read(parcel, new IdentityCollection()));
    }

    @Override
    public com.brivibex.elstat.model.commissioning.CoolerModel$$Parcelable[] newArray(int size) {
        return new com.brivibex.elstat.model.commissioning.CoolerModel$$Parcelable[size];
    }

}

}
