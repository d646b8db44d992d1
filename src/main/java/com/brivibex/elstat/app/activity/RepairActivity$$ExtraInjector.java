/*
 * Copies the two required extras, wizardType and nexoIdentifier, from the source into a
 * RepairActivity, unwrapping each Parceler Parcelable back into its model type. A missing extra
 * throws IllegalStateException at once, so the activity must be started with both set, as
 * RepairActivity$$IntentBuilder does.
 */
package com.brivibex.elstat.app.activity;

import android.os.Parcelable;

import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.repair.RepairGeneratorConstants;
import com.f2prateek.dart.Dart;

import org.parceler.Parcels;

public class RepairActivity$$ExtraInjector {
  public static void inject(Dart.Finder finder, final RepairActivity target, Object source) {
    Object extra;
    extra = finder.getExtra(source, "wizardType");
    if (extra == null) {
      throw new IllegalStateException("Required extra with key 'wizardType' for field 'mWizardType' was not found. If this extra is optional add '@Nullable' annotation.");
    }
    target.wizardType = (RepairGeneratorConstants.WizardType) Parcels.unwrap((Parcelable) extra);
    extra = finder.getExtra(source, "nexoIdentifier");
    if (extra == null) {
      throw new IllegalStateException("Required extra with key 'nexoIdentifier' for field 'mNexoIdentifier' was not found. If this extra is optional add '@Nullable' annotation.");
    }
    target.nexoIdentifier = (NexoIdentifier) Parcels.unwrap((Parcelable) extra);
  }
}
