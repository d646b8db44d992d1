/*
 * Builds UpdateMetadataDialog with its two arguments and reads them back into the dialog's fields.
 * Each value is stored with the Parceler bundler under its plain name, next to a boolean marker
 * key. injectArguments checks for that marker and throws IllegalStateException when the bundle or
 * either marker is missing.
 */
package com.brivibex.elstat.app.dialog;

import android.os.Bundle;

import com.brivibex.elstat.model.commissioning.MetadataInfo;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.hannesdorfmann.fragmentargs.bundler.ParcelerArgsBundler;

public final class UpdateMetadataDialogBuilder {

    /**
     * Filled once in the constructor; every build call hands this same bundle to a new dialog.
     */
    private final Bundle args = new Bundle();

    /**
     * A single static bundler serves both storing and reading, so put and get use the same format.
     */
    private static final ParcelerArgsBundler parcelerBundler = new ParcelerArgsBundler();

    public UpdateMetadataDialogBuilder(MetadataInfo metadataInfo, NexoIdentifier nexoIdentifier) {
        // The marker is what injectArguments tests, not the value, so a null metadataInfo still
        // counts as set.
        args.putBoolean("com.hannesdorfmann.fragmentargs.custom.bundler.2312A478rand.metadataInfo", true);
        parcelerBundler.put("metadataInfo", metadataInfo, args);
        args.putBoolean("com.hannesdorfmann.fragmentargs.custom.bundler.2312A478rand.nexoIdentifier", true);
        parcelerBundler.put("nexoIdentifier", nexoIdentifier, args);
    }

    public static final void injectArguments(final UpdateMetadataDialog f) {
        Bundle args = f.getArguments();
        // A dialog created with new instead of build has no arguments and fails here.
        if(args == null) {
            throw new IllegalStateException("No arguments set. Have you setup this Fragment with the corresponding FragmentArgs Builder? ");
        }

        if(!args.containsKey("com.hannesdorfmann.fragmentargs.custom.bundler.2312A478rand.metadataInfo")) {
            throw new IllegalStateException("required argument metadataInfo is not set");
        }
        // metadataInfo is checked and assigned before nexoIdentifier, so a bundle missing both
        // reports metadataInfo first.
        f.metadataInfo = parcelerBundler.get("metadataInfo", args);

        if(!args.containsKey("com.hannesdorfmann.fragmentargs.custom.bundler.2312A478rand.nexoIdentifier")) {
            throw new IllegalStateException("required argument nexoIdentifier is not set");
        }
        f.nexoIdentifier = parcelerBundler.get("nexoIdentifier", args);
    }

    public UpdateMetadataDialog build() {
        UpdateMetadataDialog f = new UpdateMetadataDialog();
        f.setArguments(args);
        return f;
    }
}
