/*
 * Builds the Intent that starts RepairActivity through a chain of steps: nexoIdentifier returns
 * AfterSettingNexoIdentifier, whose wizardType returns AllSet, whose build copies the collected
 * bundle into the intent. The chained return types make both extras required before build is
 * reachable, matching the checks in RepairActivity$$ExtraInjector.
 */
package com.brivibex.elstat.app.activity;

import android.content.Context;
import android.content.Intent;

import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.repair.RepairGeneratorConstants;
import com.f2prateek.dart.henson.Bundler;

import org.parceler.Parcels;

public class RepairActivity$$IntentBuilder {
  private Intent intent;

  private Bundler bundler = Bundler.create();

  public RepairActivity$$IntentBuilder(Context context) {
    intent = new Intent(context, RepairActivity.class);

  }

  public AfterSettingNexoIdentifier nexoIdentifier(NexoIdentifier nexoIdentifier) {
    bundler.put("nexoIdentifier", Parcels.wrap(nexoIdentifier));
    return new AfterSettingNexoIdentifier();
  }

  public class AfterSettingNexoIdentifier {
    public AllSet wizardType(RepairGeneratorConstants.WizardType wizardType) {
      bundler.put("wizardType", Parcels.wrap(wizardType));
      return new AllSet();
    }
  }

  public class AllSet {
    public Intent build() {
      intent.putExtras(bundler.get());
      return intent;
    }
  }
}
