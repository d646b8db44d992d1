/*
 * Lets a DeviceCategory travel inside an Android Parcel. writeToParcel and createFromParcel each
 * create an IdentityCollection and delegate to the static write and read, which give every object
 * an integer key. An instance that appears twice is written in full once and afterwards by key,
 * and is read back as one shared object. Fields are sent as id then name and must be read in that
 * order.
 */
package com.brivibex.elstat.model.commissioning;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

@SuppressWarnings("unchecked")
public class DeviceCategory$$Parcelable implements Parcelable, ParcelWrapper<com.brivibex.elstat.model.commissioning.DeviceCategory> {

private com.brivibex.elstat.model.commissioning.DeviceCategory deviceCategory;

public static final com.brivibex.elstat.model.commissioning.DeviceCategory$$Parcelable.DeviceCategoryCreator CREATOR = new com.brivibex.elstat.model.commissioning.DeviceCategory$$Parcelable.DeviceCategoryCreator();

public DeviceCategory$$Parcelable(com.brivibex.elstat.model.commissioning.DeviceCategory deviceCategory) {
    super();
    this.deviceCategory = deviceCategory;
}

@Override
public void writeToParcel(android.os.Parcel parcel, int flags) {
    com.brivibex.elstat.model.commissioning.DeviceCategory$$Parcelable.write(deviceCategory, parcel, flags, new IdentityCollection());
}

/**
 * The first time an instance is seen, its new key is written, then id and name. When it is seen
 * again under the same identityMap, only the key is written.
 */
public static void write(com.brivibex.elstat.model.commissioning.DeviceCategory deviceCategory, android.os.Parcel parcel, int flags, IdentityCollection identityMap) {
    int identity = identityMap.getKey(deviceCategory);
    if (identity != -1) {
        parcel.writeInt(identity);
    } else {
        parcel.writeInt(identityMap.put(deviceCategory));
        parcel.writeInt(deviceCategory.getId());
        parcel.writeString(deviceCategory.getName());
    }
}

@Override
public int describeContents() {
    return 0;
}

@Override
public com.brivibex.elstat.model.commissioning.DeviceCategory getParcel() {
    return deviceCategory;
}

/**
 * The leading int identifies the object. A filled key returns the existing instance, and a key
 * that is only reserved throws.
 */
public static com.brivibex.elstat.model.commissioning.DeviceCategory read(android.os.Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
        if (identityMap.isReserved(identity)) {
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        return (com.brivibex.elstat.model.commissioning.DeviceCategory) identityMap.get(identity);
    }
    // The empty object takes its reserved key before its fields are read, so a later reference to
    // this key within the parcel resolves to it.
    int i= identityMap.reserve();
    com.brivibex.elstat.model.commissioning.DeviceCategory deviceCategory = new com.brivibex.elstat.model.commissioning.DeviceCategory();
    identityMap.put(i, deviceCategory);
    // Id then name mirrors write. Any change to the order has to be made in both methods.
    deviceCategory.setId(parcel.readInt());
    deviceCategory.setName(parcel.readString());
    return deviceCategory;
}

public static final class DeviceCategoryCreator implements Parcelable.Creator<DeviceCategory$$Parcelable> 
{


    @Override
    public com.brivibex.elstat.model.commissioning.DeviceCategory$$Parcelable createFromParcel(android.os.Parcel parcel) {
        // A new IdentityCollection per parcel keeps keys local to that parcel.
        return new com.brivibex.elstat.model.commissioning.DeviceCategory$$Parcelable(com.brivibex.elstat.model.commissioning.DeviceCategory$$Parcelable.read(parcel, new IdentityCollection()));
    }

    @Override
    public com.brivibex.elstat.model.commissioning.DeviceCategory$$Parcelable[] newArray(int size) {
        return new com.brivibex.elstat.model.commissioning.DeviceCategory$$Parcelable[size];
    }

}

}
