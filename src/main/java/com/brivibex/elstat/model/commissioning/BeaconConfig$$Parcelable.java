/*
 * Lets a BeaconConfig travel inside an Android Parcel. Both writeToParcel and createFromParcel
 * begin with a new IdentityCollection and delegate to the static write and read, which number
 * every object they meet. A repeated instance is sent by key alone and rebuilt as the same object.
 * The byte order is key, major, minor and then UUID, and read consumes them in exactly that
 * sequence.
 */
package com.brivibex.elstat.model.commissioning;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

@SuppressWarnings("unchecked")
public class BeaconConfig$$Parcelable implements Parcelable, ParcelWrapper<com.brivibex.elstat.model.commissioning.BeaconConfig> {

private com.brivibex.elstat.model.commissioning.BeaconConfig beaconConfig;

public static final com.brivibex.elstat.model.commissioning.BeaconConfig$$Parcelable.BeaconConfigCreator CREATOR = new com.brivibex.elstat.model.commissioning.BeaconConfig$$Parcelable.BeaconConfigCreator();

public BeaconConfig$$Parcelable(com.brivibex.elstat.model.commissioning.BeaconConfig beaconConfig) {
    super();
    this.beaconConfig = beaconConfig;
}

@Override
public void writeToParcel(android.os.Parcel parcel, int flags) {
    com.brivibex.elstat.model.commissioning.BeaconConfig$$Parcelable.write(beaconConfig, parcel, flags, new IdentityCollection());
}

/**
 * The first time an instance is met, it is registered and its key written, followed by major,
 * minor and UUID. When the same instance appears again under this identityMap, only its key is
 * written.
 */
public static void write(com.brivibex.elstat.model.commissioning.BeaconConfig beaconConfig, android.os.Parcel parcel, int flags, IdentityCollection identityMap) {
    int identity = identityMap.getKey(beaconConfig);
    if (identity != -1) {
        parcel.writeInt(identity);
    } else {
        parcel.writeInt(identityMap.put(beaconConfig));
        parcel.writeInt(beaconConfig.getMajor());
        parcel.writeInt(beaconConfig.getMinor());
        parcel.writeString(beaconConfig.getUUID());
    }
}

@Override
public int describeContents() {
    return 0;
}

@Override
public com.brivibex.elstat.model.commissioning.BeaconConfig getParcel() {
    return beaconConfig;
}

/**
 * A key seen before returns the existing object. A key that is reserved but not yet filled throws
 * ParcelerRuntimeException.
 */
public static com.brivibex.elstat.model.commissioning.BeaconConfig read(android.os.Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
        if (identityMap.isReserved(identity)) {
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        return (com.brivibex.elstat.model.commissioning.BeaconConfig) identityMap.get(identity);
    }
    // The new object is registered under its reserved key before its fields are read, so
    // references to it later in the parcel get this same instance.
    int i= identityMap.reserve();
    com.brivibex.elstat.model.commissioning.BeaconConfig beaconConfig = new com.brivibex.elstat.model.commissioning.BeaconConfig();
    identityMap.put(i, beaconConfig);
    // Major, minor, UUID is the same order write uses. Moving one of these reads would assign
    // values to the wrong fields.
    beaconConfig.setMajor(parcel.readInt());
    beaconConfig.setMinor(parcel.readInt());
    beaconConfig.setUUID(parcel.readString());
    return beaconConfig;
}

public static final class BeaconConfigCreator implements Parcelable.Creator<BeaconConfig$$Parcelable> 
{


    @Override
    public com.brivibex.elstat.model.commissioning.BeaconConfig$$Parcelable createFromParcel(android.os.Parcel parcel) {
        // A fresh IdentityCollection per parcel keeps keys local to that parcel.
        return new com.brivibex.elstat.model.commissioning.BeaconConfig$$Parcelable(com.brivibex.elstat.model.commissioning.BeaconConfig$$Parcelable.read(parcel, new IdentityCollection()));
    }

    @Override
    public com.brivibex.elstat.model.commissioning.BeaconConfig$$Parcelable[] newArray(int size) {
        return new com.brivibex.elstat.model.commissioning.BeaconConfig$$Parcelable[size];
    }

}

}
