/*
 * Captures, once at construction, the app's version code and a type string picked from resources
 * by the auto-sync preference; no setters change either value later.
 */
package com.brivibex.elstat.model.cloud;

import android.content.Context;
import android.content.pm.PackageManager;

import com.brivibex.elstat.cache.MainPreferences;
import com.brivibex.elstat.live.oem.R;

public class AppInfo {

  private int version;
  private String type;

  public AppInfo(Context context) {
    //Set version number
    try {
      version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      // A failed package lookup leaves version at 0 instead of letting the exception leave the
      // constructor.
      version = 0;
    }
    //Set type
    type = (MainPreferences.getAutoSync(context)) ? context.getResources().getString(R.string.API_APP_INFO_BG_SYNC_TYPE) : context.getResources().getString(R.string.API_APP_INFO_NO_BG_SYNC_TYPE);
  }

  public int getVersion() {
    return version;
  }

  public String getType() {
    return type;
  }
}
