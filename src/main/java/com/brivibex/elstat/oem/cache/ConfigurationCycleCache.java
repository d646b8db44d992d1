package com.brivibex.elstat.oem.cache;

import com.brivibex.elstat.cache.BasicCache;
import com.brivibex.elstat.cache.CacheManager;
import com.brivibex.elstat.oem.model.ConfigurationCycleStorage;

/**
 * Per-user cache of ConfigurationCycleStorage under the given cache key, using CacheEncoding.NONE.
 */
public class ConfigurationCycleCache extends BasicCache<ConfigurationCycleStorage> {

    public ConfigurationCycleCache(final CacheManager manager, final String cacheKey, final String fileName) {
        super(manager, cacheKey, fileName, CacheEncoding.NONE);
    }
}
