/*
 * Wires PasswordRecoveryActivity to its layout: the constructor finds the email field and the
 * reset button under the given root view. It stores the field on the activity and sends debounced
 * button clicks to onResetPasswordClicked. unbind works once: it clears the activity's field and
 * the button's listener.
 */
package com.brivibex.elstat.app.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivibex.elstat.live.oem.R;

public class PasswordRecoveryActivity_ViewBinding implements Unbinder {
  private PasswordRecoveryActivity target;

  private View resetPasswordButton;

  public PasswordRecoveryActivity_ViewBinding(PasswordRecoveryActivity target) {
    // With no root given, the activity window's decor view is searched, so the content view must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  public PasswordRecoveryActivity_ViewBinding(final PasswordRecoveryActivity target, View source) {
    this.target = target;

    View view;
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'mEmail'", EditText.class);
    view = Utils.findRequiredView(source, R.id.button_reset_password, "method 'onResetPasswordClicked'");
    resetPasswordButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onResetPasswordClicked();
      }
    });
  }

  @Override
  public void unbind() {
    PasswordRecoveryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmail = null;

    resetPasswordButton.setOnClickListener(null);
    resetPasswordButton = null;
  }
}
