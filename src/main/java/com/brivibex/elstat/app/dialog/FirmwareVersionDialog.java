/*
 * Lets the user pick a firmware version for a device type from a single-choice list and passes the
 * pick to the UpgradeFragment on screen. newInstance stores the current version name and the
 * Parceler-wrapped device type; onCreateDialog looks up the known versions for that type,
 * preselects the current one, and wires the selection callback to the activity's current fragment.
 * It extends DialogFragment directly, so it reaches the logger through Controller.getInstance.
 */
package com.brivibex.elstat.app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivibex.elstat.app.activity.MainActivity;
import com.brivibex.elstat.app.fragment.BaseFragment;
import com.brivibex.elstat.app.fragment.UpgradeFragment;
import com.brivibex.elstat.controller.Controller;
import com.brivibex.elstat.controller.FirmwareHelper;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.device.NexoDeviceInfo;

import org.parceler.Parcels;

public class FirmwareVersionDialog extends DialogFragment {

    /**
     * Created anew on each onCreateDialog and used only there.
     */
    private FirmwareHelper firmwareHelper;

    public static FirmwareVersionDialog newInstance(String versionName, NexoDeviceInfo.NexoType nexoType) {
        FirmwareVersionDialog fragment = new FirmwareVersionDialog();
        Bundle args = new Bundle();
        args.putString("selectedFirmwareName", versionName);
        args.putParcelable("nexoType", Parcels.wrap(nexoType));
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        firmwareHelper = new FirmwareHelper(getActivity());
        NexoDeviceInfo.NexoType nexoType = Parcels.unwrap(getArguments().getParcelable("nexoType"));
        final String[] versions = firmwareHelper.getKnownVersions(nexoType);
        // Default preselection is the last known version; with an empty list this is -1.
        int selectedIndex = versions.length - 1;

        String firmwareVersionName = getArguments().getString("selectedFirmwareName");
        // preselect the given version, or the last one if it is not known
        for (int i = 0; i < versions.length; ++i) {
            // TextUtils.equals accepts a null name, which then matches nothing. Example: versions
            // {"1.0","1.1","1.2"} with name "1.1" gives index 1, while an unknown name keeps index
            // 2.
            if (TextUtils.equals(firmwareVersionName, versions[i])) {
                selectedIndex = i;
                break;
            }
        }

        return new MaterialDialog.Builder(getActivity())
                .title(R.string.title_dialog_change_firmware_version)
                .items(versions)
                .itemsCallbackSingleChoice(selectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        Controller.getInstance(getContext()).getLogController().logUiTrace(FirmwareVersionDialog.class.getSimpleName(), "onSelection");

                        // Returns true, accepting the choice, only when the host is a MainActivity
                        // whose current fragment is an UpgradeFragment; otherwise false is
                        // returned and nothing is passed on. The bounds check skips an index
                        // outside the array, but the choice still counts as accepted.
                        if (getActivity() instanceof MainActivity) {
                            BaseFragment fragment = ((MainActivity) getActivity()).getCurrentBaseFragment();
                            if (fragment instanceof UpgradeFragment) {
                                if (which >= 0 && which < versions.length) {
                                    ((UpgradeFragment) fragment).setSelectedFirmware(versions[which]);
                                }
                                return true;
                            }
                        }
                        return false;
                    }
                })
                .positiveText(R.string.button_apply)
                .build();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume and pause are logged as UI traces under the runtime class name.
        Controller.getInstance(getContext()).getLogController().logUiTrace(getClass().getSimpleName(), "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Controller.getInstance(getContext()).getLogController().logUiTrace(getClass().getSimpleName(), "onPause");
    }

}
