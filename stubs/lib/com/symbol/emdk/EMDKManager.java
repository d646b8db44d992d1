// Stand-in for the Zebra EMDK (a device SDK, not served by any registry): opens at once and serves one stand-in barcode scanner.
package com.symbol.emdk;

import android.content.Context;

import com.symbol.emdk.barcode.BarcodeManager;

public class EMDKManager {

  public enum FEATURE_TYPE {
    BARCODE
  }

  public interface EMDKListener {
    void onOpened(EMDKManager emdkManager);

    void onClosed();
  }

  private static boolean devicePresent = true;

  private BarcodeManager barcodeManager;

  /**
   * With false, later calls fail the way they do on a device without the EMDK (the app then takes
   * its camera path).
   */
  public static void setDevicePresent(boolean present) {
    devicePresent = present;
  }

  /** Hands the manager to the listener (if any) before returning. */
  public static EMDKResults getEMDKManager(Context context, EMDKListener listener) {
    if (!devicePresent) {
      throw new NoClassDefFoundError("com/symbol/emdk/EMDKManager");
    }
    if (listener != null) {
      listener.onOpened(new EMDKManager());
    }
    return new EMDKResults(EMDKResults.STATUS_CODE.SUCCESS);
  }

  public Object getInstance(FEATURE_TYPE type) {
    if (barcodeManager == null) {
      barcodeManager = new BarcodeManager();
    }
    return barcodeManager;
  }

  public void release() {
    barcodeManager = null;
  }
}
