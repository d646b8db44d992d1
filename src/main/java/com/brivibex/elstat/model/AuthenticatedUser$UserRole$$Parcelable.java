/*
 * Writes a UserRole into an Android Parcel and reads it back using Parceler's identity scheme. The
 * first time a value is met, its new handle is written followed by its enum name; later repeats
 * write only the handle. The static write and read are the pair used by writeToParcel and by the
 * CREATOR, each with one IdentityCollection for the whole parcel. The wrapper instance just
 * carries the role.
 */
package com.brivibex.elstat.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivibex.elstat.model.AuthenticatedUser.UserRole;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class AuthenticatedUser$UserRole$$Parcelable implements Parcelable, ParcelWrapper<AuthenticatedUser.UserRole> {

    private UserRole userRole;

    public AuthenticatedUser$UserRole$$Parcelable(UserRole userRole) {
        this.userRole = userRole;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        write(userRole, parcel, i, new IdentityCollection());
    }

    /**
     * A null role is also given a handle and written as a null string, which read turns back into
     * null.
     */
    public static void write(UserRole userRole, Parcel parcel, int i, IdentityCollection identityMap) {
        int handle = identityMap.getKey(userRole);
        if (handle != -1) {
            parcel.writeInt(handle);
        } else {
            parcel.writeInt(identityMap.put(userRole));
            parcel.writeString(userRole == null ? null : userRole.name());
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public UserRole getParcel() {
        return userRole;
    }

    public static final class UserRoleCreator implements Creator {

        public UserRoleCreator() {
        }

        @Override
        public Object createFromParcel(Parcel parcel) {
            return createParcelable(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return newParcelableArray(size);
        }

        public AuthenticatedUser$UserRole$$Parcelable createParcelable(Parcel parcel) {
            return new AuthenticatedUser$UserRole$$Parcelable(AuthenticatedUser$UserRole$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public AuthenticatedUser$UserRole$$Parcelable[] newParcelableArray(int size) {
            return new AuthenticatedUser$UserRole$$Parcelable[size];
        }
    }

    /**
     * Android looks up this public static CREATOR field to rebuild the wrapper from a parcel.
     */
    public static final UserRoleCreator CREATOR = new UserRoleCreator();


    public static UserRole read(Parcel parcel, IdentityCollection identityMap) {
        UserRole userRole;

        int handle = parcel.readInt();
        // Must mirror write: when containsKey(handle) is true, no string follows the int.
        if (identityMap.containsKey(handle)) {
            if (identityMap.isReserved(handle)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }

            userRole = (UserRole) identityMap.get(handle);
        } else {
            String element = parcel.readString();
            // valueOf throws IllegalArgumentException if the name is not a current constant, for
            // example after a constant is renamed between write and read.
            userRole = element == null ? null : UserRole.valueOf(element);
            // No id is reserved first here: the role is stored under the handle read from the
            // parcel, so a later repeat of that handle returns the same value.
            identityMap.put(handle, userRole);
        }

        return userRole;
    }
}
