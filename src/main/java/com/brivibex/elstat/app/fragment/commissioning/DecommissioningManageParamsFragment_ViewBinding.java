/*
 * Copies the four progress and continue views from the inflated parameters layout into a
 * DecommissioningManageParamsFragment and routes the continue button to onContinueClicked.
 * unbind() clears them again. Every lookup here is required, so the constructor fails at once if
 * any id is missing or has the wrong type.
 */
package com.brivibex.elstat.app.fragment.commissioning;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.widget.CircularColorProgressView;

public class DecommissioningManageParamsFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind(), so a second unbind() throws.
   */
  private DecommissioningManageParamsFragment target;

  /**
   * Kept only so unbind() can detach the click listener. It is never null while bound.
   */
  private View continueView;

  public DecommissioningManageParamsFragment_ViewBinding(final DecommissioningManageParamsFragment target, View source) {
    this.target = target;

    View view;
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", CircularColorProgressView.class);
    target.mProgressText = Utils.findRequiredViewAsType(source, R.id.progress_text, "field 'mProgressText'", TextView.class);
    target.mContinueGroup = Utils.findRequiredViewAsType(source, R.id.continue_group, "field 'mContinueGroup'", LinearLayout.class);
    target.mSyncTimeLeftText = Utils.findRequiredViewAsType(source, R.id.sync_time_left_text, "field 'mSyncTimeLeftText'", TextView.class);
    // The button is looked up solely for its click method, with no field, so the failure message
    // names just the method.
    view = Utils.findRequiredView(source, R.id.button_continue, "method 'onContinueClicked'");
    continueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onContinueClicked();
      }
    });
  }

  @Override
  public void unbind() {
    DecommissioningManageParamsFragment target = this.target;
    // The guard comes before any clearing, so nothing is cleared twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgress = null;
    target.mProgressText = null;
    target.mContinueGroup = null;
    target.mSyncTimeLeftText = null;

    // Detaching the listener stops clicks from reaching a fragment whose views are now null.
    continueView.setOnClickListener(null);
    continueView = null;
  }
}
