package com.brivibex.elstat.app.dialog.commissioning;

import android.os.Bundle;

/**
 * Builds {@link com.brivibex.elstat.app.dialog.commissioning.UpdateCommissioningPackageDialog} instances.<br>
 * <br>
 * You should Create new instances from your fragment / activity code by using the
 * {@link UpdateCommissioningPackageDialogBuilder#UpdateCommissioningPackageDialogBuilder()}
 * constructor and set optional properties using the builders methods.<br>
 * <br>
 * In the onCreate() or onCreateView or whatever life cycle method of your fragment or activity you should call
 * <code>UpdateCommissioningPackageDialogBuilder.injectArguments(this);</code> to assign the previously set arguments.
 *
 * @see com.hannesdorfmann.fragmentargs.FragmentArgs
 */
public final class UpdateCommissioningPackageDialogBuilder {

    /**
     * Stays empty when no with-method is called, and inject() then leaves the dialog's defaults of
     * true.
     */
    private final Bundle arguments = new Bundle();

    /**
     * Creates a new Builder to build {@link com.brivibex.elstat.app.dialog.commissioning.UpdateCommissioningPackageDialog} instances.
     *
     */
    public UpdateCommissioningPackageDialogBuilder() {}

    /**
     * Whether the request dialog is dismissed when handling the request result
     *
     * @param dismissDialog dismissal of the dialog on the request result
     */
    public UpdateCommissioningPackageDialogBuilder withDismissDialog(boolean dismissDialog) {
        // Writing the key, even as false, makes inject() override the field default.
        arguments.putBoolean("dismissDialog", dismissDialog);
        return this;
    }

    /**
     * If set to true, the dialog shows a success message to the user
     *
     * @param showSuccessInfo success message
     */
    public UpdateCommissioningPackageDialogBuilder withShowSuccessInfo(boolean showSuccessInfo) {
        arguments.putBoolean("showSuccessInfo", showSuccessInfo);
        return this;
    }

    /**
     * Injects the previously with {@link UpdateCommissioningPackageDialogBuilder#UpdateCommissioningPackageDialogBuilder()} set arguments
     * into the fragment
     *
     * @param fragment The Fragment to inject the arguments into
     */
    public static final void injectArguments(UpdateCommissioningPackageDialog fragment) {
        // No null check throws here, because every argument is optional. Null or missing arguments
        // simply keep the defaults.
        Bundle args = fragment.getArguments();

        if (args != null && args.containsKey("dismissDialog")) {
            fragment.setDismissDialog(args.getBoolean("dismissDialog"));
        }

        if (args != null && args.containsKey("showSuccessInfo")) {
            fragment.setShowSuccessInfo(args.getBoolean("showSuccessInfo"));
        }

    }

    /**
     * Create the {@link com.brivibex.elstat.app.dialog.commissioning.UpdateCommissioningPackageDialog} instance using the Builders values
     *
     * @return The new created {@link com.brivibex.elstat.app.dialog.commissioning.UpdateCommissioningPackageDialog} instance
     */
    public UpdateCommissioningPackageDialog build() {
        // The builder's Bundle is attached as is, so later with-calls on the same builder also
        // affect this dialog.
        UpdateCommissioningPackageDialog fragment = new UpdateCommissioningPackageDialog();
        fragment.setArguments(arguments);
        return fragment;
    }

}
