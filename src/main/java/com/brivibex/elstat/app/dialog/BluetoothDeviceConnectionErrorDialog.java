/*
 * Reports a failed Bluetooth connection with a non-cancelable dialog whose wording and rescan
 * action depend on the Wi-Fi state. When the phone is on Wi-Fi but not on 5 GHz, the rescan asks
 * DeviceManagerService to recover Bluetooth and turn Wi-Fi off. In every other case the rescan
 * recovers Bluetooth with the turn-off extra set to false. Both buttons in both variants return to
 * the devices list, and each click is logged as a UI trace.
 */
package com.brivibex.elstat.app.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivibex.elstat.ble.DeviceManagerService;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.utils.WiFiUtils;

public class BluetoothDeviceConnectionErrorDialog extends BaseDialog {

    public static BluetoothDeviceConnectionErrorDialog newInstance() {
        return new BluetoothDeviceConnectionErrorDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back and outside taps cannot close the dialog, so the user must pick a button.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Example: connected to Wi-Fi on a band other than 5 GHz takes the first branch; no Wi-Fi,
        // or Wi-Fi on 5 GHz, takes the second.
        if (WiFiUtils.isConnectedToWifi(getContext()) && !WiFiUtils.isConnectedOn5GHz(getContext())) {
            return new MaterialDialog.Builder(getActivity())
                    .title(R.string.title_dialog_bluetooth_connection_error)
                    .content(R.string.msg_bluetooth_connection_error)
                    .positiveText(R.string.button_bluetooth_error_continue)
                    .neutralText(R.string.button_rescan)
                    .callback(new MaterialDialog.ButtonCallback() {

                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            getController().getLogController().logUiTrace(BluetoothDeviceConnectionErrorDialog.class.getSimpleName(), "onPositiveClick");
                            // The positive button only leaves this screen: the back stack is
                            // popped to the devices list, which stays.
                            getFragmentManager().popBackStack(getString(R.string.FRAGMENT_TAG_DEVICES_LIST), 0);
                        }

                        @Override
                        public void onNeutral(MaterialDialog dialog) {
                            getController().getLogController().logUiTrace(BluetoothDeviceConnectionErrorDialog.class.getSimpleName(), "onNegaticeClick");
                            // The rescan starts the service with the recover action and the
                            // turn-off-Wi-Fi extra set to true, then also returns to the devices
                            // list.
                            Intent intent = new Intent(getActivity(), DeviceManagerService.class);
                            intent.setAction(DeviceManagerService.ACTION_RECOVER_BLUETOOTH);
                            intent.putExtra(DeviceManagerService.EXTRA_RECOVER_BLUETOOTH_TURN_OFF_WIFI, true);
                            getActivity().startService(intent);
                            getFragmentManager().popBackStack(getString(R.string.FRAGMENT_TAG_DEVICES_LIST), 0);
                        }
                    })
                    .build();
        } else {
            // Reached with no Wi-Fi or with Wi-Fi on 5 GHz; the texts use the no-Wi-Fi variants.
            return new MaterialDialog.Builder(getActivity())
                    .title(R.string.title_dialog_bluetooth_connection_error)
                    .content(R.string.msg_bluetooth_connection_no_wifi_error)
                    .positiveText(R.string.button_bluetooth_no_wifi_error_continue)
                    .neutralText(R.string.button_rescan_no_wifi)
                    .callback(new MaterialDialog.ButtonCallback() {

                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            getFragmentManager().popBackStack(getString(R.string.FRAGMENT_TAG_DEVICES_LIST), 0);
                            getController().getLogController().logUiTrace(BluetoothDeviceConnectionErrorDialog.class.getSimpleName(), "onPositiveClick");
                        }

                        @Override
                        public void onNeutral(MaterialDialog dialog) {
                            getController().getLogController().logUiTrace(BluetoothDeviceConnectionErrorDialog.class.getSimpleName(), "onNegativeClick");
                            Intent intent = new Intent(getActivity(), DeviceManagerService.class);
                            intent.setAction(DeviceManagerService.ACTION_RECOVER_BLUETOOTH);
                            // Wi-Fi is not turned off in this branch, so the extra is false.
                            intent.putExtra(DeviceManagerService.EXTRA_RECOVER_BLUETOOTH_TURN_OFF_WIFI, false);
                            getActivity().startService(intent);
                            getFragmentManager().popBackStack(getString(R.string.FRAGMENT_TAG_DEVICES_LIST), 0);
                        }
                    })
                    .build();
        }
    }
}
