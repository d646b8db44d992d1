/*
 * Shows a progress dialog while a password reset runs for the email given at creation. On success
 * it is replaced by an acknowledgement dialog with an OK button. onRequestError returns false, so
 * errors go to the host activity's showError.
 */
package com.brivibex.elstat.app.dialog;

import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.request.RequestError;
import com.brivibex.elstat.request.Requests;
import com.squareup.otto.Subscribe;

public class ResetPasswordDialog extends RequestDialog<Requests.ResetPasswordRequest> {

    private String email;

    /**
     * The email goes into the fragment arguments rather than a field so that it survives
     * recreation; onCreate reads it back under the same "email" key.
     */
    public static final ResetPasswordDialog newInstance(String email) {
        ResetPasswordDialog dialog = new ResetPasswordDialog();

        Bundle args = new Bundle();
        args.putString("email", email);

        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(false);

        email = getArguments().getString("email");
    }

    @Override
    protected String getMessage() {
        return getString(R.string.progress_reset_password);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.title_dialog_progress_default);
    }

    @Override
    protected int startRequest() {
        // Called only from RequestDialog.onResume when no request with the saved id exists, so
        // email has already been read in onCreate.
        return getController().getCredentialsController().resetPassword(email);
    }

    @Override
    protected boolean onRequestError(RequestError requestError) {
        return false;
    }

    @Override
    protected void onRequestSuccess(Requests.ResetPasswordRequest request) {
        dismiss();

        // Built on getActivity after this dialog is dismissed, so the acknowledgement stays on
        // screen on its own.
        new MaterialDialog.Builder(getActivity())
                .title(R.string.title_dialog_password_reset)
                .content(R.string.msg_password_reset)
                .positiveText(android.R.string.ok)
                .show();
    }

    /**
     * Bus entry point; handleRequestResult filters by request id and, with true, dismisses the
     * dialog before the success or error hook runs.
     */
    @Subscribe
    public void onRequest(Requests.ResetPasswordRequest request) {
        handleRequestResult(request, true);
    }

}
