/*
 * Carries a RetailerConfig across an Android Parcel for the Parceler runtime. writeToParcel and
 * the creator each start a fresh IdentityCollection and call the static write and read. These
 * share one layout: identity, competitor cooler count, other-coolers flag, competitor-coolers
 * flag, name, other cooler count, store id. The two counts are primitives written directly, while
 * the two Boolean flags take a presence marker so null round-trips. read must consume values in
 * exactly this order.
 */
package com.brivibex.elstat.model.commissioning;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

@SuppressWarnings("unchecked")
public class RetailerConfig$$Parcelable implements Parcelable, ParcelWrapper<com.brivibex.elstat.model.commissioning.RetailerConfig> {

private com.brivibex.elstat.model.commissioning.RetailerConfig retailerConfig;

/**
 * Android locates the creator through this exact public static field name.
 */
public static final com.brivibex.elstat.model.commissioning.RetailerConfig$$Parcelable.RetailerConfigCreator CREATOR = new com.brivibex.elstat.model.commissioning.RetailerConfig$$Parcelable.RetailerConfigCreator();

public RetailerConfig$$Parcelable(com.brivibex.elstat.model.commissioning.RetailerConfig retailerConfig) {
    super();
    this.retailerConfig = retailerConfig;
}

@Override
public void writeToParcel(android.os.Parcel parcel, int flags) {
    com.brivibex.elstat.model.commissioning.RetailerConfig$$Parcelable.write(retailerConfig, parcel, flags, new IdentityCollection());
}

public static void write(com.brivibex.elstat.model.commissioning.RetailerConfig retailerConfig, android.os.Parcel parcel, int flags, IdentityCollection identityMap) {
    // -1 from getKey selects the full write; any other value is the key of an object already
    // written.
    int identity = identityMap.getKey(retailerConfig);
    // an instance already written is stored only by its identity
    if (identity != -1) {
        parcel.writeInt(identity);
    } else {
        parcel.writeInt(identityMap.put(retailerConfig));
        // The count is a primitive int, so it is always present and needs no marker.
        parcel.writeInt(retailerConfig.getCompetitorCoolerCount());
        // nullable values: -1 for null, otherwise 1 followed by the value
        if (retailerConfig.getHasOtherCoolers() == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            // For example, FALSE is written as 1 then 0, and null as a lone -1.
            parcel.writeInt(retailerConfig.getHasOtherCoolers() ? 1 : 0);
        }
        if (retailerConfig.getHasCompetitorCoolers() == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeInt(retailerConfig.getHasCompetitorCoolers() ? 1 : 0);
        }
        parcel.writeString(retailerConfig.getName());
        parcel.writeInt(retailerConfig.getOtherCoolerCount());
        parcel.writeString(retailerConfig.getStoreId());
    }
}

@Override
public int describeContents() {
    return 0;
}

@Override
public com.brivibex.elstat.model.commissioning.RetailerConfig getParcel() {
    return retailerConfig;
}

public static com.brivibex.elstat.model.commissioning.RetailerConfig read(android.os.Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
        // A reserved key whose object has not yet been put in the map signals an instance loop, so
        // reading stops with an exception.
        if (identityMap.isReserved(identity)) {
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        return (com.brivibex.elstat.model.commissioning.RetailerConfig) identityMap.get(identity);
    }
    int i= identityMap.reserve();
    com.brivibex.elstat.model.commissioning.RetailerConfig retailerConfig = new com.brivibex.elstat.model.commissioning.RetailerConfig();
    // The object is registered under the reserved key before its fields are read, so references to
    // it later in the parcel return this instance.
    identityMap.put(i, retailerConfig);
    retailerConfig.setCompetitorCoolerCount(parcel.readInt());
    Boolean hasOtherCoolers;
    // A negative marker yields null with no value int; otherwise the next int is read, and only 1
    // gives true.
    if (parcel.readInt() < 0) {
        hasOtherCoolers = null;
    } else {
        hasOtherCoolers = parcel.readInt() == 1;
    }
    retailerConfig.setHasOtherCoolers(hasOtherCoolers);
    Boolean hasCompetitorCoolers;
    if (parcel.readInt() < 0) {
        hasCompetitorCoolers = null;
    } else {
        hasCompetitorCoolers = parcel.readInt() == 1;
    }
    retailerConfig.setHasCompetitorCoolers(hasCompetitorCoolers);
    retailerConfig.setName(parcel.readString());
    // Reading the name, this count and the store id in any order other than write's would shift
    // every value after it.
    retailerConfig.setOtherCoolerCount(parcel.readInt());
    retailerConfig.setStoreId(parcel.readString());
    return retailerConfig;
}

public static final class RetailerConfigCreator implements Parcelable.Creator<RetailerConfig$$Parcelable> 
{


    @Override
    public com.brivibex.elstat.model.commissioning.RetailerConfig$$Parcelable createFromParcel(android.os.Parcel parcel) {
        return new com.brivibex.elstat.model.commissioning.RetailerConfig$$Parcelable(com.brivibex.elstat.model.commissioning.RetailerConfig$$Parcelable.read(parcel, new IdentityCollection()));
    }

    @Override
    public com.brivibex.elstat.model.commissioning.RetailerConfig$$Parcelable[] newArray(int size) {
        return new com.brivibex.elstat.model.commissioning.RetailerConfig$$Parcelable[size];
    }

}

}
