/*
 * Creates and hands out the app's file-backed caches, all rooted in one private app directory
 * whose name comes from a string resource. The credentials cache is built once at construction.
 * Every other cache is held as a single instance per type and rebuilt whenever it is requested
 * with a different key, so only the most recent key of each type stays in memory. Keyed caches
 * turn their key into a folder name through hash and reach the mappers and context through
 * getController.
 */
package com.brivibex.elstat.cache;

import android.content.Context;
import android.text.TextUtils;

import com.brivibex.elstat.cache.device.DevicesInfoCache;
import com.brivibex.elstat.controller.Controller;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.oem.cache.ConfigurationCycleCache;
import com.google.common.hash.Hashing;

import java.io.File;
import java.nio.charset.Charset;

public class CacheManager
{
   private CredentialsCache credentialsCache;
   private CloudCallCache cloudCallCache;
   private DecommissioningConfigCache decommissioningConfigCache;
   private ServiceLogCache serviceLogCache;
   private LogCache logCache;
   private HistoryDataMultiCache historyDataMultiCache;
   private ConfigurationCycleCache configurationCycleCache;
   private RepairAlarmsCache repairAlarmsCache;
   private CommissioningPackageCache commissioningPackageCache;
   private DevicesInfoCache devicesInfoCache;

   private Controller controller;

   public CacheManager(Controller controller)
   {
      this.controller = controller;

      // Built eagerly so getCredentialsCache can return it without a null check or lazy creation.
      createCredentialsCache();
   }

   private synchronized void createCredentialsCache()
   {
      credentialsCache = new CredentialsCache(this, getContext().getString(R.string.STORAGE_CREDENTIALS_FILENAME));
   }

   public Context getContext()
   {
      return controller.getContext();
   }

   public File getCacheDir()
   {
      // getDir creates the folder if needed before returning it, so callers always receive an
      // existing directory.
      return getContext().getDir(getContext().getString(R.string.STORAGE_ROOT_FOLDER), Context.MODE_PRIVATE);
   }

   /**
    * Returns the lowercase hex SHA-256 of the string in the platform default charset, 64
    * characters long; null or empty input gives null instead of a hash.
    */
   public String hash(String str)
   {
      return !TextUtils.isEmpty(str) ? Hashing.sha256().newHasher().putString(str, Charset.defaultCharset()).hash().toString() : null;
   }

   public Controller getController()
   {
      return controller;
   }

   public synchronized CredentialsCache getCredentialsCache()
   {
      return credentialsCache;
   }

   /**
    * Swaps in a new LogCache when the key changes. For example, requesting key A, then B, then A
    * again builds three instances, and the last one reloads A's data from its file because the
    * first A instance and its in-memory value were dropped.
    */
   public synchronized LogCache getLogCache(String cacheKey)
   {
      if (logCache == null || !logCache.matchesKey(cacheKey))
      {
         logCache = new LogCache(this, cacheKey, getContext().getString(R.string.STORAGE_LOG_FILENAME));
      }

      return logCache;
   }

   /**
    * The multi cache passes this same key to every per-file cache it creates, so all its files
    * share this key's folder.
    */
   public synchronized HistoryDataMultiCache getHistoryDataMultiCache(String cacheKey)
   {
      if (historyDataMultiCache == null || !historyDataMultiCache.matchesKey(cacheKey))
      {
         historyDataMultiCache = new HistoryDataMultiCache(this, cacheKey, getContext().getString(R.string.STORAGE_HISTORY_DATA_FILENAME));
      }

      return historyDataMultiCache;
   }

   public synchronized ServiceLogCache getServiceLogCache(String cacheKey)
   {
      if (serviceLogCache == null || !serviceLogCache.matchesKey(cacheKey))
      {
         serviceLogCache = new ServiceLogCache(this, cacheKey, getContext().getString(R.string.STORAGE_SERVICE_LOG_FILENAME));
      }

      return serviceLogCache;
   }

   public synchronized CloudCallCache getCloudCallCache(String cacheKey)
   {
      if (cloudCallCache == null || !cloudCallCache.matchesKey(cacheKey))
      {
         cloudCallCache = new CloudCallCache(this, cacheKey, getContext().getString(R.string.STORAGE_CLOUD_CALL_FILENAME));
      }

      return cloudCallCache;
   }

   public synchronized DecommissioningConfigCache getDecommissioningConfigCache(String cacheKey)
   {
      if (decommissioningConfigCache == null || !decommissioningConfigCache.matchesKey(cacheKey))
      {
         decommissioningConfigCache = new DecommissioningConfigCache(this, cacheKey, getContext().getString(R.string.STORAGE_DECOMMISSIONING_CONFIG_FILENAME));
      }

      return decommissioningConfigCache;
   }

   public synchronized ConfigurationCycleCache getConfigurationCycleCache(String cacheKey)
   {
      if (configurationCycleCache == null || !configurationCycleCache.matchesKey(cacheKey))
      {
         configurationCycleCache = new ConfigurationCycleCache(this, cacheKey, getContext().getString(R.string.STORAGE_CONFIGURATION_CYCLE_FILENAME));
      }

      return configurationCycleCache;
   }

   public synchronized RepairAlarmsCache getRepairAlarmsCache(String cacheKey)
   {
      if (repairAlarmsCache == null || !repairAlarmsCache.matchesKey(cacheKey))
      {
         repairAlarmsCache = new RepairAlarmsCache(this, cacheKey, getContext().getString(R.string.STORAGE_REPAIR_ALARMS_DATA_FILENAME));
      }

      return repairAlarmsCache;
   }

   public synchronized CommissioningPackageCache getCommissioningPackageCache(String cacheKey)
   {
      if (commissioningPackageCache == null || !commissioningPackageCache.matchesKey(cacheKey))
      {
         commissioningPackageCache = new CommissioningPackageCache(this, cacheKey, getContext().getString(R.string.STORAGE_COMMISSIONING_PACKAGE_CACHE_FILENAME));
      }

      return commissioningPackageCache;
   }

   /**
    * Follows the same replace-on-new-key rule, and because all these getters are synchronized on
    * the manager, two threads cannot build competing instances of one cache type.
    */
   public synchronized DevicesInfoCache getDevicesInfoCache(String cacheKey)
   {
      if (devicesInfoCache == null || !devicesInfoCache.matchesKey(cacheKey))
      {
         devicesInfoCache = new DevicesInfoCache(this, cacheKey, getContext().getString(R.string.STORAGE_DEVICES_INFO_FILENAME));
      }

      return devicesInfoCache;
   }
}
