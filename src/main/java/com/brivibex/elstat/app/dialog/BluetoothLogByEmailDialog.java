/*
 * Exports the Bluetooth log through the log controller under a progress dialog, then hands the
 * result to an e-mail app. The Otto subscriber passes each BleLogForEmailRequest event to the base
 * class's handleRequestResult. onRequestSuccess builds the e-mail intent from the request's two
 * values.
 */
package com.brivibex.elstat.app.dialog;

import android.content.Intent;
import android.net.Uri;

import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.oem.app.activity.ConfigToolMainActivity;
import com.brivibex.elstat.request.RequestError;
import com.brivibex.elstat.request.Requests;
import com.squareup.otto.Subscribe;

/**
 * Reads the Bluetooth log and offers to send it by e-mail.
 */
public class BluetoothLogByEmailDialog extends RequestDialog<Requests.BleLogForEmailRequest> {
    public static BluetoothLogByEmailDialog newInstance() {
        return new BluetoothLogByEmailDialog();
    }

    @Override
    protected String getMessage() {
        return getString(R.string.msg_dialog_reading_log_data);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.title_dialog_send_by_email);
    }

    @Override
    protected int startRequest() {
        return getController().getLogController().exportLogForEmail();
    }

    @Override
    protected boolean onRequestError(RequestError error) {
        return false;
    }

    @Override
    protected void onRequestSuccess(Requests.BleLogForEmailRequest request) {
        // The second value is the recipient address put in a mailto URI, and the first value is
        // attached as EXTRA_STREAM; the chooser lets the user pick the mail app.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", request.getSecondValue(), null));
        intent.putExtra(Intent.EXTRA_STREAM, request.getFirstValue());
        startActivity(Intent.createChooser(intent, getString(R.string.title_chooser_send_log_by_email)));
        // After the chooser opens, the next Wi-Fi turn-off is delayed, but only when hosted by
        // ConfigToolMainActivity.
        if (getActivity() instanceof ConfigToolMainActivity) {
            ((ConfigToolMainActivity) getActivity()).delayNextWifiTurnOff();
        }
    }

    @Subscribe
    public void onRequest(Requests.BleLogForEmailRequest request) {
        handleRequestResult(request, true);
    }
}
