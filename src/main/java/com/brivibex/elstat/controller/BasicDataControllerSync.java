/*
 * Subclasses build a cache for an optional extra key; getCache requests the one with a null key.
 */
package com.brivibex.elstat.controller;

import com.brivibex.elstat.cache.BasicCache;

public abstract class BasicDataControllerSync<R, C extends BasicCache<R>> {

  protected abstract C createCache(String extraCacheKey);

  protected C getCache() {
    return createCache(null);
  }
}
