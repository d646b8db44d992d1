/*
 * Wires LoginActivity's fields and click handlers to the views of its layout, and detaches them
 * again. The constructor taking only the activity searches from the window's decor view. A
 * required view missing from the layout raises an error naming the field or method it serves; only
 * the language button may be absent, so its lookup and listener are conditional. unbind clears
 * every field and listener and may run only once.
 */
package com.brivibex.elstat.app.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivibex.elstat.live.oem.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  /**
   * These four fields keep the clicked views so unbind can remove their listeners.
   */
  private View view2131755180;

  private View view2131755181;

  private View view2131755179;

  private View view2131755182;

  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'mEmail'", TextView.class);
    target.mPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'mPassword'", TextView.class);
    // Plain findViewById returns null instead of failing, matching the @Nullable field in
    // LoginActivity.
    view = source.findViewById(R.id.button_change_language);
    target.mChangeLanguageButton = Utils.castView(view, R.id.button_change_language, "field 'mChangeLanguageButton'", TextView.class);
    if (view != null) {
      view2131755182 = view;
      // ButterKnife's debouncing listener filters out rapid repeat taps, so a double tap does not
      // run the handler twice.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onChangeLanguageClicked();
        }
      });
    }
    // One lookup serves both the field and the click handler; the description names both for the
    // error message.
    view = Utils.findRequiredView(source, R.id.button_select_credential, "field 'buttonSelectCredential' and method 'onClickSelectCredential'");
    target.buttonSelectCredential = Utils.castView(view, R.id.button_select_credential, "field 'buttonSelectCredential'", TextView.class);
    view2131755180 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSelectCredential();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_forgot_password, "method 'onForgotPasswordClicked'");
    view2131755181 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onForgotPasswordClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_login, "method 'onAuthorizedClicked'");
    view2131755179 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAuthorizedClicked();
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind fails here instead of running again on cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmail = null;
    target.mPassword = null;
    target.mChangeLanguageButton = null;
    target.buttonSelectCredential = null;

    // Only the optional button can be null; the other three were found as required views and are
    // cleared unconditionally.
    if (view2131755182 != null) {
      view2131755182.setOnClickListener(null);
      view2131755182 = null;
    }
    view2131755180.setOnClickListener(null);
    view2131755180 = null;
    view2131755181.setOnClickListener(null);
    view2131755181 = null;
    view2131755179.setOnClickListener(null);
    view2131755179 = null;
  }
}
