/*
 * Creates DevicesListFragment instances by writing optional arguments into a Bundle under each
 * field's name, and copies them back into the fragment's fields in injectArguments. Setters chain
 * by returning the builder, and build attaches the collected Bundle to a new fragment.
 */
package com.brivibex.elstat.app.fragment;

import android.os.Bundle;

import com.brivibex.elstat.model.commissioning.CommissioningConfig;
import com.hannesdorfmann.fragmentargs.bundler.ParcelerArgsBundler;

public final class DevicesListFragmentBuilder {
    private final Bundle arguments = new Bundle();

    /**
     * Shared by all builders to store and read the CommissioningConfig argument.
     */
    private static final ParcelerArgsBundler parcelerBundler = new ParcelerArgsBundler();

    public DevicesListFragmentBuilder setCloningMode(boolean cloningMode) {
        arguments.putBoolean("cloningMode", cloningMode);
        return this;
    }

    public DevicesListFragmentBuilder setCommissioningConfig(CommissioningConfig commissioningConfig) {
        // The config is stored through the bundler, so a separate boolean flag marks its presence;
        // injectArguments reads the config only when this flag is true.
        arguments.putBoolean("com.hannesdorfmann.fragmentargs.custom.bundler.2312A478rand.commissioningConfig", true);
        parcelerBundler.put("commissioningConfig", commissioningConfig, arguments);
        return this;
    }

    public DevicesListFragmentBuilder setStepCount(Integer stepCount) {
        // putInt unboxes the argument, so passing null throws NullPointerException.
        arguments.putInt("stepCount", stepCount);
        return this;
    }

    public DevicesListFragmentBuilder setStepIndex(Integer stepIndex) {
        arguments.putInt("stepIndex", stepIndex);
        return this;
    }

    public static final void injectArguments(DevicesListFragment fragment) {
        android.os.Bundle args = fragment.getArguments();
        // A missing key leaves the field unchanged, so the step fields stay null and cloningMode
        // keeps its default false.
        if (args != null && args.containsKey("stepCount")) 
        {
            fragment.stepCount =  args.getInt("stepCount");
        }
        if (args != null && args.containsKey("stepIndex")) 
        {
            fragment.stepIndex =  args.getInt("stepIndex");
        }
        if (args != null && args.getBoolean("com.hannesdorfmann.fragmentargs.custom.bundler.2312A478rand.commissioningConfig")) 
        {
            fragment.commissioningConfig =  ( com.brivibex.elstat.model.commissioning.CommissioningConfig ) parcelerBundler.get("commissioningConfig", args);
        }
        if (args != null && args.containsKey("cloningMode")) 
        {
            fragment.cloningMode =  args.getBoolean("cloningMode");
        }
    }

    public DevicesListFragment build() {
        DevicesListFragment fragment = new DevicesListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }
}
