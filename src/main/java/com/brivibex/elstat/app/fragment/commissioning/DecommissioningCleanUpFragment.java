/*
 * Shows a device's decommissioning as a chain of progress stages, starting a decommissioning
 * request or reattaching to a running one on every resume, and updating the indicators as request
 * events arrive on the Otto bus. The values passed to newInstance travel in the fragment arguments
 * and are read back in onCreate. Only the request id is written to saved state, so after
 * recreation requestData can pick up the request that is already running. The commissioning type
 * picks the layout: OEM types drive only the asset and completed stages, while other types drive
 * sync, markers, asset and completed. On success the device is disconnected, and the fragment then
 * shows either a continue button (cloning mode) or a back button with upload info.
 */
package com.brivibex.elstat.app.fragment.commissioning;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.transition.Slide;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.brivibex.elstat.app.activity.BaseActivity;
import com.brivibex.elstat.app.dialog.commissioning.ControllerCloningBleErrorDialogBuilder;
import com.brivibex.elstat.app.fragment.BaseFragment;
import com.brivibex.elstat.app.fragment.DevicesListFragmentBuilder;
import com.brivibex.elstat.controller.controllers.LogControllerApi;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.commissioning.CommissioningConfig;
import com.brivibex.elstat.model.commissioning.CommissioningType;
import com.brivibex.elstat.model.commissioning.CoolerConfig;
import com.brivibex.elstat.model.device.DeviceTransferProgressInfo;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.request.Requests;
import com.brivibex.elstat.widget.CircularColorProgressView;
import com.brivibex.elstat.widget.StepProgressArrow;
import com.squareup.otto.Subscribe;

import java.util.Date;
import java.util.TimeZone;

import org.parceler.Parcels;

public class DecommissioningCleanUpFragment extends BaseFragment {

  @BindView(R.id.progress_arrow_markers_to_asset) StepProgressArrow mMarkersToAssetArrow;
  @BindView(R.id.progress_arrow_sync_to_markers) StepProgressArrow mSyncToMarkersArrow;
  @BindView(R.id.progress_arrow_asset_to_completed) StepProgressArrow mAssetToCompletedArrow;

  @BindView(R.id.progress_stage_completed) CircularColorProgressView mProgressStageCompleted;
  @BindView(R.id.progress_stage_asset) CircularColorProgressView mProgressStageAsset;
  @BindView(R.id.progress_stage_markers) CircularColorProgressView mProgressStageMarkers;
  @BindView(R.id.progress_stage_sync) CircularColorProgressView mProgressStageSync;

  @BindView(R.id.progress_text_stage_completed) TextView mProgressTextStageCompleted;
  @BindView(R.id.progress_text_stage_asset) TextView mProgressTextStageAsset;
  @BindView(R.id.progress_text_stage_markers) TextView mProgressTextStageMarkers;
  @BindView(R.id.progress_text_stage_sync) TextView mProgressTextStageSync;

  @BindView(R.id.decommissioning_upload_info) TextView mDecommissioningUploadInfo;
  @BindView(R.id.button_back_to_device_list) Button mBackToDeviceListButton;
  @BindView(R.id.button_continue) Button mButtonContinue;
  @BindView(R.id.continue_info) TextView mContinueInfo;
  @BindView(R.id.sync_time_left_text) TextView mSyncTimeLeftText;


  /**
   * All six fields below are restored from the arguments in onCreate, so they must be set through
   * newInstance.
   */
  private NexoIdentifier nexoIdentifier;
  private String customerAssetId;
  private CommissioningType commissioningType;
  private boolean cloningMode;
  private int stepIndex;
  private int stepsCount;
  /**
   * Id of the decommissioning request in the controller's request manager; it stays 0 on a fresh
   * start and is restored from saved state after recreation.
   */
  private int requestId;

  /**
   * Arguments are used instead of constructor parameters so the values survive when the system
   * recreates the fragment; Parceler wraps nexoIdentifier so it can go into a Bundle.
   */
  public static DecommissioningCleanUpFragment newInstance(NexoIdentifier nexoIdentifier, String customerAssetId, CommissioningType commissioningType, boolean isCloningMode, int stepIndex, int stepsCount) {
    DecommissioningCleanUpFragment fragment = new DecommissioningCleanUpFragment();
    Bundle args = new Bundle();
    args.putParcelable("nexoIdentifier", Parcels.wrap(nexoIdentifier));
    args.putString("customerAssetId", customerAssetId);
    args.putSerializable("commissioningType", commissioningType);
    args.putBoolean("cloningMode", isCloningMode);
    args.putInt("stepIndex", stepIndex);
    args.putInt("stepsCount", stepsCount);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // getArguments() is dereferenced without a check, so a fragment built without newInstance
    // fails here.
    nexoIdentifier = Parcels.unwrap(getArguments().getParcelable("nexoIdentifier"));
    customerAssetId = getArguments().getString("customerAssetId");
    commissioningType = (CommissioningType) getArguments().getSerializable("commissioningType");
    cloningMode = getArguments().getBoolean("cloningMode");
    stepIndex = getArguments().getInt("stepIndex");
    stepsCount = getArguments().getInt("stepsCount");
    // Without saved state requestId keeps its default 0, and requestData then checks the manager
    // for id 0 before starting a new request.
    if (savedInstanceState != null) {
      requestId = savedInstanceState.getInt("mRequestId");
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("mRequestId", requestId);
  }

  @Override
  protected int getTitleId() {
    return R.string.title_fragment_decommissioning;
  }

  @Override
  protected boolean isHomeAsUpEnabled() {
    // Neither up navigation nor back is offered while decommissioning runs; leaving happens only
    // through the buttons shown on completion.
    return false;
  }

  @Override
  public boolean allowsBack() {
    return false;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    int layoutId;
    // Both OEM types share one layout, and every other type, null included, gets the in-store
    // layout.
    if(commissioningType == CommissioningType.FULL_OEM || commissioningType == CommissioningType.PARTIAL_OEM) {
      layoutId = R.layout.fragment_decommissioning_clean_up_oem;
    } else {
      layoutId = R.layout.fragment_decommissioning_clean_up_in_store;
    }
    View view = inflater.inflate(layoutId, container, false);

    ButterKnife.bind(this, view);

    // In cloning mode the upload info and back button are never used and are GONE, while continue
    // and its info are INVISIBLE so they keep their space until showCompletedState reveals them.
    // Outside cloning mode the roles are reversed.
    if(cloningMode) {
      mDecommissioningUploadInfo.setVisibility(View.GONE);
      mBackToDeviceListButton.setVisibility(View.GONE);
      if (mContinueInfo != null) {
        mContinueInfo.setVisibility(View.INVISIBLE);
      }
      if (mButtonContinue != null) {
        mButtonContinue.setVisibility(View.INVISIBLE);
      }
    } else {
      // The asset id is formatted into the HTML string before it is parsed, so any markup inside
      // the id is parsed as well.
      mDecommissioningUploadInfo.setText(Html.fromHtml(getString(R.string.msg_decommissioning_cloud_upload_info, customerAssetId)));
      mDecommissioningUploadInfo.setVisibility(View.INVISIBLE);
      mBackToDeviceListButton.setVisibility(View.INVISIBLE);
      if (mContinueInfo != null) {
        mContinueInfo.setVisibility(View.GONE);
      }
      if (mButtonContinue != null) {
        mButtonContinue.setVisibility(View.GONE);
      }
    }

    // Each progress circle is linked to its label so the circle can update the text itself; sync
    // and markers are null checked before linking.
    mProgressStageCompleted.setTextView(mProgressTextStageCompleted);
    mProgressStageAsset.setTextView(mProgressTextStageAsset);
    if (mProgressStageSync != null) {
      mProgressStageSync.setTextView(mProgressTextStageSync);
    }
    if (mProgressStageMarkers != null) {
      mProgressStageMarkers.setTextView(mProgressTextStageMarkers);
    }

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();

    if (getAppCompatActivity().getSupportActionBar() != null) {
      // For example stepIndex 2 and stepsCount 5 pass "2" and "5" into the step label.
      getAppCompatActivity().getSupportActionBar().setSubtitle(
              getString(R.string.label_stub_commissioning_step, String.valueOf(stepIndex), String.valueOf(stepsCount)));
    }

    // Runs on every resume, so coming back to the fragment reattaches to the running request
    // instead of waiting for an event that was missed while paused.
    requestData();
  }

  private void requestData() {
    // Any error dialog left from an earlier attempt is dismissed before retrying.
    if (getActivity() instanceof BaseActivity) {
      ((BaseActivity) getActivity()).dismissErrorDialog();
    }
    // reattach to the request if it is still known, otherwise start a new one
    if (getController().getRequestManager().containsRequest(requestId)) {
      // The request is re-posted by id and no second decommissioning is started; the progress
      // views are not reset here, so the next event has to repaint them.
      getController().getRequestManager().postRequestById(requestId);
    } else {
      // Progress is cleared only when a new request starts; this needs the views from
      // onCreateView, which has run by the time onResume is called.
      resetProgress();
      requestId = getController().getCommissioningController().requestDecommissioning(nexoIdentifier, customerAssetId);
    }
  }

  @Subscribe
  public void onRequest(Requests.DecommissioningRequest request) {
    if (request.getRequestId() != requestId){
      return;
    }
    // The state returned by releaseIfFinished picks the branch; LOADING and SUCCESS both repaint
    // the stages, so the final percentages show before the completed state.
    switch (request.releaseIfFinished(getController())) {
      case LOADING:
        updateProgress(request);
        break;
      case SUCCESS:
        updateProgress(request);
        // The device is disconnected only when an identifier was supplied; the completed state is
        // shown either way.
        if(nexoIdentifier != null) {
          getController().getDeviceConnectionController().disconnectDevice(nexoIdentifier, LogControllerApi.OperationCause.DECOMMISSIONING_FINISHED);
        }
        showCompletedState();
        break;
      case ERROR:
        // The time-left line is hidden on any error before the error is reported.
        setSyncTimeLeftVisibility(View.GONE);
        // A BLE error in cloning mode opens a dedicated dialog that carries the asset id and the
        // current commissioning type; every other error goes to showError.
        if(request.getError().isBleError() && cloningMode) {
          new ControllerCloningBleErrorDialogBuilder(request.getError().getType(), nexoIdentifier, false, false)
                .withAssetId(customerAssetId)
                .withCurrentCommissioningType(commissioningType)
                .build().show(getFragmentManager(), null);
        } else {
          showError(request.getError(), true);
        }
        break;
      default:
        break;
    }
  }

  @OnClick(R.id.button_back_to_device_list)
  public void onBackToDeviceListClicked() {
    getController().getLogController().logUiTrace(getClass().getSimpleName(), "onBackToDeviceListClicked");

    // Flag 0 pops every entry above the devices list entry and keeps that entry itself, so the
    // list becomes visible again.
    getFragmentManager().popBackStack(getString(R.string.FRAGMENT_TAG_DEVICES_LIST), 0);
  }

  @Optional
  @OnClick(R.id.button_continue)
  public void onContinueClicked() {
    getController().getLogController().logUiTrace(getClass().getSimpleName(), "onContinueClicked");
    // A fresh config is built for the next cloning step, carrying the current time, the local UTC
    // offset and a cooler that holds only the customer asset id.
    CommissioningConfig commissioningConfig = new CommissioningConfig();
    commissioningConfig.setPeriodTimeUTC(new Date());
    // offset in minutes
    commissioningConfig.setUtcOffSet(TimeZone.getDefault().getOffset(commissioningConfig.getPeriodTimeUTC().getTime()) / 60000);
    commissioningConfig.setCooler(new CoolerConfig());
    commissioningConfig.getCooler().setCustomerAssetId(customerAssetId);

    // The device list opens in cloning mode as the next step: stepIndex 2 of 5 becomes 3 of 5.
    replaceFragment(new DevicesListFragmentBuilder()
            .setCloningMode(true)
            .setCommissioningConfig(commissioningConfig)
            .setStepIndex(Integer.valueOf(stepIndex + 1))
            .setStepCount(Integer.valueOf(stepsCount))
            .build());
  }

  /**
   * Each view fades in from alpha 0 only when its alpha is exactly 1; an alpha below 1 means a
   * fade is already running, so it is not restarted. The view is made visible either way.
   */
  private void showCompletedState() {
    if (cloningMode) {
      if (mButtonContinue != null) {
        if (mButtonContinue.getAlpha() == 1f) {
          mButtonContinue.setAlpha(0f);
          mButtonContinue.animate().alpha(1f).start();
        }
        mButtonContinue.setVisibility(View.VISIBLE);
      }
      if (mContinueInfo != null) {
        if (mContinueInfo.getAlpha() == 1f) {
          mContinueInfo.setAlpha(0f);
          mContinueInfo.animate().alpha(1f).start();
        }
        mContinueInfo.setVisibility(View.VISIBLE);
      }
      setSyncTimeLeftVisibility(View.GONE);
    } else {
      if (mBackToDeviceListButton.getAlpha() == 1f) {
        mBackToDeviceListButton.setAlpha(0f);
        mBackToDeviceListButton.animate().alpha(1f).start();
      }
      if (mDecommissioningUploadInfo.getAlpha() == 1f) {
        mDecommissioningUploadInfo.setAlpha(0f);
        mDecommissioningUploadInfo.animate().alpha(1f).start();
      }
      mBackToDeviceListButton.setVisibility(View.VISIBLE);
      mDecommissioningUploadInfo.setVisibility(View.VISIBLE);
      setSyncTimeLeftVisibility(View.GONE);
    }
  }

  // stages: 1 = sync, 2 = markers, 3 = asset, 4 = completed
  private void updateProgress(Requests.DecommissioningRequest request) {
    // The first value is the stage number and the second holds that stage's progress. A normalized
    // progress of 0.35 becomes 35 percent on the circle.
    DeviceTransferProgressInfo progressInfo = request.getSecondValue();
    // OEM layouts have only the asset and completed stages, so stages 1 and 2 are ignored for
    // them.
    if (commissioningType == CommissioningType.FULL_OEM || commissioningType == CommissioningType.PARTIAL_OEM) {
      if (request.getFirstValue().intValue() == 3) {
        mProgressStageAsset.setProgressPercents((float) progressInfo.getProgressNormalized() * 100);
      } else if (request.getFirstValue().intValue() == 4) {
        mAssetToCompletedArrow.startArrowAnimation();
        mProgressStageAsset.setProgressPercents(100);
        mProgressStageCompleted.setProgressPercents(100);
      }
    } else if (request.getFirstValue().intValue() == 1) {
      setSyncTimeLeftVisibility(View.VISIBLE);
      // The remaining seconds are shown as a number, or as the short no-data label when the
      // remaining time is unknown.
      mSyncTimeLeftText.setText(getString(R.string.label_stub_sync_in_progress_time_left,
              progressInfo.isRemainingTimeUnknown() ? getString(R.string.label_no_data_short) : Long.toString(progressInfo.getRemainingTimeSeconds())));
      mProgressStageSync.setProgressPercents((float) progressInfo.getProgressNormalized() * 100);
    } else if (request.getFirstValue().intValue() == 2) {
      setSyncTimeLeftVisibility(View.GONE);
      mSyncToMarkersArrow.startArrowAnimation();
      mProgressStageSync.setProgressPercents(100);
      mProgressStageMarkers.setProgressPercents((float) progressInfo.getProgressNormalized() * 100);
    } else if (request.getFirstValue().intValue() == 3) {
      // Earlier arrows are restarted and earlier stages forced to 100, so a first event at a later
      // stage, for example after reattaching during stage 3, still fills in every step before it.
      mMarkersToAssetArrow.startArrowAnimation();
      mSyncToMarkersArrow.startArrowAnimation();
      mProgressStageSync.setProgressPercents(100);
      mProgressStageMarkers.setProgressPercents(100);
      mProgressStageAsset.setProgressPercents((float) progressInfo.getProgressNormalized() * 100);
    } else if (request.getFirstValue().intValue() == 4) {
      mAssetToCompletedArrow.startArrowAnimation();
      mMarkersToAssetArrow.startArrowAnimation();
      mSyncToMarkersArrow.startArrowAnimation();
      mProgressStageSync.setProgressPercents(100);
      mProgressStageMarkers.setProgressPercents(100);
      mProgressStageAsset.setProgressPercents(100);
      // The completed circle tracks the request's own progress in stage 4 instead of jumping
      // straight to 100.
      mProgressStageCompleted.setProgressPercents((float) progressInfo.getProgressNormalized() * 100);
    }
  }

  /**
   * Null checked for layouts without the time-left text; on Lollipop and later the change slides
   * within the text's parent instead of appearing suddenly.
   */
  private void setSyncTimeLeftVisibility(int visibility) {
    if (mSyncTimeLeftText != null) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        TransitionManager.beginDelayedTransition((ViewGroup) mSyncTimeLeftText.getParent(), new Slide());
      }
      mSyncTimeLeftText.setVisibility(visibility);
    }
  }

  /**
   * Only the views used by the current layout type are reset, matching what updateProgress drives
   * for that type.
   */
  private void resetProgress() {
    if(commissioningType == CommissioningType.FULL_OEM || commissioningType == CommissioningType.PARTIAL_OEM) {
      mAssetToCompletedArrow.setArrowProgress(0);
      mProgressStageAsset.setProgressPercents(0);
      mProgressStageCompleted.setProgressPercents(0);
    } else {
      mSyncToMarkersArrow.setArrowProgress(0);
      mMarkersToAssetArrow.setArrowProgress(0);
      mAssetToCompletedArrow.setArrowProgress(0);
      mProgressStageSync.setProgressPercents(0);
      mProgressStageMarkers.setProgressPercents(0);
      mProgressStageAsset.setProgressPercents(0);
      mProgressStageCompleted.setProgressPercents(0);
    }
  }
}
