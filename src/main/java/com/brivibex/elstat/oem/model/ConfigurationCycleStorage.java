/*
 * Keeps the cycle records in a list that starts empty. The getter returns the live list, so
 * callers add to it directly, and the setter swaps in another list, which may be null.
 */
package com.brivibex.elstat.oem.model;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * Contains list of {@link ConfigurationCycleRecord}.
 */
public class ConfigurationCycleStorage
{
    private List<ConfigurationCycleRecord> mCycleRecords;

    public ConfigurationCycleStorage()
    {
        mCycleRecords = Lists.newArrayList();
    }

    public List<ConfigurationCycleRecord> getCycleRecords()
    {
        return mCycleRecords;
    }

    public void setCycleRecords( List<ConfigurationCycleRecord> cycleRecords )
    {
        mCycleRecords = cycleRecords;
    }
}
