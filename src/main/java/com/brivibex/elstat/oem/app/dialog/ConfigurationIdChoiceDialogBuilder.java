/*
 * Packs the title resource, choiceId and configuration ID array into a Bundle for
 * ConfigurationIdChoiceDialog, and copies them back into the fragment's fields through its
 * setters.
 */
package com.brivibex.elstat.oem.app.dialog;

import android.os.Bundle;

public final class ConfigurationIdChoiceDialogBuilder {
	private final Bundle mArguments = new Bundle();

	/**
	 * A null configurationIds array is still stored under its key, so it passes the later presence
	 * check and gives an empty list.
	 */
	public ConfigurationIdChoiceDialogBuilder( int choiceId, int[] configurationIds, int titleResId ) {
		this.mArguments.putInt( "choiceId", choiceId );
		this.mArguments.putIntArray( "configurationIds", configurationIds );
		this.mArguments.putInt( "titleResId", titleResId );
	}

	/**
	 * Throws IllegalStateException when the arguments are absent or a key is missing. Keys are
	 * checked titleResId, choiceId, then configurationIds, and each is set before the next is
	 * checked.
	 */
	public static final void injectArguments( ConfigurationIdChoiceDialog fragment ) {
		Bundle args = fragment.getArguments();
		if ( args == null ) {
			throw new IllegalStateException( "No arguments set. Have you setup this Fragment with the corresponding FragmentArgs Builder? " );
		} else {
			if ( !args.containsKey( "titleResId" ) ) {
				throw new IllegalStateException( "required argument titleResId is not set" );
			} else {
				fragment.setTitleResId( args.getInt( "titleResId" ) );
				if ( !args.containsKey( "choiceId" ) ) {
					throw new IllegalStateException( "required argument choiceId is not set" );
				} else {
					fragment.setChoiceId( args.getInt( "choiceId" ) );
					if ( !args.containsKey( "configurationIds" ) ) {
						throw new IllegalStateException( "required argument configurationIds is not set" );
					} else {
						fragment.setConfigurationIds( args.getIntArray( "configurationIds" ) );
					}
				}
			}
		}
	}

	/**
	 * Each call creates a fresh dialog that holds the same mArguments Bundle.
	 */
	public ConfigurationIdChoiceDialog build() {
		ConfigurationIdChoiceDialog fragment = new ConfigurationIdChoiceDialog();
		fragment.setArguments( this.mArguments );
		return fragment;
	}
}
