/*
 * Authenticates the user with an email and password while a progress dialog runs, then keeps a key
 * derived from the password. The credentials travel in the arguments and in saved state, and
 * startRequest hands them to the credentials controller. The Otto subscriber passes each
 * AuthenticateRequest event to handleRequestResult. Success stores the key, writes the check file
 * and closes the host activity with RESULT_OK.
 */
package com.brivibex.elstat.app.dialog;

import android.app.Activity;
import android.os.Bundle;

import com.brivibex.elstat.app.activity.BaseActivity;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.oem.utils.OemSecurityManager;
import com.brivibex.elstat.request.RequestError;
import com.brivibex.elstat.request.Requests;
import com.google.common.hash.Hashing;
import com.squareup.otto.Subscribe;

import java.nio.charset.Charset;

public class AuthorizeDialog extends RequestDialog<Requests.AuthenticateRequest> {

    private String email;
    private String password;

    public static AuthorizeDialog newInstance(String email, String password) {
        AuthorizeDialog dialog = new AuthorizeDialog();
        Bundle args = new Bundle();
        args.putString("email", email);
        args.putString("password", password);
        dialog.setArguments(args);

        // The user key is set from a hash of the password as soon as the dialog is created, before
        // authentication. It is set again on success, and cleared on error.
        OemSecurityManager.getInstance().setUserKey(Hashing.sha256().newHasher().putString(password, Charset.defaultCharset()).hash().toString());
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read first and saved state second, so values from a saved state replace
        // those from the arguments.
        restoreCredentials(getArguments());
        restoreCredentials(savedInstanceState);
    }

    private void restoreCredentials(Bundle state) {
        if (state != null) {
            email = state.getString("email");
            password = state.getString("password");
        }
    }

    @Override
    protected String getMessage() {
        return getActivity().getString(R.string.progress_authenticate);
    }

    @Override
    protected String getTitle() {
        return getActivity().getString(R.string.dialog_title_loading);
    }

    @Override
    protected int startRequest() {
        // Returns 0 without starting a request when the host is not a BaseActivity.
        return getActivity() instanceof BaseActivity ? getController().getCredentialsController().authenticate(email, password) : 0;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("email", email);
        outState.putString("password", password);
    }

    @Override
    protected boolean onRequestError(RequestError error) {
        // The unverified key goes, so the security check reads the check file again.
        OemSecurityManager.getInstance().setUserKey(null);
        return false;
    }

    @Override
    protected void onRequestSuccess(Requests.AuthenticateRequest request) {
        // Same hash as in newInstance: SHA-256 of the password in the platform default charset, as
        // a lowercase hex string, so the key matches the one set earlier.
        OemSecurityManager.getInstance().setUserKey(Hashing.sha256().newHasher().putString(password, Charset.defaultCharset()).hash().toString());
        OemSecurityManager.getInstance().writeCheckFile(getContext());
        // The caller of the host activity receives RESULT_OK before the activity finishes.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @Subscribe
    public void onRequest(Requests.AuthenticateRequest request) {
        handleRequestResult(request, true);
    }
}
