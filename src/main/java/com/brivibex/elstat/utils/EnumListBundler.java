/*
 * Lets FragmentArgs store a list of WizardType values in a Bundle as one Serializable and cast it
 * back on read. The interface methods put and get only delegate to putList and getList.
 */
package com.brivibex.elstat.utils;

import android.os.Bundle;

import com.brivibex.elstat.repair.RepairGeneratorConstants;
import com.hannesdorfmann.fragmentargs.bundler.ArgsBundler;

import java.io.Serializable;
import java.util.List;

public class EnumListBundler implements ArgsBundler {
    @Override
    public Object get(String key, Bundle bundle) {
        return getList(key, bundle);
    }

    @Override
    public void put(String key, Object value, Bundle bundle) {
        putList(key, (List<RepairGeneratorConstants.WizardType>)value, bundle);
    }

    public void putList(String key, List<RepairGeneratorConstants.WizardType> list, Bundle bundle) {
        // The list object itself must be Serializable, such as an ArrayList or LinkedList;
        // otherwise the cast throws ClassCastException.
        bundle.putSerializable(key, (Serializable) list);
    }

    public List<RepairGeneratorConstants.WizardType> getList(String key, Bundle bundle) {
        // Unchecked cast; returns null when the key is absent.
        return (List<RepairGeneratorConstants.WizardType>) bundle.getSerializable(key);
    }
}
