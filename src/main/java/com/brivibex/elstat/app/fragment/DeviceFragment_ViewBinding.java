/*
 * Wires a DeviceFragment to the views of its inflated layout. The constructor looks up each view
 * by resource id and stores it in the fragment's fields. It also attaches click listeners to
 * thirteen clickable views, so each click calls a matching handler method on the fragment. The
 * binding keeps the fragment and the clickable views in its own fields, so that unbind can later
 * clear the fragment's view fields and detach every listener, after which the instance cannot be
 * unbound again.
 */
package com.brivibex.elstat.app.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivibex.elstat.live.oem.R;

/**
 * Implements Unbinder so the fragment can hold this object and call unbind when its views go away;
 * one instance serves one bind and one unbind.
 */
public class DeviceFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled in; unbind sets it to null, which is how a second unbind call
   * is detected.
   */
  private DeviceFragment target;

  /**
   * The thirteen fields from here keep each clickable view only so that unbind can remove its
   * listener after the fragment's own fields have been cleared.
   */
  private View deviceButtonView;
  private View serviceButtonView;
  private View upgradeButtonView;
  private View historyButtonView;
  private View editMetadataButtonView;
  private View commissionButtonView;
  private View updateCommissioningButtonView;
  private View fullOemCommissionButtonView;
  private View oemCommissionButtonView;
  private View inStoreCommissionButtonView;
  private View decommissionButtonView;
  private View extraServiceButtonView;
  private View fullSyncButtonView;

  /**
   * target is final so the anonymous listeners can capture it, and each listener therefore holds a
   * reference to the fragment for as long as it stays attached to its view. source is the root
   * searched for every id, and every lookup is required, so a missing id throws
   * IllegalStateException with a message naming the field; for example, a layout without
   * R.id.status_text fails with "field 'mStatusText'".
   */
  public DeviceFragment_ViewBinding(final DeviceFragment target, View source) {
    this.target = target;

    // Reused holder for each clickable view between its lookup, its cast and its listener
    // registration.
    View view;
    // findRequiredViewAsType both locates the view and casts it, so an absent id or a view of
    // another type raises an exception instead of leaving the field null.
    target.mStatusText = Utils.findRequiredViewAsType(source, R.id.status_text, "field 'mStatusText'", TextView.class);
    target.mTimeText = Utils.findRequiredViewAsType(source, R.id.time_text, "field 'mTimeText'", TextView.class);
    target.mStatusProgress = Utils.findRequiredViewAsType(source, R.id.status_progress, "field 'mStatusProgress'", ProgressBar.class);
    target.mSerialNumber = Utils.findRequiredViewAsType(source, R.id.serial_number, "field 'mSerialNumber'", TextView.class);
    target.mFirmwareVersion = Utils.findRequiredViewAsType(source, R.id.firmware_version, "field 'mFirmwareVersion'", TextView.class);
    target.mBtFirmwareVersion = Utils.findRequiredViewAsType(source, R.id.bt_firmware_version, "field 'mBtFirmwareVersion'", TextView.class);
    target.mBtFirmwareGroup = Utils.findRequiredViewAsType(source, R.id.bt_firmware_group, "field 'mBtFirmwareGroup'", LinearLayout.class);
    target.mLocation = Utils.findRequiredViewAsType(source, R.id.location, "field 'mLocation'", TextView.class);
    target.mAssetId = Utils.findRequiredViewAsType(source, R.id.asset_id, "field 'mAssetId'", TextView.class);
    // Clickable views are looked up untyped first, so the same View can be cast for the fragment
    // field and also kept here for listener removal; the description names both the field and the
    // method, so a failure message points at both bindings that need this view.
    view = Utils.findRequiredView(source, R.id.button_device, "field 'mDeviceButton' and method 'onDeviceButtonClicked'");
    // castView fails with the field's name if the view under this id is not a LinearLayout.
    target.mDeviceButton = Utils.castView(view, R.id.button_device, "field 'mDeviceButton'", LinearLayout.class);
    deviceButtonView = view;
    // DebouncingOnClickListener ignores a click that arrives before the re-enable posted by an
    // earlier handled click from any such listener has run on the main thread, so a rapid double
    // tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onDeviceButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_service, "field 'mServiceButton' and method 'onServiceButtonClicked'");
    target.mServiceButton = Utils.castView(view, R.id.button_service, "field 'mServiceButton'", LinearLayout.class);
    serviceButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onServiceButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_upgrade, "field 'mUpgradeButton' and method 'onUpgradeButtonClicked'");
    target.mUpgradeButton = Utils.castView(view, R.id.button_upgrade, "field 'mUpgradeButton'", LinearLayout.class);
    upgradeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onUpgradeButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_history, "field 'mHistoryButton' and method 'onHistoryButtonClicked'");
    target.mHistoryButton = Utils.castView(view, R.id.button_history, "field 'mHistoryButton'", LinearLayout.class);
    historyButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onHistoryButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_edit_metadata, "field 'mEditMetadataButton' and method 'onEditMetadataClicked'");
    target.mEditMetadataButton = Utils.castView(view, R.id.button_edit_metadata, "field 'mEditMetadataButton'", LinearLayout.class);
    editMetadataButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onEditMetadataClicked();
      }
    });
    // Icons are only stored, not made clickable, so they need no saved view and no listener.
    target.mIconDevice = Utils.findRequiredViewAsType(source, R.id.icon_device, "field 'mIconDevice'", ImageView.class);
    target.mIconHistory = Utils.findRequiredViewAsType(source, R.id.icon_history, "field 'mIconHistory'", ImageView.class);
    target.mIconService = Utils.findRequiredViewAsType(source, R.id.icon_service, "field 'mIconService'", ImageView.class);
    target.mIconUpgrade = Utils.findRequiredViewAsType(source, R.id.icon_upgrade, "field 'mIconUpgrade'", ImageView.class);
    target.mIconFullSync = Utils.findRequiredViewAsType(source, R.id.icon_full_sync, "field 'mIconFullSync'", ImageView.class);
    target.mIconDecomission = Utils.findRequiredViewAsType(source, R.id.icon_decommission, "field 'mIconDecomission'", ImageView.class);
    target.mIconCommission = Utils.findRequiredViewAsType(source, R.id.icon_comission, "field 'mIconCommission'", ImageView.class);
    target.mIconUpdateCommissioning = Utils.findRequiredViewAsType(source, R.id.icon_update_commissioning, "field 'mIconUpdateCommissioning'", ImageView.class);
    target.mIconFullOemCommission = Utils.findRequiredViewAsType(source, R.id.icon_full_oem_commission, "field 'mIconFullOemCommission'", ImageView.class);
    target.mIconOemCommission = Utils.findRequiredViewAsType(source, R.id.icon_oem_comission, "field 'mIconOemCommission'", ImageView.class);
    target.mIconInStoreCommissionButton = Utils.findRequiredViewAsType(source, R.id.icon_in_store_commission, "field 'mIconInStoreCommissionButton'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.button_commission, "field 'mCommissionButton' and method 'onCommissionClicked'");
    target.mCommissionButton = Utils.castView(view, R.id.button_commission, "field 'mCommissionButton'", LinearLayout.class);
    commissionButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onCommissionClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_update_commissioning, "field 'mUpdateCommissioningButton' and method 'onCommissioningUpdateClicked'");
    target.mUpdateCommissioningButton = Utils.castView(view, R.id.button_update_commissioning, "field 'mUpdateCommissioningButton'", LinearLayout.class);
    updateCommissioningButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onCommissioningUpdateClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_full_oem_commission, "field 'mFullOemCommissionButton' and method 'onFullOemCommissionClicked'");
    target.mFullOemCommissionButton = Utils.castView(view, R.id.button_full_oem_commission, "field 'mFullOemCommissionButton'", LinearLayout.class);
    fullOemCommissionButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onFullOemCommissionClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_oem_commission, "field 'mOemCommissionButton' and method 'onOemCommissionClicked'");
    target.mOemCommissionButton = Utils.castView(view, R.id.button_oem_commission, "field 'mOemCommissionButton'", LinearLayout.class);
    oemCommissionButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onOemCommissionClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_in_store_commission, "field 'mInStoreCommissionButton' and method 'onInStoreCommissionClicked'");
    target.mInStoreCommissionButton = Utils.castView(view, R.id.button_in_store_commission, "field 'mInStoreCommissionButton'", LinearLayout.class);
    inStoreCommissionButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onInStoreCommissionClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_decommission, "field 'mDecommissionButton' and method 'onDecommissionClicked'");
    target.mDecommissionButton = Utils.castView(view, R.id.button_decommission, "field 'mDecommissionButton'", LinearLayout.class);
    decommissionButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onDecommissionClicked();
      }
    });
    // Unlike the other action views this one is cast to Button rather than LinearLayout, so the
    // layout must declare a Button or a subclass under this id or binding fails.
    view = Utils.findRequiredView(source, R.id.button_extra_service, "field 'mExtraServiceButton' and method 'onExtraServiceButtonClicked'");
    target.mExtraServiceButton = Utils.castView(view, R.id.button_extra_service, "field 'mExtraServiceButton'", Button.class);
    extraServiceButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onExtraServiceButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_full_sync, "field 'mFullSyncButton' and method 'onFullSyncClicked'");
    target.mFullSyncButton = Utils.castView(view, R.id.button_full_sync, "field 'mFullSyncButton'", LinearLayout.class);
    fullSyncButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onFullSyncClicked();
      }
    });
    // Display-only views, bound like the text fields at the top; unbind clears them but has no
    // listener to detach.
    target.mNodeInstallInfoGroup = Utils.findRequiredViewAsType(source, R.id.node_install_info_group, "field 'mNodeInstallInfoGroup'", LinearLayout.class);
    target.mNodeInstallStatus = Utils.findRequiredViewAsType(source, R.id.node_install_status, "field 'mNodeInstallStatus'", TextView.class);
  }

  /**
   * Reverses the constructor: first clears the fragment's view fields, then detaches every
   * listener and drops the saved views.
   */
  @Override
  public void unbind() {
    DeviceFragment target = this.target;
    // A second call finds target already null and throws, so callers must unbind each binding at
    // most once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared up front so the binding is marked as spent and no longer references the fragment;
    // the local copy is used for the field resets below.
    this.target = null;

    // Nulling the fragment's view fields lets the old view hierarchy be collected while the
    // fragment object lives on; fragment code that reads these fields after unbind will see null.
    target.mStatusText = null;
    target.mTimeText = null;
    target.mStatusProgress = null;
    target.mSerialNumber = null;
    target.mFirmwareVersion = null;
    target.mBtFirmwareVersion = null;
    target.mBtFirmwareGroup = null;
    target.mLocation = null;
    target.mAssetId = null;
    target.mDeviceButton = null;
    target.mServiceButton = null;
    target.mUpgradeButton = null;
    target.mHistoryButton = null;
    target.mEditMetadataButton = null;
    target.mIconDevice = null;
    target.mIconHistory = null;
    target.mIconService = null;
    target.mIconUpgrade = null;
    target.mIconFullSync = null;
    target.mIconDecomission = null;
    target.mIconCommission = null;
    target.mIconUpdateCommissioning = null;
    target.mIconFullOemCommission = null;
    target.mIconOemCommission = null;
    target.mIconInStoreCommissionButton = null;
    target.mCommissionButton = null;
    target.mUpdateCommissioningButton = null;
    target.mFullOemCommissionButton = null;
    target.mOemCommissionButton = null;
    target.mInStoreCommissionButton = null;
    target.mDecommissionButton = null;
    target.mExtraServiceButton = null;
    target.mFullSyncButton = null;
    target.mNodeInstallInfoGroup = null;
    target.mNodeInstallStatus = null;

    // Removing each listener drops the anonymous listener, and with it the fragment reference that
    // the view held through the captured target; each saved view is then nulled so this binding
    // holds no views either.
    deviceButtonView.setOnClickListener(null);
    deviceButtonView = null;
    serviceButtonView.setOnClickListener(null);
    serviceButtonView = null;
    upgradeButtonView.setOnClickListener(null);
    upgradeButtonView = null;
    historyButtonView.setOnClickListener(null);
    historyButtonView = null;
    editMetadataButtonView.setOnClickListener(null);
    editMetadataButtonView = null;
    commissionButtonView.setOnClickListener(null);
    commissionButtonView = null;
    updateCommissioningButtonView.setOnClickListener(null);
    updateCommissioningButtonView = null;
    fullOemCommissionButtonView.setOnClickListener(null);
    fullOemCommissionButtonView = null;
    oemCommissionButtonView.setOnClickListener(null);
    oemCommissionButtonView = null;
    inStoreCommissionButtonView.setOnClickListener(null);
    inStoreCommissionButtonView = null;
    decommissionButtonView.setOnClickListener(null);
    decommissionButtonView = null;
    extraServiceButtonView.setOnClickListener(null);
    extraServiceButtonView = null;
    // Last of the thirteen; after this the binding holds neither the fragment nor any view.
    fullSyncButtonView.setOnClickListener(null);
    fullSyncButtonView = null;
  }
}
