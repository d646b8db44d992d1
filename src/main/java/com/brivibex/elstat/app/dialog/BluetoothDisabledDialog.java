/*
 * Tells the user Bluetooth is off and offers a connect button; pressing it opens a
 * BluetoothConnectDialog, which runs the request that enables Bluetooth.
 */
package com.brivibex.elstat.app.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivibex.elstat.live.oem.R;

public class BluetoothDisabledDialog extends BaseDialog {

    public static BluetoothDisabledDialog newInstance() {
        return new BluetoothDisabledDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle state) {
        return new MaterialDialog.Builder(getActivity())
                .title(R.string.title_dialog_bluetooth_disabled)
                .content(R.string.msg_bluetooth_disabled_enable_it)
                .positiveText(R.string.button_connect)
                .callback(new Connect())
                .build();
    }

    /**
     * Positive-button handler; as an inner class it reaches the outer dialog's getController and
     * getActivity.
     */
    private class Connect extends MaterialDialog.ButtonCallback {

        @Override
        public void onPositive(MaterialDialog dialog) {
            getController().getLogController().logUiTrace(BluetoothDisabledDialog.class.getSimpleName(), "onPositiveClick");
            // Shown on the activity's support fragment manager with no tag.
            BluetoothConnectDialog.newInstance().show(getActivity().getSupportFragmentManager(), null);
        }
    }
}
