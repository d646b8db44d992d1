/*
 * Shows a progress dialog while the device connection controller brings Bluetooth up, and closes
 * itself when that request succeeds. Its Otto subscriber passes each BluetoothConnectRequest event
 * to the base class's handleRequestResult.
 */
package com.brivibex.elstat.app.dialog;

import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.request.RequestError;
import com.brivibex.elstat.request.Requests;
import com.squareup.otto.Subscribe;

/**
 * Enables Bluetooth.
 */
public class BluetoothConnectDialog extends RequestDialog<Requests.BluetoothConnectRequest> {

    public static BluetoothConnectDialog newInstance() {
        return new BluetoothConnectDialog();
    }

    @Override
    protected String getMessage() {
        return getString(R.string.msg_dialog_enabling);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.title_dialog_enabling_bluetooth);
    }

    @Override
    protected int startRequest() {
        return getController().getDeviceConnectionController().connectBluetooth();
    }

    @Override
    protected boolean onRequestError(RequestError error) {
        return false;
    }

    @Override
    protected void onRequestSuccess(Requests.BluetoothConnectRequest request) {
        // Only success closes the dialog here; onRequestError returns false and does nothing else.
        dismiss();
    }

    @Subscribe
    public void onRequest(Requests.BluetoothConnectRequest request) {
        handleRequestResult(request, true);
    }
}
