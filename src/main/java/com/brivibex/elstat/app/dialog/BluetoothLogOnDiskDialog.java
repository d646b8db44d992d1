/*
 * Saves the Bluetooth log to storage through the log controller while a progress dialog shows,
 * then reports the result in a new dialog. Its Otto subscriber passes each SaveBleLogOnDiskRequest
 * event to the base class's handleRequestResult.
 */
package com.brivibex.elstat.app.dialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.request.RequestError;
import com.brivibex.elstat.request.Requests;
import com.squareup.otto.Subscribe;

/**
 * Saves the Bluetooth log on disk.
 */
public class BluetoothLogOnDiskDialog extends RequestDialog<Requests.SaveBleLogOnDiskRequest> {
    public static BluetoothLogOnDiskDialog newInstance() {
        return new BluetoothLogOnDiskDialog();
    }

    @Override
    protected String getMessage() {
        return getString(R.string.msg_dialog_saving_log_on_disk);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.title_dialog_save_on_disk);
    }

    @Override
    protected int startRequest() {
        return getController().getLogController().saveLogOnDisk();
    }

    @Override
    protected boolean onRequestError(RequestError error) {
        // Errors get no extra handling here; the method returns false.
        return false;
    }

    @Override
    protected void onRequestSuccess(Requests.SaveBleLogOnDiskRequest request) {
        // The request's first value is formatted into the success text; the title reuses the
        // progress message string.
        new MaterialDialog.Builder(getActivity())
                .title(R.string.msg_dialog_saving_log_on_disk)
                .content(getString(R.string.msg_dialog_saving_log_on_disk_success_stub, request.getFirstValue()))
                .positiveText(android.R.string.ok)
                .show();
    }

    @Subscribe
    public void onRequest(Requests.SaveBleLogOnDiskRequest request) {
        handleRequestResult(request, true);
    }
}
