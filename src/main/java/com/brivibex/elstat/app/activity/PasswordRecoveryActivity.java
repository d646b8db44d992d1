/*
 * Lets a user request a password reset for an email address. The action bar shows an up arrow that
 * acts like back, the request listener is registered only while resumed, and the reset button
 * hands the typed address to ResetPasswordDialog.
 */
package com.brivibex.elstat.app.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivibex.elstat.app.dialog.ResetPasswordDialog;
import com.brivibex.elstat.live.oem.R;

public class PasswordRecoveryActivity extends BaseActivity {

    @BindView(R.id.email)
    EditText mEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_recovery);
        ButterKnife.bind(this);
        // No null check here, so the theme must supply an action bar.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        getController().getRequestManager().unregisterListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getController().getRequestManager().registerListener(this);
    }

    @OnClick(R.id.button_reset_password)
    public void onResetPasswordClicked() {
        getController().getLogController().logUiTrace(getClass().getSimpleName(), "onResetPasswordClicked");
        // The text is passed as typed; unlike the login form, nothing here checks that it is
        // non-empty.
        ResetPasswordDialog.newInstance(mEmail.getText().toString()).show(getSupportFragmentManager(), null);
    }
}
