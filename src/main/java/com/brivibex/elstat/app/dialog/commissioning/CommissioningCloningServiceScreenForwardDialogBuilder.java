package com.brivibex.elstat.app.dialog.commissioning;

import android.os.Bundle;

import com.brivibex.elstat.model.commissioning.CommissioningType;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.hannesdorfmann.fragmentargs.bundler.ParcelerArgsBundler;

/**
 * Builds {@link com.brivibex.elstat.app.dialog.commissioning.CommissioningCloningServiceScreenForwardDialog} instances.<br>
 * <br>
 * You should Create new instances from your fragment / activity code by using the
 * {@link CommissioningCloningServiceScreenForwardDialogBuilder#CommissioningCloningServiceScreenForwardDialogBuilder(String,CommissioningType,NexoIdentifier)}
 * constructor and set optional properties using the builders methods.<br>
 * <br>
 * In the onCreate() or onCreateView or whatever life cycle method of your fragment or activity you should call
 * <code>CommissioningCloningServiceScreenForwardDialogBuilder.injectArguments(this);</code> to assign the previously set arguments.
 *
 * @see com.hannesdorfmann.fragmentargs.FragmentArgs
 */
public final class CommissioningCloningServiceScreenForwardDialogBuilder {

    /**
     * One bundler is shared by every builder instance and by inject(), so nexoIdentifier is read
     * back with the same bundler that wrote it.
     */
    private final static ParcelerArgsBundler parcelerArgsBundler = new ParcelerArgsBundler();
    /**
     * build() passes this same Bundle object to every dialog it creates, so all dialogs built from
     * one builder share one set of arguments.
     */
    private final Bundle arguments = new Bundle();

    /**
     * Creates a new Builder to build {@link com.brivibex.elstat.app.dialog.commissioning.CommissioningCloningServiceScreenForwardDialog} instances.
     *
     * @param assetId the assetId of the screen
     * @param commissioningType the commissioning type
     * @param nexoIdentifier the nexo identifier of the device
     */
    public CommissioningCloningServiceScreenForwardDialogBuilder(String assetId, CommissioningType commissioningType, NexoIdentifier nexoIdentifier) {
        // Stored under "assetId" and injected through setAssetId().
        arguments.putString("assetId", assetId);
        arguments.putSerializable("commissioningType", commissioningType);
        // This marker key is what inject() tests for, not "nexoIdentifier" itself. The marker and
        // the value key must stay paired in both places.
        arguments.putBoolean("com.hannesdorfmann.fragmentargs.custom.bundler.2312A478rand.nexoIdentifier", true);
        parcelerArgsBundler.put("nexoIdentifier", nexoIdentifier, arguments);
    }

    /**
     * Injects the previously with {@link CommissioningCloningServiceScreenForwardDialogBuilder#CommissioningCloningServiceScreenForwardDialogBuilder(String,CommissioningType,NexoIdentifier)} set arguments
     * into the fragment
     *
     * @param fragment The Fragment to inject the arguments into
     */
    public static final void injectArguments(CommissioningCloningServiceScreenForwardDialog fragment) {
        // Null arguments means the dialog was created without build(). Every argument here is
        // required, so that fails at once.
        Bundle args = fragment.getArguments();

        if (args == null) {
            throw new IllegalStateException("No arguments set. Have you setup this Fragment with the corresponding FragmentArgs Builder? ");
        }

        // Each check throws before any later setter runs. A failure therefore leaves the fields
        // checked earlier already set and the later ones untouched.
        if (!args.containsKey("commissioningType")) {
            throw new IllegalStateException("required argument commissioningType is not set");
        }
        fragment.setCommissioningType((CommissioningType) args.getSerializable("commissioningType"));

        if (!args.containsKey("assetId")) {
            throw new IllegalStateException("required argument assetId is not set");
        }
        fragment.setAssetId(args.getString("assetId"));

        // Only the marker's presence is checked, so a null nexoIdentifier written by the
        // constructor is injected as null.
        if (!args.containsKey("com.hannesdorfmann.fragmentargs.custom.bundler.2312A478rand.nexoIdentifier")) {
            throw new IllegalStateException("required argument nexoIdentifier is not set");
        }
        fragment.setNexoIdentifier((NexoIdentifier) parcelerArgsBundler.get("nexoIdentifier", args));

    }

    /**
     * Create the {@link com.brivibex.elstat.app.dialog.commissioning.CommissioningCloningServiceScreenForwardDialog} instance using the Builders values
     *
     * @return The new created {@link com.brivibex.elstat.app.dialog.commissioning.CommissioningCloningServiceScreenForwardDialog} instance
     */
    public CommissioningCloningServiceScreenForwardDialog build() {
        CommissioningCloningServiceScreenForwardDialog fragment = new CommissioningCloningServiceScreenForwardDialog();
        fragment.setArguments(arguments);
        return fragment;
    }

}
