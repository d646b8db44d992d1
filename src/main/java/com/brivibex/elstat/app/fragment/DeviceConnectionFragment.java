/*
 * Shared base for screens that show one device's connection and node installation state;
 * subclasses supply the views and the UI changes through the abstract methods. On resume it
 * requests device info or re-posts a pending request, and onGetDeviceRequest turns the result into
 * connected or disconnected UI. While the node reports an installation, updateNodeState starts a
 * node state request, whose result is matched by id in onNodeStateRequest and fed back into
 * updateNodeState. Request ids are kept in the instance state so a recreated fragment follows the
 * same requests. allowsBack removes both requests and disconnects the device.
 */
package com.brivibex.elstat.app.fragment;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brivibex.elstat.controller.FirmwareHelper;
import com.brivibex.elstat.controller.controllers.LogControllerApi;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.NodeState;
import com.brivibex.elstat.model.device.ExpiringData;
import com.brivibex.elstat.model.device.NexoDeviceInfo;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.request.BasicRequest;
import com.brivibex.elstat.request.Event;
import com.brivibex.elstat.request.RequestError;
import com.brivibex.elstat.request.Requests;
import com.google.common.base.Objects;

public abstract class DeviceConnectionFragment extends BaseFragment {

    private NexoDeviceInfo nexoDeviceInfo;
    private FirmwareHelper firmwareHelper;
    private ObjectAnimator progressAnimator;

    /**
     * Set by allowsBack so that the DEVICE_DISCONNECTED event caused by its own disconnect is not
     * shown as an error.
     */
    private boolean leavingScreen;

    /**
     * Request ids start at 0 unless restored. progressMax comes from an integer resource and is
     * the full value of the status bar.
     */
    private int progressMax, deviceInfoRequestId, nodeStateRequestId;

    abstract protected NexoIdentifier getNexoIdentifier();

    abstract protected ProgressBar getStatusProgress();

    abstract protected TextView getNodeInstallStatus();

    abstract protected TextView getStatusText();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        firmwareHelper = new FirmwareHelper(getActivity());
        progressMax = getResources().getInteger(R.integer.CONFIG_PROGRESS_MAX_VALUE);
        if (savedInstanceState != null) {
            // Restoring the ids lets requestDeviceInfo and updateNodeState find a request the
            // request manager still holds, instead of starting a new one.
            deviceInfoRequestId = savedInstanceState.getInt("mDeviceInfoRequestId");
            nodeStateRequestId = savedInstanceState.getInt("mNodeStateRequestId");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mDeviceInfoRequestId", deviceInfoRequestId);
        outState.putInt("mNodeStateRequestId", nodeStateRequestId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not just the first, so returning to the screen refreshes the
        // device state.
        requestDeviceInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops a running progress animation so it does not keep driving the bar while the screen
        // is paused.
        cancelProgressAnimation();
    }

    /**
     * Always returns true, so back is never blocked. Before that it drops both requests and
     * disconnects the device with LEAVING_DEVICE_SCREEN as the cause.
     */
    @Override
    public boolean allowsBack() {
        leavingScreen = true;
        getController().getRequestManager().removeRequest(deviceInfoRequestId);
        getController().getRequestManager().removeRequest(nodeStateRequestId);

        getController().getDeviceConnectionController().disconnectDevice(getNexoIdentifier(), LogControllerApi.OperationCause.LEAVING_DEVICE_SCREEN);

        return true;
    }

    protected abstract void onDeviceInfoUpdated(NexoDeviceInfo nexoDeviceInfo);

    protected abstract void updateConnectionUi(boolean switchOn, boolean animate);

    protected abstract boolean isConnected();

    protected abstract void resetUi();

    protected abstract void hideInstallUi();

    protected abstract void showInstallingUi();

    protected abstract void showInstallFailedUi();

    public void onGetDeviceRequest(Requests.DeviceInfoRequest request) {
        // Handles this fragment's own request, or any other request whose result is for the same
        // device; && binds tighter than ||. Only the own request goes through releaseIfFinished;
        // others are read as they are.
        if (request.getRequestId() == deviceInfoRequestId || request.getFirstValue() != null && Objects.equal(request.getFirstValue().getNexoIdentifier(), getNexoIdentifier())) {
            // States other than SUCCESS and ERROR match no case and leave the UI unchanged.
            final BasicRequest.RequestState requestState = request.getRequestId() == deviceInfoRequestId ? request.releaseIfFinished(getController()) : request.getState();

            switch (requestState) {
                case SUCCESS:
                    final NexoDeviceInfo.NexoDeviceState deviceState = request.getFirstValue().getDeviceState();
                    // CONNECTED, AUTO_COMMISSIONING and SYNCING all count as a live connection;
                    // any other state is handled like a disconnect.
                    if (deviceState == NexoDeviceInfo.NexoDeviceState.CONNECTED || deviceState == NexoDeviceInfo.NexoDeviceState.AUTO_COMMISSIONING || deviceState == NexoDeviceInfo.NexoDeviceState.SYNCING) {
                        setNexoDeviceInfo(request.getFirstValue());
                        // If the subclass already reports a connection, the bar animates to full
                        // and the switch is set without animation. Otherwise the switch is
                        // animated on.
                        if (isConnected()) {
                            animateProgress(progressMax);
                            getStatusText().setText(R.string.label_connected);
                            updateConnectionUi(true, false);
                        } else {
                            updateConnectionUi(true, true);
                        }
                        updateNodeState(nexoDeviceInfo);
                    } else {
                        // device is not connected
                        resetUi();
                        animateProgress(0);
                        showError(new RequestError(RequestError.RequestErrorType.BLE_DISCONNECTED, getNexoIdentifier()));
                    }
                    break;
                case ERROR:
                    resetUi();
                    animateProgress(0);
                    showError(new RequestError(RequestError.RequestErrorType.BLE_DISCONNECTED, getNexoIdentifier()));
                    break;
            }
        }
    }

    public void onNodeStateRequest(Requests.NodeStateRequest nodeStateRequest) {
        // Results for other requests are ignored. An error result is shown, and any other state
        // passes its first value on.
        if (nodeStateRequestId == nodeStateRequest.getRequestId()) {
            if (nodeStateRequest.releaseIfFinished(getController()) == BasicRequest.RequestState.ERROR) {
                showError(nodeStateRequest.getError());
            } else {
                updateNodeState(nodeStateRequest.getFirstValue());
            }
        }
    }

    public void onEvent(Event event) {
        // leavingScreen suppresses this once the user has chosen to leave. Only a disconnect of
        // this fragment's own device is reported.
        if (event.getType() == Event.EventType.DEVICE_DISCONNECTED && !leavingScreen) {
            if (Objects.equal(getNexoIdentifier(), event.getPayload())) {
                showError(new RequestError(RequestError.RequestErrorType.BLE_DISCONNECTED, getNexoIdentifier()));
            }
        }
    }

    private void updateNodeState(final NexoDeviceInfo nexoDeviceInfo) {
        if (this.nexoDeviceInfo != null) {
            this.nexoDeviceInfo = nexoDeviceInfo;
            onDeviceInfoUpdated(this.nexoDeviceInfo);
        }

        // A null node state falls through to the last branch below and is treated like INSTALLED.
        final NodeState nodeState = ExpiringData.getValueOrNull(nexoDeviceInfo.getNodeState());

        if (nodeState != null && nodeState.isInstalling()) {
            showInstallingUi();
            // Only one node state request is kept at a time. A new one starts only when the
            // manager no longer holds the current id, so updates that arrive while installing
            // start a fresh request once the previous one is gone.
            if (!getController().getRequestManager().containsRequest(nodeStateRequestId)) {
                nodeStateRequestId = getController().getCommissioningController().requestNodeState(getNexoIdentifier());
            }
            // The bar is reset to 0 while installing. The detail label is chosen by state, and a
            // state without a case keeps the previous label.
            animateProgress(0);
            getStatusText().setText(getString(R.string.label_node_installation_in_progress));
            switch (nodeState.getState()) {
                case CONTROLLER_REBOOT:
                    getNodeInstallStatus().setText(R.string.label_controller_reboot);
                    break;
                case DETECTING_CONTROLLER:
                    getNodeInstallStatus().setText(R.string.label_detecting_controller);
                    break;
                case FIRMWARE_UPDATE:
                    getNodeInstallStatus().setText(R.string.label_firmware_update);
                    break;
                case INSTALLING_GENERIC:
                    getNodeInstallStatus().setText(R.string.label_node_installation);
                    break;
                case PARAMETER_RESTORE:
                    getNodeInstallStatus().setText(R.string.label_parameters_restore);
                    break;
            }
        } else if (nodeState != null && nodeState.hasFailed()) {
            showInstallFailedUi();
            switch (nodeState.getState()) {
                case INSTALLATION_FAILURE_DETECTION:
                    getNodeInstallStatus().setText(R.string.label_node_installation);
                    showInstallErrorDialog(R.string.label_node_install_fail_detection);
                    break;
                case INSTALLATION_FAILURE_PARAMETERS:
                    getNodeInstallStatus().setText(R.string.label_node_installation);
                    showInstallErrorDialog(R.string.label_node_install_fail_parameters);
                    break;
                case INSTALLATION_FAILURE_REINITIATE:
                    getNodeInstallStatus().setText(R.string.label_node_installation);
                    showInstallErrorDialog(R.string.label_node_install_fail_reinitiate);
                    break;
            }
        } else if (nodeState == null || nodeState.getState() == NodeState.State.INSTALLED) {
            getStatusText().setText(R.string.label_connected);
            hideInstallUi();
            getStatusProgress().setProgress(progressMax);
        }

    }

    /**
     * The dialog cannot be dismissed without pressing OK. OK pops the back stack down to the entry
     * tagged FRAGMENT_TAG_DEVICES_LIST, keeping that entry since the flags are 0, then calls
     * allowsBack to drop the requests and disconnect.
     */
    private void showInstallErrorDialog(int labelId) {
        new MaterialDialog.Builder(getContext()).title(R.string.title_node_installation).content(labelId).cancelable(false).positiveText(R.string.ok).onPositive(
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        getController().getLogController().logUiTrace(DeviceConnectionFragment.class.getSimpleName() + "_Dialog", "onPositiveClick");
                        getFragmentManager().popBackStack(getString(R.string.FRAGMENT_TAG_DEVICES_LIST), 0);
                        allowsBack();
                    }
                }
        ).show();
    }

    /**
     * A null value is ignored, so the earlier device info is kept.
     */
    private void setNexoDeviceInfo(NexoDeviceInfo nexoDeviceInfo) {
        if (nexoDeviceInfo != null) {
            this.nexoDeviceInfo = nexoDeviceInfo;
            onDeviceInfoUpdated(this.nexoDeviceInfo);
        }
    }

    private void requestDeviceInfo() {
        // Reuses a pending request by id while the manager still holds it, for example after
        // recreation with a restored id. A new request starts only otherwise.
        if (!getController().getRequestManager().containsRequest(deviceInfoRequestId)) {
            deviceInfoRequestId = getController().getDeviceInfoController().requestDeviceInfo(getNexoIdentifier());
        } else {
            getController().getRequestManager().postRequestById(deviceInfoRequestId);
        }
    }

    /**
     * Cancels any running animator first, so two animations never drive the progress property at
     * once. With a single value, ObjectAnimator animates from the bar's current progress to the
     * given value. Example: from 0 with to set to progressMax the bar fills; with to set to 0 it
     * empties.
     */
    private void animateProgress(final int to) {
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        progressAnimator = ObjectAnimator.ofInt(getStatusProgress(), "progress", to);
        progressAnimator.start();
    }

    private void cancelProgressAnimation() {
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator = null;
        }
    }

    protected NexoDeviceInfo getNexoDeviceInfo() {
        return nexoDeviceInfo;
    }

    protected FirmwareHelper getFirmwareHelper() {
        return firmwareHelper;
    }

    protected int getProgressMax() {
        return progressMax;
    }
}
