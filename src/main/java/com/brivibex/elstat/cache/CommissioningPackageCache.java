/*
 * Caches one CommissioningPackageBundle per key in a plain, unencoded file through the default
 * mapper.
 */
package com.brivibex.elstat.cache;

import com.brivibex.elstat.model.commissioning.CommissioningPackageBundle;

public class CommissioningPackageCache extends BasicCache<CommissioningPackageBundle>
{
   public CommissioningPackageCache(CacheManager manager, String cacheKey, String fileName)
   {
      super(manager, cacheKey, fileName, CacheEncoding.NONE);
   }
}
