// Stand-in for the Zebra EMDK (a device SDK, not served by any registry): a scanner state change.
package com.symbol.emdk.barcode;

public class StatusData {

  public enum ScannerStates {
    DISABLED,
    IDLE,
    WAITING,
    SCANNING,
    ERROR
  }

  private final ScannerStates state;
  private final String friendlyName;

  StatusData(ScannerStates state, String friendlyName) {
    this.state = state;
    this.friendlyName = friendlyName;
  }

  public ScannerStates getState() {
    return state;
  }

  public String getFriendlyName() {
    return friendlyName;
  }
}
