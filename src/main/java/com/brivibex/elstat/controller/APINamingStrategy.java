package com.brivibex.elstat.controller;

import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.cfg.MapperConfig;
import com.fasterxml.jackson.databind.introspect.AnnotatedMethod;

import java.util.Locale;

/**
 * Names the properties of getters and setters for the cloud API and the caches: the word after
 * get/set/is with its leading capitals lowered, where the last capital of a run followed by a
 * lower-case letter starts the next word. getHTMaxTemp gives "htMaxTemp", getMDeviceUUID gives
 * "mDeviceUUID", getRSSI gives "rssi" and getCustomerAssetId gives "customerAssetId". Explicit
 * names (@JsonProperty with a value) and fields keep their own names.
 */
public class APINamingStrategy extends PropertyNamingStrategy {

  @Override
  public String nameForGetterMethod(MapperConfig<?> config, AnnotatedMethod method, String defaultName) {
    return translate(method.getName(), defaultName);
  }

  @Override
  public String nameForSetterMethod(MapperConfig<?> config, AnnotatedMethod method, String defaultName) {
    return translate(method.getName(), defaultName);
  }

  private String translate(String methodName, String defaultName) {
    String word;
    if (methodName.startsWith("get") || methodName.startsWith("set")) {
      word = methodName.substring(3);
    } else if (methodName.startsWith("is")) {
      word = methodName.substring(2);
    } else {
      return defaultName;
    }
    if (word.isEmpty() || !Character.isUpperCase(word.charAt(0))) {
      return defaultName;
    }
    int capitals = 0;
    while (capitals < word.length() && Character.isUpperCase(word.charAt(capitals))) {
      capitals++;
    }
    if (capitals > 1 && capitals < word.length() && Character.isLowerCase(word.charAt(capitals))) {
      capitals--;
    }
    return word.substring(0, capitals).toLowerCase(Locale.ENGLISH) + word.substring(capitals);
  }
}
