/*
 * Shows a progress dialog while the credentials controller logs the user out, then clears local
 * state and tells the host activity. The Otto subscriber hands the matching request to
 * handleRequestResult, and errors get no special handling.
 */
package com.brivibex.elstat.app.dialog;

import android.support.annotation.NonNull;

import com.brivibex.elstat.app.activity.AuthenticatedActivity;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.oem.utils.OemSecurityManager;
import com.brivibex.elstat.request.RequestError;
import com.brivibex.elstat.request.Requests;
import com.squareup.otto.Subscribe;

public class LogoutDialog extends RequestDialog<Requests.LogoutRequest> {

    public static LogoutDialog newInstance() {
        return new LogoutDialog();
    }

    @Override
    protected String getMessage() {
        return getString(R.string.progress_logging_out);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.title_dialog_log_out);
    }

    @Override
    protected int startRequest() {
        return getController().getCredentialsController().logout();
    }

    @Override
    protected boolean onRequestError(@NonNull RequestError error) {
        return false;
    }

    @Override
    protected void onRequestSuccess(@NonNull Requests.LogoutRequest request) {
        // Dismissed first; then the security manager's check file is deleted, and only an
        // AuthenticatedActivity host is shown a message with the e-mail from the request's first
        // value.
        dismiss();
        OemSecurityManager.getInstance().deleteCheckFile(getActivity());
        if (getActivity() instanceof AuthenticatedActivity) {
            ((AuthenticatedActivity) getActivity()).showMessage(request.getFirstValue().getEmail());
        }
    }

    @Subscribe
    public void onRequest(Requests.LogoutRequest request) {
        handleRequestResult(request, true);
    }
}
