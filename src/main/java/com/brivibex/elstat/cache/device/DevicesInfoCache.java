/*
 * Holds the NexoDeviceInfoStorage that DeviceInfoController fetches for the signed-in user's
 * email, stored unencoded through BasicCache under its key and file.
 */
package com.brivibex.elstat.cache.device;

import com.brivibex.elstat.cache.BasicCache;
import com.brivibex.elstat.cache.CacheManager;
import com.brivibex.elstat.model.device.NexoDeviceInfoStorage;

public class DevicesInfoCache extends BasicCache<NexoDeviceInfoStorage>
{
   public DevicesInfoCache(CacheManager manager, String cacheKey, String fileName)
   {
      super(manager, cacheKey, fileName, CacheEncoding.NONE);
   }
}
