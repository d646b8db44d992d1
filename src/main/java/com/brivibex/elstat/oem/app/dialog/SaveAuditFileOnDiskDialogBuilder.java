/*
 * Wraps the audit file path in a Bundle for SaveAuditFileOnDiskDialog and reads it back into the
 * fragment's field.
 */
package com.brivibex.elstat.oem.app.dialog;

import android.os.Bundle;

public final class SaveAuditFileOnDiskDialogBuilder {
	private final Bundle mArguments = new Bundle();

	public SaveAuditFileOnDiskDialogBuilder(String auditFilePath) {
		this.mArguments.putString("auditFilePath", auditFilePath);
	}

	/**
	 * Throws IllegalStateException if the arguments or the auditFilePath key are missing; a stored
	 * null path passes the check and reaches startRequest as null.
	 */
	public static final void injectArguments(SaveAuditFileOnDiskDialog fragment) {
		Bundle args = fragment.getArguments();
		if(args == null) {
			throw new IllegalStateException("No arguments set. Have you setup this Fragment with the corresponding FragmentArgs Builder? ");
		} else {
			if(!args.containsKey("auditFilePath")) {
				throw new IllegalStateException("required argument auditFilePath is not set");
			} else {
				// Assigns the field directly, which works because the field is package-private and
				// in the same package.
				fragment.auditFilePath = args.getString("auditFilePath");
			}
		}
	}

	public SaveAuditFileOnDiskDialog build() {
		SaveAuditFileOnDiskDialog fragment = new SaveAuditFileOnDiskDialog();
		fragment.setArguments(this.mArguments);
		return fragment;
	}
}
