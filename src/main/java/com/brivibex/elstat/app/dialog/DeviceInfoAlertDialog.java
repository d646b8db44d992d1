/*
 * Shows a non-cancelable alert about devices that need commissioning attention. showAlert packs
 * the list into the arguments under "alertedDevices", onCreate unwraps it into the devices field,
 * and onCreateDialog picks the message and icon from it. Pressing OK logs a UI trace and clears
 * the alert-pending flag through the device info controller.
 */
package com.brivibex.elstat.app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.device.NexoDeviceInfo;

import java.util.List;

import org.parceler.Parcels;

public class DeviceInfoAlertDialog extends BaseDialog {

    /**
     * Filled in onCreate from the arguments; onCreateDialog reads it, so it is set before the
     * dialog is built.
     */
    private List<NexoDeviceInfo> devices;

    public static void showAlert(FragmentManager fragmentManager, List<NexoDeviceInfo> devices) {
        // An empty list shows nothing. Any dialog already shown under this class name's tag is
        // dismissed first, so a new call replaces the old alert with one for the newer list.
        if (devices.size() > 0) {
            Fragment dialogFragment = fragmentManager.findFragmentByTag(DeviceInfoAlertDialog.class.getName());

            if (dialogFragment instanceof DeviceInfoAlertDialog) {
                DeviceInfoAlertDialog existingDialog = (DeviceInfoAlertDialog) dialogFragment;
                existingDialog.dismiss();
            }

            DeviceInfoAlertDialog deviceInfoAlertDialog = new DeviceInfoAlertDialog();
            Bundle bundle = new Bundle();
            bundle.putParcelable("alertedDevices", Parcels.wrap(devices));
            deviceInfoAlertDialog.setArguments(bundle);
            deviceInfoAlertDialog.show(fragmentManager, DeviceInfoAlertDialog.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments written by showAlert; a fragment created any other way has no
        // bundle, and getArguments() returns null here.
        this.devices = Parcels.unwrap(getArguments().getParcelable("alertedDevices"));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // cancelable(false) keeps back presses and outside touches from closing it, so OK is the
        // user's way out and the path that clears the pending flag.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext())
                .cancelable(false)
                .title(R.string.title_alert)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        getController().getLogController().logUiTrace(DeviceInfoAlertDialog.class.getSimpleName(),
                                "onPositiveClick");
                        getController().getDeviceInfoController().setAlertPending(false);
                    }
                });

        // With one device, uncommissioned wins over a pending commissioning update, and that
        // device's serial number fills the message. A single device that is neither gets only the
        // title, with no content or icon. Two or more devices always get the generic
        // uncommissioned message, whatever their states.
        if (devices.size() == 1) {
            if (devices.get(0).isUncommissioned()) {
                builder.content(getString(R.string.msg_uncommissioned_detected, devices.get(0).getNexoIdentifier().getSerialNumber()));
                builder.iconRes(R.drawable.ic_state_uncommissioned);
            } else if (devices.get(0).needsCommissioningUpdate()) {
                builder.content(getString(R.string.msg_commissioning_update_detected, devices.get(0).getNexoIdentifier().getSerialNumber()));
                builder.iconRes(R.drawable.ic_state_update);
            }
        } else {
            builder.content(getString(R.string.msg_more_uncommissioned_devices));
            builder.iconRes(R.drawable.ic_state_uncommissioned);
        }

        return builder.build();
    }
}
