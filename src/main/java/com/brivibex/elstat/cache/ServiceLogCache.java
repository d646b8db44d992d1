/*
 * Caches a ServiceLog under its cache key and file name, stored unencoded through BasicCache.
 */
package com.brivibex.elstat.cache;

import com.brivibex.elstat.model.log.ServiceLog;

public class ServiceLogCache extends BasicCache<ServiceLog>
{
   public ServiceLogCache(CacheManager manager, String cacheKey, String fileName)
   {
      super(manager, cacheKey, fileName, CacheEncoding.NONE);
   }
}
