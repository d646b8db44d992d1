/*
 * Saves and restores RepairListFragment's refresh request id and refresh-needed flag in the
 * instance-state Bundle, under keys that the helper prefixes with this class's name.
 */
package com.brivibex.elstat.app.fragment;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class RepairListFragment$$Icepick<T extends RepairListFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("com.brivibex.elstat.app.fragment.RepairListFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // With no saved state, as on a first creation, the fields keep their current values and the
    // superclass restore is skipped too.
    if (state == null) return;
    target.mRefreshAlarmsRequestId = H.getInt(state, "mRefreshAlarmsRequestId");
    target.mRefreshRequired = H.getBoolean(state, "mRefreshRequired");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putInt(state, "mRefreshAlarmsRequestId", target.mRefreshAlarmsRequestId);
    H.putBoolean(state, "mRefreshRequired", target.mRefreshRequired);
  }
}
