/*
 * Confirms a commissioning step and then moves the user to the service screen for the given
 * device. FragmentArgs fills the three @Arg fields from the arguments in onCreate, and the
 * positive click uses them. The click resets the back stack to the devices list, pushes the device
 * screen and then the service screen, and runs those transactions right away. Back then goes from
 * the service screen to the device screen and then to the list.
 */
package com.brivibex.elstat.app.dialog.commissioning;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brivibex.elstat.app.dialog.BaseDialog;
import com.brivibex.elstat.app.fragment.DeviceFragment;
import com.brivibex.elstat.app.fragment.ServiceFragment;
import com.brivibex.elstat.controller.Controller;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.commissioning.CommissioningType;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.hannesdorfmann.fragmentargs.FragmentArgs;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;
import com.hannesdorfmann.fragmentargs.bundler.ParcelerArgsBundler;

@FragmentWithArgs
public class CommissioningCloningServiceScreenForwardDialog extends BaseDialog {
    /**
     * NexoIdentifier goes through ParcelerArgsBundler so it can be stored in the arguments Bundle.
     */
    @Arg(bundler = ParcelerArgsBundler.class)
    private NexoIdentifier nexoIdentifier;
    @Arg
    private String assetId;
    @Arg
    private CommissioningType commissioningType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateDialog, because the positive click reads the injected fields.
        FragmentArgs.inject(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new MaterialDialog.Builder(getActivity()).title(R.string.title_fragment_commissioning)
                .content(R.string.configure_new_controller).positiveText(R.string.button_continue)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Controller.getInstance(getContext()).getLogController().logUiTrace(CommissioningCloningServiceScreenForwardDialog.class.getSimpleName(),
                                "onPositiveClick");

                        // Flags 0 pops everything above the devices-list entry and keeps that
                        // entry, so the screens pushed next sit right on top of the list.
                        getFragmentManager().popBackStack(getString(R.string.FRAGMENT_TAG_DEVICES_LIST), 0);

                        DeviceFragment deviceFragment = DeviceFragment.newInstance(nexoIdentifier);
                        // Two separate transactions, each added to the back stack, so Back from
                        // the service screen shows the device screen before the list.
                        getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_NONE)
                                .replace(R.id.content_frame, deviceFragment)
                                .addToBackStack(null)
                                .commit();

                        // assetId and commissioningType are passed through to ServiceFragment
                        // unchanged.
                        ServiceFragment serviceFragment = ServiceFragment.newInstance(nexoIdentifier, assetId, commissioningType);
                        getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_NONE)
                                .replace(R.id.content_frame, serviceFragment)
                                .addToBackStack(null)
                                .commit();

                        // Runs the pop and both replaces now, instead of waiting until later.
                        getFragmentManager().executePendingTransactions();
                    }
                }).build();
    }

    public void setNexoIdentifier(NexoIdentifier nexoIdentifier) {
        this.nexoIdentifier = nexoIdentifier;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public void setCommissioningType(CommissioningType commissioningType) {
        this.commissioningType = commissioningType;
    }
}
