/*
 * Copies the screen's selected model id and manual model name into a Bundle and back, with keys
 * built from the helper's prefix plus each field name. save lets the parent injector write first
 * and then adds both fields. restore reads both fields and then hands the Bundle to the parent.
 */
package com.brivibex.elstat.app.fragment.commissioning;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("ConstantConditions")
public class OemCommissioningEntryScreen$$Icepick<T extends com.brivibex.elstat.app.fragment.commissioning.OemCommissioningEntryScreen> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("com.brivibex.elstat.app.fragment.commissioning.OemCommissioningEntryScreen$$Icepick.", BUNDLERS);

  @Override public void restore(T target, @SuppressWarnings("UnusedParameters") Bundle state) {
    // A null Bundle means there is no saved state, so the target keeps its current field values.
    if (state == null) return;
    target.mSelectedModelId = H.getInt(state, "mSelectedModelId");
    target.mManualModelChoice = H.getString(state, "mManualModelChoice");
    super.restore(target, state);
  }

  @Override public void save(T target, @SuppressWarnings("UnusedParameters") Bundle state) {
    super.save(target, state);
    H.putInt(state, "mSelectedModelId", target.mSelectedModelId);
    H.putString(state, "mManualModelChoice", target.mManualModelChoice);
  }
}
