/*
 * Copies views from an inflated clean-up layout into a DecommissioningCleanUpFragment's fields and
 * routes two button clicks to its handlers. unbind() undoes this by clearing those fields and
 * detaching the listeners. Required lookups fail at bind time if the view is absent or of the
 * wrong type. Optional lookups leave the field null, so a layout without the sync and marker
 * stages or the continue button still binds. The constructor must run before unbind(), and
 * unbind() may run only once.
 */
package com.brivibex.elstat.app.fragment.commissioning;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.widget.CircularColorProgressView;
import com.brivibex.elstat.widget.StepProgressArrow;

/**
 * Exists from bind until unbind and holds the only references it needs to reverse the binding.
 */
public class DecommissioningCleanUpFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind() and then used as the "already unbound" marker, so a second unbind()
   * throws instead of silently passing.
   */
  private DecommissioningCleanUpFragment target;

  /**
   * Kept so unbind() can remove the click listener. It is never null while bound because the back
   * button is a required view.
   */
  private View backToDeviceListView;

  /**
   * Stays null when the layout has no button_continue, which is why unbind() checks it before
   * detaching.
   */
  private View continueView;

  public DecommissioningCleanUpFragment_ViewBinding(final DecommissioningCleanUpFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws with a message naming the field when the id is missing or the
    // view is not of the given class. A mismatched layout therefore fails here rather than later
    // with a null field.
    target.mProgressStageAsset = Utils.findRequiredViewAsType(source, R.id.progress_stage_asset, "field 'mProgressStageAsset'", CircularColorProgressView.class);
    target.mProgressStageCompleted = Utils.findRequiredViewAsType(source, R.id.progress_stage_completed, "field 'mProgressStageCompleted'", CircularColorProgressView.class);
    target.mAssetToCompletedArrow = Utils.findRequiredViewAsType(source, R.id.progress_arrow_asset_to_completed, "field 'mAssetToCompletedArrow'", StepProgressArrow.class);
    target.mDecommissioningUploadInfo = Utils.findRequiredViewAsType(source, R.id.decommissioning_upload_info, "field 'mDecommissioningUploadInfo'", TextView.class);
    // A single lookup serves both the field and the click method, so the failure message names
    // both.
    view = Utils.findRequiredView(source, R.id.button_back_to_device_list, "field 'mBackToDeviceListButton' and method 'onBackToDeviceListClicked'");
    target.mBackToDeviceListButton = Utils.castView(view, R.id.button_back_to_device_list, "field 'mBackToDeviceListButton'", Button.class);
    backToDeviceListView = view;
    // The debouncing listener drops clicks that arrive in quick succession, so a double tap does
    // not run onBackToDeviceListClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackToDeviceListClicked();
      }
    });
    // Plain findViewById because the continue button is optional. When it is absent, the cast
    // yields null and no listener is attached.
    view = source.findViewById(R.id.button_continue);
    target.mButtonContinue = Utils.castView(view, R.id.button_continue, "field 'mButtonContinue'", Button.class);
    if (view != null) {
      continueView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onContinueClicked();
        }
      });
    }
    // Optional lookups return null when the id is not in this layout, so the fragment sees null
    // for each of these views that is missing.
    target.mContinueInfo = Utils.findOptionalViewAsType(source, R.id.continue_info, "field 'mContinueInfo'", TextView.class);
    target.mSyncTimeLeftText = Utils.findOptionalViewAsType(source, R.id.sync_time_left_text, "field 'mSyncTimeLeftText'", TextView.class);
    target.mProgressStageSync = Utils.findOptionalViewAsType(source, R.id.progress_stage_sync, "field 'mProgressStageSync'", CircularColorProgressView.class);
    target.mProgressStageMarkers = Utils.findOptionalViewAsType(source, R.id.progress_stage_markers, "field 'mProgressStageMarkers'", CircularColorProgressView.class);
    target.mSyncToMarkersArrow = Utils.findOptionalViewAsType(source, R.id.progress_arrow_sync_to_markers, "field 'mSyncToMarkersArrow'", StepProgressArrow.class);
    target.mMarkersToAssetArrow = Utils.findOptionalViewAsType(source, R.id.progress_arrow_markers_to_asset, "field 'mMarkersToAssetArrow'", StepProgressArrow.class);
    target.mProgressTextStageSync = Utils.findOptionalViewAsType(source, R.id.progress_text_stage_sync, "field 'mProgressTextStageSync'", TextView.class);
    target.mProgressTextStageMarkers = Utils.findOptionalViewAsType(source, R.id.progress_text_stage_markers, "field 'mProgressTextStageMarkers'", TextView.class);
    target.mProgressTextStageAsset = Utils.findOptionalViewAsType(source, R.id.progress_text_stage_asset, "field 'mProgressTextStageAsset'", TextView.class);
    target.mProgressTextStageCompleted = Utils.findOptionalViewAsType(source, R.id.progress_text_stage_completed, "field 'mProgressTextStageCompleted'", TextView.class);
  }

  @Override
  public void unbind() {
    // The target is copied locally and the field is cleared before anything else, so even a partly
    // failed unbind cannot be repeated.
    DecommissioningCleanUpFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressStageAsset = null;
    target.mProgressStageCompleted = null;
    target.mAssetToCompletedArrow = null;
    target.mDecommissioningUploadInfo = null;
    target.mBackToDeviceListButton = null;
    target.mButtonContinue = null;
    target.mContinueInfo = null;
    target.mSyncTimeLeftText = null;
    target.mProgressStageSync = null;
    target.mProgressStageMarkers = null;
    target.mSyncToMarkersArrow = null;
    target.mMarkersToAssetArrow = null;
    target.mProgressTextStageSync = null;
    target.mProgressTextStageMarkers = null;
    target.mProgressTextStageAsset = null;
    target.mProgressTextStageCompleted = null;

    // Listeners are detached so the views no longer call into a fragment whose fields are now
    // null.
    backToDeviceListView.setOnClickListener(null);
    backToDeviceListView = null;
    // Mirrors the null case in the constructor, where no continue listener was attached.
    if (continueView != null) {
      continueView.setOnClickListener(null);
      continueView = null;
    }
  }
}
