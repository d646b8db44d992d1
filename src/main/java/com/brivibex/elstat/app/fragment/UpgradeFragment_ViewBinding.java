/*
 * Connects the upgrade screen's layout to an UpgradeFragment. The constructor fills the fragment's
 * view fields from the source hierarchy and attaches debounced click listeners that call
 * onProceedUpgradeClicked and onChangeVersionClicked. The two clickable views are also held here
 * so unbind can remove their listeners, and a second unbind throws.
 */
package com.brivibex.elstat.app.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.widget.BlockProgressView;
import com.brivibex.elstat.widget.KeepAliveIndicatorView;

public class UpgradeFragment_ViewBinding implements Unbinder {
  private UpgradeFragment target;

  /**
   * Held only so unbind can detach the listener; the field below holds the other clickable view
   * the same way.
   */
  private View viewButtonProceedUpgrade;

  private View viewButtonChangeVersion;

  public UpgradeFragment_ViewBinding(final UpgradeFragment target, View source) {
    this.target = target;

    View view;
    // Every lookup is required and typed, so a missing id or a view of another class makes binding
    // throw; the quoted text names the field in that error.
    target.mBlockProgress = Utils.findRequiredViewAsType(source, R.id.block_progress, "field 'mBlockProgress'", BlockProgressView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", ProgressBar.class);
    target.mProgressText = Utils.findRequiredViewAsType(source, R.id.progress_text, "field 'mProgressText'", TextView.class);
    target.mCurrentFirmware = Utils.findRequiredViewAsType(source, R.id.current_firmware, "field 'mCurrentFirmware'", TextView.class);
    target.mSelectedFirmware = Utils.findRequiredViewAsType(source, R.id.selected_firmware, "field 'mSelectedFirmware'", TextView.class);
    target.mNewVersionIcon = Utils.findRequiredViewAsType(source, R.id.new_version_icon, "field 'mNewVersionIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.button_proceed_upgrade, "field 'mProceedUpgradeButton' and method 'onProceedUpgradeClicked'");
    target.mProceedUpgradeButton = Utils.castView(view, R.id.button_proceed_upgrade, "field 'mProceedUpgradeButton'", Button.class);
    viewButtonProceedUpgrade = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProceedUpgradeClicked();
      }
    });
    target.mUploadStatus = Utils.findRequiredViewAsType(source, R.id.upload_status, "field 'mUploadStatus'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_change_version, "field 'mChangeVersionButton' and method 'onChangeVersionClicked'");
    // The change version control is cast to TextView, the type of the fragment's field.
    target.mChangeVersionButton = Utils.castView(view, R.id.button_change_version, "field 'mChangeVersionButton'", TextView.class);
    viewButtonChangeVersion = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeVersionClicked();
      }
    });
    target.mUploadAliveIndicator = Utils.findRequiredViewAsType(source, R.id.upload_alive_indicator, "field 'mUploadAliveIndicator'", KeepAliveIndicatorView.class);
  }

  @Override
  public void unbind() {
    // The target is copied before this.target is nulled so the fields can still be cleared; a
    // second call throws IllegalStateException.
    UpgradeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBlockProgress = null;
    target.mProgress = null;
    target.mProgressText = null;
    target.mCurrentFirmware = null;
    target.mSelectedFirmware = null;
    target.mNewVersionIcon = null;
    target.mProceedUpgradeButton = null;
    target.mUploadStatus = null;
    target.mChangeVersionButton = null;
    target.mUploadAliveIndicator = null;

    // Detaching the listeners stops the views from holding the fragment through the anonymous
    // handlers.
    viewButtonProceedUpgrade.setOnClickListener(null);
    viewButtonProceedUpgrade = null;
    viewButtonChangeVersion.setOnClickListener(null);
    viewButtonChangeVersion = null;
  }
}
