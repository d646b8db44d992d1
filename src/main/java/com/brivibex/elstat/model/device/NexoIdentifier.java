package com.brivibex.elstat.model.device;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.brivibex.elstat.ble.NexoDeviceParser;
import com.brivibex.elstat.model.commissioning.BeaconConfig;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.base.Objects;

import org.parceler.Parcel;

/**
 * Stores name, serial number and beacon numbers for the device. This doesn't represent a
 * connected bluetooth device but is used to identify a specific device
 */
@Parcel
public class NexoIdentifier
{
	public static final  String CMS_100_SERIAL_NUMBER_PREFIX      = "NA";
	public static final  String CMS_200_SERIAL_NUMBER_PREFIX      = "NZ";
	public static final  String NEXO_NODE_SERIAL_NUMBER_PREFIX    = "NN";
	public static final  String NEXO_THERMOSTAT_SERIAL_NUMBER_PREFIX = "NT";
	public static final  String NEXO_BEACON = "NB";
	public static final String BEACON_UUID = "6e65786f-2e42-6561-636f-6e4944303001";

	/**
	 * A partial serial is the 7 characters without the type prefix. A full serial is the 2-letter
	 * prefix, a "0", then those 7 characters.
	 */
	private static final int PARTIAL_SERIAL_NUMBER_LENGTH = 7;

	private String mName;
	private String mSerialNumber;
	private int mMajor;
	private int mMinor;
	private boolean mPartial;

	private boolean mBranded;

	/**
	 * Default Constructor
	 */
	public NexoIdentifier()
	{
		// Empty Body
	}

	/**
	 * Constructor with name and serial number
	 *
	 * @param name         - broadcasted name
	 * @param serialNumber - serial number
	 */
	public NexoIdentifier(String name, String serialNumber)
	{
		mName = name;
		mSerialNumber = serialNumber;
	}

	/**
	 * Constructor with major and minor numbers
	 *
	 * @param major - major number
	 * @param minor - minor number
	 */
	public NexoIdentifier(int major, int minor)
	{
		mMajor = major;
		mMinor = minor;
		// Beacon identifiers derive both serial and name from major and minor. Example: major 7
		// and minor 42 give "NB00700042".
		mSerialNumber = convertBeaconToSerialNumber();
		mName = mSerialNumber;
	}

	/**
	 * Constructor with serial number. The identifier is marked partial if the serial number has
	 * the partial length
	 *
	 * @param serialNumber - serial number
	 */
	public NexoIdentifier(String serialNumber)
	{
		mSerialNumber = serialNumber;
		mName = mSerialNumber;
		// Check if this is partial serial number
		if ((!TextUtils.isEmpty(mSerialNumber)) && mSerialNumber.length() == PARTIAL_SERIAL_NUMBER_LENGTH)
		{
			mPartial = true;
		}
	}

	/**
	 * Converts this identifier to a branded controller identifier.
	 *
	 * @return the branded identifier
	 */
	public NexoIdentifier convertToBrandedControllerIdentifier()
	{
		// Copies every field and forces branded to true. A branded serial with the "NA" prefix
		// then reports EMS_100 instead of CMS_100.
		NexoIdentifier brandedIdentifier = new NexoIdentifier();

		brandedIdentifier.mName = mName;
		brandedIdentifier.mSerialNumber = mSerialNumber;
		brandedIdentifier.mMajor = mMajor;
		brandedIdentifier.mMinor = mMinor;
		brandedIdentifier.mPartial = mPartial;
		brandedIdentifier.mBranded = true;

		return brandedIdentifier;
	}

	/**
	 * Gets broadcasted name
	 *
	 * @return the name
	 */
	public String getName()
	{
		return mName;
	}

	/**
	 * SEts broadcasted name
	 *
	 * @param name the name
	 */
	public void setName(String name)
	{
		mName = name;
	}

	/**
	 * Gets serial number
	 *
	 * @return the serial number
	 */
	public String getSerialNumber()
	{
		return mSerialNumber;
	}

	/**
	 * Gets major number
	 *
	 * @return major number
	 */
	public int getMajor()
	{
		return mMajor;
	}

	/**
	 * Sets major number
	 *
	 * @param major - major number
	 */
	public void setMajor(int major)
	{
		mMajor = major;
	}

	/**
	 * gets minor number
	 *
	 * @return minor number
	 */
	public int getMinor()
	{
		return mMinor;
	}

	/**
	 * Sets minor number
	 *
	 * @param minor - minor number
	 */
	public void setMinor(int minor)
	{
		mMinor = minor;
	}

	/**
	 * Sets serial number
	 *
	 * @param serialNumber the serial number
	 */
	public void setSerialNumber(String serialNumber)
	{
		mSerialNumber = serialNumber;
	}

	/**
	 * Checks if serialNumber is partial. A partial serialNumber is a 7 digit number that does
	 * not have a device type prefix
	 *
	 * @return - true if partial
	 */
	public boolean isPartial()
	{
		return mPartial;
	}

	/**
	 * Sets serialNumber partial features
	 *
	 * @param partial - true is partial
	 */
	public void setPartial(boolean partial)
	{
		mPartial = partial;
	}

	/**
	 * Checks if the device is branded.
	 *
	 * @return true if branded
	 */
	public boolean isBranded()
	{
		return mBranded;
	}

	/**
	 * Sets branded flag.
	 *
	 * @param branded the branded
	 */
	public void setBranded(boolean branded)
	{
		mBranded = branded;
	}

	/**
	 * Converts the partial nexo identifier to complete using the nexo device information.
	 *
	 * @param nexoType - nexo type
	 *
	 * @return - nexo device
	 */
	public NexoIdentifier convertPartialToComplete(NexoDeviceInfo.NexoType nexoType)
	{
		// nexoType must not be null. Any type not listed, including CMS_100, gets the "NA" prefix.
		String seriralNumberPrefix;

		switch (nexoType)
		{
			case CMS_200:
				seriralNumberPrefix = CMS_200_SERIAL_NUMBER_PREFIX;
				break;
			case NEXO_NODE:
				seriralNumberPrefix = NEXO_NODE_SERIAL_NUMBER_PREFIX;
				break;
			case NEXO_THERMOSTAT:
				seriralNumberPrefix = NEXO_THERMOSTAT_SERIAL_NUMBER_PREFIX;
				break;
			case NEXO_BEACON:
				seriralNumberPrefix = NEXO_BEACON;
				break;
			default:
				seriralNumberPrefix = CMS_100_SERIAL_NUMBER_PREFIX;
				break;
		}

		// Add 0 before partial serial number to make it 8 char
		seriralNumberPrefix = seriralNumberPrefix + "0" + mSerialNumber;

		// The result is not marked partial, and major and minor are not carried over.
		NexoIdentifier completeIdentifier = new NexoIdentifier(seriralNumberPrefix, seriralNumberPrefix);
		// Maintain the branded state.
		completeIdentifier.setBranded(mBranded);

		return completeIdentifier;
	}

	/**
	 * Converts the nexo identifier to partial
	 *
	 * @return - nexo identifier
	 */
	public NexoIdentifier convertToPartial()
	{
		String partialSerialNumber = "";

		if (mSerialNumber != null)
		{
			// Keeps the last 7 characters, so a non-null serial shorter than 7 throws. A null
			// serial gives an empty serial. The result is not marked partial.
			partialSerialNumber = mSerialNumber.substring(mSerialNumber.length() - PARTIAL_SERIAL_NUMBER_LENGTH);
		}

		NexoIdentifier partialIdentifier = new NexoIdentifier(partialSerialNumber, partialSerialNumber);

		// Maintain the branded state.
		partialIdentifier.setBranded(mBranded);

		return partialIdentifier;
	}

	/**
	 * Determines the NexoType based on the serial number.
	 *
	 * @return the NexoType associated with this NexoIdentifier.
	 */
	@JsonIgnore
	public NexoDeviceInfo.NexoType getNexoType()
	{
		// Prefixes are checked in this order. A null or empty serial, or one without a listed
		// prefix, returns null.
		String serialNumber = getSerialNumber();
		if (!TextUtils.isEmpty(serialNumber))
		{
			if (serialNumber.startsWith(CMS_100_SERIAL_NUMBER_PREFIX))
			{
				// The branded flag affects only the "NA" prefix.
				return (mBranded)
					   ? NexoDeviceInfo.NexoType.EMS_100
					   : NexoDeviceInfo.NexoType.CMS_100;
			}
			else if (serialNumber.startsWith(CMS_200_SERIAL_NUMBER_PREFIX))
			{
				return NexoDeviceInfo.NexoType.CMS_200;
			}
			else if (serialNumber.startsWith(NEXO_NODE_SERIAL_NUMBER_PREFIX))
			{
				return NexoDeviceInfo.NexoType.NEXO_NODE;
			}
			else if (serialNumber.startsWith(NEXO_THERMOSTAT_SERIAL_NUMBER_PREFIX))
			{
				return NexoDeviceInfo.NexoType.NEXO_THERMOSTAT;
			}
			else if (serialNumber.startsWith(NEXO_BEACON))
			{
				return NexoDeviceInfo.NexoType.NEXO_BEACON;
			}
		}
		return null;
	}

	/**
	 * Converts major number and minor number combination to serial number
	 *
	 * @return - serial number
	 */
	@SuppressLint("DefaultLocale")
	private String convertBeaconToSerialNumber()
	{
		// Examples: major 1234 keeps "234", and minor 123456 keeps "23456". The serial is always
		// "NB" plus 8 characters.
		String major = String.valueOf(mMajor);
		String minor = String.valueOf(mMinor);
		int majorLength = major.length();
		int minorLength = minor.length();
		// Bring major to 3 and minor to 5 digits, inserting leading 0s where shorter or keeping
		// only the last digits where longer.
		if (majorLength < 3){
			major = String.format("%03d", Integer.valueOf(major));
		} else if (majorLength > 3){
			major = major.substring(majorLength-3, majorLength);
		}
		if (minorLength < 5){
			minor = String.format("%05d", Integer.valueOf(minor));
		} else if (minorLength > 5){
			minor = minor.substring(minorLength-5, minorLength);
		}
		return NEXO_BEACON + major + minor;
	}

	/**
	 * Extracts major number and minor number into a beacon configuration
	 *
	 * @return - beacon configuration
	 */
	public BeaconConfig createBeaconConfig()
	{
		BeaconConfig beaconConfig = null;
		// Create beacon config only if this is a nexo beacon device
		if(getNexoType() == NexoDeviceInfo.NexoType.NEXO_BEACON){
			beaconConfig = new BeaconConfig();
			beaconConfig.setMajor(mMajor);
			beaconConfig.setMinor(mMinor);
			beaconConfig.setUUID(BEACON_UUID);
		}
		return beaconConfig;
	}



	/**
	 * Compares the device identified by this nexo identifier with another bluetooth device.
	 * @param bluetoothDevice - the bluetooth device to compare with
	 * @return true if this nexo identifier corresponds to the given bluetooth device.
	 */
	@JsonIgnore
	public boolean match(BluetoothDevice bluetoothDevice) {
		return NexoDeviceParser.matchesDevice(this, bluetoothDevice);
	}

	@JsonIgnore
	public TargetTag getTag() {
		return new TargetTag(this);
	}

	@JsonIgnore
	public TargetTag getTag(String prefix) {
		return new TargetTag(this, prefix);
	}

	@Override
	public int hashCode()
	{
		// Equality and hash use only the serial number. Name, branded flag, major and minor are
		// ignored, and the partial and full forms of the same device are not equal.
		return Objects.hashCode(mSerialNumber);
	}

	@Override
	public boolean equals(Object o)
	{
		if (o == null || getClass() != o.getClass())
		{
			return false;
		}

		NexoIdentifier that = (NexoIdentifier)o;

		return Objects.equal(mSerialNumber, that.mSerialNumber);
	}
}
