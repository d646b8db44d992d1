/*
 * Builds the argument bundle for DownloadMetadataDialog and copies it back into the dialog's
 * fields. The constructor writes both arguments, build attaches that bundle to a new dialog, and
 * injectArguments reads it during onCreate, so the keys written here and the keys checked there
 * must match.
 */
package com.brivibex.elstat.app.dialog;

import android.os.Bundle;

import com.brivibex.elstat.model.device.NexoIdentifier;
import com.hannesdorfmann.fragmentargs.bundler.ParcelerArgsBundler;

import java.util.ArrayList;

public final class DownloadMetadataDialogBuilder {
    /**
     * Static and shared by every builder; it wraps and unwraps the identifier with Parceler.
     */
    private static final ParcelerArgsBundler bundler = new ParcelerArgsBundler();
    private final Bundle mArguments;

    public DownloadMetadataDialogBuilder(@android.support.annotation.NonNull NexoIdentifier nexoIdentifier, @android.support.annotation.NonNull ArrayList<String> serialNumbers) {
        mArguments = new Bundle();
        // Marker recording that nexoIdentifier went through the custom bundler; injectArguments
        // checks this key, not the value key, to decide whether the argument was set.
        mArguments.putBoolean("com.hannesdorfmann.fragmentargs.custom.bundler.2312A478rand.nexoIdentifier", true);
        bundler.put("nexoIdentifier", nexoIdentifier, mArguments);
        mArguments.putStringArrayList("serialNumbers", serialNumbers);
    }

    public static final void injectArguments(@android.support.annotation.NonNull DownloadMetadataDialog f) {
        android.os.Bundle args = f.getArguments();
        // A dialog built with new instead of build() has no bundle and fails here.
        if (args == null) {
            throw new java.lang.IllegalStateException("No arguments set. Have you setup this Fragment with the corresponding FragmentArgs Builder? ");
        }
        if (!(args.containsKey("com.hannesdorfmann.fragmentargs.custom.bundler.2312A478rand.nexoIdentifier"))) {
            throw new java.lang.IllegalStateException("required argument nexoIdentifier is not set");
        }
        f.nexoIdentifier = bundler.get("nexoIdentifier", args);
        if (!(args.containsKey("serialNumbers"))) {
            throw new java.lang.IllegalStateException("required argument serialNumbers is not set");
        }
        f.serialNumbers = args.getStringArrayList("serialNumbers");
    }

    /**
     * Each call returns a new dialog carrying the bundle the constructor filled.
     */
    public DownloadMetadataDialog build() {
        DownloadMetadataDialog f = new DownloadMetadataDialog();
        f.setArguments(mArguments);
        return f;
    }
}
