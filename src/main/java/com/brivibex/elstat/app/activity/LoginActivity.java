/*
 * Presents the sign-in form: email and password fields, an optional language button, a credential
 * picker and a link to password recovery. onCreate inflates the layout named by getLayoutResId,
 * binds the views, sets the language icon and fills in an email passed by the launching intent.
 * The login, recovery and language clicks each log a UI trace before acting. Login hands the
 * entered pair to AuthorizeDialog only when both fields hold text.
 */
package com.brivibex.elstat.app.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivibex.elstat.app.dialog.AuthorizeDialog;
import com.brivibex.elstat.app.dialog.SelectLanguageDialog;
import com.brivibex.elstat.app.utils.CredentialsReader;
import com.brivibex.elstat.controller.LanguageHelper;
import com.brivibex.elstat.live.oem.R;

import java.util.LinkedList;
import java.util.List;

public class LoginActivity extends BaseActivity {

    @BindView(R.id.email)
    TextView mEmail;

    @BindView(R.id.password)
    TextView mPassword;

    @Nullable
    @BindView(R.id.button_change_language)
    TextView mChangeLanguageButton;

    @BindView(R.id.button_select_credential)
    TextView buttonSelectCredential;

    /**
     * Backs the credential picker; the row index tapped in the dialog is read straight back from
     * this list, so the adapter and this list must stay the same object.
     */
    private List<CredentialsReader.Credential> credentials = new LinkedList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes from getLayoutResId, which a subclass can override to use another
        // layout with the same view ids.
        setContentView(getLayoutResId());
        // Binding must follow setContentView because the views are looked up in the inflated
        // layout; updateLanguageButton below relies on the bound button.
        ButterKnife.bind(this);
        applyRadioState(true, false);
        updateLanguageButton();
        String email = getIntent().getStringExtra("com.brivibex.elstat.app.activity.EXTRA_USER_EMAIL");

        // When an email was passed in, focus moves to the password field so only the password is
        // left to type.
        if (!TextUtils.isEmpty(email)) {
            mEmail.setText(email);
            mPassword.requestFocus();
        }
    }

    protected int getLayoutResId() {
        return R.layout.activity_login;
    }

    @OnClick(R.id.button_select_credential)
    public void onClickSelectCredential() {
        new MaterialDialog.Builder(this)
                .title(R.string.select_credentials)
                .adapter(new ArrayAdapter<>(this, R.layout.simple_dropdown_item, credentials), new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // which is the row position in an adapter wrapping this same list, so it
                        // indexes the list directly.
                        CredentialsReader.Credential c = credentials.get(which);
                        mEmail.setText(c.getLogin());
                        mPassword.setText(c.getPassword());
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @OnClick(R.id.button_forgot_password)
    public void onForgotPasswordClicked() {
        getController().getLogController().logUiTrace(getClass().getSimpleName(), "onForgotPasswordClicked");
        // Recovery is started for a result with request code 100.
        startActivityForResult(new Intent(this, PasswordRecoveryActivity.class), 100);
    }

    @OnClick(R.id.button_login)
    public void onAuthorizedClicked() {
        getController().getLogController().logUiTrace(getClass().getSimpleName(), "onAuthorizedClicked");

        // Both fields must hold text; TextUtils.isEmpty treats null and zero length alike.
        // Otherwise an error dialog is shown and no authorization starts.
        if (!TextUtils.isEmpty(mEmail.getText()) && !TextUtils.isEmpty(mPassword.getText())) {
            AuthorizeDialog.newInstance(mEmail.getText().toString(), mPassword.getText().toString()).show(getSupportFragmentManager(), null);
        } else {
            new MaterialDialog.Builder(this).title(R.string.title_dialog_login_error).content(R.string.msg_credentials_error).positiveText(android.R.string.ok).show();
        }
    }

    @OnClick(R.id.button_change_language)
    @Optional
    public void onChangeLanguageClicked() {
        getController().getLogController().logUiTrace(getClass().getSimpleName(), "onChangeLanguageClicked");
        SelectLanguageDialog.newInstance().show(getSupportFragmentManager(), null);
    }

    private void updateLanguageButton() {
        String language = LanguageHelper.getSavedLanguage(this);
        // The icon follows the saved language. The null check on the button covers layouts without
        // it, which is why that field is marked @Nullable.
        Drawable icon = getResources().getDrawable(LanguageHelper.getLanguageIconRes(this, language));
        if (icon != null && mChangeLanguageButton != null) {
            mChangeLanguageButton.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        }
    }
}
