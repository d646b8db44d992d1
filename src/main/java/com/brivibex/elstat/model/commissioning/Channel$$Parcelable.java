/*
 * Lets a Channel travel inside an Android Parcel. writeToParcel and createFromParcel each open a
 * new IdentityCollection and call the static write or read, which key each object by an integer.
 * An instance met again is sent as its key only and read back as the same object. Unlike the
 * id-first types, the description string is written before the id, and read follows that order.
 */
package com.brivibex.elstat.model.commissioning;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

@SuppressWarnings("unchecked")
public class Channel$$Parcelable implements Parcelable, ParcelWrapper<com.brivibex.elstat.model.commissioning.Channel> {

private com.brivibex.elstat.model.commissioning.Channel channel;

public static final com.brivibex.elstat.model.commissioning.Channel$$Parcelable.ChannelCreator CREATOR = new com.brivibex.elstat.model.commissioning.Channel$$Parcelable.ChannelCreator();

public Channel$$Parcelable(com.brivibex.elstat.model.commissioning.Channel channel) {
    super();
    this.channel = channel;
}

@Override
public void writeToParcel(android.os.Parcel parcel, int flags) {
    com.brivibex.elstat.model.commissioning.Channel$$Parcelable.write(channel, parcel, flags, new IdentityCollection());
}

/**
 * The first write of an instance sends key, description and id. Any later write of it under the
 * same identityMap sends only the key.
 */
public static void write(com.brivibex.elstat.model.commissioning.Channel channel, android.os.Parcel parcel, int flags, IdentityCollection identityMap) {
    int identity = identityMap.getKey(channel);
    if (identity != -1) {
        parcel.writeInt(identity);
    } else {
        parcel.writeInt(identityMap.put(channel));
        parcel.writeString(channel.getDescription());
        parcel.writeInt(channel.getId());
    }
}

@Override
public int describeContents() {
    return 0;
}

@Override
public com.brivibex.elstat.model.commissioning.Channel getParcel() {
    return channel;
}

/**
 * A key that is already present returns the earlier object. A reserved key that is not yet filled
 * throws.
 */
public static com.brivibex.elstat.model.commissioning.Channel read(android.os.Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
        if (identityMap.isReserved(identity)) {
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        return (com.brivibex.elstat.model.commissioning.Channel) identityMap.get(identity);
    }
    // The object is registered under its reserved key before its fields are read, so repeats of
    // this key later in the parcel yield this instance.
    int i= identityMap.reserve();
    com.brivibex.elstat.model.commissioning.Channel channel = new com.brivibex.elstat.model.commissioning.Channel();
    identityMap.put(i, channel);
    // The string comes before the int here, matching write. Reading the int first would misread
    // both fields.
    channel.setDescription(parcel.readString());
    channel.setId(parcel.readInt());
    return channel;
}

public static final class ChannelCreator implements Parcelable.Creator<Channel$$Parcelable> 
{


    @Override
    public com.brivibex.elstat.model.commissioning.Channel$$Parcelable createFromParcel(android.os.Parcel parcel) {
        // The fresh IdentityCollection keeps keys from one parcel out of the next.
        return new com.brivibex.elstat.model.commissioning.Channel$$Parcelable(com.brivibex.elstat.model.commissioning.Channel$$Parcelable.read(parcel, new IdentityCollection()));
    }

    @Override
    public com.brivibex.elstat.model.commissioning.Channel$$Parcelable[] newArray(int size) {
        return new com.brivibex.elstat.model.commissioning.Channel$$Parcelable[size];
    }

}

}
