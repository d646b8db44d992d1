/*
 * Specializes the multi cache to per-file history caches. createCache reorders its arguments to
 * fit the HistoryDataCache constructor, which takes the key before the file name.
 */
package com.brivibex.elstat.cache;

public class HistoryDataMultiCache extends MultiCache
{
   @Override
   public BasicCache createCache(CacheManager manager, String fileName, String cacheKey)
   {
      return createHistoryDataCache(manager, fileName, cacheKey);
   }

   public HistoryDataMultiCache(CacheManager manager, String cacheKey, String fileName)
   {
      super(manager, cacheKey, fileName);
   }

   public HistoryDataCache createHistoryDataCache(CacheManager manager, String fileName, String cacheKey)
   {
      return new HistoryDataCache(manager, cacheKey, fileName);

   }
}
