/*
 * Turns a device operation into its toString text for storage, giving an empty string for null.
 */
package com.brivibex.elstat.room.converters;

import com.brivibex.elstat.controller.controllers.LogControllerApi;

public class DeviceOperationConverter
{
    public String convertOperation(LogControllerApi.NexoDeviceOperation operation)
    {
        return null == operation ? "" : operation.toString();
    }
}
