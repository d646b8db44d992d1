/*
 * Connects the fragment's annotated fields and click handlers to the views of an inflated layout,
 * and disconnects them again. The constructor looks up each view by id in source. Required
 * lookups, which throw when the id is missing, cover the back button, upload info, asset and
 * completed circles and their labels. Every other view is optional and its field is left null when
 * absent. The two clickable views are kept so unbind can remove their listeners; unbind clears
 * every field and may run only once.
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

public class CommissioningProcessingFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; setting it to null marks the bindings as cleared.
   */
  private CommissioningProcessingFragment target;

  /**
   * Keeps the back button so unbind can detach its click listener.
   */
  private View view2131755288;

  /**
   * Keeps the continue button for unbind; it stays null when the layout has no continue button.
   */
  private View view2131755290;

  public CommissioningProcessingFragment_ViewBinding(final CommissioningProcessingFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.button_back_to_device_list, "field 'mBackToDeviceListButton' and method 'onGoBackClicked'");
    target.mBackToDeviceListButton = Utils.castView(view, R.id.button_back_to_device_list, "field 'mBackToDeviceListButton'", Button.class);
    view2131755288 = view;
    // The debouncing listener suppresses rapid repeated clicks before calling onGoBackClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGoBackClicked();
      }
    });
    target.mCommissioningUploadInfo = Utils.findRequiredViewAsType(source, R.id.commissioning_upload_info, "field 'mCommissioningUploadInfo'", TextView.class);
    target.mCloningFinishedInfo = Utils.findOptionalViewAsType(source, R.id.cloning_finished_info, "field 'mCloningFinishedInfo'", TextView.class);
    // findViewById may return null here, and castView passes null through. With no continue
    // button, the field stays null and no listener is set, matching the fragment's optional
    // handler.
    view = source.findViewById(R.id.button_continue);
    target.mContinueButton = Utils.castView(view, R.id.button_continue, "field 'mContinueButton'", Button.class);
    if (view != null) {
      view2131755290 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onContinueClicked();
        }
      });
    }
    target.mProgressStageAsset = Utils.findRequiredViewAsType(source, R.id.progress_stage_asset, "field 'mProgressStageAsset'", CircularColorProgressView.class);
    target.mProgressStageCompleted = Utils.findRequiredViewAsType(source, R.id.progress_stage_completed, "field 'mProgressStageCompleted'", CircularColorProgressView.class);
    target.mProgressTextStageCompleted = Utils.findRequiredViewAsType(source, R.id.progress_text_stage_completed, "field 'mProgressTextStageCompleted'", TextView.class);
    target.mProgressTextStageAsset = Utils.findRequiredViewAsType(source, R.id.progress_text_stage_asset, "field 'mProgressTextStageAsset'", TextView.class);
    target.mSyncTimeLeftText = Utils.findOptionalViewAsType(source, R.id.sync_time_left_text, "field 'mSyncTimeLeftText'", TextView.class);
    target.mProgressStageSync = Utils.findOptionalViewAsType(source, R.id.progress_stage_sync, "field 'mProgressStageSync'", CircularColorProgressView.class);
    target.mProgressStageParams = Utils.findOptionalViewAsType(source, R.id.progress_stage_params, "field 'mProgressStageParams'", CircularColorProgressView.class);
    target.mProgressTextStageSync = Utils.findOptionalViewAsType(source, R.id.progress_text_stage_sync, "field 'mProgressTextStageSync'", TextView.class);
    target.mProgressTextStageParams = Utils.findOptionalViewAsType(source, R.id.progress_text_stage_params, "field 'mProgressTextStageParams'", TextView.class);
    // All four arrows are optional, so a layout may contain any subset of them.
    target.mAssetToCompletedArrow = Utils.findOptionalViewAsType(source, R.id.progress_arrow_asset_to_completed, "field 'mAssetToCompletedArrow'", StepProgressArrow.class);
    target.mAssetToSyncArrow = Utils.findOptionalViewAsType(source, R.id.progress_arrow_asset_to_sync, "field 'mAssetToSyncArrow'", StepProgressArrow.class);
    target.mSyncToParamsArrow = Utils.findOptionalViewAsType(source, R.id.progress_arrow_sync_to_params, "field 'mSyncToParamsArrow'", StepProgressArrow.class);
    target.mParamsToCompletedArrow = Utils.findOptionalViewAsType(source, R.id.progress_arrow_params_to_completed, "field 'mParamsToCompletedArrow'", StepProgressArrow.class);
  }

  @Override
  public void unbind() {
    CommissioningProcessingFragment target = this.target;
    // A second call throws. The field is cleared first, so any later call sees the bindings as
    // already gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackToDeviceListButton = null;
    target.mCommissioningUploadInfo = null;
    target.mCloningFinishedInfo = null;
    target.mContinueButton = null;
    target.mProgressStageAsset = null;
    target.mProgressStageCompleted = null;
    target.mProgressTextStageCompleted = null;
    target.mProgressTextStageAsset = null;
    target.mSyncTimeLeftText = null;
    target.mProgressStageSync = null;
    target.mProgressStageParams = null;
    target.mProgressTextStageSync = null;
    target.mProgressTextStageParams = null;
    target.mAssetToCompletedArrow = null;
    target.mAssetToSyncArrow = null;
    target.mSyncToParamsArrow = null;
    target.mParamsToCompletedArrow = null;

    view2131755288.setOnClickListener(null);
    view2131755288 = null;
    // Checked because the continue button may not have been found when binding.
    if (view2131755290 != null) {
      view2131755290.setOnClickListener(null);
      view2131755290 = null;
    }
  }
}
