/*
 * Wraps a NexoDevicePeriod for Android Parcel transfer using Parceler's identity scheme. write
 * emits an identity key and, for an instance not yet written, its period int and its obtained
 * Date; read takes them back in the same order. The IdentityCollection lets a repeated instance be
 * written as its key alone and read back as the same object. CREATOR rebuilds the wrapper with a
 * fresh collection.
 */
package com.brivibex.elstat.model.device;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class NexoDevicePeriod$$Parcelable
	implements Parcelable, ParcelWrapper<NexoDevicePeriod>
{

	public static final PeriodCreator CREATOR = new PeriodCreator();

	private NexoDevicePeriod nexoDevicePeriod;

	public NexoDevicePeriod$$Parcelable(NexoDevicePeriod period)
	{
		nexoDevicePeriod = period;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		write(nexoDevicePeriod, parcel, flags, new IdentityCollection());
	}

	public static void write(NexoDevicePeriod period, Parcel parcel, int flags, IdentityCollection identityCollection)
	{
		// getKey gives -1 for an instance not yet in this collection; otherwise only the earlier
		// key is written.
		int index = identityCollection.getKey(period);
		if (index != -1)
		{
			parcel.writeInt(index);
		} else {
			// The write order is key, period, obtained Date, and read must consume them in that
			// order.
			parcel.writeInt(identityCollection.put(period));
			parcel.writeInt(period.getPeriod());
			parcel.writeSerializable(period.getPeriodObtained());
		}
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public NexoDevicePeriod getParcel()
	{
		return nexoDevicePeriod;
	}

	public static NexoDevicePeriod read(Parcel parcel, IdentityCollection identityCollection)
	{
		NexoDevicePeriod period;
		int key = parcel.readInt();
		if (identityCollection.containsKey(key))
		{
			if (identityCollection.isReserved(key)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.") ;
			}
			return (NexoDevicePeriod)identityCollection.get(key);
		} else {
			// The key is reserved before the object is filled, so a key that points back at it
			// during reading trips isReserved.
			key = identityCollection.reserve();
			period = new NexoDevicePeriod();
			identityCollection.put(key, period);
			period.setPeriod(parcel.readInt());
			period.setPeriodObtained((Date)parcel.readSerializable());
			return period;
		}
	}

	public static final class PeriodCreator
		implements Creator<NexoDevicePeriod$$Parcelable>
	{

		@Override
		public NexoDevicePeriod$$Parcelable createFromParcel(Parcel parcel)
		{
			return new NexoDevicePeriod$$Parcelable(NexoDevicePeriod$$Parcelable.read(parcel, new IdentityCollection()));
		}

		@Override
		public NexoDevicePeriod$$Parcelable[] newArray(int size)
		{
			return new NexoDevicePeriod$$Parcelable[size];
		}
	}

}
