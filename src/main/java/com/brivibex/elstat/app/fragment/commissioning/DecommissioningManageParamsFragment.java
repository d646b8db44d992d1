/*
 * Runs one decommissioning step: it connects to a device, then asks the commissioning controller
 * to store its parameters in the decommission config, showing progress and time left as it goes.
 * Results arrive as Otto events, and each handler matches them by request id. A successful
 * connection triggers the parameter request, and a successful parameter request reveals the
 * continue group. Tapping continue advances to DecommissioningCleanUpFragment as the next step.
 * Both request ids survive recreation through saved state, so onResume re-posts an existing
 * request instead of starting a duplicate. Back navigation and the home-as-up button are both
 * disabled.
 */
package com.brivibex.elstat.app.fragment.commissioning;

import android.os.Build;
import android.os.Bundle;
import android.transition.Slide;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivibex.elstat.app.dialog.commissioning.ControllerCloningBleErrorDialogBuilder;
import com.brivibex.elstat.app.fragment.BaseFragment;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.commissioning.CommissioningType;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.request.BasicRequest;
import com.brivibex.elstat.request.RequestError;
import com.brivibex.elstat.request.Requests;
import com.brivibex.elstat.widget.CircularColorProgressView;
import com.google.common.base.Objects;
import com.squareup.otto.Subscribe;

import org.parceler.Parcels;

public class DecommissioningManageParamsFragment extends BaseFragment {
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String KEY_NEXO_IDENTIFIER = "nexoIdentifier";
    private static final String KEY_ASSET_ID = "customerAssetId";
    private static final String KEY_COMMISSIONING_TYPE = "commissioningType";
    private static final String DECOMMISSION_KEY_STEP_INDEX = "stepIndex";
    private static final String DECOMMISSION_KEY_STEPS_COUNT = "stepsCount";

    /**
     * Saved-state keys for the two request ids. Arguments cannot hold these because the ids are
     * only known after the requests start.
     */
    private static final String KEY_MANAGE_PARAMS_REQUEST_ID = "mManageParamsRequestId";
    private static final String KEY_CONNECT_DEVICE_REQUEST_ID = "mConnectDeviceRequestId";

    @BindView(R.id.progress)
    CircularColorProgressView mProgress;

    @BindView(R.id.progress_text)
    TextView mProgressText;

    @BindView(R.id.continue_group)
    LinearLayout mContinueGroup;

    @BindView(R.id.sync_time_left_text)
    TextView mSyncTimeLeftText;

    /**
     * Both ids default to 0 until a request is started or restored. Incoming events are accepted
     * only when their id equals one of these.
     */
    private int mManageParamsRequestId;
    private int mConnectDeviceRequestId;
    private NexoIdentifier mNexoIdentifier;
    private String mCustomerAssetId;
    private CommissioningType commissioningType;
    private int mStepIndex;
    private int mStepsCount;

    /**
     * Arguments go in a Bundle so the platform can recreate the fragment with them. The identifier
     * is wrapped by Parcels so it can be stored as a Parcelable.
     */
    public static DecommissioningManageParamsFragment newInstance(final NexoIdentifier nexoIdentifier, String customerAssetId,
                                                                  CommissioningType commissioningType, int stepIndex, int stepsCount) {
        final DecommissioningManageParamsFragment fragment = new DecommissioningManageParamsFragment();
        final Bundle b = new Bundle();
        b.putParcelable(KEY_NEXO_IDENTIFIER, Parcels.wrap(nexoIdentifier));
        b.putString(KEY_ASSET_ID, customerAssetId);
        b.putSerializable(KEY_COMMISSIONING_TYPE, commissioningType);
        b.putInt(DECOMMISSION_KEY_STEP_INDEX, stepIndex);
        b.putInt(DECOMMISSION_KEY_STEPS_COUNT, stepsCount);

        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are read on every creation. The request ids are read only when restoring, so a
        // fresh fragment starts with both at 0.
        mNexoIdentifier = Parcels.unwrap(getArguments().getParcelable(KEY_NEXO_IDENTIFIER));
        mCustomerAssetId = getArguments().getString(KEY_ASSET_ID);
        commissioningType = (CommissioningType) getArguments().getSerializable(KEY_COMMISSIONING_TYPE);
        mStepIndex = getArguments().getInt(DECOMMISSION_KEY_STEP_INDEX);
        mStepsCount = getArguments().getInt(DECOMMISSION_KEY_STEPS_COUNT);

        if (null != savedInstanceState) {
            mManageParamsRequestId = savedInstanceState.getInt(KEY_MANAGE_PARAMS_REQUEST_ID);
            mConnectDeviceRequestId = savedInstanceState.getInt(KEY_CONNECT_DEVICE_REQUEST_ID);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Persisting the ids lets the recreated fragment find its in-flight requests through
        // containsRequest.
        outState.putInt(KEY_MANAGE_PARAMS_REQUEST_ID, mManageParamsRequestId);
        outState.putInt(KEY_CONNECT_DEVICE_REQUEST_ID, mConnectDeviceRequestId);
    }

    @Override
    protected int getTitleId() {
        return R.string.title_fragment_decommissioning;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return false;
    }

    @Override
    public boolean allowsBack() {
        return false;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_decommissioning_manage_params, container, false);
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The subtitle shows the step position, for example index 2 and count 5 formatted into the
        // stub string as "2" and "5".
        if (null != getAppCompatActivity().getSupportActionBar()) {
            getAppCompatActivity().getSupportActionBar().setSubtitle(
                    getString(R.string.label_stub_commissioning_step, String.valueOf(mStepIndex),
                            String.valueOf(mStepsCount)));
        }

        // If the parameter request is still known, the connection already succeeded, so
        // reconnecting is skipped. Without an identifier, nothing is started.
        if (getController().getRequestManager().containsRequest(mManageParamsRequestId)) {
            startManageParams();
        } else if (null != mNexoIdentifier) {
            connectDevice();
        }
    }

    private void connectDevice() {
        // Re-posts the known request rather than starting a second connection attempt for the same
        // device.
        if (getController().getRequestManager().containsRequest(mConnectDeviceRequestId)) {
            getController().getRequestManager().postRequestById(mConnectDeviceRequestId);
        } else {
            mConnectDeviceRequestId = getController().getDeviceConnectionController().connectDevice(mNexoIdentifier);
        }
    }

    private void startManageParams() {
        if (getController().getRequestManager().containsRequest(mManageParamsRequestId)) {
            getController().getRequestManager().postRequestById(mManageParamsRequestId);
        } else {
            // Only a new request resets the ring to 0. A re-posted one keeps whatever progress its
            // events report.
            mManageParamsRequestId = getController().getCommissioningController()
                    .requestStoreParamsInDecommissionConfig(mNexoIdentifier, mCustomerAssetId);
            mProgress.setProgress(0);
        }
    }

    @Subscribe
    public void onManageParamsRequest(final Requests.StoreParamsInDecommissionConfigRequest request) {
        // Events for other parameter requests are ignored.
        if (request.getRequestId() == mManageParamsRequestId) {
            final BasicRequest.RequestState state = request.releaseIfFinished(getController());

            // The switch has no default, so any other state leaves the UI unchanged.
            switch (state) {
                case SUCCESS: {
                    mContinueGroup.setVisibility(View.VISIBLE);
                    setSyncTimeLeftVisibility(View.GONE);
                    mProgressText.setText(R.string.downloading_parameters);
                    // The normalized progress is scaled to percent: 0.42 becomes 42.0.
                    mProgress.setProgressPercents((float) (request.getFirstValue().getProgressNormalized() *
                            100.0));
                    break;
                }

                case LOADING: {
                    mContinueGroup.setVisibility(View.GONE);
                    setSyncTimeLeftVisibility(View.VISIBLE);
                    mProgressText.setText(R.string.downloading_parameters);
                    mProgress.setProgressPercents((float) (request.getFirstValue().getProgressNormalized() *
                            100.0));

                    // When the remaining time is unknown, the short no-data label is shown.
                    // Otherwise the seconds are shown as a number, for example 95 becomes "95".
                    mSyncTimeLeftText.setText(getString(R.string.label_stub_sync_in_progress_time_left,
                            request.getFirstValue().isRemainingTimeUnknown() ? getString(R.string.label_no_data_short) : Long.toString(
                                    request.getFirstValue().getRemainingTimeSeconds())));
                    break;
                }

                case ERROR: {
                    mContinueGroup.setVisibility(View.GONE);
                    setSyncTimeLeftVisibility(View.GONE);
                    mProgressText.setText(R.string.downloading_parameters);
                    mProgress.setProgressPercents(0);
                    showRequestError(request.getError());
                    break;
                }
            }
        }
    }

    @Subscribe
    public void onConnectDeviceRequest(final Requests.ConnectDeviceRequest request) {

        // The event is accepted if it is this fragment's own connect request, or if it carries a
        // second value for the same device. Objects.equal makes the comparison tolerate a null
        // identifier.
        if (request.getRequestId() != mConnectDeviceRequestId
                && !(null != request.getSecondValue() && Objects.equal(mNexoIdentifier,
                request.getSecondValue().getNexoIdentifier()))) {
            return;
        }

        // Only a request this fragment started is released when finished. For a request started
        // elsewhere, the state is just read.
        final BasicRequest.RequestState state = request.getRequestId() == mConnectDeviceRequestId ?
                request.releaseIfFinished(getController()) : request.getState();

        switch (state) {
            case SUCCESS: {
                mProgress.setProgressPercents(100.0F);
                mProgressText.setText(R.string.label_connected);
                mContinueGroup.setVisibility(View.GONE);
                // After connecting, the parameter step begins. startManageParams re-posts the
                // request if one exists, or starts a new one.
                startManageParams();
                break;
            }

            case LOADING: {
                // Connection progress is scaled the same way: 0.5 becomes 50.
                mProgress.setProgressPercents(request.getFirstValue().getCurrentProgress() * 100.0F);
                mProgressText.setText(R.string.label_connecting_device);
                mContinueGroup.setVisibility(View.GONE);
                break;
            }

            case ERROR: {
                showRequestError(request.getError());
                mContinueGroup.setVisibility(View.GONE);
                break;
            }
        }
    }

    @OnClick(R.id.button_continue)
    public void onContinueClicked() {
        getController().getLogController().logUiTrace(getClass().getSimpleName(), "onContinueClicked");

        // The next fragment receives step index plus one, so step 3 of 5 becomes 4 of 5, and it
        // gets the same device, asset and commissioning type.
        replaceFragment(DecommissioningCleanUpFragment.newInstance(mNexoIdentifier, mCustomerAssetId,
                commissioningType, true, mStepIndex + 1, mStepsCount));
    }

    private void showRequestError(RequestError error) {
        // BLE errors open a dialog that carries the device, asset id and commissioning type. All
        // other errors go to the base class showError.
        if (error.isBleError()) {
            new ControllerCloningBleErrorDialogBuilder(error.getType(), mNexoIdentifier, false, true)
                    .withAssetId(mCustomerAssetId)
                    .withCurrentCommissioningType(commissioningType)
                    .build()
                    .show(getFragmentManager(), null);
        } else {
            showError(error);
        }
    }

    private void setSyncTimeLeftVisibility(int visibility){
        // On API 21 and later the visibility change slides within the parent. Earlier versions
        // switch it without animation.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            TransitionManager.beginDelayedTransition((ViewGroup) mSyncTimeLeftText.getParent(), new Slide());
        }
        mSyncTimeLeftText.setVisibility(visibility);
    }
}
