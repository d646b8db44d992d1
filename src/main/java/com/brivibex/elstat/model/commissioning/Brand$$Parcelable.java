/*
 * Lets a Brand travel inside an Android Parcel. The instance method and the CREATOR each create an
 * IdentityCollection and pass it to the static write or read. Each object is given an integer key,
 * so a repeated instance is stored once and then referenced. Fields are written as id then name,
 * and read expects them in the same order.
 */
package com.brivibex.elstat.model.commissioning;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

@SuppressWarnings("unchecked")
public class Brand$$Parcelable implements Parcelable, ParcelWrapper<com.brivibex.elstat.model.commissioning.Brand> {

private com.brivibex.elstat.model.commissioning.Brand brand;

public static final com.brivibex.elstat.model.commissioning.Brand$$Parcelable.BrandCreator CREATOR = new com.brivibex.elstat.model.commissioning.Brand$$Parcelable.BrandCreator();

public Brand$$Parcelable(com.brivibex.elstat.model.commissioning.Brand brand) {
    super();
    this.brand = brand;
}

@Override
public void writeToParcel(android.os.Parcel parcel, int flags) {
    com.brivibex.elstat.model.commissioning.Brand$$Parcelable.write(brand, parcel, flags, new IdentityCollection());
}

/**
 * Writing the same Brand twice with one identityMap puts key, id and name the first time and only
 * the key the second time.
 */
public static void write(com.brivibex.elstat.model.commissioning.Brand brand, android.os.Parcel parcel, int flags, IdentityCollection identityMap) {
    int identity = identityMap.getKey(brand);
    if (identity != -1) {
        parcel.writeInt(identity);
    } else {
        parcel.writeInt(identityMap.put(brand));
        parcel.writeInt(brand.getId());
        parcel.writeString(brand.getName());
    }
}

@Override
public int describeContents() {
    return 0;
}

@Override
public com.brivibex.elstat.model.commissioning.Brand getParcel() {
    return brand;
}

/**
 * The leading int is a key. A known key returns the earlier instance, and a key that is still only
 * reserved throws.
 */
public static com.brivibex.elstat.model.commissioning.Brand read(android.os.Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
        if (identityMap.isReserved(identity)) {
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        return (com.brivibex.elstat.model.commissioning.Brand) identityMap.get(identity);
    }
    // Registering the empty Brand before its fields are read lets later references to this key
    // inside the same parcel resolve to it.
    int i= identityMap.reserve();
    com.brivibex.elstat.model.commissioning.Brand brand = new com.brivibex.elstat.model.commissioning.Brand();
    identityMap.put(i, brand);
    // Id is read before name to match the order in write.
    brand.setId(parcel.readInt());
    brand.setName(parcel.readString());
    return brand;
}

public static final class BrandCreator implements Parcelable.Creator<Brand$$Parcelable> 
{


    @Override
    public com.brivibex.elstat.model.commissioning.Brand$$Parcelable createFromParcel(android.os.Parcel parcel) {
        // Each incoming parcel starts a new IdentityCollection.
        return new com.brivibex.elstat.model.commissioning.Brand$$Parcelable(com.brivibex.elstat.model.commissioning.Brand$$Parcelable.read(parcel, new IdentityCollection()));
    }

    @Override
    public com.brivibex.elstat.model.commissioning.Brand$$Parcelable[] newArray(int size) {
        return new com.brivibex.elstat.model.commissioning.Brand$$Parcelable[size];
    }

}

}
