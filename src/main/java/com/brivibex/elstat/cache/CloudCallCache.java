package com.brivibex.elstat.cache;

import com.brivibex.elstat.model.cloud.CloudCallList;

public class CloudCallCache extends BasicCache<CloudCallList>
{
   private CloudCallList pendingValue;

   public CloudCallCache(CacheManager manager, String cacheKey, String fileName)
   {
      super(manager, cacheKey, fileName, CacheEncoding.NONE);
   }

   // Leaves the lock held; it is released by saveAndUnlock or unlock.
   public CloudCallList lockAndGet()
   {
      return read();
   }

   // Kept aside until saveAndUnlock, so the lock stays held.
   public void set(CloudCallList value)
   {
      pendingValue = value;
   }

   /**
    * Must follow lockAndGet. setValue releases the lock, so persist can take it again for the
    * write instead of waiting on the lock this caller holds.
    */
   public void saveAndUnlock()
   {
      setValue(pendingValue);
      pendingValue = null;
      persist();
   }

   public void unlock()
   {
      releaseLock();
   }
}
