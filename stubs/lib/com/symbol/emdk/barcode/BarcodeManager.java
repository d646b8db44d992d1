// Stand-in for the Zebra EMDK (a device SDK, not served by any registry): hands out the stand-in scanner.
package com.symbol.emdk.barcode;

public class BarcodeManager {

  public enum DeviceIdentifier {
    DEFAULT
  }

  public Scanner getDevice(DeviceIdentifier identifier) {
    return new Scanner();
  }
}
