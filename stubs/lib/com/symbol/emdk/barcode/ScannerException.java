// Stand-in for the Zebra EMDK (a device SDK, not served by any registry): a failed scanner call.
package com.symbol.emdk.barcode;

public class ScannerException extends Exception {

  public ScannerException(String message) {
    super(message);
  }
}
