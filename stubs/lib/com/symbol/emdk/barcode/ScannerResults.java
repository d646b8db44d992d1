// Stand-in for the Zebra EMDK (a device SDK, not served by any registry): outcome of a read.
package com.symbol.emdk.barcode;

public enum ScannerResults {
  SUCCESS,
  FAILURE
}
