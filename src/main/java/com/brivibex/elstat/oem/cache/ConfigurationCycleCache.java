package com.brivibex.elstat.oem.cache;

import com.brivibex.elstat.cache.BasicCache;
import com.brivibex.elstat.cache.CacheManager;
import com.brivibex.elstat.oem.model.ConfigurationCycleStorage;

/**
 * Per-user cache of ConfigurationCycleStorage in the given folder, using CacheEncoding.NONE.
 */
public class ConfigurationCycleCache extends BasicCache<ConfigurationCycleStorage> {

    public ConfigurationCycleCache(final CacheManager manager, final String folder, final String userName) {
        super(manager, folder, userName, CacheEncoding.NONE);
    }
}
