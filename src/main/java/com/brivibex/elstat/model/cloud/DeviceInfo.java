/*
 * Reports the manufacturer, model and OS release of the phone running the app. They are read from
 * Build when an instance is created, and there are no setters.
 */
package com.brivibex.elstat.model.cloud;

import android.os.Build;

public class DeviceInfo {

  private String manufacturer = Build.MANUFACTURER;
  private String model = Build.MODEL;
  private String osVersion = Build.VERSION.RELEASE;

  public String getManufacturer() {
    return manufacturer;
  }

  public String getModel() {
    return model;
  }

  public String getOsVersion() {
    return osVersion;
  }
}
