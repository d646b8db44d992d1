/*
 * Asks the user to rescan for devices by hand through a non-cancelable dialog whose two buttons
 * both start DeviceManagerService with the recover-Bluetooth action. The buttons differ only in
 * the turn-off-Wi-Fi extra: the positive button passes false and the neutral rescan button passes
 * true. Unlike the connection-error dialog, neither button changes the back stack.
 */
package com.brivibex.elstat.app.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivibex.elstat.ble.DeviceManagerService;
import com.brivibex.elstat.live.oem.R;

public class BluetoothManualRescanDialog extends BaseDialog {

    public static BluetoothManualRescanDialog newInstance() {
        return new BluetoothManualRescanDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new MaterialDialog.Builder(getActivity())
                .title(R.string.title_manual_rescan)
                .content(R.string.msg_bluetooth_manual_rescan)
                .positiveText(R.string.button_bluetooth_error_continue)
                .neutralText(R.string.button_rescan)
                .callback(new Connect())
                .build();
    }

    /**
     * Handler for both buttons; each click is logged as a UI trace before the service is started.
     */
    private class Connect extends MaterialDialog.ButtonCallback {

        @Override
        public void onPositive(MaterialDialog dialog) {
            getController().getLogController().logUiTrace(BluetoothManualRescanDialog.class.getSimpleName(), "onPositiveClick");
            Intent intent = new Intent(getActivity(), DeviceManagerService.class);
            intent.setAction(DeviceManagerService.ACTION_RECOVER_BLUETOOTH);
            // Wi-Fi stays on for this path.
            intent.putExtra(DeviceManagerService.EXTRA_RECOVER_BLUETOOTH_TURN_OFF_WIFI, false);
            getActivity().startService(intent);
        }

        @Override
        public void onNeutral(MaterialDialog dialog) {
            getController().getLogController().logUiTrace(BluetoothManualRescanDialog.class.getSimpleName(), "onNeutral");
            Intent intent = new Intent(getActivity(), DeviceManagerService.class);
            intent.setAction(DeviceManagerService.ACTION_RECOVER_BLUETOOTH);
            // This path asks the service to turn Wi-Fi off as part of the recovery.
            intent.putExtra(DeviceManagerService.EXTRA_RECOVER_BLUETOOTH_TURN_OFF_WIFI, true);
            getActivity().startService(intent);
        }
    }
}
