/*
 * Asks for a password, hashes it, checks it against the stored user key and reports a match to the
 * activity. A wrong password shows an error under the field, and editing the text clears that
 * error again. Cancelling the dialog instead calls applyRadioState on the activity, which must be
 * a BaseActivity.
 */
package com.brivibex.elstat.oem.app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivibex.elstat.app.activity.BaseActivity;
import com.brivibex.elstat.app.dialog.BaseDialog;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.oem.utils.OemSecurityManager;
import com.google.common.hash.Hashing;

import java.nio.charset.Charset;

/**
 * Asks for a password before the activity goes on to open the user preferences. It takes no
 * arguments.
 */
public class SecurityCheckDialog extends BaseDialog {

    @BindView( R.id.password )
    TextInputLayout mPasswordTextInput;

    public static SecurityCheckDialog newInstance() {
        return new SecurityCheckDialog();
    }

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState ) {
        final MaterialDialog dialog = new MaterialDialog.Builder( getContext() )
                .title( R.string.title_security_check )
                .customView( R.layout.config_tool_dialog_security_check, false )
                .build();

        ButterKnife.bind( this, dialog.getCustomView() );

        // Turns on the error area of the TextInputLayout so that setError can show text in it.
        mPasswordTextInput.setErrorEnabled( true );

        return dialog;
    }

    /**
     * The hash is Guava SHA-256 over the entered text in the platform default charset, UTF-8 on
     * Android, rendered as lowercase hex; isUserKeyValid receives that string.
     */
    @OnClick( R.id.button_check )
    void onCheckBtnClicked() {
        // The entered password is hashed before being compared with the stored key
        if ( OemSecurityManager.getInstance().isUserKeyValid( getContext(),
                Hashing.sha256().newHasher().putString( mPasswordTextInput.getEditText().getText().toString(), Charset.defaultCharset() ).hash().toString() ) ) {
            // Dismisses before notifying the activity. The user preferences then open with the
            // dialog already closed.
            dismiss();
            // Only an activity that implements the listener is told; otherwise the dialog simply
            // closes.
            if ( getActivity() instanceof SecurityCheckDialogListener ) {
                ( (SecurityCheckDialogListener) getActivity() ).onSecurityCheckPassed();
            }
        } else {
            // The dialog stays open so the user can try again.
            mPasswordTextInput.setError( getString( R.string.error_incorrect_password ) );
        }
    }

    /**
     * Runs on back press or outside touch, but not on the dismiss after a correct password, so
     * applyRadioState is called only when the user abandons the check. The cast throws
     * ClassCastException if the activity is not a BaseActivity.
     */
    @Override
    public void onCancel( DialogInterface dialogInterface ) {
        ( (BaseActivity) getActivity() ).applyRadioState( false, true );
        super.onCancel( dialogInterface );
    }

    /**
     * Bound to the inner edit field; it clears a shown error on the first edit and skips setError
     * when no error is showing.
     */
    @OnTextChanged( R.id.edit_password )
    void onPasswordChanged() {
        if ( !TextUtils.isEmpty( mPasswordTextInput.getError() ) ) {
            mPasswordTextInput.setError( null );
        }
    }

    public interface SecurityCheckDialogListener {
        void onSecurityCheckPassed();
    }
}
