// Stand-in for the Zebra EMDK (a device SDK, not served by any registry): the data of one read.
package com.symbol.emdk.barcode;

import java.util.ArrayList;

public class ScanDataCollection {

  public static class ScanData {
    private final String data;

    ScanData(String data) {
      this.data = data;
    }

    public String getData() {
      return data;
    }
  }

  private final ScannerResults result;
  private final ArrayList<ScanData> scanData = new ArrayList<>();

  ScanDataCollection(ScannerResults result, String data) {
    this.result = result;
    scanData.add(new ScanData(data));
  }

  public ScannerResults getResult() {
    return result;
  }

  public ArrayList<ScanData> getScanData() {
    return scanData;
  }
}
