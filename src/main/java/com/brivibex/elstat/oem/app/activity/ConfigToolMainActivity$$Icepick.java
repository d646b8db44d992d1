/*
 * Saves and restores the activity's `@State` field `mDelayWifiTurnOff` in a `Bundle` through the
 * Icepick `Injector.Helper`, which holds the key prefix and the `BUNDLERS` map. `save` lets the
 * parent write its fields before adding the flag. `restore` does nothing for a null bundle;
 * otherwise it reads the flag and then restores the parent.
 */
package com.brivibex.elstat.oem.app.activity;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class ConfigToolMainActivity$$Icepick<T extends ConfigToolMainActivity> extends Injector.Object<T> {
    private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
    private static final Injector.Helper H = new Injector.Helper("com.brivibex.elstat.oem.app.activity.ConfigToolMainActivity$$Icepick.", BUNDLERS);

    @Override
    public void restore(T target, Bundle state) {
        if (state == null) {
            return;
        }
        target.mDelayWifiTurnOff = H.getBoolean(state, "mDelayWifiTurnOff");
        super.restore(target, state);
    }

    @Override
    public void save(T target, Bundle state) {
        super.save(target, state);
        H.putBoolean(state, "mDelayWifiTurnOff", target.mDelayWifiTurnOff);
    }
}
