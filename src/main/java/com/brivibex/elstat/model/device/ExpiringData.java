package com.brivibex.elstat.model.device;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.Parcels;

/**
 * getValue() returns the value only until timestamp + expirationDuration milliseconds has passed.
 * The last non-null value stays readable through getLastKnownValue().
 */
public class ExpiringData<T> implements Parcelable
{
	/**
	 * Gets the value of the given {@link ExpiringData} object and returns null if the given object
	 * is null.
	 *
	 * @param data - object.
	 * @param <T>  - value type.
	 *
	 * @return expiring data value.
	 */
	public static <T> T getValueOrNull(ExpiringData<T> data)
	{
		return getValueOrDefault(data, null);
	}

	/**
	 * Gets the value of the given {@link ExpiringData} object and returns the default value if
	 * the given object or its value is null.
	 *
	 * @param data         - object.
	 * @param defaultValue - default value.
	 * @param <T>          - value type.
	 *
	 * @return expiring data value.
	 */
	public static <T> T getValueOrDefault(ExpiringData<T> data, T defaultValue)
	{
		// This goes through getValue(), so an expired value also yields defaultValue.
		return data == null || data.getValue() == null ? defaultValue : data.getValue();
	}

	/**
	 * Gets the timestamp of the given object and returns zero if the given object is null.
	 *
	 * @param data - object.
	 * @param <T>  - value type.
	 *
	 * @return timestamp.
	 */
	public static <T> long getTimestampOrZero(ExpiringData<T> data)
	{
		return data == null ? 0 : data.getTimestamp();
	}

	/**
	 * Creates a new instance of expiring data with a specific expiration duration.
	 *
	 * @param value               - value.
	 * @param expirationDuration  - expiration duration.
	 *
	 * @param <T>                 - value type.
	 *
	 * @return the new expiring data object.
	 */
	public static <T> ExpiringData<T> createWithExpiration(T value, long expirationDuration)
	{
		ExpiringData<T> data = new ExpiringData<>();
		// The timestamp is wall-clock milliseconds, so a change to the device clock moves the
		// expiry as well.
		data.timestamp = System.currentTimeMillis();
		data.expirationDuration = expirationDuration;
		data.setValue(value);

		return data;
	}

	/**
	 * The timestamp
	 */

	private long timestamp;

	/**
	 * How long after the timestamp the value stays valid, in milliseconds
	 */
	private long expirationDuration;

	/**
	 * The value
	 */
	private T value;

	/**
	 * The Last known value
	 */
	private T lastKnownValue;

	public ExpiringData() { }

	protected ExpiringData(Parcel in)
	{
		// Read order must match writeToParcel: timestamp, duration, value, last known value.
		timestamp = in.readLong();
		expirationDuration = in.readLong();
		value = Parcels.unwrap(in.<Parcelable>readParcelable(ExpiringData.class.getClassLoader()));
		lastKnownValue = Parcels.unwrap(in.<Parcelable>readParcelable(ExpiringData.class.getClassLoader()));
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeLong(timestamp);
		dest.writeLong(expirationDuration);
		// Both values are wrapped with Parceler, so T must be a type Parceler can wrap.
		dest.writeParcelable(Parcels.wrap(value), 0);
		dest.writeParcelable(Parcels.wrap(lastKnownValue), 0);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public static final Creator<ExpiringData> CREATOR = new Creator<ExpiringData>()
	{
		public ExpiringData createFromParcel(Parcel in)
		{
			return new ExpiringData(in);
		}

		public ExpiringData[] newArray(int size)
		{
			return new ExpiringData[size];
		}
	};

	public long getTimestamp()
	{
		return timestamp;
	}

	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	public long getExpirationDuration()
	{
		return expirationDuration;
	}

	public void setExpirationDuration(long expirationDuration)
	{
		this.expirationDuration = expirationDuration;
	}

	public T getValue()
	{
		// Example: timestamp 1000 and duration 500 return the value while now is below 1500, and
		// null from 1500 on. A duration of 0 returns null at once.
		return timestamp + expirationDuration > System.currentTimeMillis() ? value : null;
	}

	public void setValue(T value)
	{
		this.value = value;

		// Setting null keeps the previous lastKnownValue, so the fallback survives a cleared
		// value.
		if (this.value != null)
		{
			lastKnownValue = this.value;
		}
	}

	public T getLastKnownValue()
	{
		return lastKnownValue;
	}

	public void setLastKnownValue(T value)
	{
		this.lastKnownValue = value;
	}
}
