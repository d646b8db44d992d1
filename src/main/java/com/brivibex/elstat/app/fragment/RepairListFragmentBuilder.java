/*
 * Builds the arguments Bundle for a RepairListFragment and reads it back into the fragment's
 * fields. Plain values go in as Bundle entries. The identifier, the argument map and both wizard
 * type lists go through a Parceler or enum-list bundler, and each gets a separate boolean marker
 * key beside it. To decide whether a bundled value was supplied, injectArguments tests its marker
 * rather than the bundler's own entry.
 */
package com.brivibex.elstat.app.fragment;

import android.os.Bundle;

import com.brivibex.elstat.model.commissioning.CommissioningType;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.repair.RepairGeneratorConstants.WizardType;
import com.brivibex.elstat.utils.EnumListBundler;
import com.hannesdorfmann.fragmentargs.bundler.ParcelerArgsBundler;

import java.util.HashMap;
import java.util.List;

public final class RepairListFragmentBuilder {
  private final Bundle mArguments = new Bundle();

  /**
   * Static, so the same bundler instances write the values in the constructor and read them in
   * injectArguments.
   */
  private static final EnumListBundler enumListBundler = new EnumListBundler();
  private static final ParcelerArgsBundler parcelerBundler = new ParcelerArgsBundler();

  public RepairListFragmentBuilder(HashMap<WizardType, List<Integer>> argumentsValues, String assetId, CommissioningType commissioningType, boolean isOtherProblems, NexoIdentifier nexoIdentifier, List<WizardType> resolvedWizardTypeList, List<WizardType> wizardTypeList) {
    // Each bundled value has a true marker under its own key. injectArguments looks for that
    // marker, so dropping one makes injection throw even though the value itself is present.
    mArguments.putBoolean("com.hannesdorfmann.fragmentargs.custom.bundler.2312A478rand.argumentsValues", true);
    parcelerBundler.put("argumentsValues", argumentsValues, mArguments);
    mArguments.putString("assetId", assetId);
    mArguments.putSerializable("commissioningType", commissioningType);
    mArguments.putBoolean("isOtherProblems", isOtherProblems);
    mArguments.putBoolean("com.hannesdorfmann.fragmentargs.custom.bundler.2312A478rand.nexoIdentifier", true);
    parcelerBundler.put("nexoIdentifier", nexoIdentifier, mArguments);
    mArguments.putBoolean("com.hannesdorfmann.fragmentargs.custom.bundler.2312A478rand.resolvedWizardTypeList", true);
    enumListBundler.putList("resolvedWizardTypeList", resolvedWizardTypeList, mArguments);
    mArguments.putBoolean("com.hannesdorfmann.fragmentargs.custom.bundler.2312A478rand.wizardTypeList", true);
    enumListBundler.putList("wizardTypeList", wizardTypeList, mArguments);
  }

  /**
   * Shorthand for constructing a builder and calling build. The parameters are in the same order
   * as the constructor's.
   */
  public static RepairListFragment create(HashMap<WizardType, List<Integer>> argumentsValues, String assetId, CommissioningType commissioningType, boolean isOtherProblems, NexoIdentifier nexoIdentifier, List<WizardType> resolvedWizardTypeList, List<WizardType> wizardTypeList){
      return new RepairListFragmentBuilder(argumentsValues, assetId, commissioningType, isOtherProblems, nexoIdentifier, resolvedWizardTypeList, wizardTypeList).build();
    }
  /**
   * Throws IllegalStateException at the first absent key. It checks in this order: wizard types,
   * commissioning type, other-problems flag, resolved types, argument map, asset id, identifier. A
   * key that is present but holds null is accepted.
   */
  public static final void injectArguments(RepairListFragment fragment) {
    Bundle args = fragment.getArguments();
    if (args == null) {
      throw new IllegalStateException("No arguments set. Have you setup this Fragment with the corresponding FragmentArgs Builder? ");
    }
    if (!args.containsKey("com.hannesdorfmann.fragmentargs.custom.bundler.2312A478rand.wizardTypeList")) {
      throw new IllegalStateException("required argument wizardTypeList is not set");
    }
    fragment.wizardTypes = enumListBundler.getList("wizardTypeList", args);
    if (!args.containsKey("commissioningType")) {
      throw new IllegalStateException("required argument commissioningType is not set");
    }
    fragment.commissioningType = (CommissioningType) args.getSerializable("commissioningType");
    if (!args.containsKey("isOtherProblems")) {
      throw new IllegalStateException("required argument isOtherProblems is not set");
    }
    fragment.otherProblems = args.getBoolean("isOtherProblems");
    if (!args.containsKey("com.hannesdorfmann.fragmentargs.custom.bundler.2312A478rand.resolvedWizardTypeList")) {
      throw new IllegalStateException("required argument resolvedWizardTypeList is not set");
    }
    fragment.resolvedWizardTypes = enumListBundler.getList("resolvedWizardTypeList", args);
    if (!args.containsKey("com.hannesdorfmann.fragmentargs.custom.bundler.2312A478rand.argumentsValues")) {
      throw new IllegalStateException("required argument argumentsValues is not set");
    }
    // The cast is unchecked because generic types are erased, so the map's key and value types are
    // not verified here.
    fragment.argumentValues = (HashMap<WizardType, List<Integer>>) parcelerBundler.get("argumentsValues", args);
    if (!args.containsKey("assetId")) {
      throw new IllegalStateException("required argument assetId is not set");
    }
    fragment.assetId = args.getString("assetId");
    if (!args.containsKey("com.hannesdorfmann.fragmentargs.custom.bundler.2312A478rand.nexoIdentifier")) {
      throw new IllegalStateException("required argument nexoIdentifier is not set");
    }
    fragment.nexoIdentifier = (NexoIdentifier) parcelerBundler.get("nexoIdentifier", args);
  }

  /**
   * Only attaches the Bundle. The fragment's fields stay unset until the arguments are injected.
   */
  public RepairListFragment build() {
    RepairListFragment fragment = new RepairListFragment();
    fragment.setArguments(mArguments);
    return fragment;
  }
}
