/*
 * Asks yes or no whether to sync the device. It extends DialogFragment directly and reaches the
 * controller through Controller.getInstance. A yes starts a data download on the current fragment,
 * but only when the host is MainActivity and that fragment is a DeviceFragment; otherwise nothing
 * happens. The no button has no callback, and resume and pause are written to the UI trace log.
 */
package com.brivibex.elstat.app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivibex.elstat.app.activity.MainActivity;
import com.brivibex.elstat.app.fragment.BaseFragment;
import com.brivibex.elstat.app.fragment.DeviceFragment;
import com.brivibex.elstat.controller.Controller;
import com.brivibex.elstat.live.oem.R;

public class StartDownloadDialog extends DialogFragment {

    public static StartDownloadDialog newInstance() {
        return new StartDownloadDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .title(R.string.title_dialog_sync_device)
                .iconRes(R.drawable.ic_info_sync)
                .content(R.string.msg_should_sync)
                .positiveText(R.string.button_yes)
                .negativeText(R.string.button_no)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Logged before the type checks, so every yes tap is traced even when no
                        // download follows.
                        Controller.getInstance(getContext()).getLogController().logUiTrace(StartDownloadDialog.class.getSimpleName(), "onPositiveClick");
                        // instanceof is also false when the fragment is no longer attached and
                        // getActivity returns null, so the download is skipped then.
                        if (getActivity() instanceof MainActivity) {
                            BaseFragment selectedFragment = ((MainActivity) getActivity()).getCurrentBaseFragment();
                            // The download starts only when the fragment returned by
                            // getCurrentBaseFragment is a DeviceFragment.
                            if (selectedFragment instanceof DeviceFragment) {
                                ((DeviceFragment) selectedFragment).startDataDownload(false);
                            }
                        }
                    }
                });

        return builder.build();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracing resume and pause gives the log a record of when the prompt was visible.
        Controller.getInstance(getContext()).getLogController().logUiTrace(getClass().getSimpleName(), "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Controller.getInstance(getContext()).getLogController().logUiTrace(getClass().getSimpleName(), "onPause");
    }
}
