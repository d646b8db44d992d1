/*
 * Groups caches of one type under a shared key, one per file key, each created lazily by the
 * subclass's createCache. Files are named baseName_fileKey, so "history" and "42" give
 * "history_42".
 */
package com.brivibex.elstat.cache;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class MultiCache<CACHE extends BasicCache<T>, T>
{
   private CacheManager manager;
   private final String baseName;
   private final String groupKey;
   private Map<String, CACHE> caches = new HashMap<>();

   public MultiCache(CacheManager manager, String cacheKey, String baseName)
   {
      this.manager = manager;
      this.baseName = baseName;
      groupKey = cacheKey;
   }

   public abstract CACHE createCache(CacheManager manager, String fileName, String cacheKey);

   public boolean matchesKey(String cacheKey)
   {
      return TextUtils.equals(cacheKey, groupKey);
   }

   public T get(String fileKey)
   {
      // Returns through read, which leaves that file's lock held; a put for the same key must
      // follow before another get or flush on it.
      return getOrCreate(fileKey).read();
   }

   public void put(String fileKey, T value)
   {
      getOrCreate(fileKey).setValue(value);
   }

   public void flush(String fileKey)
   {
      getOrCreate(fileKey).scheduleFlush();
   }

   private CACHE getOrCreate(String fileKey)
   {
      if (!caches.containsKey(fileKey))
      {
         caches.put(fileKey, createCache(manager, baseName + "_" + fileKey, groupKey));
      }

      return caches.get(fileKey);
   }
}
