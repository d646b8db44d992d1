/*
 * Shows a non-cancelable progress dialog for a firmware apply request whose id the caller passes
 * in through the arguments bundle. The base request dialog takes its title, message and request id
 * from the overrides here. The Otto subscriber hands each FirmwareApplyRequest event back to
 * handleRequestResult. On success the back stack returns to the devices list and a confirmation
 * dialog is shown.
 */
package com.brivibex.elstat.app.dialog;

import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.request.RequestError;
import com.brivibex.elstat.request.Requests;
import com.squareup.otto.Subscribe;

public class ApplyFirmwareDialog extends RequestDialog<Requests.FirmwareApplyRequest> {

    public static ApplyFirmwareDialog newInstance(int requestId) {
        ApplyFirmwareDialog dialog = new ApplyFirmwareDialog();
        Bundle args = new Bundle();
        args.putInt("requestId", requestId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }

    @Override
    protected String getMessage() {
        return getString(R.string.msg_applying_firmware);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.title_dialog_firmware);
    }

    @Override
    protected int startRequest() {
        // No request is started here; the id given to newInstance is returned unchanged, the same
        // value getInitialRequestId reports.
        return getArguments().getInt("requestId");
    }

    @Override
    protected int getInitialRequestId() {
        return getArguments().getInt("requestId");
    }

    @Override
    protected boolean onRequestError(RequestError error) {
        return false;
    }

    @Override
    protected void onRequestSuccess(Requests.FirmwareApplyRequest request) {
        // Flag 0 pops every entry above the devices-list entry and keeps that entry itself.
        getFragmentManager().popBackStack(getString(R.string.FRAGMENT_TAG_DEVICES_LIST), 0);
        dismiss();
        new MaterialDialog.Builder(getActivity())
                .title(R.string.title_dialog_firmware)
                .content(R.string.msg_firmware_applied)
                .positiveText(android.R.string.ok)
                .show();
    }

    @Subscribe
    public void onRequest(Requests.FirmwareApplyRequest request) {
        handleRequestResult(request, true);
    }
}
