package com.brivibex.elstat.model.cloud;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcelable wrapper for Position; CREATOR rebuilds it from a Parcel through read.
 */
public class Position$$Parcelable implements Parcelable, ParcelWrapper<Position> {

    private Position position;

    public static final Position$$Parcelable.PositionParcelableCreator CREATOR = new Position$$Parcelable.PositionParcelableCreator();

    public Position$$Parcelable(Position position) {
        this.position = position;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // Each top-level write starts with a new IdentityCollection, and createPosition does the
        // same on the reading side.
        this.write(this.position, parcel, flags, new IdentityCollection());
    }

    public static void write(Position position, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(position);
        // If getKey returns anything other than -1, only that int goes into the parcel and the floats
        // are skipped. read tells the two cases apart by the same leading int.
        if(identity != -1) {
            parcel.writeInt(identity);
        } else {
            identity = identityMap.put(position);
            parcel.writeInt(identity);
            // Latitude first, then longitude. read takes them in this order, so changing only one
            // side swaps the coordinates.
            parcel.writeFloat(position.getLat());
            parcel.writeFloat(position.getLong());
        }

    }

    public int describeContents() {
        return 0;
    }

    public Position getParcel() {
        return this.position;
    }

    public static Position read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        Position position;
        // When containsKey(identity) is true, nothing more is read for this object and the instance comes
        // from identityMap.
        if(identityMap.containsKey(identity)) {
            if(identityMap.isReserved(identity)) {
                // If both containsKey(identity) and isReserved(identity) are true, deserialization stops with this
                // exception.
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }

            position = (Position)identityMap.get(identity);
        } else {
            int reservedIdentity = identityMap.reserve();
            position = new Position();
            // The new Position is handed to identityMap.put before its fields are read.
            identityMap.put(reservedIdentity, position);
            position.setLat(parcel.readFloat());
            position.setLong(parcel.readFloat());
        }

        return position;
    }

    public static final class PositionParcelableCreator implements Creator {

        public PositionParcelableCreator() {
        }

        public Position$$Parcelable createFromParcel(Parcel parcel) {
            return this.createPosition(parcel);
        }

        public Position$$Parcelable createPosition(Parcel parcel) {
            // read needs the Parcel positioned at the leading int written by write.
            return new Position$$Parcelable(Position$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public Position$$Parcelable[] newArray(int size) {
            return this.createPositionArray(size);
        }

        public Position$$Parcelable[] createPositionArray(int size) {
            return new Position$$Parcelable[size];
        }
    }
}
