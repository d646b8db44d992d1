/*
 * Runs the save of an audit file through the RequestDialog flow and, on success, opens a separate
 * dialog that names where the file was written. The path arrives as an argument filled in
 * onCreate, and startRequest hands it to the share controller. The result arrives as a
 * Requests.SaveAuditFileOnDiskRequest on the Otto bus, and onRequest passes it to
 * handleRequestResult.
 */
package com.brivibex.elstat.oem.app.dialog;

import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivibex.elstat.app.dialog.RequestDialog;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.oem.request.Requests;
import com.brivibex.elstat.request.RequestError;
import com.hannesdorfmann.fragmentargs.FragmentArgs;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;
import com.squareup.otto.Subscribe;

@FragmentWithArgs
public class SaveAuditFileOnDiskDialog extends RequestDialog<Requests.SaveAuditFileOnDiskRequest> {

	@Arg
	String auditFilePath;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		FragmentArgs.inject( this );
	}

	@Override
	protected String getMessage() {
		return getString( R.string.loader_msg_general );
	}

	@Override
	protected String getTitle() {
		return getString( R.string.title_share_audit_file );
	}

	@Override
	protected int startRequest() {
		// Starts the save, which uses auditFilePath. auditFilePath is set in onCreate before this
		// runs from onResume.
		return getController().getShareConfigToolDataController().saveAuditFileOnDisk( auditFilePath );
	}

	@Override
	protected boolean onRequestError( RequestError error ) {
		return false;
	}

	@Subscribe
	public void onRequest( Requests.SaveAuditFileOnDiskRequest r ) {
		handleRequestResult( r, true );
	}

	@Override
	protected void onRequestSuccess( Requests.SaveAuditFileOnDiskRequest request ) {
		// Built from the activity rather than from this dialog and shown with an OK button; the
		// message includes the absolute path of the request's first value.
		new MaterialDialog.Builder( getActivity() )
				.title( R.string.title_share_audit_file )
				.content( getString( R.string.msg_dialog_saving_audit_file_on_disk_success_stub, request.getFirstValue().getAbsolutePath() ) )
				.positiveText( android.R.string.ok )
				.show();
	}
}
