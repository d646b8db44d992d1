/*
 * Caches HistoryDataStorage in an unencoded file per key, read and written with the controller's
 * alternate mapper instead of the JSON one.
 */
package com.brivibex.elstat.cache;

import com.brivibex.elstat.model.history.HistoryDataStorage;

public class HistoryDataCache extends BasicCache<HistoryDataStorage>
{
   public HistoryDataCache(CacheManager manager, String cacheKey, String fileName)
   {
      super(manager, cacheKey, fileName, CacheEncoding.NONE, true);
   }
}
