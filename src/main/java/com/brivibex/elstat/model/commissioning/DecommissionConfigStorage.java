/*
 * Holds DecommissioningConfig entries keyed by string, starting with an empty HashMap; the getter
 * returns the live map, so callers change storage in place.
 */
package com.brivibex.elstat.model.commissioning;

import com.google.common.collect.Maps;

import java.util.Map;

public class DecommissionConfigStorage {
  private Map<String, DecommissioningConfig> storageMap;

  public DecommissionConfigStorage() {
    storageMap = Maps.newHashMap();
  }

  public Map<String, DecommissioningConfig> getStorageMap() {
    return storageMap;
  }

  public void setStorageMap(Map<String, DecommissioningConfig> storageMap) {
    this.storageMap = storageMap;
  }
}
