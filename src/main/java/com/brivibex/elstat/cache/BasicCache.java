/*
 * Keeps one value of type T in memory and mirrors it to a file written by one of the controller's
 * two object mappers, either plain, Base64-wrapped or encrypted. Reads go through loadValue, which
 * fills the in-memory copy from the file on first use and falls back to a fresh instance; later
 * reads return that same object until setValue replaces it. A one-permit semaphore guards the
 * value. read takes the permit and leaves it held so a caller can edit the value and hand it back
 * through setValue, and persist takes it and lets the background write release it. scheduleFlush
 * batches repeated save requests into one delayed persist.
 */
package com.brivibex.elstat.cache;

import android.annotation.SuppressLint;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;

import com.brivibex.elstat.utils.EncryptionUtils;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class BasicCache<T>
{
   /**
    * Chooses the stream wrapping used by both persist and readFromFile, so a file has to be read
    * with the same setting that wrote it.
    */
   public enum CacheEncoding
   {
      NONE,
      BASE64,
      ENCRYPTED
   }

   private CacheManager manager;
   private final CacheEncoding encoding;
   private final boolean useAltMapper;
   private final String cacheKey;
   private final File file;

   private T cachedValue;
   /**
    * A fair one-permit semaphore rather than a lock, because persist acquires it on the calling
    * thread and releases it on the save executor's thread; a semaphore permit has no owning
    * thread.
    */
   private Semaphore lock = new Semaphore(1, true);

   /**
    * The anonymous subclass built with getClass() lets Guava resolve T against the runtime
    * subclass, so for CommissioningPackageCache the type is CommissioningPackageBundle;
    * buildJavaType and createEmpty depend on this.
    */
   TypeToken<T> typeToken = new TypeToken<T>(getClass())
   {
   };

   private ScheduledExecutorService flushExecutor;
   /**
    * True while a delayed persist is pending; it is guarded by flushLock so repeated scheduleFlush
    * calls within the delay queue only one write.
    */
   private boolean flushScheduled;
   private final Object flushLock = new Object();

   public BasicCache(CacheManager manager, String fileName, CacheEncoding encoding)
   {
      this.manager = manager;
      this.encoding = encoding;
      this.useAltMapper = false;
      // Files without a cache key sit directly in the cache root, and matchesKey then matches only
      // a null key.
      file = new File(manager.getCacheDir(), fileName);
      cacheKey = null;
   }

   public BasicCache(CacheManager manager, String cacheKey, String fileName, CacheEncoding encoding, boolean useAltMapper)
   {
      this.manager = manager;
      this.encoding = encoding;
      this.useAltMapper = useAltMapper;
      this.cacheKey = cacheKey;
      // Keyed files go into a subfolder named by the hash of the key, so each key gets its own
      // folder and the same file name can repeat across keys.
      File rootSubDir = new File(manager.getCacheDir(), manager.hash(cacheKey));
      rootSubDir.mkdirs();
      file = new File(rootSubDir, fileName);
   }

   public BasicCache(CacheManager manager, String cacheKey, String fileName, CacheEncoding encoding)
   {
      this(manager, cacheKey, fileName, encoding, false);
   }

   public void delete()
   {
      if (file.exists())
      {
         file.delete();
      }
   }

   /**
    * Builds T through its no-argument constructor; if that fails, the exceptions are dropped and
    * null is returned, so cachedValue stays null and the next load tries the file again.
    */
   protected T createEmpty()
   {
      T value = null;
      try
      {
         value = (T) typeToken.getRawType().newInstance();
      }
      catch (InstantiationException e)
      {
      }
      catch (IllegalAccessException e)
      {
      }

      return value;
   }

   private JavaType buildJavaType()
   {
      return manager.getController().getJsonMapper().constructType(typeToken.getType());
   }

   // Leaves the lock held; it is released by setValue or releaseLock.
   public T read()
   {
      acquireLock();
      return loadValue();
   }

   /**
    * When a value is already in memory it is returned without touching the lock, and a first load
    * releases the lock before returning, so unlike read this never leaves the permit held.
    */
   public T get()
   {
      T value;

      if (cachedValue != null)
      {
         value = cachedValue;
      }
      else
      {
         try
         {
            acquireLock();
            value = loadValue();
         }
         finally
         {
            releaseLock();
         }
      }

      return value;
   }

   private T loadValue()
   {
      T value;

      if (cachedValue != null)
      {
         value = cachedValue;
      }
      else
      {
         // A missing or unreadable file makes readFromFile return null, so the value falls back to
         // createEmpty.
         cachedValue = readFromFile();

         if (cachedValue == null)
         {
            cachedValue = createEmpty();
         }

         value = cachedValue;
      }

      return value;
   }

   /**
    * Must follow a read on the same cache, because it releases the permit that read left held; the
    * new object reaches disk only through persist or a scheduled flush.
    */
   public void setValue(T objectValue)
   {
      cachedValue = objectValue;
      releaseLock();
   }

   private void acquireLock()
   {
      try
      {
         lock.acquire();
      }
      catch (InterruptedException e)
      {
         releaseLock();
      }
   }

   public void releaseLock()
   {
      lock.release();
   }

   /**
    * The first call creates a single-thread scheduler and queues persist 30 seconds later, and
    * calls before then do nothing; for example, calls at 0s, 10s and 25s produce one write at
    * about 30s.
    */
   public void scheduleFlush()
   {
      synchronized (flushLock)
      {
         if (!flushScheduled)
         {
            if (flushExecutor == null)
            {
               flushExecutor = Executors.newSingleThreadScheduledExecutor();
            }

            flushExecutor.schedule(new Runnable()
            {
               public void run()
               {
                  synchronized (flushLock)
                  {
                     flushScheduled = false;
                     // Runs while holding flushLock, so a scheduleFlush arriving now waits until
                     // the executor has been reset and then starts a new one.
                     persist();
                     flushExecutor.shutdown();
                     flushExecutor = null;
                  }
               }
            }, 30, TimeUnit.SECONDS);
            flushScheduled = true;
         }
      }
   }

   // The lock taken here is released by the background write.
   public void persist()
   {
      acquireLock();
      getManager().getController().getCacheSaveExecutor().execute(new Runnable()
      {
         @SuppressLint("TrulyRandom")
         public void run()
         {
            // Nothing is written when no value was loaded or set, but the permit is still released
            // below.
            if (cachedValue != null)
            {
               try
               {
                  if (encoding == CacheEncoding.ENCRYPTED)
                  {
                     // The key comes from the device's ANDROID_ID, and readFromFile derives it the
                     // same way, so reading matches this write.
                     String secureKey = Settings.Secure.getString(manager.getController().getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                     getMapper().writeValue(EncryptionUtils.encryptStream(new FileOutputStream(file), secureKey), cachedValue);
                  }
                  else
                  {
                     if (encoding == CacheEncoding.BASE64)
                     {
                        getMapper().writeValue(new Base64OutputStream(new FileOutputStream(file), Base64.DEFAULT), cachedValue);
                     }
                     else
                     {
                        getMapper().writeValue(file, cachedValue);
                     }
                  }
               }
               catch (IOException e)
               {
                  e.printStackTrace();
               }
            }
            releaseLock();
         }
      });
   }

   /**
    * Also assigns cachedValue as a side effect; any IOException, including a missing file, yields
    * null.
    */
   private T readFromFile()
   {
      T value = null;
      try
      {
         if (encoding == CacheEncoding.ENCRYPTED)
         {
            String secureKey = Settings.Secure.getString(manager.getController().getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            cachedValue = getMapper().readValue(EncryptionUtils.decryptStream(new FileInputStream(file), secureKey), buildJavaType());
         }
         else
         {
            if (encoding == CacheEncoding.BASE64)
            {
               cachedValue = getMapper().readValue(new Base64InputStream(new FileInputStream(file), Base64.DEFAULT), buildJavaType());
            }
            else
            {
               cachedValue = getMapper().readValue(file, buildJavaType());
            }
         }
         value = cachedValue;
      }
      catch (IOException e)
      {
      }

      return value;
   }

   private ObjectMapper getMapper()
   {
      // useAltMapper picks the controller's second mapper instead of the JSON one, and a file must
      // be read with the mapper that wrote it.
      return useAltMapper ? manager.getController().getSmileMapper() : manager.getController().getJsonMapper();
   }

   public boolean matchesKey(String cacheKey)
   {
      return TextUtils.equals(cacheKey, this.cacheKey);
   }

   protected CacheManager getManager()
   {
      return manager;
   }
}
