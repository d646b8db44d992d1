// Stand-in for Fabric (not served by any registry): logs the kits it is started with instead of starting a reporting service.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
  private static final String TAG = "Fabric";

  public static Fabric with(Context context, Kit... kits) {
    for (Kit kit : kits) {
      Log.i(TAG, "with " + kit.getClass().getName() + " for " + context.getPackageName());
    }
    return new Fabric();
  }
}
