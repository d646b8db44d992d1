package com.brivibex.elstat.cache;

import com.brivibex.elstat.model.AuthenticatedUser;

/**
 * Single file, not keyed by user. getStoredUser takes the lock and remembers the holding thread,
 * so release and setUser only give back a lock that thread holds.
 */
public class CredentialsCache extends BasicCache<AuthenticatedUser>
{
   private volatile Thread lockOwner;

   public CredentialsCache(CacheManager manager, String fileName)
   {
      super(manager, fileName, CacheEncoding.ENCRYPTED);
   }

   public AuthenticatedUser getAuthenticatedUser()
   {
      return get();
   }

   // Leaves the lock held; it is released by setUser or release.
   public AuthenticatedUser getStoredUser()
   {
      AuthenticatedUser user = read();
      lockOwner = Thread.currentThread();
      return user;
   }

   public void setUser(AuthenticatedUser user)
   {
      if (lockOwner != Thread.currentThread())
      {
         read();
      }
      lockOwner = null;
      setValue(user);
   }

   public void save()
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
