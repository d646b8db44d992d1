/*
 * Stores a few app-wide settings in one private SharedPreferences file and keeps a static
 * in-memory copy of most of them. Each getter reads the store only while its static field is still
 * null, then serves the copy. Each setter updates the copy and commits to disk synchronously, so
 * later reads skip the store. The two display flags are read from the store on every call and are
 * not cached.
 */
package com.brivibex.elstat.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivibex.elstat.controller.LanguageHelper;

public class MainPreferences
{
   private final static String SP_GENERAL_NAME = "com.brivibex.elstat.cache.SP_GENERAL_NAME";
   private final static String SP_APPLICATION_LANGUAGE = "com.brivibex.elstat.cache.SP_APPLICATION_LANGUAGE";
   private final static String SP_AUTO_SYNC = "com.brivibex.elstat.cache.SP_AUTO_SYNC";
   private final static String SP_COMMISSIONING_LAST_COOLER_MODEL_ID = "com.brivibex.elstat.cache.SP_COMMISSIONING_LAST_COOLER_MODEL_ID";
   private final static String SP_COMMISSIONING_LAST_COOLER_MODEL_NAME = "com.brivibex.elstat.cache.SP_COMMISSIONING_LAST_COOLER_MODEL_NAME";

   /**
    * These statics are shared by every caller in the process, whatever Context is passed, and once
    * filled they no longer reflect direct edits to the preference file.
    */
   private static String language;
   private static Boolean autoSync;
   private static Integer lastCoolerModelId;
   private static String lastCoolerModelName;

   private static SharedPreferences getPreferences(Context context)
   {
      return context.getSharedPreferences(SP_GENERAL_NAME, Context.MODE_PRIVATE);
   }

   public static String getLanguage(Context context)
   {
      if (language == null)
      {
         // When nothing is stored, the current language from LanguageHelper is used and cached,
         // but it is not written back to the store.
         language = getPreferences(context).getString(SP_APPLICATION_LANGUAGE, LanguageHelper.getCurrentLanguage(context));
      }

      return language;
   }

   public static void setLanguage(Context context, String language)
   {
      MainPreferences.language = language;
      // commit writes synchronously on the calling thread, so the value is on disk when this
      // returns.
      getPreferences(context).edit().putString(SP_APPLICATION_LANGUAGE, language).commit();
   }

   public static boolean getAutoSync(Context context)
   {
      if (autoSync == null)
      {
         autoSync = getPreferences(context).getBoolean(SP_AUTO_SYNC, false);
      }

      return autoSync;
   }

   public static void setAutoSync(Context context, boolean autoSync)
   {
      MainPreferences.autoSync = autoSync;
      getPreferences(context).edit().putBoolean(SP_AUTO_SYNC, autoSync).commit();
   }

   public static boolean isShowLastKnownRssi(Context context)
   {
      return getPreferences(context).getBoolean("com.brivibex.elstat.cache.SP_SHOW_LAST_KNOWN_RSSI", false);
   }

   public static boolean isSkipSyncedDevicesEnabled(Context context)
   {
      return getPreferences(context).getBoolean("com.brivibex.elstat.cache.SP_SKIP_SYNCED_DEVICES", false);
   }

   public static Integer getLastCoolerModelId(Context context)
   {
      if (lastCoolerModelId == null)
      {
         // -1 stands for no stored model and is cached like a real id.
         lastCoolerModelId = getPreferences(context).getInt(SP_COMMISSIONING_LAST_COOLER_MODEL_ID, -1);
      }

      return lastCoolerModelId;
   }

   public static void setLastCoolerModelId(Context context, Integer lastCoolerModelId)
   {
      MainPreferences.lastCoolerModelId = lastCoolerModelId;
      getPreferences(context).edit().putInt(SP_COMMISSIONING_LAST_COOLER_MODEL_ID, lastCoolerModelId).commit();
   }

   public static String getLastCoolerModelName(Context context)
   {
      if (lastCoolerModelName == null)
      {
         // With no stored name the null default leaves the field null, so the store is read again
         // on every call until a name is set.
         lastCoolerModelName = getPreferences(context).getString(SP_COMMISSIONING_LAST_COOLER_MODEL_NAME, null);
      }

      return lastCoolerModelName;
   }

   public static void setLastCoolerModelName(Context context, String lastCoolerModelName)
   {
      MainPreferences.lastCoolerModelName = lastCoolerModelName;
      getPreferences(context).edit().putString(SP_COMMISSIONING_LAST_COOLER_MODEL_NAME, lastCoolerModelName).commit();
   }
}
