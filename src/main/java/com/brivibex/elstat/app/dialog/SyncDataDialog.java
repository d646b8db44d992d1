/*
 * Runs a foreground data download for the device given at creation and shows its progress in a
 * non-cancelable dialog with a progress bar. Like RequestDialog, it keeps the request id across
 * recreation and, on resume, re-posts a known request or starts a new one. It also moves the bar
 * on LOADING events. On success it notifies the current fragment if that fragment implements
 * OnSyncFinishedListener and then dismisses; on error it dismisses and then shows the error.
 */
package com.brivibex.elstat.app.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivibex.elstat.app.activity.BaseActivity;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.cloud.SyncStats;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.request.BasicRequest;
import com.brivibex.elstat.request.Requests;
import com.squareup.otto.Subscribe;

import org.parceler.Parcels;

public class SyncDataDialog extends BaseDialog {

    private NexoIdentifier nexoIdentifier;

    /**
     * Zero until the first download starts; saved under "mRequestId", a key separate from
     * RequestDialog's.
     */
    private int requestId;

    public static SyncDataDialog newInstance(NexoIdentifier nexoIdentifier) {
        SyncDataDialog dialog = new SyncDataDialog();

        Bundle args = new Bundle();
        args.putParcelable("nexoIdentifier", Parcels.wrap(nexoIdentifier));

        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        nexoIdentifier = Parcels.unwrap(getArguments().getParcelable("nexoIdentifier"));

        // The identifier always comes from the arguments; only the request id depends on saved
        // state.
        if(savedInstanceState != null) {
            requestId = savedInstanceState.getInt("mRequestId");
        }

        setCancelable(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mRequestId", requestId);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext())
                .title(R.string.title_dialog_data_sync)
                .content(R.string.msg_sync_in_progress)
                .progress(false, getResources().getInteger(R.integer.CONFIG_PROGRESS_MAX_VALUE), false)
                .cancelable(false);

        return builder.build();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-posting the known request delivers its current state to onRequest again, so a
        // recreated dialog catches up with a download that was already running.
        if(getController().getRequestManager().containsRequest(requestId)) {
            getController().getRequestManager().postRequestById(requestId);
        } else {
            requestId = getController().getDeviceDataController().downloadData(nexoIdentifier, SyncStats.SyncType.FOREGROUND, true);
        }
    }

    @Subscribe
    public void onRequest(Requests.DataDownloadRequest request) {
        // Other downloads of the same type are ignored.
        if(request.getRequestId() == requestId) {
            BasicRequest.RequestState state = request.releaseIfFinished(getController());
            switch (state) {
                case SUCCESS:
                    // The listener is notified before dismiss, while the dialog is still attached.
                    if(getCurrentBaseFragment() instanceof OnSyncFinishedListener) {
                        ((OnSyncFinishedListener) getCurrentBaseFragment()).onSyncFinished();
                    }
                    dismiss();
                    break;
                case ERROR:
                    // Dismissed first, so the error is shown over the screen rather than over the
                    // progress dialog; this needs the host to be a BaseActivity.
                    dismiss();

                    ((BaseActivity) getActivity()).showError(request.getError());
                    break;
                case LOADING:
                    // The check skips a missing dialog. The bar value is the normalized progress
                    // times the maximum, with the fraction truncated by the int cast; for example,
                    // 0.375 with a maximum of 200 gives 75.
                    if(getDialog() instanceof MaterialDialog) {
                        ((MaterialDialog) getDialog()).setProgress((int) (request.getFirstValue().getProgressNormalized() * (((MaterialDialog) getDialog()).getMaxProgress())));
                    }
                    break;
                // Any other state leaves both the dialog and the request unchanged.
                default:
                    break;
            }
        }
    }

    /**
     * Implemented by fragments that must react once a sync completes successfully.
     */
    public interface OnSyncFinishedListener {
        void onSyncFinished();
    }
}
