/*
 * Asks whether to leave the parameter list without applying or to apply the changes first. Leave
 * dismisses and forces a back press on the host activity; Apply asks the current fragment to apply
 * its changes and then dismisses. Both buttons log a UI trace before acting.
 */
package com.brivibex.elstat.app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivibex.elstat.app.activity.MainActivity;
import com.brivibex.elstat.app.fragment.BaseFragment;
import com.brivibex.elstat.app.fragment.ParameterListFragment;
import com.brivibex.elstat.live.oem.R;

public class ExitConfirmationDialog extends BaseDialog {

    public static ExitConfirmationDialog newInstance() {
        return new ExitConfirmationDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new MaterialDialog.Builder(getActivity())
                .title(R.string.title_dialog_exit_param_list_confirmation)
                .content(R.string.msg_dialog_exit_param_list_confirmation)
                .negativeText(R.string.button_leave)
                .positiveText(R.string.button_apply)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        // Leaving dismisses the dialog and then calls forceBackPressed on the
                        // host. The host must be a MainActivity or the cast throws.
                        getController().getLogController().logUiTrace(ExitConfirmationDialog.class.getSimpleName(), "onNegativeClick");
                        dismiss();
                        ((MainActivity) getActivity()).forceBackPressed();
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        getController().getLogController().logUiTrace(ExitConfirmationDialog.class.getSimpleName(), "onPositiveClick");
                        // With no current fragment the dialog stays open and nothing is applied;
                        // otherwise the fragment is cast to ParameterListFragment, so this dialog
                        // must only be shown over that screen.
                        BaseFragment fragment = getCurrentBaseFragment();
                        if (fragment != null) {
                            ((ParameterListFragment) fragment).onApplyChangesClicked();
                            // Dismissed only after onApplyChangesClicked returns, so the dialog
                            // stays up until the fragment has taken the changes.
                            dismiss();
                        }
                    }
                })
                .build();
    }
}
