/*
 * Dispatches on the exact runtime class name of the object handed in. A chain of string
 * comparisons finds the one fragment or dialog class that name matches, casts the object to it,
 * calls that class's generated Builder and returns. Classes missing from the chain, subclasses of
 * listed classes among them, fall through and get nothing injected, with no error.
 */
package com.hannesdorfmann.fragmentargs;

/**
 * Maps each fragment class with @Arg fields to its Builder; FragmentArgs.inject(fragment) loads this
 * class by name and calls inject, which hands the fragment to its Builder's injectArguments.
 */
public final class AutoFragmentArgInjector implements FragmentArgsInjector {

  /**
   * A null target throws NullPointerException at the getClass call below.
   */
  @Override
  public void inject(Object target) {

    Class<?> targetClass = target.getClass();
    // getCanonicalName is null for anonymous and local classes, so such targets match no branch. A
    // nested class is named with dots, as Outer.Inner, not its binary name Outer$Inner.
    String targetName = targetClass.getCanonicalName();

    // Each branch returns once its Builder has run, so at most one injection happens per call.
    // Because names are compared for exact equality, the order of the branches does not change the
    // result.
    if ( "com.brivibex.elstat.app.dialog.ConnectionDialog".equals(targetName) ) {
      com.brivibex.elstat.app.dialog.ConnectionDialogBuilder.injectArguments( ( com.brivibex.elstat.app.dialog.ConnectionDialog ) target);
      return;
    }

    if ( "com.brivibex.elstat.app.dialog.DownloadMetadataDialog".equals(targetName) ) {
      com.brivibex.elstat.app.dialog.DownloadMetadataDialogBuilder.injectArguments( ( com.brivibex.elstat.app.dialog.DownloadMetadataDialog ) target);
      return;
    }

    if ( "com.brivibex.elstat.app.dialog.LegendDialog".equals(targetName) ) {
      com.brivibex.elstat.app.dialog.LegendDialogBuilder.injectArguments( ( com.brivibex.elstat.app.dialog.LegendDialog ) target);
      return;
    }

    if ( "com.brivibex.elstat.app.dialog.UpdateMetadataDialog".equals(targetName) ) {
      com.brivibex.elstat.app.dialog.UpdateMetadataDialogBuilder.injectArguments( ( com.brivibex.elstat.app.dialog.UpdateMetadataDialog ) target);
      return;
    }

    // The commissioning dialogs sit in a subpackage, and the whole package path must match. A
    // class moved to another package therefore needs its string here changed too, or it silently
    // stops being injected.
    if ( "com.brivibex.elstat.app.dialog.commissioning.CommissioningCloningServiceScreenForwardDialog".equals(targetName) ) {
      com.brivibex.elstat.app.dialog.commissioning.CommissioningCloningServiceScreenForwardDialogBuilder.injectArguments( ( com.brivibex.elstat.app.dialog.commissioning.CommissioningCloningServiceScreenForwardDialog ) target);
      return;
    }

    if ( "com.brivibex.elstat.app.dialog.commissioning.ControllerCloningBleErrorDialog".equals(targetName) ) {
      com.brivibex.elstat.app.dialog.commissioning.ControllerCloningBleErrorDialogBuilder.injectArguments( ( com.brivibex.elstat.app.dialog.commissioning.ControllerCloningBleErrorDialog ) target);
      return;
    }

    if ( "com.brivibex.elstat.app.dialog.commissioning.UpdateCommissioningPackageDialog".equals(targetName) ) {
      com.brivibex.elstat.app.dialog.commissioning.UpdateCommissioningPackageDialogBuilder.injectArguments( ( com.brivibex.elstat.app.dialog.commissioning.UpdateCommissioningPackageDialog ) target);
      return;
    }

    // The fragments follow the same pattern. The cast runs only after the name has matched, so it
    // always targets the very class that name gives.
    if ( "com.brivibex.elstat.app.fragment.DevicesListFragment".equals(targetName) ) {
      com.brivibex.elstat.app.fragment.DevicesListFragmentBuilder.injectArguments( ( com.brivibex.elstat.app.fragment.DevicesListFragment ) target);
      return;
    }

    if ( "com.brivibex.elstat.app.fragment.RepairFragment".equals(targetName) ) {
      com.brivibex.elstat.app.fragment.RepairFragmentBuilder.injectArguments( ( com.brivibex.elstat.app.fragment.RepairFragment ) target);
      return;
    }

    if ( "com.brivibex.elstat.app.fragment.RepairListFragment".equals(targetName) ) {
      com.brivibex.elstat.app.fragment.RepairListFragmentBuilder.injectArguments( ( com.brivibex.elstat.app.fragment.RepairListFragment ) target);
      return;
    }

    if ( "com.brivibex.elstat.app.fragment.commissioning.OemCommissioningEntryScreen".equals(targetName) ) {
      com.brivibex.elstat.app.fragment.commissioning.OemCommissioningEntryScreenBuilder.injectArguments( ( com.brivibex.elstat.app.fragment.commissioning.OemCommissioningEntryScreen ) target);
      return;
    }

    // Only the full name counts: a class with the same simple name in any other package skips this
    // branch.
    if ( "com.brivibex.elstat.oem.app.dialog.ConfigurationDetailsDialog".equals(targetName) ) {
      com.brivibex.elstat.oem.app.dialog.ConfigurationDetailsDialogBuilder.injectArguments( ( com.brivibex.elstat.oem.app.dialog.ConfigurationDetailsDialog ) target);
      return;
    }

    if ( "com.brivibex.elstat.oem.app.dialog.ConfigurationIdChoiceDialog".equals(targetName) ) {
      com.brivibex.elstat.oem.app.dialog.ConfigurationIdChoiceDialogBuilder.injectArguments( ( com.brivibex.elstat.oem.app.dialog.ConfigurationIdChoiceDialog ) target);
      return;
    }

    if ( "com.brivibex.elstat.oem.app.dialog.CustomerChoiceDialog".equals(targetName) ) {
      com.brivibex.elstat.oem.app.dialog.CustomerChoiceDialogBuilder.injectArguments( ( com.brivibex.elstat.oem.app.dialog.CustomerChoiceDialog ) target);
      return;
    }

    if ( "com.brivibex.elstat.oem.app.dialog.SaveAuditFileOnDiskDialog".equals(targetName) ) {
      com.brivibex.elstat.oem.app.dialog.SaveAuditFileOnDiskDialogBuilder.injectArguments( ( com.brivibex.elstat.oem.app.dialog.SaveAuditFileOnDiskDialog ) target);
      return;
    }

    // After the last entry, a target of any other class leaves the method untouched, with no
    // exception and no log.
    if ( "com.brivibex.elstat.oem.app.dialog.ShareBarcodeImageDialog".equals(targetName) ) {
      com.brivibex.elstat.oem.app.dialog.ShareBarcodeImageDialogBuilder.injectArguments( ( com.brivibex.elstat.oem.app.dialog.ShareBarcodeImageDialog ) target);
      return;
    }
  }
}
