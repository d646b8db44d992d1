/*
 * Turns a device state into its toString text, giving an empty string for null.
 */
package com.brivibex.elstat.room.converters;

import com.brivibex.elstat.model.device.NexoDeviceInfo;

public class DeviceStateConverter
{

    public String convertState(NexoDeviceInfo.NexoDeviceState state)
    {
        return null == state ? "" : state.toString();
    }
}
