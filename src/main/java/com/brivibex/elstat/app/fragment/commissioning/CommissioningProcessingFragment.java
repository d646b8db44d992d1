/*
 * Shows the progress of one commissioning request and, once it succeeds, offers a way back to the
 * device list or, in cloning mode, on to the device's service screen. A factory method packs the
 * config, type and mode flags into arguments that onCreate reads. onCreateView picks a two-stage
 * or in-store layout from the type, and onResume starts or re-attaches to the request unless it
 * already succeeded. The request id ties the fragment to its request: Otto delivers
 * CommissioningRequest events, onRequest ignores other ids and drives the stage circles, arrows
 * and buttons from the reported stage and progress. The id and the commissioned flag survive
 * recreation through the saved instance state.
 */
package com.brivibex.elstat.app.fragment.commissioning;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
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
import com.brivibex.elstat.app.fragment.DeviceFragment;
import com.brivibex.elstat.app.fragment.ServiceFragment;
import com.brivibex.elstat.controller.controllers.LogControllerApi;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.commissioning.CommissioningConfig;
import com.brivibex.elstat.model.commissioning.CommissioningType;
import com.brivibex.elstat.model.device.DeviceTransferProgressInfo;
import com.brivibex.elstat.request.BasicRequest;
import com.brivibex.elstat.request.Requests;
import com.brivibex.elstat.widget.CircularColorProgressView;
import com.brivibex.elstat.widget.StepProgressArrow;
import com.squareup.otto.Subscribe;

import org.parceler.Parcels;

public class CommissioningProcessingFragment extends BaseFragment {

    /**
     * Each arrow is bound as optional, so it is null when the inflated layout lacks it.
     * resetProgress and handleRequestProgress touch only the arrows that belong to the layout
     * chosen for the current type and beacon flag.
     */
    @BindView(R.id.progress_arrow_asset_to_completed) StepProgressArrow mAssetToCompletedArrow;
    @BindView(R.id.progress_arrow_asset_to_sync) StepProgressArrow mAssetToSyncArrow;
    @BindView(R.id.progress_arrow_params_to_completed) StepProgressArrow mParamsToCompletedArrow;
    @BindView(R.id.progress_arrow_sync_to_params) StepProgressArrow mSyncToParamsArrow;

    /**
     * The back button and the upload info are required bindings, so every layout this fragment
     * inflates must contain them; outside cloning mode they are what appears when commissioning
     * succeeds.
     */
    @BindView(R.id.button_back_to_device_list)
    Button mBackToDeviceListButton;
    @BindView(R.id.commissioning_upload_info)
    TextView mCommissioningUploadInfo;
    /**
     * The cloning info and continue button are optional bindings and may be null, which is why
     * every use of them is null-checked.
     */
    @BindView(R.id.cloning_finished_info)
    TextView mCloningFinishedInfo;
    @BindView(R.id.button_continue)
    Button mContinueButton;

    @BindView(R.id.progress_stage_asset)
    CircularColorProgressView mProgressStageAsset;
    @BindView(R.id.progress_stage_completed)
    CircularColorProgressView mProgressStageCompleted;
    @BindView(R.id.progress_text_stage_completed)
    TextView mProgressTextStageCompleted;
    @BindView(R.id.progress_text_stage_asset)
    TextView mProgressTextStageAsset;

    /**
     * These sync and params views are optional bindings and only the in-store stages write to
     * them; in the two-stage layout they may be null.
     */
    @BindView(R.id.sync_time_left_text) TextView mSyncTimeLeftText;
    @BindView(R.id.progress_stage_sync) CircularColorProgressView mProgressStageSync;
    @BindView(R.id.progress_stage_params) CircularColorProgressView mProgressStageParams;
    @BindView(R.id.progress_text_stage_sync) TextView mProgressTextStageSync;
    @BindView(R.id.progress_text_stage_params) TextView mProgressTextStageParams;

    /**
     * Stays 0 when no "requestId" argument was given, since getInt defaults to 0. It is replaced
     * by the id from requestCommissioning and restored from saved state.
     */
    private int requestId;
    private CommissioningConfig config;
    private CommissioningType type;
    /**
     * Set true on SUCCESS and false on LOADING. It is saved so that onResume does not start a new
     * commissioning after a finished one when the fragment is recreated.
     */
    private boolean commissioned;
    private boolean cloningMode;
    private int stepIndex;
    private int stepsCount;
    /**
     * Forces the two-stage layout whatever the type. It also makes startCommissioning attach a
     * beacon config, and makes stage 0 drive the progress.
     */
    private boolean isBeacon;

    /**
     * cloningMode is stored under "cloningMode". stepIndex and stepsCount are only used
     * for the action bar subtitle, which needs both to be greater than zero.
     */
    public static CommissioningProcessingFragment newCloningInstance(final CommissioningConfig commissioningConfig,
                                                                     final CommissioningType type,
                                                                     int stepIndex, int stepsCount,
                                                                     boolean cloningMode) {
        final CommissioningProcessingFragment fragment = new CommissioningProcessingFragment();
        final Bundle bundle = new Bundle();
        bundle.putParcelable("commissioningConfig", Parcels.wrap(commissioningConfig));
        bundle.putSerializable("commissioningType", type);
        bundle.putBoolean("cloningMode", cloningMode);
        bundle.putInt("stepIndex", stepIndex);
        bundle.putInt("stepsCount", stepsCount);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Leaves out requestId, cloningMode, step values and isBeacon, so onCreate reads 0 and false
     * for them.
     */
    public static CommissioningProcessingFragment newInstance(final CommissioningConfig commissioningConfig, final CommissioningType type) {
        final CommissioningProcessingFragment fragment = new CommissioningProcessingFragment();
        final Bundle bundle = new Bundle();
        bundle.putParcelable("commissioningConfig", Parcels.wrap(commissioningConfig));
        bundle.putSerializable("commissioningType", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Beacon-flagged instances take the two-stage path everywhere, even when the type is an
     * in-store type.
     */
    public static CommissioningProcessingFragment newBeaconInstance(final CommissioningConfig commissioningConfig, final CommissioningType type, final boolean isBeacon) {
        final CommissioningProcessingFragment fragment = new CommissioningProcessingFragment();
        final Bundle bundle = new Bundle();
        bundle.putParcelable("commissioningConfig", Parcels.wrap(commissioningConfig));
        bundle.putSerializable("commissioningType", type);
        bundle.putBoolean("isBeacon", isBeacon);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Lets the fragment follow a request the request manager already holds: startCommissioning
     * reposts that id instead of starting another commissioning.
     */
    public static CommissioningProcessingFragment newInstanceWithRequestId(final CommissioningConfig commissioningConfig, final CommissioningType type, int requestId) {
        final CommissioningProcessingFragment fragment = new CommissioningProcessingFragment();
        final Bundle bundle = new Bundle();
        bundle.putParcelable("commissioningConfig", Parcels.wrap(commissioningConfig));
        bundle.putSerializable("commissioningType", type);
        bundle.putInt("requestId", requestId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read on every creation, then the saved state overrides requestId and
        // commissioned. After recreation the fragment therefore follows the request it started,
        // not the argument value.
        config = Parcels.unwrap(getArguments().getParcelable("commissioningConfig"));
        type = (CommissioningType) getArguments().getSerializable("commissioningType");
        requestId = getArguments().getInt("requestId");
        cloningMode = getArguments().getBoolean("cloningMode", false);
        stepIndex = getArguments().getInt("stepIndex");
        stepsCount = getArguments().getInt("stepsCount");
        isBeacon = getArguments().getBoolean("isBeacon");
        if (savedInstanceState != null) {
            requestId = savedInstanceState.getInt("mRequestId");
            commissioned = savedInstanceState.getBoolean("mCommissioned");
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mRequestId", requestId);
        outState.putBoolean("mCommissioned", commissioned);
    }

    @Override
    public boolean allowsBack() {
        return false;
    }

    @Override
    protected int getTitleId() {
        return R.string.title_fragment_commissioning;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return false;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = null;

        // isBeacon is checked with the OEM types, so a beacon instance always gets the two-stage
        // layout.
        if (type == CommissioningType.PARTIAL_OEM || type == CommissioningType.FULL_OEM || isBeacon) {
            view = inflater.inflate(R.layout.fragment_commissioning_processing_two_stages, container, false);
        } else if (type == CommissioningType.FULL_OEM_AND_STORE || type == CommissioningType.IN_STORE) {
            view = inflater.inflate(R.layout.fragment_commissioning_processing_in_store, container, false);
        }

        ButterKnife.bind(this, view);

        // The controls for the other mode are set GONE so they take no space. The controls for
        // this mode are set INVISIBLE, keeping their space until updateButtonsState reveals them.
        if (cloningMode) {
            if (mCloningFinishedInfo != null) mCloningFinishedInfo.setVisibility(View.INVISIBLE);
            if (mContinueButton != null) mContinueButton.setVisibility(View.INVISIBLE);
            mCommissioningUploadInfo.setVisibility(View.GONE);
            mBackToDeviceListButton.setVisibility(View.GONE);
        } else {
            if (mCloningFinishedInfo != null) mCloningFinishedInfo.setVisibility(View.GONE);
            if (mContinueButton != null) mContinueButton.setVisibility(View.GONE);
            mCommissioningUploadInfo.setVisibility(View.INVISIBLE);
            mBackToDeviceListButton.setVisibility(View.INVISIBLE);
        }

        // Each progress circle is given its label view; the sync and params pair only when the
        // layout has them.
        mProgressStageCompleted.setTextView(mProgressTextStageCompleted);
        mProgressStageAsset.setTextView(mProgressTextStageAsset);
        if (mProgressStageSync != null) mProgressStageSync.setTextView(mProgressTextStageSync);
        if (mProgressStageParams != null) mProgressStageParams.setTextView(mProgressTextStageParams);

        // partial OEM commissioning keeps the layout's default stage texts and progress
        if (type == CommissioningType.FULL_OEM || isBeacon) {
            // The asset stage is drawn complete from the start for every path except partial OEM,
            // so later progress events only move the stages after it.
            mProgressTextStageAsset.setText(R.string.msg_full_oem_commissioning_stage_asset);
            if (isBeacon) {
                mProgressTextStageCompleted.setText(getString(R.string.msg_commissioning_completed));
            } else {
                mProgressTextStageCompleted.setText(R.string.msg_full_oem_commissioning_stage_completed);
            }
            mProgressStageAsset.setProgressPercents(100);
        } else if (type == CommissioningType.FULL_OEM_AND_STORE || type == CommissioningType.IN_STORE) {
            mProgressStageAsset.setProgressPercents(100);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped once commissioning has succeeded, so resuming a finished screen does not run it
        // again. Otherwise a running request is reposted or a new one starts.
        if (!commissioned) {
            startCommissioning();
        }
        // The subtitle needs cloning mode and both step values above zero. For example, stepIndex
        // 2 and stepsCount 3 format the label with "2" and "3".
        if (getAppCompatActivity().getSupportActionBar() != null && cloningMode && stepsCount > 0 && stepIndex > 0) {
            getAppCompatActivity().getSupportActionBar().setSubtitle(getString(R.string
                    .label_stub_commissioning_step, String.valueOf(stepIndex), String.valueOf(stepsCount)));
        }
    }

    private void startCommissioning() {
        // Clears any error dialog left open on the activity before the request is reposted or
        // restarted.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismissErrorDialog();
        }
        // If the manager still holds this id, reposting delivers the request's current state to
        // onRequest without starting a second commissioning. Otherwise the progress views are
        // zeroed and a new request id is stored.
        if (getController().getRequestManager().containsRequest(requestId)) {
            getController().getRequestManager().postRequestById(requestId);
        } else {
            resetProgress();
            // The beacon config is built from the controller identifier and set on the config
            // before the request is made, so the request carries it.
            if (isBeacon) config.setBeacon(config.getNexoController().getNexoIdentifier().createBeaconConfig());
            requestId = getController().getCommissioningController().requestCommissioning(config, type, false);
        }
    }

    /**
     * Before success, the finish controls for the current mode are hidden. After success they
     * become visible, and the sync time text is hidden. A control at full opacity is first set to
     * alpha 0 and then animated to 1. A control whose alpha is not exactly 1 is left as it is, so
     * a fade already running is not restarted.
     */
    private void updateButtonsState() {
        if (cloningMode) {
            if (commissioned) {
                if (mContinueButton != null) {
                    if (mContinueButton.getAlpha() == 1.0f) {
                        mContinueButton.setAlpha(0.0f);
                        mContinueButton.animate().alpha(1.0f).start();
                    }
                    mContinueButton.setVisibility(View.VISIBLE);
                }
                if (mCloningFinishedInfo != null) {
                    if (mCloningFinishedInfo.getAlpha() == 1.0f) {
                        mCloningFinishedInfo.setAlpha(0.0f);
                        mCloningFinishedInfo.animate().alpha(1.0f).start();
                    }
                    mCloningFinishedInfo.setVisibility(View.VISIBLE);
                }
                setSyncTimeLeftVisibility(View.GONE);
            } else {
                if (mContinueButton != null) mContinueButton.setVisibility(View.INVISIBLE);
                if (mCloningFinishedInfo != null) mCloningFinishedInfo.setVisibility(View.INVISIBLE);
            }
        } else {
            if (commissioned) {
                if (mBackToDeviceListButton.getAlpha() == 1.0f) {
                    mBackToDeviceListButton.setAlpha(0.0f);
                    mBackToDeviceListButton.animate().alpha(1.0f).start();
                }
                if (mCommissioningUploadInfo.getAlpha() == 1.0f) {
                    mCommissioningUploadInfo.setAlpha(0.0f);
                    mCommissioningUploadInfo.animate().alpha(1.0f).start();
                }
                mBackToDeviceListButton.setVisibility(View.VISIBLE);
                mCommissioningUploadInfo.setVisibility(View.VISIBLE);
                setSyncTimeLeftVisibility(View.GONE);
            } else {
                mBackToDeviceListButton.setVisibility(View.INVISIBLE);
                mCommissioningUploadInfo.setVisibility(View.INVISIBLE);
            }
        }
    }

    @OnClick(R.id.button_back_to_device_list)
    public void onGoBackClicked() {
        getController().getLogController().logUiTrace(getClass().getSimpleName(), "onGoBackClicked");
        getController().getDeviceConnectionController().disconnectDevice(
                config.getNexoController().getNexoIdentifier(),
                LogControllerApi.OperationCause.LEAVING_COMMISSIONING_SCREEN
        );
        getFragmentManager().popBackStack(
                getString(R.string.FRAGMENT_TAG_DEVICES_LIST),
                0
        );
    }

    @Optional
    @OnClick(R.id.button_continue)
    public void onContinueClicked() {
        getController().getLogController().logUiTrace(getClass().getSimpleName(), "onContinueClicked");
        getFragmentManager().popBackStack(
                getString(R.string.FRAGMENT_TAG_DEVICES_LIST),
                0
        );
        final DeviceFragment deviceFragment = DeviceFragment.newInstance(this.config.getNexoController().getNexoIdentifier());
        getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_NONE).replace(R.id.content_frame, deviceFragment).addToBackStack(null).commit();
        final ServiceFragment serviceFragment = ServiceFragment.newInstance(this.config.getNexoController().getNexoIdentifier(),
                this.config.getCooler().getCustomerAssetId(), this.type);
        getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_NONE).replace(R.id.content_frame, serviceFragment).addToBackStack(null).commit();
        getFragmentManager().executePendingTransactions();
    }

    @Subscribe
    public void onRequest(final Requests.CommissioningRequest request) {
        if (request.getRequestId() == requestId) {
            final BasicRequest.RequestState state = request.releaseIfFinished(getController());
            switch (state) {
                case LOADING:
                    // LOADING resets the flag, so a reposted running request keeps the finish
                    // controls hidden while progress updates.
                    commissioned = false;
                    handleRequestProgress(request);
                    updateButtonsState();
                    break;
                case SUCCESS:
                    commissioned = true;
                    handleRequestProgress(request);
                    updateButtonsState();
                    break;
                case ERROR:
                    // On ERROR the commissioned flag is left unchanged, so the controls reflect
                    // the last known result. A BLE error in cloning mode gets the cloning dialog
                    // with asset id and type and skips the generic showError. Every other error
                    // goes to showError.
                    setSyncTimeLeftVisibility(View.GONE);
                    updateButtonsState();
                    if (request.getError().isBleError() && cloningMode) {
                        new ControllerCloningBleErrorDialogBuilder(
                                request.getError().getType(),
                                config.getNexoController().getNexoIdentifier(),
                                true,
                                false)
                                .withAssetId(config.getCooler().getCustomerAssetId())
                                .withCurrentCommissioningType(type)
                                .build()
                                .show(getFragmentManager(), null);
                        break;
                    }
                    showError(request.getError(), true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Zeroes only the arrows and stages of the layout for the current type and beacon flag. It
     * runs before a new request starts, so progress left from an earlier attempt does not show.
     */
    private void resetProgress() {
        if (type == CommissioningType.PARTIAL_OEM || type == CommissioningType.FULL_OEM || isBeacon) {
            mAssetToCompletedArrow.setArrowProgress(0f);
            mProgressStageCompleted.setProgressPercents(0f);
        } else if (type == CommissioningType.FULL_OEM_AND_STORE || type == CommissioningType.IN_STORE) {
            mAssetToSyncArrow.setArrowProgress(0f);
            mSyncToParamsArrow.setArrowProgress(0f);
            mParamsToCompletedArrow.setArrowProgress(0f);
            mProgressStageSync.setProgressPercents(0f);
            mProgressStageParams.setProgressPercents(0f);
            mProgressStageCompleted.setProgressPercents(0f);
        }
    }

    /**
     * secondValue is the current transfer stage and thirdValue carries the normalized progress,
     * which is scaled by 100. Stage values with no branch change nothing.
     */
    private void handleRequestProgress(final Requests.CommissioningRequest request) {
        final DeviceTransferProgressInfo transferProgressInfo = request.getThirdValue();
        if (isBeacon) {
            if (request.getSecondValue() == 0) {  // current transfer stage
                mAssetToCompletedArrow.startArrowAnimation();
                mProgressStageCompleted.setProgressPercents((float) transferProgressInfo.getProgressNormalized() * 100.0f);
            }
        } else if (type == CommissioningType.PARTIAL_OEM || type == CommissioningType.FULL_OEM) {
            if (request.getSecondValue() == 1) {  // current transfer stage
                mAssetToCompletedArrow.startArrowAnimation();
                mProgressStageCompleted.setProgressPercents((float) transferProgressInfo.getProgressNormalized() * 100.0f);
            }
        } else if (type == CommissioningType.FULL_OEM_AND_STORE || type == CommissioningType.IN_STORE) {
            if (request.getSecondValue() == 1) {  // current transfer stage
                mAssetToSyncArrow.startArrowAnimation();
                // In-store stage 1 fills only the first tenth of the sync circle: normalized 0.5
                // gives 0.5 × 100 × 0.1 = 5 percent.
                mProgressStageSync.setProgressPercents((float) transferProgressInfo.getProgressNormalized() * 100.0f * 0.1f);
            } else if (request.getSecondValue() == 2) {
                setSyncTimeLeftVisibility(View.VISIBLE);
                mAssetToSyncArrow.startArrowAnimation();
                // Shows the remaining seconds as a decimal string, or the short no-data label when
                // the remaining time is unknown.
                mSyncTimeLeftText.setText(getString(R.string.label_stub_sync_in_progress_time_left,
                        transferProgressInfo.isRemainingTimeUnknown()
                                ? getString(R.string.label_no_data_short)
                                : Long.toString(transferProgressInfo.getRemainingTimeSeconds())));
                // Stage 2 maps its progress onto 10 to 100, continuing where stage 1 ended: 0
                // gives 10, 0.5 gives 50 × 0.9 + 10 = 55, and 1 gives 100.
                mProgressStageSync.setProgressPercents((float) transferProgressInfo.getProgressNormalized() * 100.0f * 0.9f + 10.0f);
            } else if (request.getSecondValue() == 3) {
                setSyncTimeLeftVisibility(View.VISIBLE);
                mAssetToSyncArrow.startArrowAnimation();
                mSyncToParamsArrow.startArrowAnimation();
                // At stage 3 the sync stage is shown complete, and the params circle follows the
                // transfer progress.
                mProgressStageSync.setProgressPercents(100);
                mSyncTimeLeftText.setText(getString(R.string.label_stub_sync_in_progress_time_left,
                        transferProgressInfo.isRemainingTimeUnknown()
                                ? getString(R.string.label_no_data_short)
                                : Long.toString(transferProgressInfo.getRemainingTimeSeconds())));
                mProgressStageParams.setProgressPercents((float) transferProgressInfo.getProgressNormalized() * 100.0f);
            } else if (request.getSecondValue() == 4) {
                // At stage 4 the sync and params stages are full and only the completed circle
                // tracks progress. The time-left text is hidden because sync is done.
                setSyncTimeLeftVisibility(View.GONE);
                mParamsToCompletedArrow.startArrowAnimation();
                mAssetToSyncArrow.startArrowAnimation();
                mSyncToParamsArrow.startArrowAnimation();
                mProgressStageSync.setProgressPercents(100);
                mProgressStageParams.setProgressPercents(100);
                mProgressStageCompleted.setProgressPercents((float) transferProgressInfo.getProgressNormalized() * 100.0f);
            }
        }
    }

    /**
     * The text is null in layouts without it, so the call then does nothing. On Lollipop and
     * later, a Slide transition is begun on the parent before the visibility change, so the change
     * is animated. Earlier versions switch instantly.
     */
    private void setSyncTimeLeftVisibility(final int visibility) {
        if (mSyncTimeLeftText != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                TransitionManager.beginDelayedTransition(
                        (ViewGroup) mSyncTimeLeftText.getParent(),
                        new Slide()
                );
            }
            mSyncTimeLeftText.setVisibility(visibility);
        }
    }
}
