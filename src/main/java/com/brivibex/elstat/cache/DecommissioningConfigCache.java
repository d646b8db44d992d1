package com.brivibex.elstat.cache;

import com.brivibex.elstat.model.commissioning.DecommissionConfigStorage;

/**
 * read takes the lock and remembers the holding thread; write hands it back, so a release after
 * write and commit does nothing.
 */
public class DecommissioningConfigCache extends BasicCache<DecommissionConfigStorage>
{
   private volatile Thread lockOwner;

   public DecommissioningConfigCache(CacheManager manager, String cacheKey, String fileName)
   {
      super(manager, cacheKey, fileName, CacheEncoding.NONE);
   }

   @Override
   public DecommissionConfigStorage read()
   {
      DecommissionConfigStorage storage = super.read();
      lockOwner = Thread.currentThread();
      return storage;
   }

   public void write(DecommissionConfigStorage storage)
   {
      lockOwner = null;
      setValue(storage);
   }

   public void commit()
   {
      persist();
   }

   public void release()
   {
      if (lockOwner == Thread.currentThread())
      {
         lockOwner = null;
         releaseLock();
      }
   }
}
