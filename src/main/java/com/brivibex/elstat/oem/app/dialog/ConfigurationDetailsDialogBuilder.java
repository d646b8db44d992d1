/*
 * Packs the three details-dialog arguments into a Bundle under keys that match the field names,
 * and builds the fragment with that Bundle. injectArguments later reads the Bundle back into the
 * fragment through its setters.
 */
package com.brivibex.elstat.oem.app.dialog;

import android.os.Bundle;

public final class ConfigurationDetailsDialogBuilder {
	private final Bundle mArguments = new Bundle();

	public ConfigurationDetailsDialogBuilder( int assetOwnerId, String metaDataId, String parameterConfigId ) {
		// These keys must match the ones read in injectArguments; a null string is still stored,
		// so its key counts as present.
		this.mArguments.putInt( "assetOwnerId", assetOwnerId );
		this.mArguments.putString( "metaDataId", metaDataId );
		this.mArguments.putString( "parameterConfigId", parameterConfigId );
	}

	/**
	 * Throws IllegalStateException if the fragment has no arguments or lacks a key. Keys are
	 * checked in the order metaDataId, parameterConfigId, assetOwnerId, and each value is set
	 * before the next check, so a missing later key leaves the earlier fields already set.
	 */
	public static final void injectArguments( ConfigurationDetailsDialog fragment ) {
		Bundle args = fragment.getArguments();
		if ( args == null ) {
			throw new IllegalStateException( "No arguments set. Have you setup this Fragment with the corresponding FragmentArgs Builder? " );
		} else {
			if ( !args.containsKey( "metaDataId" ) ) {
				throw new IllegalStateException( "required argument metaDataId is not set" );
			} else {
				fragment.setMetaDataId( args.getString( "metaDataId" ) );
				if ( !args.containsKey( "parameterConfigId" ) ) {
					throw new IllegalStateException( "required argument parameterConfigId is not set" );
				} else {
					fragment.setParameterConfigId( args.getString( "parameterConfigId" ) );
					if ( !args.containsKey( "assetOwnerId" ) ) {
						throw new IllegalStateException( "required argument assetOwnerId is not set" );
					} else {
						fragment.setAssetOwnerId( args.getInt( "assetOwnerId" ) );
					}
				}
			}
		}
	}

	/**
	 * Returns a new fragment on every call, each given the Bundle held in mArguments.
	 */
	public ConfigurationDetailsDialog build() {
		ConfigurationDetailsDialog fragment = new ConfigurationDetailsDialog();
		fragment.setArguments( this.mArguments );
		return fragment;
	}
}
