package com.brivibex.elstat.model.device;

import com.google.common.collect.Maps;

import java.util.Map;

/**
 * The type Nexo device info storage.
 */
public class NexoDeviceInfoStorage
{
	/**
	 * Reference to map of cached NexoDeviceInfo objects.
	 */
	private Map<String, NexoDeviceInfo> nexoDeviceInfoMap;

	/**
	 * Instantiates a new Nexo device info storage.
	 */
	public NexoDeviceInfoStorage()
	{
		nexoDeviceInfoMap = Maps.newHashMap();
	}
	/**
	 * Gets cached {@link NexoDeviceInfo} map
	 *
	 * @return the nexo device info map
	 */
	public Map<String, NexoDeviceInfo> getNexoDeviceInfoMap()
	{
		// This returns the held map itself, so changes made by callers alter this storage. The
		// setter replaces the map outright and does not reject null.
		return nexoDeviceInfoMap;
	}
	/**
	 * Sets cached {@link NexoDeviceInfo} map
	 *
	 * @param nexoDeviceInfoMap the nexo device info map
	 */
	public void setNexoDeviceInfoMap(Map<String, NexoDeviceInfo> nexoDeviceInfoMap)
	{
		this.nexoDeviceInfoMap = nexoDeviceInfoMap;
	}
}
