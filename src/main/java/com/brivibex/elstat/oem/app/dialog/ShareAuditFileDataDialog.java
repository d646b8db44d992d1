/*
 * Progress dialog that starts the audit-file share request through the share controller. When the
 * result arrives on the event bus, it passes the result's first value to the hosting activity so
 * that activity can show audit file options.
 */
package com.brivibex.elstat.oem.app.dialog;

import com.brivibex.elstat.app.dialog.RequestDialog;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.oem.app.activity.ConfigToolMainActivity;
import com.brivibex.elstat.oem.request.Requests;
import com.brivibex.elstat.request.RequestError;
import com.squareup.otto.Subscribe;

public class ShareAuditFileDataDialog extends RequestDialog<Requests.ShareAuditFileRequest> {

    public static ShareAuditFileDataDialog newInstance() {
        return new ShareAuditFileDataDialog();
    }

    @Override protected String getMessage() {
        return getString(R.string.loader_msg_general);
    }

    @Override protected String getTitle() {
        return getString(R.string.title_share_audit_file);
    }

    @Override protected int startRequest() {
        return getController().getShareConfigToolDataController().shareAuditFile();
    }

    @Override protected boolean onRequestError(final RequestError error) {
        // Returning false reports that this dialog does not handle the error itself.
        return false;
    }

    @Subscribe
    public void onRequest(final Requests.ShareAuditFileRequest request) {
        handleRequestResult(request, true);
    }

    @Override protected void onRequestSuccess(final Requests.ShareAuditFileRequest request) {
        // Under any other host activity the successful result is dropped without effect.
        if (getActivity() instanceof ConfigToolMainActivity) {
            ((ConfigToolMainActivity) getActivity()).showAuditFileOptions(request.getFirstValue());
        }
    }
}
