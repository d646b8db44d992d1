/*
 * Wires a SecurityCheckDialog to its layout: the constructor looks up the password input layout,
 * attaches a debounced click listener to the check button and a text watcher to the password
 * field, and unbind undoes each step. Both listeners call back into the target, so unbind must run
 * before the target is discarded. After one unbind, any further call throws.
 */
package com.brivibex.elstat.oem.app.dialog;

import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivibex.elstat.live.oem.R;

public class SecurityCheckDialog_ViewBinding implements Unbinder {
    private SecurityCheckDialog target;

    private View viewButtonCheck;
    private View viewEditPassword;
    private TextWatcher viewEditPasswordTextWatcher;

    public SecurityCheckDialog_ViewBinding(final SecurityCheckDialog target, View source) {
        this.target = target;

        // Butter Knife throws here, with the quoted description, if the view is missing or has
        // another type, so a layout change fails at binding time rather than later as a null.
        target.mPasswordTextInput = Utils.findRequiredViewAsType(source, R.id.password, "field 'mPasswordTextInput'", TextInputLayout.class);
        viewButtonCheck = Utils.findRequiredView(source, R.id.button_check, "method 'onCheckBtnClicked'");
        viewButtonCheck.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.onCheckBtnClicked();
            }
        });
        viewEditPassword = Utils.findRequiredView(source, R.id.edit_password, "method 'onPasswordChanged'");
        viewEditPasswordTextWatcher = new TextWatcher() {
            // Only onTextChanged forwards to the target, so onPasswordChanged runs once per edit.
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                target.onPasswordChanged();
            }
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override public void afterTextChanged(Editable editable) {
            }
        };
        ((TextView) viewEditPassword).addTextChangedListener(viewEditPasswordTextWatcher);
    }

    @Override
    public void unbind() {
        SecurityCheckDialog target = this.target;
        // Checking and clearing target first makes a repeated unbind throw instead of detaching
        // the listeners twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPasswordTextInput = null;

        viewButtonCheck.setOnClickListener(null);
        viewButtonCheck = null;
        ((TextView) viewEditPassword).removeTextChangedListener(viewEditPasswordTextWatcher);
        viewEditPasswordTextWatcher = null;
        viewEditPassword = null;
    }
}
