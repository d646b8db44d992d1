/*
 * Moves a MetadataInfo through an Android Parcel for the Parceler runtime. writeToParcel and the
 * creator each open a fresh IdentityCollection and call the static write and read. Both agree on
 * one layout: identity, customer asset id, position in store, competitors-in-store flag,
 * competitor count, serial number, channel, next-to-competitors flag, store name, store id.
 * Strings go straight to the parcel, while the two Boolean fields and one Integer field use a
 * presence marker so null survives the round trip. Any change to the order on one side must be
 * made on the other.
 */
package com.brivibex.elstat.model.commissioning;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

@SuppressWarnings("unchecked")
public class MetadataInfo$$Parcelable implements Parcelable, ParcelWrapper<com.brivibex.elstat.model.commissioning.MetadataInfo> {

private com.brivibex.elstat.model.commissioning.MetadataInfo metadataInfo;

/**
 * Android requires this public static field named CREATOR to rebuild the wrapper.
 */
public static final com.brivibex.elstat.model.commissioning.MetadataInfo$$Parcelable.MetadataInfoCreator CREATOR = new com.brivibex.elstat.model.commissioning.MetadataInfo$$Parcelable.MetadataInfoCreator();

public MetadataInfo$$Parcelable(com.brivibex.elstat.model.commissioning.MetadataInfo metadataInfo) {
    super();
    this.metadataInfo = metadataInfo;
}

@Override
public void writeToParcel(android.os.Parcel parcel, int flags) {
    com.brivibex.elstat.model.commissioning.MetadataInfo$$Parcelable.write(metadataInfo, parcel, flags, new IdentityCollection());
}

public static void write(com.brivibex.elstat.model.commissioning.MetadataInfo metadataInfo, android.os.Parcel parcel, int flags, IdentityCollection identityMap) {
    // getKey answers -1 when this object has not been written in this pass.
    int identity = identityMap.getKey(metadataInfo);
    // an instance already written is stored only by its identity
    if (identity != -1) {
        parcel.writeInt(identity);
    } else {
        parcel.writeInt(identityMap.put(metadataInfo));
        parcel.writeString(metadataInfo.getCustomerAssetId());
        parcel.writeString(metadataInfo.getPositionInStore());
        // nullable values: -1 for null, otherwise 1 followed by the value
        if (metadataInfo.getCompetitorsInStore() == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            // Example: TRUE writes 1 then 1, FALSE writes 1 then 0, null writes only -1, so each
            // flag takes one or two ints.
            parcel.writeInt(metadataInfo.getCompetitorsInStore() ? 1 : 0);
        }
        if (metadataInfo.getNumberOfCompetitors() == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            // Unboxed only on the non-null branch; a count of 5 is written as 1 then 5.
            parcel.writeInt(metadataInfo.getNumberOfCompetitors());
        }
        parcel.writeString(metadataInfo.getSerialNumber());
        parcel.writeString(metadataInfo.getChannel());
        if (metadataInfo.getPositionedNextToCompetitors() == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeInt(metadataInfo.getPositionedNextToCompetitors() ? 1 : 0);
        }
        parcel.writeString(metadataInfo.getStoreName());
        parcel.writeString(metadataInfo.getStoreId());
    }
}

@Override
public int describeContents() {
    return 0;
}

@Override
public com.brivibex.elstat.model.commissioning.MetadataInfo getParcel() {
    return metadataInfo;
}

public static com.brivibex.elstat.model.commissioning.MetadataInfo read(android.os.Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
        // A key that is reserved but not yet filled points to an object still being built, so
        // returning it is refused.
        if (identityMap.isReserved(identity)) {
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        return (com.brivibex.elstat.model.commissioning.MetadataInfo) identityMap.get(identity);
    }
    int i= identityMap.reserve();
    com.brivibex.elstat.model.commissioning.MetadataInfo metadataInfo = new com.brivibex.elstat.model.commissioning.MetadataInfo();
    // Registering before reading fields lets a later reference to this key in the same parcel
    // resolve to this object.
    identityMap.put(i, metadataInfo);
    metadataInfo.setCustomerAssetId(parcel.readString());
    metadataInfo.setPositionInStore(parcel.readString());
    Boolean competitorsInStore;
    // Any negative marker means null and no value int follows; otherwise exactly one more int is
    // read, so the marker must be checked before the value.
    if (parcel.readInt() < 0) {
        competitorsInStore = null;
    } else {
        // Only 1 maps to true; 0 or any other int yields false.
        competitorsInStore = parcel.readInt() == 1;
    }
    metadataInfo.setCompetitorsInStore(competitorsInStore);
    Integer numberOfCompetitors;
    if (parcel.readInt() < 0) {
        numberOfCompetitors = null;
    } else {
        // Read as an int and boxed, so a stored 0 comes back as Integer 0, not null.
        numberOfCompetitors = parcel.readInt();
    }
    metadataInfo.setNumberOfCompetitors(numberOfCompetitors);
    metadataInfo.setSerialNumber(parcel.readString());
    metadataInfo.setChannel(parcel.readString());
    Boolean positionedNextToCompetitors;
    if (parcel.readInt() < 0) {
        positionedNextToCompetitors = null;
    } else {
        positionedNextToCompetitors = parcel.readInt() == 1;
    }
    metadataInfo.setPositionedNextToCompetitors(positionedNextToCompetitors);
    metadataInfo.setStoreName(parcel.readString());
    metadataInfo.setStoreId(parcel.readString());
    return metadataInfo;
}

public static final class MetadataInfoCreator implements Parcelable.Creator<MetadataInfo$$Parcelable> 
{


    @Override
    public com.brivibex.elstat.model.commissioning.MetadataInfo$$Parcelable createFromParcel(android.os.Parcel parcel) {
        return new com.brivibex.elstat.model.commissioning.MetadataInfo$$Parcelable(com.brivibex.elstat.model.commissioning.MetadataInfo$$Parcelable.read(parcel, new IdentityCollection()));
    }

    @Override
    public com.brivibex.elstat.model.commissioning.MetadataInfo$$Parcelable[] newArray(int size) {
        return new com.brivibex.elstat.model.commissioning.MetadataInfo$$Parcelable[size];
    }

}

}
