/*
 * Static accessors for per-user OEM settings: a flag that marks the preferences as set, four
 * boolean options for what to record and whether end-of-line capture is on, and the saving time
 * read by SavingModeAlarmScheduler. Every call resolves the user's file through getPreferences,
 * and every setter writes synchronously with commit.
 */
package com.brivibex.elstat.oem.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivibex.elstat.live.oem.R;

/**
 * Each user's settings live in a separate SharedPreferences file named by the prefix plus the user
 * email, so users never share values.
 */
public class OemUserPreferences {

    private static final String SP_OEM_USER_NAME_PREFIX = "com.brivibex.elstat.oem.cache.SP_OEM_USER_NAME_PREFIX_";
    private static final String SP_OEM_USER_PREFERENCES_SET = "com.brivibex.elstat.oem.cache.SP_OEM_USER_PREFERENCES_SET";
    private static final String SP_RECORD_ASSET_ID = "com.brivibex.elstat.oem.cache.SP_RECORD_ASSET_ID";
    private static final String SP_ENABLED_END_O_LINE_DATA_CAPTURE = "com.brivibex.elstat.oem.cache.SP_ENABLED_END_O_LINE_DATA_CAPTURE";
    private static final String SP_RECORD_COMPRESSOR_ID = "com.brivibex.elstat.oem.cache.SP_RECORD_COMPRESSOR_ID";
    private static final String SP_RECORD_FRIDGE_ID = "com.brivibex.elstat.oem.cache.SP_RECORD_FRIDGE_ID";
    /**
     * Stored as an int, unlike the boolean keys above.
     */
    private static final String SP_SAVING_TIME = "com.brivibex.elstat.oem.cache.SP_SAVING_TIME";

    private static SharedPreferences getPreferences(Context context, String userEmail) {
        // String concatenation turns a null userEmail into the text "null", so all null lookups
        // share one file.
        return context.getSharedPreferences(SP_OEM_USER_NAME_PREFIX + userEmail, Context.MODE_PRIVATE);
    }

    public static boolean isPreferencesSet(Context context, String userEmail) {
        // Defaults to false, so a user with no saved file reads as not yet set up.
        return getPreferences(context, userEmail).getBoolean(SP_OEM_USER_PREFERENCES_SET, false);
    }

    public static void setPreferencesSet(Context context, String userEmail, boolean set) {
        // commit writes synchronously and returns a success flag, which this setter and all the
        // others do not read.
        getPreferences(context, userEmail).edit().putBoolean(SP_OEM_USER_PREFERENCES_SET, set).commit();
    }

    public static boolean isRecordAssetId(Context context, String userEmail) {
        // This option and the other three record or capture options default to true until a value
        // is saved.
        return getPreferences(context, userEmail).getBoolean(SP_RECORD_ASSET_ID, true);
    }

    public static void setRecordAssetId(Context context, String userEmail, boolean set) {
        getPreferences(context, userEmail).edit().putBoolean(SP_RECORD_ASSET_ID, set).commit();
    }

    public static boolean isEndOfLineDataCaptureEnabled(Context context, String userEmail) {
        return getPreferences(context, userEmail).getBoolean(SP_ENABLED_END_O_LINE_DATA_CAPTURE, true);
    }

    public static void setEndOfLineDataCaptureEnabled(Context context, String userEmail, boolean set) {
        getPreferences(context, userEmail).edit().putBoolean(SP_ENABLED_END_O_LINE_DATA_CAPTURE, set).commit();
    }

    public static boolean isRecordCompressorId(Context context, String userEmail) {
        return getPreferences(context, userEmail).getBoolean(SP_RECORD_COMPRESSOR_ID, true);
    }

    public static void setRecordCompressorId(Context context, String userEmail, boolean set) {
        getPreferences(context, userEmail).edit().putBoolean(SP_RECORD_COMPRESSOR_ID, set).commit();
    }

    public static boolean isRecordFridgeId(Context context, String userEmail) {
        return getPreferences(context, userEmail).getBoolean(SP_RECORD_FRIDGE_ID, true);
    }

    public static void setRecordFridgeId(Context context, String userEmail, boolean set) {
        getPreferences(context, userEmail).edit().putBoolean(SP_RECORD_FRIDGE_ID, set).commit();
    }

    public static void setSavingTime(Context context, String userEmail, Integer time) {
        // time is unboxed for putInt, so passing null throws NullPointerException.
        getPreferences(context, userEmail).edit().putInt(SP_SAVING_TIME, time).commit();
    }

    public static int getSavingTime(Context context, String userEmail) {
        // Falls back to the app's configured default resource when no saving time is stored. A
        // stored value of 99 makes SavingModeAlarmScheduler skip arming its alarm.
        return getPreferences(context, userEmail).getInt(SP_SAVING_TIME, context.getResources().getInteger(R.integer.CONFIG_TOOL_SETTINGS_DEFAULT_SAVING_TIME));
    }
}
