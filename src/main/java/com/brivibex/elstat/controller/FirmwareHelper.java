/*
 * Reads firmware limits and per-model version tables from app resources once, at construction,
 * then answers version questions for a device type. The cms100, ems100 and cms200 maps hold
 * version name to image filename, and the cms100 map serves any type not otherwise matched. Their
 * key order drives getKnownVersions and getLatestVersion. parseVersion turns a version string into
 * an integer, which isUpdateAvailable and the supports* checks compare against other values.
 * NEXO_NODE and NEXO_THERMOSTAT have no version tables and pass most feature checks whatever their
 * version.
 */
package com.brivibex.elstat.controller;

import android.content.Context;
import android.text.TextUtils;

import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.device.NexoDeviceInfo.NexoType;
import com.google.common.collect.Maps;

import java.util.Map;

public class FirmwareHelper
{
	/**
	 * Holds the application context rather than the caller's, so a long-lived helper does not hold
	 * on to an activity; the supports* methods read their thresholds through it.
	 */
	private final Context appContext;
	/**
	 * Fallback integer from parseVersion for types other than NEXO_NODE and NEXO_THERMOSTAT, which
	 * each get their own fallback from the next two fields.
	 */
	private final int highestKnownVersion;
	private final int nexoNodeHighestKnownVersion;
	private final int nexoThermostatHighestKnownVersion;
	/**
	 * Insertion-ordered, so keys keep the order of the resource array and the last key is treated
	 * as the latest version.
	 */
	private Map<String, String> cms100ImageFilenames = Maps.newLinkedHashMap();
	private Map<String, String> ems100ImageFilenames = Maps.newLinkedHashMap();
	private Map<String, String> cms200ImageFilenames = Maps.newLinkedHashMap();


	public FirmwareHelper(Context context)
	{
		appContext = context.getApplicationContext();
		highestKnownVersion = context.getResources().getInteger(R.integer.FIRMWARE_HIGHEST_KNOWN_VERSION);
		nexoNodeHighestKnownVersion = context.getResources().getInteger(R.integer.FIRMWARE_NEXO_NODE_HIGHEST_KNOWN_VERSION);
		nexoThermostatHighestKnownVersion = context.getResources().getInteger(R.integer.FIRMWARE_NEXO_THERMOSTAT_HIGHEST_KNOWN_VERSION);

		String[] firmwareVersionNames = context.getResources().getStringArray(R.array.FIRMWARE_VERSION_CMS100_NAMES);
		String[] ems100firmwareVersionNames = context.getResources().getStringArray(R.array.FIRMWARE_VERSION_EMS100_NAMES);
		String[] cms200firmwareVersionNames = context.getResources().getStringArray(R.array.FIRMWARE_VERSION_CMS200_NAMES);
		String[] firmwareVersionImageFilenames = context.getResources().getStringArray(R.array.FIRMWARE_VERSION_CMS100_IMAGE_FILENAMES);
		String[] ems100firmwareVersionImageFilenames = context.getResources().getStringArray(R.array.FIRMWARE_VERSION_EMS100_IMAGE_FILENAMES);
		String[] cms200firmwareVersionImageFilenames = context.getResources().getStringArray(R.array.FIRMWARE_VERSION_CMS200_IMAGE_FILENAMES);

		// Names and filenames arrays are parallel by index, so each filenames array must be at
		// least as long as its names array. A blank filename leaves that version out of the known
		// versions. A repeated name overwrites the filename but keeps the position where it was
		// first inserted.
		for(int i=0; i<firmwareVersionNames.length; i++)
		{
			if(!TextUtils.isEmpty(firmwareVersionImageFilenames[i]))
			{
				cms100ImageFilenames.put(firmwareVersionNames[i], firmwareVersionImageFilenames[i]);
			}
		}
		for(int i=0; i<ems100firmwareVersionNames.length; i++)
		{
			if(!TextUtils.isEmpty(ems100firmwareVersionImageFilenames[i]))
			{
				ems100ImageFilenames.put(ems100firmwareVersionNames[i], ems100firmwareVersionImageFilenames[i]);
			}
		}
		for(int i=0; i<cms200firmwareVersionNames.length; i++)
		{
			if(!TextUtils.isEmpty(cms200firmwareVersionImageFilenames[i]))
			{
				cms200ImageFilenames.put(cms200firmwareVersionNames[i], cms200firmwareVersionImageFilenames[i]);
			}
		}
	}


	/**
	 * True only for a non-empty string starting with an upper-case D; null and empty both give
	 * false.
	 */
	public boolean isDFirmwareVersion(String filename)
	{
		return !TextUtils.isEmpty(filename) && filename.startsWith("D");
	}


	/**
	 * Nexo types have no known versions, so their latest version is null and parses to 0; a
	 * non-negative current version then never reports an update. Example for CMS_200: latest key
	 * "X1F" parses to 31 and current "X1A" to 26, so the result is true.
	 */
	public boolean isUpdateAvailable(String currentVersion, NexoType type)
	{
		if (currentVersion == null || type == null) {
			return false;
		}

		int version = parseVersion(currentVersion, type);
		int latestVersion = parseVersion(getLatestVersion(type), type);

		return version < latestVersion;
	}


	/**
	 * Takes the last known version in resource order, or returns null when the type has none, as
	 * for NEXO_NODE and NEXO_THERMOSTAT.
	 */
	public String getLatestVersion(NexoType type)
	{
		String latestVersion = null;
		String[] knownVersions = getKnownVersions(type);
		if(knownVersions != null && knownVersions.length > 0)
		{
			latestVersion = knownVersions[knownVersions.length - 1];
		}

		return latestVersion;
	}


	/**
	 * A null version gives 0. A string of two characters or fewer, or one whose chosen characters
	 * are not hex, gives the type's highest known version from resources. Example: a NEXO_NODE
	 * version ending in "100" gives 0x100 = 256, while a CMS_200 "X1F2" reads only "1F" = 31.
	 */
	public int parseVersion(String version, NexoType type)
	{
		int result;

		try
		{
			if (version == null)
			{
				result = 0;
			}
			else if (version.length() > 2)
			{
				// Nexo node and thermostat: last 3 characters parsed as hex; others: characters 1-2 parsed as hex
				if (type == NexoType.NEXO_NODE || type == NexoType.NEXO_THERMOSTAT) {
					result = Integer.parseInt(version.substring(version.length() - 3, version.length()), 16);
				} else {
					result = Integer.parseInt(version.substring(1, 3), 16);
				}
			}
			else
			{
				result = getHighestKnownVersion(type);
			}
		}
		catch(NumberFormatException ex)
		{
			result = getHighestKnownVersion(type);
		}

		return result;
	}


	/**
	 * Any other type, including null, uses the general value.
	 */
	private int getHighestKnownVersion(NexoType type)
	{
		if(type == NexoType.NEXO_NODE)
		{
			return nexoNodeHighestKnownVersion;
		}
		else if (type == NexoType.NEXO_THERMOSTAT)
		{
			return nexoThermostatHighestKnownVersion;
		}
		else
		{
			return highestKnownVersion;
		}
	}


	/**
	 * Builds a new array on each call, ordered as in the resources. It is empty for NEXO_NODE and
	 * NEXO_THERMOSTAT and comes from the cms100 table for null or any type not named.
	 */
	public String[] getKnownVersions(NexoType nexoType)
	{
		if(nexoType == NexoType.NEXO_NODE || nexoType == NexoType.NEXO_THERMOSTAT)
		{
			return new String[0];
		}
		else if(nexoType == NexoType.CMS_200)
		{
			return cms200ImageFilenames.keySet().toArray(new String[0]);
		}
		else if(nexoType == NexoType.EMS_100)
		{
			return ems100ImageFilenames.keySet().toArray(new String[0]);
		}
		return cms100ImageFilenames.keySet().toArray(new String[0]);
	}


	/**
	 * Returns null for the Nexo types and for any version that has no non-blank filename in that
	 * type's table.
	 */
	public String getImageFilename(String version, NexoType nexoType)
	{
		return nexoType == NexoType.NEXO_NODE || nexoType == NexoType.NEXO_THERMOSTAT
				? null
		: nexoType == NexoType.CMS_200 ? cms200ImageFilenames.get(version)
				: nexoType == NexoType.EMS_100 ? ems100ImageFilenames.get(version) : cms100ImageFilenames.get(version);
	}


	/**
	 * Nexo types always pass. Other types compare the parsed version with a threshold read from
	 * resources on every call, so a null version, parsed as 0, fails any positive threshold; the
	 * checks below follow the same pattern unless noted.
	 */
	public boolean supportsSensorInfoDecoding(NexoType nexoType, String currentVersion)
	{
		return nexoType == NexoType.NEXO_NODE || nexoType == NexoType.NEXO_THERMOSTAT
			   || (parseVersion(currentVersion, nexoType) >= appContext.getResources().getInteger(R.integer.FIRMWARE_DECODE_SENSOR_INFO_MIN_VERSION_INTEGER));
	}


	public boolean supportsDataDownload(NexoType nexoType, String currentVersion)
	{
		return nexoType == NexoType.NEXO_NODE || nexoType == NexoType.NEXO_THERMOSTAT
			   || (parseVersion(currentVersion, nexoType) >= appContext.getResources().getInteger(R.integer.FIRMWARE_DOWNLOAD_DATA_MIN_VERSION_INTEGER));
	}


	public boolean supportsParameters(NexoType nexoType, String currentVersion)
	{
		return nexoType == NexoType.NEXO_NODE || nexoType == NexoType.NEXO_THERMOSTAT
			   || (parseVersion(currentVersion, nexoType) >= appContext.getResources().getInteger(R.integer.FIRMWARE_PARAMETERS_MIN_VERSION_INTEGER));
	}


	/**
	 * Only CMS_200 can qualify, and only at or above the threshold version; Nexo types are always
	 * false here.
	 */
	public boolean supportsRelayHeater(NexoType nexoType, String currentVersion)
	{
		return (nexoType == NexoType.CMS_200)
			   && (parseVersion(currentVersion, nexoType) >= appContext.getResources().getInteger(R.integer.FIRMWARE_RELAY_HEATER_MIN_VERSION_INTEGER));
	}


	/**
	 * NEXO_THERMOSTAT is always false and NEXO_NODE always true; every other type depends on the
	 * version threshold.
	 */
	public boolean supportsRelayBuzzer(NexoType nexoType, String currentVersion)
	{
		return nexoType != NexoType.NEXO_THERMOSTAT && (nexoType == NexoType.NEXO_NODE
			   || (parseVersion(currentVersion, nexoType) >= appContext.getResources().getInteger(R.integer.FIRMWARE_RELAY_BUZZER_MIN_VERSION_INTEGER)));
	}


	public boolean isNotThermostat(NexoType nexoType)
	{
		return nexoType != NexoType.NEXO_THERMOSTAT;
	}


	/**
	 * As with the relay heater, only CMS_200 at or above its own threshold passes.
	 */
	public boolean supportsEvapGet(NexoType nexoType, String currentVersion)
	{
		return nexoType == NexoType.CMS_200 && (parseVersion(currentVersion, nexoType) >= appContext.getResources().getInteger(R.integer.FIRMWARE_GET_EVAP_MIN_VERSION_INTEGER));
	}


	public boolean supportsEvents(NexoType nexoType, String currentVersion)
	{
		return nexoType == NexoType.NEXO_NODE || nexoType == NexoType.NEXO_THERMOSTAT
			   || (parseVersion(currentVersion, nexoType) >= appContext.getResources().getInteger(R.integer.FIRMWARE_GET_EVENTS_MIN_VERSION_INTEGER));
	}


	public boolean supportsMatrix(NexoType nexoType, String currentVersion)
	{
		return nexoType == NexoType.NEXO_NODE || nexoType == NexoType.NEXO_THERMOSTAT
			   || (parseVersion(currentVersion, nexoType) >= appContext.getResources().getInteger(R.integer.FIRMWARE_GET_MATRIX_MIN_VERSION_INTEGER));
	}


	public boolean supportsExtraServices(NexoType nexoType, String currentVersion)
	{
		return nexoType == NexoType.NEXO_NODE || nexoType == NexoType.NEXO_THERMOSTAT
			   || (parseVersion(currentVersion, nexoType) >= appContext.getResources().getInteger(R.integer.FIRMWARE_EXTRA_SERVICES_MIN_VERSION_INTEGER));
	}

}
