/*
 * Looks up each ConnectionDialog.ViewHolder view by id in the given root view, casts it to the
 * field's declared type, and clears the fields again on unbind. The constructor binds every view
 * in one pass; unbind can succeed only once per binding.
 */
package com.brivibex.elstat.app.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivibex.elstat.live.oem.R;

/**
 * Binds ConnectionDialog.ViewHolder fields to views of the dialog layout. Every view is required,
 * so a missing id fails at bind time. Every id comes from the app's R.
 */
public class ConnectionDialog$ViewHolder_ViewBinding implements Unbinder {
  private ConnectionDialog.ViewHolder target;

  /**
   * Throws on the first id that is missing or of the wrong type, naming the field in the message;
   * fields assigned before that point stay assigned.
   */
  public ConnectionDialog$ViewHolder_ViewBinding(ConnectionDialog.ViewHolder target, View source) {
    this.target = target;

    target.mMessage = Utils.findRequiredViewAsType(source, R.id.message, "field 'mMessage'", TextView.class);
    target.mPercentages = Utils.findRequiredViewAsType(source, com.brivibex.elstat.live.oem.R.id.percentages, "field 'mPercentages'", TextView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, com.brivibex.elstat.live.oem.R.id.progress, "field 'mProgress'", ProgressBar.class);
    target.mTimer = Utils.findRequiredViewAsType(source, com.brivibex.elstat.live.oem.R.id.timer, "field 'mTimer'", TextView.class);
    target.mAttemptsCounter = Utils.findRequiredViewAsType(source, com.brivibex.elstat.live.oem.R.id.attempts_counter, "field 'mAttemptsCounter'", TextView.class);
    target.mHintSection = Utils.findRequiredViewAsType(source, com.brivibex.elstat.live.oem.R.id.hint_section, "field 'mHintSection'", LinearLayout.class);
    target.mHintText = Utils.findRequiredViewAsType(source, com.brivibex.elstat.live.oem.R.id.hint_text, "field 'mHintText'", TextView.class);
  }

  @Override
  public void unbind() {
    ConnectionDialog.ViewHolder target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later unbind is caught by the check above.
    this.target = null;

    target.mMessage = null;
    target.mPercentages = null;
    target.mProgress = null;
    target.mTimer = null;
    target.mAttemptsCounter = null;
    target.mHintSection = null;
    target.mHintText = null;
  }
}
