// Stand-in for the Zebra EMDK (a device SDK, not served by any registry): result of opening the EMDK manager.
package com.symbol.emdk;

public class EMDKResults {

  public enum STATUS_CODE {
    SUCCESS,
    FAILURE
  }

  public STATUS_CODE statusCode;

  EMDKResults(STATUS_CODE statusCode) {
    this.statusCode = statusCode;
  }
}
