/*
 * Connects DashboardFragment's annotated fields and click handlers to the views of its inflated
 * layout. The constructor finds each required view by id, casts it to the field's type, stores it
 * on the target and attaches click listeners that call the target's handler methods. A view that
 * is missing or of the wrong type makes the lookup throw with the quoted field or method
 * description. unbind reverses all of this once, clearing fields and listeners.
 */
package com.brivibex.elstat.app.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.widget.CircularColorProgressView;

public class DashboardFragment_ViewBinding implements Unbinder {
  /**
   * Holds the bound fragment until unbind; null means the bindings are cleared.
   */
  private DashboardFragment target;

  /**
   * These views are kept only so unbind can remove their click listeners.
   */
  private View cloudSyncProgressView;
  private View coolersProgressView;
  private View devicesListButtonView;

  public DashboardFragment_ViewBinding(final DashboardFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.cloud_sync_progress, "field 'mCloudSyncProgress' and method 'onCloudSyncProgressClicked'");
    target.mCloudSyncProgress = Utils.castView(view, R.id.cloud_sync_progress, "field 'mCloudSyncProgress'", CircularColorProgressView.class);
    cloudSyncProgressView = view;
    // DebouncingOnClickListener drops a repeat click that arrives before the previous click has
    // been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCloudSyncProgressClicked();
      }
    });
    // The coolers widget is both a field and a click target, and it calls the same handler as
    // button_devices_list.
    view = Utils.findRequiredView(source, R.id.coolers_progress, "field 'mCoolersProgress' and method 'onDevicesListButtonClicked'");
    target.mCoolersProgress = Utils.castView(view, R.id.coolers_progress, "field 'mCoolersProgress'", CircularColorProgressView.class);
    coolersProgressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onDevicesListButtonClicked();
      }
    });
    target.mUserInfoText = Utils.findRequiredViewAsType(source, R.id.user_info_text, "field 'mUserInfoText'", LinearLayout.class);
    target.mUserInfoProgress = Utils.findRequiredViewAsType(source, R.id.user_info_progress, "field 'mUserInfoProgress'", ProgressBar.class);
    target.mGreetings = Utils.findRequiredViewAsType(source, R.id.greetings, "field 'mGreetings'", TextView.class);
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'mEmail'", TextView.class);
    target.mCompany = Utils.findRequiredViewAsType(source, R.id.company, "field 'mCompany'", TextView.class);
    target.mFullName = Utils.findRequiredViewAsType(source, R.id.full_name, "field 'mFullName'", TextView.class);
    target.mAppVersion = Utils.findRequiredViewAsType(source, R.id.app_version, "field 'mAppVersion'", TextView.class);
    // This button is wired only to the method; no fragment field holds it.
    view = Utils.findRequiredView(source, R.id.button_devices_list, "method 'onDevicesListButtonClicked'");
    devicesListButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onDevicesListButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    DashboardFragment target = this.target;
    // A second unbind fails here because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Cleared first so any later unbind call fails fast.
    this.target = null;

    target.mCloudSyncProgress = null;
    target.mCoolersProgress = null;
    target.mUserInfoText = null;
    target.mUserInfoProgress = null;
    target.mGreetings = null;
    target.mEmail = null;
    target.mCompany = null;
    target.mFullName = null;
    target.mAppVersion = null;

    // Removing the listeners ends the views' references to the fragment through their click
    // handlers.
    cloudSyncProgressView.setOnClickListener(null);
    cloudSyncProgressView = null;
    coolersProgressView.setOnClickListener(null);
    coolersProgressView = null;
    devicesListButtonView.setOnClickListener(null);
    devicesListButtonView = null;
  }
}
