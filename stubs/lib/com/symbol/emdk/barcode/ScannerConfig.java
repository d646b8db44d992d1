// Stand-in for the Zebra EMDK (a device SDK, not served by any registry): the decoder settings the app changes.
package com.symbol.emdk.barcode;

public class ScannerConfig {

  public static class DecoderParams {

    public static class I2of5 {
      public boolean enabled;
      public int length2;
    }

    public I2of5 i2of5 = new I2of5();
  }

  public DecoderParams decoderParams = new DecoderParams();
}
