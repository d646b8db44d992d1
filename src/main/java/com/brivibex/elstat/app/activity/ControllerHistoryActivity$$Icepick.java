/*
 * Saves and restores the activity's three @State ints (the download request id, and the selected
 * navigation position and item id) in a Bundle through Icepick's helper, whose key prefix names
 * this class.
 */
package com.brivibex.elstat.app.activity;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class ControllerHistoryActivity$$Icepick<T extends com.brivibex.elstat.app.activity.ControllerHistoryActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
  private static final Injector.Helper helper = new Injector.Helper("com.brivibex.elstat.app.activity.ControllerHistoryActivity$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null bundle means a fresh start, so the fields keep their defaults and the superclass
    // restore is skipped too.
    if (state == null) return;
    target.mHistoryDataRequestId = (int) helper.getInt(state, "mHistoryDataRequestId");
    target.mNavigationPosition = (int) helper.getInt(state, "mNavigationPosition");
    target.mNavigationItemId = (int) helper.getInt(state, "mNavigationItemId");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    helper.putInt(state, "mHistoryDataRequestId", target.mHistoryDataRequestId);
    helper.putInt(state, "mNavigationPosition", target.mNavigationPosition);
    helper.putInt(state, "mNavigationItemId", target.mNavigationItemId);
  }
}
