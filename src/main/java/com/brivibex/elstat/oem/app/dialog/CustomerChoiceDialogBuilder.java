/*
 * Packs choiceId, the parallel choiceIds and choiceNames arrays and the title resource into a
 * Bundle for CustomerChoiceDialog. injectArguments writes them back into the fragment through its
 * setters. The two arrays are stored independently, and their lengths are not compared.
 */
package com.brivibex.elstat.oem.app.dialog;

import android.os.Bundle;

public final class CustomerChoiceDialogBuilder {
    private final Bundle mArguments = new Bundle();

    /**
     * The parameter order differs from the order in which injectArguments reads the keys; only the
     * key names tie the two together.
     */
    public CustomerChoiceDialogBuilder(int choiceId, int[] choiceIds, String[] choiceNames, int titleResId) {
        this.mArguments.putInt( "choiceId", choiceId );
        this.mArguments.putIntArray( "choiceIds", choiceIds );
        this.mArguments.putStringArray( "choiceNames", choiceNames );
        this.mArguments.putInt( "titleResId", titleResId );
    }

    /**
     * Throws IllegalStateException when there are no arguments or a key is missing. Checks run
     * titleResId, choiceIds, choiceId, choiceNames, and each value is set before the next check,
     * so a failure partway leaves the earlier fields filled. A stored null array passes the
     * presence check.
     */
    public static final void injectArguments(CustomerChoiceDialog fragment) {
        Bundle args = fragment.getArguments();
        if(args == null) {
            throw new IllegalStateException("No arguments set. Have you setup this Fragment with the corresponding FragmentArgs Builder? ");
        } else {
            if(!args.containsKey("titleResId")) {
                throw new IllegalStateException("required argument titleResId is not set");
            } else {
                fragment.setTitleResId(args.getInt("titleResId"));
                if(!args.containsKey("choiceIds")) {
                    throw new IllegalStateException("required argument choiceIds is not set");
                } else {
                    fragment.setChoiceIds(args.getIntArray("choiceIds"));
                    if(!args.containsKey("choiceId")) {
                        throw new IllegalStateException("required argument choiceId is not set");
                    } else {
                        fragment.setChoiceId(args.getInt("choiceId"));
                        if(!args.containsKey("choiceNames")) {
                            throw new IllegalStateException("required argument choiceNames is not set");
                        } else {
                            fragment.setChoiceNames(args.getStringArray("choiceNames"));
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns a new dialog that carries mArguments, whose keys are all added in the constructor.
     */
    public CustomerChoiceDialog build() {
        CustomerChoiceDialog fragment = new CustomerChoiceDialog();
        fragment.setArguments(this.mArguments);
        return fragment;
    }
}
