/*
 * Lets a MetaConfig cross an Android Parcel through the Parceler runtime. writeToParcel and the
 * creator each open a fresh IdentityCollection and pass it to the static write and read. These
 * exchange an identity int followed by accountNameId, then brandId. A repeated instance in one
 * pass is written as its identity alone, and read hands back the object already rebuilt under that
 * key.
 */
package com.brivibex.elstat.model.commissioning;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

@SuppressWarnings("unchecked")
public class MetaConfig$$Parcelable implements Parcelable, ParcelWrapper<com.brivibex.elstat.model.commissioning.MetaConfig> {

private com.brivibex.elstat.model.commissioning.MetaConfig metaConfig;

/**
 * Android finds the creator by this exact public static field name.
 */
public static final com.brivibex.elstat.model.commissioning.MetaConfig$$Parcelable.MetaConfigCreator CREATOR = new com.brivibex.elstat.model.commissioning.MetaConfig$$Parcelable.MetaConfigCreator();

public MetaConfig$$Parcelable(com.brivibex.elstat.model.commissioning.MetaConfig metaConfig) {
    super();
    this.metaConfig = metaConfig;
}

@Override
public void writeToParcel(android.os.Parcel parcel, int flags) {
    com.brivibex.elstat.model.commissioning.MetaConfig$$Parcelable.write(metaConfig, parcel, flags, new IdentityCollection());
}

public static void write(com.brivibex.elstat.model.commissioning.MetaConfig metaConfig, android.os.Parcel parcel, int flags, IdentityCollection identityMap) {
    // -1 from getKey means the object is new to this pass and gets the full write.
    int identity = identityMap.getKey(metaConfig);
    // an instance already written is stored only by its identity
    if (identity != -1) {
        parcel.writeInt(identity);
    } else {
        parcel.writeInt(identityMap.put(metaConfig));
        // Both ids are primitives, so their -1 defaults in MetaConfig travel as -1 and come back
        // unchanged; the order here, account name then brand, must match read.
        parcel.writeInt(metaConfig.getAccountNameId());
        parcel.writeInt(metaConfig.getBrandId());
    }
}

@Override
public int describeContents() {
    return 0;
}

@Override
public com.brivibex.elstat.model.commissioning.MetaConfig getParcel() {
    return metaConfig;
}

public static com.brivibex.elstat.model.commissioning.MetaConfig read(android.os.Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    // A known key returns the existing object; a key that is still only reserved means its object
    // is mid-construction, which the exception reports.
    if (identityMap.containsKey(identity)) {
        if (identityMap.isReserved(identity)) {
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        return (com.brivibex.elstat.model.commissioning.MetaConfig) identityMap.get(identity);
    }
    int i= identityMap.reserve();
    com.brivibex.elstat.model.commissioning.MetaConfig metaConfig = new com.brivibex.elstat.model.commissioning.MetaConfig();
    // Registered before its fields are read so later references in the same parcel resolve to this
    // instance.
    identityMap.put(i, metaConfig);
    metaConfig.setAccountNameId(parcel.readInt());
    metaConfig.setBrandId(parcel.readInt());
    return metaConfig;
}

public static final class MetaConfigCreator implements Parcelable.Creator<MetaConfig$$Parcelable> 
{


    @Override
    public com.brivibex.elstat.model.commissioning.MetaConfig$$Parcelable createFromParcel(android.os.Parcel parcel) {
        return new com.brivibex.elstat.model.commissioning.MetaConfig$$Parcelable(com.brivibex.elstat.model.commissioning.MetaConfig$$Parcelable.read(parcel, new IdentityCollection()));
    }

    @Override
    public com.brivibex.elstat.model.commissioning.MetaConfig$$Parcelable[] newArray(int size) {
        return new com.brivibex.elstat.model.commissioning.MetaConfig$$Parcelable[size];
    }

}

}
