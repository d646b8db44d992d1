/*
 * Lets a NexoController travel through an Android Parcel. For an instance new to the parcel, write
 * emits an identity int, then its NexoIdentifier through NexoIdentifier$$Parcelable, then its
 * asset id and firmware version; read takes them back in that order. One IdentityCollection is
 * shared with the nested identifier calls, and each top-level write or createFromParcel starts a
 * fresh one.
 */
package com.brivibex.elstat.model.cloud;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivibex.elstat.model.device.NexoIdentifier$$Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class NexoController$$Parcelable
    implements Parcelable, ParcelWrapper<com.brivibex.elstat.model.cloud.NexoController>
{

    private NexoController nexoController;

    /**
     * Android finds this static CREATOR field by name when rebuilding the wrapper.
     */
    public final static NexoController$$Parcelable.NexoControllerCreator CREATOR = new NexoController$$Parcelable.NexoControllerCreator();

    public NexoController$$Parcelable(NexoController nexoController) {
        this.nexoController = nexoController;
    }

    public int describeContents() {
        return  0;
    }

    public void writeToParcel(android.os.Parcel parcel, int flags) {
        write(nexoController, parcel, flags, (new IdentityCollection()));
    }

    public static void write(NexoController nexoController, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(nexoController);
        // -1 marks an instance not yet in this parcel; otherwise only its identity is written.
        if (identity!= -1) {
            parcel .writeInt(identity);
        } else {
            parcel .writeInt(identityMap.put(nexoController));
            // The identifier goes first, so read must call NexoIdentifier$$Parcelable.read before
            // reading any string.
            NexoIdentifier$$Parcelable.write(nexoController.getNexoIdentifier(), parcel, flags, identityMap);
            parcel .writeString(nexoController.getCustomerAssetId());
            parcel .writeString(nexoController.getFirmwareVersion());
        }
    }

    public NexoController getParcel() {
        return nexoController;
    }

    public static NexoController read(android.os.Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel .readInt();
        NexoController nexoController;
        if (identityMap .containsKey(identity)) {
            // A reserved identity is one whose object is still being built, so a second reference
            // to it stops reading with an exception.
            if (identityMap .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                nexoController = ((NexoController)( identityMap .get(identity)));
            }
        } else {
            int reservedIdentity = identityMap .reserve();
            nexoController = new NexoController();
            // Storing the object under its reserved identity before reading fields lets the shared
            // map see it during the nested identifier read.
            identityMap .put(reservedIdentity, nexoController);
            nexoController .setNexoIdentifier(NexoIdentifier$$Parcelable.read(parcel, identityMap));
            nexoController .setCustomerAssetId(parcel .readString());
            nexoController .setFirmwareVersion(parcel .readString());
        }
        return nexoController;
    }

    public final static class NexoControllerCreator
        implements Parcelable.Creator<NexoController$$Parcelable>
    {


        public NexoController$$Parcelable createFromParcel(Parcel parcel) {
            return new NexoController$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public NexoController$$Parcelable[] newArray(int size) {
            return new NexoController$$Parcelable[size] ;
        }

    }

}
