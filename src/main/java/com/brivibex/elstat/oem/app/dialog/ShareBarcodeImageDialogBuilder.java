package com.brivibex.elstat.oem.app.dialog;

import android.os.Bundle;

/**
 * Builder for {@link ShareBarcodeImageDialog} arguments.
 */
public final class ShareBarcodeImageDialogBuilder {
  private final Bundle mArguments;

  /**
   * Creates the builder for a {@code ShareBarcodeImageDialog} instance.
   *
   * @param barcodeImageUuid the {@code barcodeImageUuid} argument
   * @param barcodeValue the {@code barcodeValue} argument
   */
  public ShareBarcodeImageDialogBuilder(String barcodeImageUuid, String barcodeValue) {
    mArguments = new Bundle();
    // These keys must match the strings injectArguments reads back, or injection throws.
    mArguments.putString("barcodeImageUuid", barcodeImageUuid);
    mArguments.putString("barcodeValue", barcodeValue);
  }

  /**
   * Injects the required arguments into the given fragment; throws if any of them is missing.
   */
  public static final void injectArguments(ShareBarcodeImageDialog f) {
    Bundle args = f.getArguments();
    // A dialog made with new rather than build() has no arguments and fails here.
    if (args == null) {
      throw new java.lang.IllegalStateException("No arguments set. Have you setup this Fragment with the corresponding FragmentArgs Builder? ");
    }
    // containsKey, not a null check: a key stored with a null value passes and leaves the field
    // null.
    if (!args.containsKey("barcodeValue")) {
      throw new java.lang.IllegalStateException("required argument barcodeValue is not set");
    }
    f.barcodeValue = args.getString("barcodeValue");
    if (!args.containsKey("barcodeImageUuid")) {
      throw new java.lang.IllegalStateException("required argument barcodeImageUuid is not set");
    }
    f.barcodeImageUuid = args.getString("barcodeImageUuid");
  }

  /**
   * Creates a new instance of {@code ShareBarcodeImageDialog} for the configured
   * arguments and returns it.
   */
  public ShareBarcodeImageDialog build() {
    ShareBarcodeImageDialog f = new ShareBarcodeImageDialog();
    f.setArguments(mArguments);
    return f;
  }
}
