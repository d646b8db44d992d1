// Stand-in for Crashlytics (not served by any registry): writes what it is handed to the Android log instead of a crash-report service.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
  private static final String TAG = "Crashlytics";

  public static void logException(Throwable throwable) {
    Log.w(TAG, "logException", throwable);
  }
}
