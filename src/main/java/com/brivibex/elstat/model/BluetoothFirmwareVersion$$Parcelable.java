/*
 * Packs a BluetoothFirmwareVersion into an Android Parcel and rebuilds it using Parceler's
 * identity scheme. write gives each instance a handle the first time it appears and then emits its
 * two ints; a repeated instance is written as its handle only. read mirrors this: it returns the
 * already built object for a known handle, and otherwise creates a new one and fills it. The
 * CREATOR starts each top-level read with a fresh IdentityCollection, just as writeToParcel does
 * for writing.
 */
package com.brivibex.elstat.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class BluetoothFirmwareVersion$$Parcelable implements Parcelable, ParcelWrapper<BluetoothFirmwareVersion> {

    private BluetoothFirmwareVersion bluetoothFirmwareVersion;

    public BluetoothFirmwareVersion$$Parcelable(BluetoothFirmwareVersion bluetoothFirmwareVersion) {
        this.bluetoothFirmwareVersion = bluetoothFirmwareVersion;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A fresh identity map per top-level write means the handles only mean something within
        // this one parcel.
        write(bluetoothFirmwareVersion, parcel, i, new IdentityCollection());
    }

    /**
     * version must not be null when getKey returns -1, because its getters are called directly.
     * Sub-version is written first, then version.
     */
    public static void write(BluetoothFirmwareVersion version, Parcel parcel, int i, IdentityCollection identityMap) {
        int handle = identityMap.getKey(version);
        if (handle != -1) {
            parcel.writeInt(handle);
        } else {
            parcel.writeInt(identityMap.put(version));
            parcel.writeInt(version.getLmpPalSubVersion());
            parcel.writeInt(version.getLmpPalVersion());
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public BluetoothFirmwareVersion getParcel() {
        return bluetoothFirmwareVersion;
    }

    public static final class FirmwareVersionCreator implements Creator {

        public FirmwareVersionCreator() {
        }

        @Override
        public Object createFromParcel(Parcel parcel) {
            return createParcelable(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return newParcelableArray(size);
        }

        public BluetoothFirmwareVersion$$Parcelable createParcelable(Parcel parcel) {
            return new BluetoothFirmwareVersion$$Parcelable(BluetoothFirmwareVersion$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public BluetoothFirmwareVersion$$Parcelable[] newParcelableArray(int size) {
            return new BluetoothFirmwareVersion$$Parcelable[size];
        }
    }

    /**
     * Android reads this public static field to recreate the wrapper from a parcel.
     */
    public static final FirmwareVersionCreator CREATOR = new FirmwareVersionCreator();


    public static BluetoothFirmwareVersion read(Parcel parcel, IdentityCollection identityMap) {
        BluetoothFirmwareVersion version;

        int handle = parcel.readInt();
        if (identityMap.containsKey(handle)) {
            // A reserved handle points at an object whose construction has started but not
            // finished, so handing it back would return a half-built instance; the reader throws
            // instead.
            if (identityMap.isReserved(handle)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }

            version = (BluetoothFirmwareVersion) identityMap.get(handle);
        } else {
            // The empty instance is handed to identityMap under the id from reserve() before any field
            // is read.
            int id = identityMap.reserve();
            version = new BluetoothFirmwareVersion();
            identityMap.put(id, version);
            // Fields are read in write order, sub-version before version; for example the ints 34
            // then 6 give sub-version 34 and version 6.
            version.setLmpPalSubVersion(parcel.readInt());
            version.setLmpPalVersion(parcel.readInt());
        }

        return version;
    }
}
