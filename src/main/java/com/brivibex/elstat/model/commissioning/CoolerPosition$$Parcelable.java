/*
 * Lets a CoolerPosition travel inside an Android Parcel. The instance writeToParcel and the
 * CREATOR each make a new IdentityCollection and hand it to the static write or read, which tag
 * each object with an integer key. A repeated instance costs one int and comes back as the same
 * object. The stream holds key, then description, then id, and read must take them in that order.
 */
package com.brivibex.elstat.model.commissioning;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

@SuppressWarnings("unchecked")
public class CoolerPosition$$Parcelable implements Parcelable, ParcelWrapper<com.brivibex.elstat.model.commissioning.CoolerPosition> {

private com.brivibex.elstat.model.commissioning.CoolerPosition coolerPosition;

public static final com.brivibex.elstat.model.commissioning.CoolerPosition$$Parcelable.CoolerPositionCreator CREATOR = new com.brivibex.elstat.model.commissioning.CoolerPosition$$Parcelable.CoolerPositionCreator();

public CoolerPosition$$Parcelable(com.brivibex.elstat.model.commissioning.CoolerPosition coolerPosition) {
    super();
    this.coolerPosition = coolerPosition;
}

@Override
public void writeToParcel(android.os.Parcel parcel, int flags) {
    com.brivibex.elstat.model.commissioning.CoolerPosition$$Parcelable.write(coolerPosition, parcel, flags, new IdentityCollection());
}

/**
 * With a shared identityMap, a CoolerPosition written twice yields key, description and id the
 * first time and only the key the second time. A result of -1 from getKey marks an instance not
 * yet written.
 */
public static void write(com.brivibex.elstat.model.commissioning.CoolerPosition coolerPosition, android.os.Parcel parcel, int flags, IdentityCollection identityMap) {
    int identity = identityMap.getKey(coolerPosition);
    if (identity != -1) {
        parcel.writeInt(identity);
    } else {
        parcel.writeInt(identityMap.put(coolerPosition));
        parcel.writeString(coolerPosition.getDescription());
        parcel.writeInt(coolerPosition.getId());
    }
}

@Override
public int describeContents() {
    return 0;
}

@Override
public com.brivibex.elstat.model.commissioning.CoolerPosition getParcel() {
    return coolerPosition;
}

/**
 * Every record starts with its key. A known key returns the stored instance, while a key that is
 * still only reserved stops with ParcelerRuntimeException.
 */
public static com.brivibex.elstat.model.commissioning.CoolerPosition read(android.os.Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
        if (identityMap.isReserved(identity)) {
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        return (com.brivibex.elstat.model.commissioning.CoolerPosition) identityMap.get(identity);
    }
    // The key is reserved and the blank object registered before any field is read, so a later
    // reference to this key in the same parcel returns this instance.
    int i= identityMap.reserve();
    com.brivibex.elstat.model.commissioning.CoolerPosition coolerPosition = new com.brivibex.elstat.model.commissioning.CoolerPosition();
    identityMap.put(i, coolerPosition);
    // Description comes before id, exactly as write sends them. Changing either side alone
    // corrupts every field that follows.
    coolerPosition.setDescription(parcel.readString());
    coolerPosition.setId(parcel.readInt());
    return coolerPosition;
}

public static final class CoolerPositionCreator implements Parcelable.Creator<CoolerPosition$$Parcelable> 
{


    @Override
    public com.brivibex.elstat.model.commissioning.CoolerPosition$$Parcelable createFromParcel(android.os.Parcel parcel) {
        // Each incoming parcel uses its own IdentityCollection, so keys are never shared between
        // parcels.
        return new com.brivibex.elstat.model.commissioning.CoolerPosition$$Parcelable(com.brivibex.elstat.model.commissioning.CoolerPosition$$Parcelable.read(parcel, new IdentityCollection()));
    }

    @Override
    public com.brivibex.elstat.model.commissioning.CoolerPosition$$Parcelable[] newArray(int size) {
        return new com.brivibex.elstat.model.commissioning.CoolerPosition$$Parcelable[size];
    }

}

}
