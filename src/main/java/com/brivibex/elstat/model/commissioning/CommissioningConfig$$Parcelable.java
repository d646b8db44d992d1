/*
 * Lets a CommissioningConfig travel through an Android Parcel by wrapping it and writing its
 * fields in a fixed order. write and read share one IdentityCollection with the nested wrappers
 * they call, so an object gets an int identity on first sight and later sightings are written as
 * that int alone. read must consume values in exactly the order write produced them: beacon,
 * offset, retailer, cooler, meta, controller, customer id, position, time.
 */
package com.brivibex.elstat.model.commissioning;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivibex.elstat.model.cloud.CloudCallDevicePosition$$Parcelable;
import com.brivibex.elstat.model.cloud.NexoController$$Parcelable;

import java.util.Date;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CommissioningConfig$$Parcelable implements Parcelable, ParcelWrapper<CommissioningConfig> {

    private CommissioningConfig commissioningConfig;

    /**
     * Android locates this public static CREATOR field by name to unparcel the wrapper, so it must
     * keep that name.
     */
    public static final CommissioningConfig$$Parcelable.CommissioningConfigParcelableCreator CREATOR = new CommissioningConfig$$Parcelable.CommissioningConfigParcelableCreator();

    public CommissioningConfig$$Parcelable(CommissioningConfig commissioningConfig) {
        this.commissioningConfig = commissioningConfig;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // A fresh IdentityCollection per call means identities are shared only within one written
        // tree and start over for each writeToParcel.
        this.write(this.commissioningConfig, parcel, flags, new IdentityCollection());
    }

    public static void write(CommissioningConfig commissioningConfig, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(commissioningConfig);
        if(identity != -1) {
            // If getKey returns anything other than -1, only the int is written and none of the nested
            // values follow.
            parcel.writeInt(identity);
        } else {
            // put records the config and returns its identity before any nested write, so a nested
            // value leading back to this same config finds it with getKey and writes just the int.
            identity = identityMap.put(commissioningConfig);
            parcel.writeInt(identity);
            // Nested objects go through their own wrappers with the same identityMap, with ints
            // written in between; swapping two lines here without the same swap in read shifts
            // every later value.
            BeaconConfig$$Parcelable.write(commissioningConfig.getBeacon(), parcel, flags, identityMap);
            parcel.writeInt(commissioningConfig.getUtcOffSet());
            RetailerConfig$$Parcelable.write(commissioningConfig.getRetailer(), parcel, flags, identityMap);
            CoolerConfig$$Parcelable.write(commissioningConfig.getCooler(), parcel, flags, identityMap);
            MetaConfig$$Parcelable.write(commissioningConfig.getMeta(), parcel, flags, identityMap);
            NexoController$$Parcelable.write(commissioningConfig.getNexoController(), parcel, flags, identityMap);
            parcel.writeInt(commissioningConfig.getCustomerId());
            CloudCallDevicePosition$$Parcelable.write(commissioningConfig.getDevicePosition(), parcel, flags, identityMap);
            // The Date goes in last as a Java serialized object, and read casts it back to Date.
            parcel.writeSerializable(commissioningConfig.getPeriodTimeUTC());
        }

    }

    public int describeContents() {
        return 0;
    }

    public CommissioningConfig getParcel() {
        return this.commissioningConfig;
    }

    /**
     * Example: if a nested reader meets this config a second time, readInt returns an identity
     * already in identityMap, so the first instance is returned instead of a new copy.
     */
    public static CommissioningConfig read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        CommissioningConfig commissioningConfig;
        if(identityMap.containsKey(identity)) {
            if(identityMap.isReserved(identity)) {
                // If both containsKey(identity) and isReserved(identity) are true, reading stops with this exception.
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }

            commissioningConfig = (CommissioningConfig)identityMap.get(identity);
        } else {
            int reservedIdentity = identityMap.reserve();
            commissioningConfig = new CommissioningConfig();
            // The new instance is handed to identityMap.put before any nested read, because those
            // reads use the same identityMap.
            identityMap.put(reservedIdentity, commissioningConfig);
            commissioningConfig.setBeacon(BeaconConfig$$Parcelable.read(parcel, identityMap));
            // Each read sits in the same position as its write, so the offset and customer id ints
            // land in the right fields only while both sides keep one sequence.
            commissioningConfig.setUtcOffSet(parcel.readInt());
            commissioningConfig.setRetailer(RetailerConfig$$Parcelable.read(parcel, identityMap));
            commissioningConfig.setCooler(CoolerConfig$$Parcelable.read(parcel, identityMap));
            commissioningConfig.setMeta(MetaConfig$$Parcelable.read(parcel, identityMap));
            commissioningConfig.setNexoController(NexoController$$Parcelable.read(parcel, identityMap));
            commissioningConfig.setCustomerId(parcel.readInt());
            commissioningConfig.setDevicePosition(CloudCallDevicePosition$$Parcelable.read(parcel, identityMap));
            commissioningConfig.setPeriodTimeUTC((Date)parcel.readSerializable());
        }

        return commissioningConfig;
    }

    public static final class CommissioningConfigParcelableCreator implements Creator {

        public CommissioningConfigParcelableCreator() {
        }

        public CommissioningConfig$$Parcelable createFromParcel(Parcel parcel) {
            return this.createCommissioningConfig(parcel);
        }

        public CommissioningConfig$$Parcelable createCommissioningConfig(Parcel parcel) {
            // Each top-level read starts from an empty identity map, matching the fresh map used
            // in writeToParcel.
            return new CommissioningConfig$$Parcelable(CommissioningConfig$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public CommissioningConfig$$Parcelable[] newArray(int size) {
            return this.createCommissioningConfigArray(size);
        }

        public CommissioningConfig$$Parcelable[] createCommissioningConfigArray(int size) {
            return new CommissioningConfig$$Parcelable[size];
        }
    }
}
