/*
 * Caches a BluetoothLog under its cache key and file, stored unencoded through BasicCache.
 */
package com.brivibex.elstat.cache;

import com.brivibex.elstat.model.log.BluetoothLog;

public class LogCache extends BasicCache<BluetoothLog>
{
   public LogCache(CacheManager manager, String cacheKey, String fileName)
   {
      super(manager, cacheKey, fileName, CacheEncoding.NONE);
   }
}
