/*
 * Tells the user the device date or time settings are invalid and offers a button that opens the
 * system date and time settings, logging a UI trace before launching them.
 */
package com.brivibex.elstat.app.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivibex.elstat.live.oem.R;

public class InvalidDateTimeSettingsDialog extends BaseDialog {

    public static InvalidDateTimeSettingsDialog newInstance() {
        return new InvalidDateTimeSettingsDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return new MaterialDialog.Builder(getActivity())
                .title(R.string.title_dialog_invalid_date_settings)
                .content(R.string.msg_invalid_date_settings)
                .positiveText(R.string.button_settings)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        getController().getLogController().logUiTrace(InvalidDateTimeSettingsDialog.class.getSimpleName(), "onPositiveClick");
                        // No result is awaited, so the dialog does not recheck the date when the
                        // settings screen closes.
                        startActivity(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS));
                    }
                })
                .build();

    }

}
