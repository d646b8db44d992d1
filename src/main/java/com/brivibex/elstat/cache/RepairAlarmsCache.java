/*
 * Caches one RepairAlarms value per key in a plain, unencoded file through the default mapper.
 */
package com.brivibex.elstat.cache;

import com.brivibex.elstat.repair.RepairAlarms;

public class RepairAlarmsCache extends BasicCache<RepairAlarms>
{
   public RepairAlarmsCache(CacheManager manager, String cacheKey, String fileName)
   {
      super(manager, cacheKey, fileName, CacheEncoding.NONE);
   }
}
