/*
 * Saves ConnectionDialog's mConnectionRequestId and mFailedAttempts into the state Bundle under
 * keys prefixed with this class's name, and reads them back on restore; each method also calls the
 * parent injector so any state it handles is saved and restored too.
 */
package com.brivibex.elstat.app.dialog;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class ConnectionDialog$$Icepick<T extends ConnectionDialog> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("com.brivibex.elstat.app.dialog.ConnectionDialog$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // No saved state on first creation, so both fields keep their current values.
    if (state == null) {
      return;
    }
    target.mConnectionRequestId = H.getInt(state, "mConnectionRequestId");
    target.mFailedAttempts = H.getInt(state, "mFailedAttempts");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putInt(state, "mConnectionRequestId", target.mConnectionRequestId);
    H.putInt(state, "mFailedAttempts", target.mFailedAttempts);
  }
}
