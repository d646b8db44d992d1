/*
 * Lets an AccountName travel inside an Android Parcel. writeToParcel and the CREATOR each start a
 * fresh IdentityCollection and then call the static write or read, which another wrapper can also
 * call with a shared collection. Every object is tagged with an integer key, so an instance met
 * twice is sent in full once and by key after that. Fields go out as id then name and must come
 * back in that order.
 */
package com.brivibex.elstat.model.commissioning;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

@SuppressWarnings("unchecked")
public class AccountName$$Parcelable implements Parcelable, ParcelWrapper<com.brivibex.elstat.model.commissioning.AccountName> {

private com.brivibex.elstat.model.commissioning.AccountName accountName;

public static final com.brivibex.elstat.model.commissioning.AccountName$$Parcelable.AccountNameCreator CREATOR = new com.brivibex.elstat.model.commissioning.AccountName$$Parcelable.AccountNameCreator();

public AccountName$$Parcelable(com.brivibex.elstat.model.commissioning.AccountName accountName) {
    super();
    this.accountName = accountName;
}

@Override
public void writeToParcel(android.os.Parcel parcel, int flags) {
    com.brivibex.elstat.model.commissioning.AccountName$$Parcelable.write(accountName, parcel, flags, new IdentityCollection());
}

/**
 * With one identityMap, writing the same AccountName twice gives key, id and name the first time
 * and only the key the second time. A result of -1 from getKey means the instance has not been
 * written yet.
 */
public static void write(com.brivibex.elstat.model.commissioning.AccountName accountName, android.os.Parcel parcel, int flags, IdentityCollection identityMap) {
    int identity = identityMap.getKey(accountName);
    if (identity != -1) {
        parcel.writeInt(identity);
    } else {
        parcel.writeInt(identityMap.put(accountName));
        parcel.writeInt(accountName.getId());
        parcel.writeString(accountName.getName());
    }
}

@Override
public int describeContents() {
    return 0;
}

@Override
public com.brivibex.elstat.model.commissioning.AccountName getParcel() {
    return accountName;
}

/**
 * The first int is always a key. A key already filled returns the instance built earlier, while a
 * key that is only reserved throws.
 */
public static com.brivibex.elstat.model.commissioning.AccountName read(android.os.Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
        if (identityMap.isReserved(identity)) {
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        return (com.brivibex.elstat.model.commissioning.AccountName) identityMap.get(identity);
    }
    // The key is reserved and the empty object registered before any field is read, so a later
    // reference to this key in the same parcel resolves to this instance.
    int i= identityMap.reserve();
    com.brivibex.elstat.model.commissioning.AccountName accountName = new com.brivibex.elstat.model.commissioning.AccountName();
    identityMap.put(i, accountName);
    // This mirrors write, with id first and then name. Reading them in another order would shift
    // the stream.
    accountName.setId(parcel.readInt());
    accountName.setName(parcel.readString());
    return accountName;
}

public static final class AccountNameCreator implements Parcelable.Creator<AccountName$$Parcelable> 
{


    @Override
    public com.brivibex.elstat.model.commissioning.AccountName$$Parcelable createFromParcel(android.os.Parcel parcel) {
        // Each incoming parcel gets its own IdentityCollection, so keys never carry over between
        // parcels.
        return new com.brivibex.elstat.model.commissioning.AccountName$$Parcelable(com.brivibex.elstat.model.commissioning.AccountName$$Parcelable.read(parcel, new IdentityCollection()));
    }

    @Override
    public com.brivibex.elstat.model.commissioning.AccountName$$Parcelable[] newArray(int size) {
        return new com.brivibex.elstat.model.commissioning.AccountName$$Parcelable[size];
    }

}

}
