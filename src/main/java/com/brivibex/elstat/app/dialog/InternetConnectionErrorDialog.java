/*
 * Shows an internet connection error whose message is a string resource passed in, with a button
 * that opens the system settings screen. newInstance puts the resource id in the arguments,
 * onCreate reads it into contentResId, and onCreateDialog uses it as the content.
 */
package com.brivibex.elstat.app.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivibex.elstat.live.oem.R;

public class InternetConnectionErrorDialog extends BaseDialog {

    /**
     * A string resource id; it is 0 when the argument was never set, since Bundle.getInt defaults
     * to 0.
     */
    private int contentResId;

    public static InternetConnectionErrorDialog newInstance(int contentResId) {
        InternetConnectionErrorDialog dialog = new InternetConnectionErrorDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("contentResId", contentResId);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the arguments on each creation, so a recreated dialog gets the same message as
        // long as the arguments survive.
        contentResId = getArguments().getInt("contentResId");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("contentResId", contentResId);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new MaterialDialog.Builder(getActivity())
                .title(R.string.title_dialog_internet_connection_error)
                .content(contentResId)
                .positiveText(R.string.button_settings)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        getController().getLogController().logUiTrace(InternetConnectionErrorDialog.class.getSimpleName(), "onPositiveClick");
                        // Opens the general settings screen, leaving the user to find the
                        // connection settings from there.
                        startActivity(new Intent(Settings.ACTION_SETTINGS));
                    }
                })
                .build();
    }
}
