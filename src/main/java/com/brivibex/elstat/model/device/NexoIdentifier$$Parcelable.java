/*
 * Wraps a NexoIdentifier for Android Parcel transfer with Parceler's identity scheme. write emits
 * an identity key and, the first time an instance is seen, its six fields; read takes them back in
 * the same order through the setters. Booleans travel as the ints 1 or 0 and read back as true
 * only for 1. Each writeToParcel and createFromParcel call starts its own IdentityCollection, so
 * shared-instance keys apply only within one call.
 */
package com.brivibex.elstat.model.device;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class NexoIdentifier$$Parcelable
	implements Parcelable, ParcelWrapper<NexoIdentifier>
{

	public static final IdentifierCreator CREATOR = new IdentifierCreator();

	private NexoIdentifier nexoIdentifier;

	public NexoIdentifier$$Parcelable(NexoIdentifier identifier)
	{
		nexoIdentifier = identifier;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		write(nexoIdentifier, parcel, flags, new IdentityCollection());
	}

	public static void write(NexoIdentifier identifier, Parcel parcel, int flags, IdentityCollection identityCollection)
	{
		int index = identityCollection.getKey(identifier);
		if (index != -1)
		{
			// An instance already written in this collection is sent as its key alone, and read
			// returns the stored object for that key.
			parcel.writeInt(index);
		} else {
			parcel.writeInt(identityCollection.put(identifier));
			// The order is serial number, branded, major, minor, name, partial. read must consume
			// the same order, or every later field shifts.
			parcel.writeString(identifier.getSerialNumber());
			parcel.writeInt(identifier.isBranded() ? 1 : 0);
			parcel.writeInt(identifier.getMajor());
			parcel.writeInt(identifier.getMinor());
			parcel.writeString(identifier.getName());
			parcel.writeInt(identifier.isPartial() ? 1 : 0);
		}
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public NexoIdentifier getParcel()
	{
		return nexoIdentifier;
	}

	public static NexoIdentifier read(Parcel parcel, IdentityCollection identityCollection)
	{
		NexoIdentifier identifier;
		int key = parcel.readInt();
		if (identityCollection.containsKey(key))
		{
			if (identityCollection.isReserved(key)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.") ;
			}
			return (NexoIdentifier)identityCollection.get(key);
		} else {
			// Reserving the key before the fields are filled lets isReserved flag a key that
			// resolves to an object still being built.
			key = identityCollection.reserve();
			identifier = new NexoIdentifier();
			identityCollection.put(key, identifier);
			identifier.setSerialNumber(parcel.readString());
			identifier.setBranded(parcel.readInt() == 1);
			identifier.setMajor(parcel.readInt());
			identifier.setMinor(parcel.readInt());
			identifier.setName(parcel.readString());
			identifier.setPartial(parcel.readInt() == 1);
			return identifier;
		}
	}

	public static final class IdentifierCreator
		implements Creator<NexoIdentifier$$Parcelable>
	{

		@Override
		public NexoIdentifier$$Parcelable createFromParcel(Parcel parcel)
		{
			return new NexoIdentifier$$Parcelable(NexoIdentifier$$Parcelable.read(parcel, new IdentityCollection()));
		}

		@Override
		public NexoIdentifier$$Parcelable[] newArray(int size)
		{
			return new NexoIdentifier$$Parcelable[size];
		}
	}

}
