/*
 * Packs a screen id and a wizard type into a Bundle for a new RepairFragment. The injection step
 * later copies them from the fragment's arguments back into its fields.
 */
package com.brivibex.elstat.app.fragment;

import android.os.Bundle;

import com.brivibex.elstat.repair.RepairGeneratorConstants.WizardType;

public final class RepairFragmentBuilder {
  private final Bundle mArguments = new Bundle();

  public RepairFragmentBuilder(String screenId, WizardType wizardType) {
    mArguments.putString("screenId", screenId);
    mArguments.putSerializable("wizardType", wizardType);
  }

  /**
   * Checks the keys in order and throws IllegalStateException at the first one missing, so a
   * fragment built without this builder fails here instead of running with unset fields.
   */
  public static final void injectArguments(RepairFragment fragment) {
    Bundle args = fragment.getArguments();
    if (args == null) {
      throw new IllegalStateException("No arguments set. Have you setup this Fragment with the corresponding FragmentArgs Builder? ");
    }
    if (!args.containsKey("screenId")) {
      throw new IllegalStateException("required argument screenId is not set");
    }
    fragment.screenId = args.getString("screenId");
    if (!args.containsKey("wizardType")) {
      throw new IllegalStateException("required argument wizardType is not set");
    }
    fragment.wizardType = (WizardType) args.getSerializable("wizardType");
  }

  public RepairFragment build() {
    RepairFragment fragment = new RepairFragment();
    fragment.setArguments(mArguments);
    return fragment;
  }
}
