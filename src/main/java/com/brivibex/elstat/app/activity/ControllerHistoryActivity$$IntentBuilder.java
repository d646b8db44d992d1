/*
 * Builds the Intent that starts ControllerHistoryActivity as a staged chain: controllerPeriod,
 * then setFirmwareVersion, then setNexoIdentifier, and only the last stage offers build. Each
 * stage is an inner class writing into the outer builder's shared Bundler, so all three required
 * extras are set before an Intent exists, under the keys the extra injector reads.
 */
package com.brivibex.elstat.app.activity;

import android.content.Context;
import android.content.Intent;

import com.brivibex.elstat.model.device.NexoDevicePeriod;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.f2prateek.dart.henson.Bundler;

import org.parceler.Parcels;

public class ControllerHistoryActivity$$IntentBuilder {
  private Intent intent;

  private Bundler bundler;

  public ControllerHistoryActivity$$IntentBuilder(Context context) {
    intent = new Intent(context, com.brivibex.elstat.app.activity.ControllerHistoryActivity.class);
    bundler = Bundler.create();
  }

  public ControllerHistoryActivity$$IntentBuilder.AfterSettingControllerPeriod controllerPeriod(NexoDevicePeriod controllerPeriod) {
    // The model objects are wrapped with Parceler here and unwrapped by the receiving activity.
    bundler.put("controllerPeriod", Parcels.wrap(controllerPeriod));
    return new ControllerHistoryActivity$$IntentBuilder.AfterSettingControllerPeriod();
  }

  public class AfterSettingControllerPeriod {
    public ControllerHistoryActivity$$IntentBuilder.AfterSettingFirmwareVersion setFirmwareVersion(String firmwareVersion) {
      bundler.put("firmwareVersion", firmwareVersion);
      return new ControllerHistoryActivity$$IntentBuilder.AfterSettingFirmwareVersion();
    }
  }

  public class AfterSettingFirmwareVersion {
    public ControllerHistoryActivity$$IntentBuilder.AllSet setNexoIdentifier(NexoIdentifier nexoIdentifier) {
      bundler.put("nexoIdentifier", Parcels.wrap(nexoIdentifier));
      return new ControllerHistoryActivity$$IntentBuilder.AllSet();
    }
  }

  public class AllSet {
    public Intent build() {
      // Copies the collected bundle into the intent; calling build again returns the same Intent
      // instance.
      intent.putExtras(bundler.get());
      return intent;
    }
  }
}
