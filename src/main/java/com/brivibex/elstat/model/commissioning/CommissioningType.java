/*
 * Five commissioning states, parcelled by constant name rather than position.
 */
package com.brivibex.elstat.model.commissioning;

import org.parceler.Parcel;

@Parcel
public enum CommissioningType {
	UNCOMMISSIONED,
	PARTIAL_OEM,
	FULL_OEM,
	IN_STORE,
	FULL_OEM_AND_STORE
}
