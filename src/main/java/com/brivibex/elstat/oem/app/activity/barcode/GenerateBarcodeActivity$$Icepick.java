/*
 * Saves and restores the two chosen ids of GenerateBarcodeActivity in a Bundle, keyed by field
 * name, so the selections survive activity recreation.
 */
package com.brivibex.elstat.oem.app.activity.barcode;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class GenerateBarcodeActivity$$Icepick<T extends GenerateBarcodeActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("com.brivibex.elstat.oem.app.activity.barcode.GenerateBarcodeActivity$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // On first creation there is no bundle, so both ids keep their default of 0, meaning none
    // chosen.
    if (state == null) return;
    target.mChosenCustomerId = H.getInt(state, "mChosenCustomerId");
    target.mChosenParamConfigId = H.getInt(state, "mChosenParamConfigId");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putInt(state, "mChosenCustomerId", target.mChosenCustomerId);
    H.putInt(state, "mChosenParamConfigId", target.mChosenParamConfigId);
  }
}
