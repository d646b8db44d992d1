/*
 * Writes a list of parameters to a device while showing a non-cancelable progress dialog, then
 * reacts to the outcome. The identifier and list arrive as Parceler-wrapped arguments, and the id
 * of the running update request is kept across instance-state saves. On each resume the dialog
 * either re-posts that request, so onRequest sees its current state again, or starts a new update.
 * onRequest ignores every event whose id differs and drives the progress bar, the success path or
 * the error path.
 */
package com.brivibex.elstat.app.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivibex.elstat.app.activity.BaseActivity;
import com.brivibex.elstat.controller.controllers.LogControllerApi;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.NexoParameter;
import com.brivibex.elstat.model.device.NexoDeviceInfo;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.request.BasicRequest;
import com.brivibex.elstat.request.Requests;
import com.squareup.otto.Subscribe;

import java.util.List;

import org.parceler.Parcels;

public class ApplyParametersDialog extends BaseDialog {

    /**
     * Id of the update request this dialog follows; 0 until one is started in onResume or restored
     * from saved state.
     */
    private int requestId;
    private NexoIdentifier identifier;
    private List<NexoParameter> parameters;

    public static ApplyParametersDialog newInstance(NexoIdentifier identifier, List<NexoParameter> parameterList) {
        ApplyParametersDialog dialogFragment = new ApplyParametersDialog();
        Bundle args = new Bundle();
        args.putParcelable("parameterList", Parcels.wrap(parameterList));
        args.putParcelable("nexoIdentifier", Parcels.wrap(identifier));
        dialogFragment.setArguments(args);

        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parameters = Parcels.unwrap(getArguments().getParcelable("parameterList"));
        identifier = Parcels.unwrap(getArguments().getParcelable("nexoIdentifier"));

        if (savedInstanceState != null) {
            requestId = savedInstanceState.getInt("requestId");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("requestId", requestId);
    }

    @Override
    public Dialog onCreateDialog(Bundle state) {
        setCancelable(false);
        // A determinate progress bar with a maximum of 100, fed by the request's first value.
        return new MaterialDialog.Builder(getActivity())
                .title(R.string.title_dialog_apply_parameters)
                .content(R.string.progress_default)
                .progress(false, 100)
                .build();
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a recreation the restored id may still be known to the request manager, so the
        // request is re-posted instead of starting a second update.
        if (getController().getRequestManager().containsRequest(requestId)) {
            getController().getRequestManager().postRequestById(requestId);
        } else {
            requestId = getController().getDeviceDataController().updateParameters(identifier, parameters);
        }
    }

    @Subscribe
    public void onRequest(Requests.UpdateNexoParameterListRequest request) {
        // We care only about the latest request.
        if (request.getRequestId() == requestId) {
            // The returned state picks one of the three paths below; any other state is ignored.
            BasicRequest.RequestState state = request.releaseIfFinished(getController());
            switch (state) {
                case LOADING:
                    // Progress is set only when getDialog holds the MaterialDialog built in
                    // onCreateDialog.
                    if (getDialog() instanceof MaterialDialog) {
                        ((MaterialDialog) getDialog()).setProgress(request.getFirstValue().intValue());
                    }
                    break;
                case SUCCESS:
                    if (getDialog() instanceof MaterialDialog) {
                        ((MaterialDialog) getDialog()).setProgress(request.getFirstValue().intValue());
                    }
                    dismiss();
                    // After success the device is disconnected and marked RESTARTING, with
                    // PARAMETERES_UPDATE_FINISHED as the logged cause.
                    getController().getDeviceConnectionController().disconnectDevice(identifier, NexoDeviceInfo.NexoDeviceState.RESTARTING, LogControllerApi.OperationCause.PARAMETERES_UPDATE_FINISHED);
                    // Returns to the devices list, keeping that entry, then shows the confirmation
                    // over it.
                    getFragmentManager().popBackStack(getString(R.string.FRAGMENT_TAG_DEVICES_LIST), 0);
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.title_dialog_apply_parameters)
                            .content(R.string.msg_parameters_applied)
                            .positiveText(android.R.string.ok)
                            .show();
                    break;
                case ERROR:
                    // On error the progress dialog closes, and the error is shown only when the
                    // host is a BaseActivity.
                    dismiss();
                    if (getActivity() instanceof BaseActivity) {
                        ((BaseActivity)getActivity()).showError(request.getError());
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
