/*
 * Lets a CloudCallDevicePosition travel through an Android Parcel. write emits an identity int
 * and, for an instance new to the parcel, eleven fields in a fixed order, handing the nested
 * Position to Position$$Parcelable with the same IdentityCollection; read consumes them in that
 * exact order. A repeated instance is written as its identity alone and read back as the object
 * already built. Each top-level write or createFromParcel starts a fresh collection.
 */
package com.brivibex.elstat.model.cloud;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CloudCallDevicePosition$$Parcelable
    implements Parcelable, ParcelWrapper<com.brivibex.elstat.model.cloud.CloudCallDevicePosition>
{

    private CloudCallDevicePosition cloudCallDevicePosition;

    /**
     * Android looks up this static CREATOR field by name to rebuild the wrapper.
     */
    public final static CloudCallDevicePosition$$Parcelable.CloudCallDevicePositionCreator CREATOR = new CloudCallDevicePosition$$Parcelable.CloudCallDevicePositionCreator();

    public CloudCallDevicePosition$$Parcelable(CloudCallDevicePosition cloudCallDevicePosition) {
        this.cloudCallDevicePosition = cloudCallDevicePosition;
    }

    public int describeContents() {
        return  0;
    }

    public void writeToParcel(android.os.Parcel parcel, int flags) {
        write(cloudCallDevicePosition, parcel, flags, (new IdentityCollection()));
    }

    public static void write(CloudCallDevicePosition cloudCallDevicePosition, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(cloudCallDevicePosition);
        // -1 means not yet written in this parcel; a known instance costs only its identity.
        if (identity!= -1) {
            parcel .writeInt(identity);
        } else {
            parcel .writeInt(identityMap.put(cloudCallDevicePosition));
            parcel .writeString(cloudCallDevicePosition.getCustomerAssetId());
            parcel .writeInt(cloudCallDevicePosition.getRSSI());
            parcel .writeString(cloudCallDevicePosition.getSerialNumber());
            parcel .writeString(cloudCallDevicePosition.getDetectionTypeId());
            parcel .writeInt(cloudCallDevicePosition.getUtcOffSet());
            parcel .writeInt(cloudCallDevicePosition.getLocationAgeSeconds());
            parcel .writeInt(cloudCallDevicePosition.getAccuracy());
            // Passing the same identityMap keeps identities shared between this object and its
            // Position across the nested write.
            Position$$Parcelable.write(cloudCallDevicePosition.getPosition(), parcel, flags, identityMap);
            parcel .writeString(cloudCallDevicePosition.getFirmwareVersion());
            parcel .writeString(cloudCallDevicePosition.getMDeviceUUID());
            // The Date goes out through Java serialization, which also carries a null value.
            parcel .writeSerializable(cloudCallDevicePosition.getPeriodTimeUTC());
        }
    }

    public CloudCallDevicePosition getParcel() {
        return cloudCallDevicePosition;
    }

    public static CloudCallDevicePosition read(android.os.Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel .readInt();
        CloudCallDevicePosition cloudCallDevicePosition;
        if (identityMap .containsKey(identity)) {
            // A reserved identity belongs to an object still being filled, so seeing it again
            // means a reference loop and reading stops.
            if (identityMap .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                cloudCallDevicePosition = ((CloudCallDevicePosition)( identityMap .get(identity)));
            }
        } else {
            int reservedIdentity = identityMap .reserve();
            cloudCallDevicePosition = new CloudCallDevicePosition();
            // The new object is stored under its reserved identity before any field is read, so
            // the nested Position read already finds it in the map.
            identityMap .put(reservedIdentity, cloudCallDevicePosition);
            // Each read must match the write above in type and order; swapping two lines shifts
            // every later field.
            cloudCallDevicePosition .setCustomerAssetId(parcel .readString());
            cloudCallDevicePosition .setRSSI(parcel .readInt());
            cloudCallDevicePosition .setSerialNumber(parcel .readString());
            cloudCallDevicePosition .setDetectionTypeId(parcel .readString());
            cloudCallDevicePosition .setUtcOffSet(parcel .readInt());
            cloudCallDevicePosition .setLocationAgeSeconds(parcel .readInt());
            cloudCallDevicePosition .setAccuracy(parcel .readInt());
            cloudCallDevicePosition .setPosition(Position$$Parcelable.read(parcel, identityMap));
            cloudCallDevicePosition .setFirmwareVersion(parcel .readString());
            cloudCallDevicePosition .setMDeviceUUID(parcel .readString());
            // readSerializable returns Object, so the cast relies on write having put a Date in
            // this slot.
            cloudCallDevicePosition .setPeriodTimeUTC(((Date) parcel .readSerializable()));
        }
        return cloudCallDevicePosition;
    }

    public final static class CloudCallDevicePositionCreator
        implements Parcelable.Creator<CloudCallDevicePosition$$Parcelable>
    {


        public CloudCallDevicePosition$$Parcelable createFromParcel(Parcel parcel) {
            return new CloudCallDevicePosition$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public CloudCallDevicePosition$$Parcelable[] newArray(int size) {
            return new CloudCallDevicePosition$$Parcelable[size] ;
        }

    }

}
