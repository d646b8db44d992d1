/*
 * Connects the screen's fields and click handlers to the inflated layout, and disconnects them
 * again. The constructor finds each required view by id, assigns it to the target field, and
 * attaches debouncing click listeners for four buttons. It keeps those button views so unbind can
 * detach the listeners. unbind may run once per binding; a second call throws. Each lookup carries
 * a description naming the field or method, which appears in the error when the view is missing or
 * has the wrong type.
 */
package com.brivibex.elstat.app.fragment.commissioning;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivibex.elstat.live.oem.R;

public class OemCommissioningEntryScreen_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared in unbind. A null value marks the bindings as already
   * cleared.
   */
  private OemCommissioningEntryScreen target;

  /**
   * Held only so that unbind can remove this button's listener. The other three button views serve
   * the same purpose.
   */
  private View decommissionButtonView;

  private View commissionButtonView;

  private View modelButtonView;

  private View scanButtonView;

  public OemCommissioningEntryScreen_ViewBinding(final OemCommissioningEntryScreen target,
      View source) {
    this.target = target;

    // Reused for each button that needs both a field and a click listener.
    View view;
    // ButterKnife throws if the id is absent or the view is not of the given type. The quoted
    // description then names the field.
    target.mStatusText = Utils.findRequiredViewAsType(source, R.id.status_text, "field 'mStatusText'", TextView.class);
    target.mStatusProgress = Utils.findRequiredViewAsType(source, R.id.status_progress, "field 'mStatusProgress'", ProgressBar.class);
    target.mSerialNumber = Utils.findRequiredViewAsType(source, R.id.serial_number, "field 'mSerialNumber'", TextView.class);
    target.mFirmwareVersion = Utils.findRequiredViewAsType(source, R.id.firmware_version, "field 'mFirmwareVersion'", TextView.class);
    target.mAssetId = Utils.findRequiredViewAsType(source, R.id.asset_id, "field 'mAssetId'", TextView.class);
    target.mRecordAssetId = Utils.findRequiredViewAsType(source, R.id.record_asset_id, "field 'mRecordAssetId'", EditText.class);
    target.mOemCommissioningGroup = Utils.findRequiredViewAsType(source, R.id.oem_commissioning_group, "field 'mOemCommissioningGroup'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.button_decommission, "field 'mDecommissionButton' and method 'onDecommissionClicked'");
    target.mDecommissionButton = Utils.castView(view, R.id.button_decommission, "field 'mDecommissionButton'", Button.class);
    decommissionButtonView = view;
    // The debouncing listener ignores a second click that arrives before the first has been
    // handled, so a double tap runs onDecommissionClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onDecommissionClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_commission, "field 'mCommissionButton' and method 'onCommissionClicked'");
    target.mCommissionButton = Utils.castView(view, R.id.button_commission, "field 'mCommissionButton'", Button.class);
    commissionButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCommissionClicked();
      }
    });
    target.mMessageOemCommissioning = Utils.findRequiredViewAsType(source, R.id.msg_oem_commissioning, "field 'mMessageOemCommissioning'", TextView.class);
    target.mNodeInstallStatus = Utils.findRequiredViewAsType(source, R.id.node_install_status, "field 'mNodeInstallStatus'", TextView.class);
    target.mNodeInstallInfoGroup = Utils.findRequiredViewAsType(source, R.id.node_install_info_group, "field 'mNodeInstallInfoGroup'", LinearLayout.class);
    target.mModelEmptyValueLabel = Utils.findRequiredViewAsType(source, R.id.model_empty_value_label, "field 'mModelEmptyValueLabel'", TextView.class);
    target.mModelValueGroup = Utils.findRequiredViewAsType(source, R.id.model_value_group, "field 'mModelValueGroup'", LinearLayout.class);
    target.mModelValue = Utils.findRequiredViewAsType(source, R.id.model_value, "field 'mModelValue'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_model, "field 'mButtonModel' and method 'onChooseClicked'");
    target.mButtonModel = Utils.castView(view, R.id.button_model, "field 'mButtonModel'", Button.class);
    modelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // This is the only handler that receives the clicked view, matching the signature of
        // onChooseClicked(View).
        target.onChooseClicked(clicked);
      }
    });
    // The scan button has no field; only its click listener is bound.
    view = Utils.findRequiredView(source, R.id.button_scan, "method 'onScanClicked'");
    scanButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onScanClicked();
      }
    });
    // Box views are assigned in order box_0 to box_4, so the array index matches the signal bar
    // index used in onDeviceInfoUpdated.
    target.mBoxes = Utils.arrayOf(
      Utils.findRequiredView(source, R.id.box_0, "field 'mBoxes'"), 
      Utils.findRequiredView(source, R.id.box_1, "field 'mBoxes'"), 
      Utils.findRequiredView(source, R.id.box_2, "field 'mBoxes'"), 
      Utils.findRequiredView(source, R.id.box_3, "field 'mBoxes'"), 
      Utils.findRequiredView(source, R.id.box_4, "field 'mBoxes'"));
  }

  @Override
  public void unbind() {
    OemCommissioningEntryScreen target = this.target;
    // A second unbind call throws here, because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStatusText = null;
    target.mStatusProgress = null;
    target.mSerialNumber = null;
    target.mFirmwareVersion = null;
    target.mAssetId = null;
    target.mRecordAssetId = null;
    target.mOemCommissioningGroup = null;
    target.mDecommissionButton = null;
    target.mCommissionButton = null;
    target.mMessageOemCommissioning = null;
    target.mNodeInstallStatus = null;
    target.mNodeInstallInfoGroup = null;
    target.mModelEmptyValueLabel = null;
    target.mModelValueGroup = null;
    target.mModelValue = null;
    target.mButtonModel = null;
    target.mBoxes = null;

    // Removing each listener drops the listener's reference to the screen, so the views no longer
    // reach it after unbinding.
    decommissionButtonView.setOnClickListener(null);
    decommissionButtonView = null;
    commissionButtonView.setOnClickListener(null);
    commissionButtonView = null;
    modelButtonView.setOnClickListener(null);
    modelButtonView = null;
    scanButtonView.setOnClickListener(null);
    scanButtonView = null;
  }
}
