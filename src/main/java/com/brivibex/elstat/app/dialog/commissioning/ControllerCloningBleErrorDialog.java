/*
 * Shows an error dialog after the connection is interrupted during controller cloning and lets the
 * user either try again or continue without cloning. The arguments come from
 * ControllerCloningBleErrorDialogBuilder and are injected in onCreate, before onCreateDialog reads
 * them in its button callbacks. Try again either rebuilds the current fragment in place or hands
 * the error to it. Continue either opens the cloning service screen dialog or replaces the screen
 * with the decommissioning clean-up.
 */
package com.brivibex.elstat.app.dialog.commissioning;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brivibex.elstat.app.dialog.BaseDialog;
import com.brivibex.elstat.app.fragment.BaseFragment;
import com.brivibex.elstat.app.fragment.commissioning.DecommissioningCleanUpFragment;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.commissioning.CommissioningType;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.request.RequestError;
import com.hannesdorfmann.fragmentargs.FragmentArgs;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;
import com.hannesdorfmann.fragmentargs.bundler.ParcelerArgsBundler;

@FragmentWithArgs
public class ControllerCloningBleErrorDialog extends BaseDialog {

    /**
     * Used only when try again is chosen without self reconnection: together with nexoIdentifier
     * it becomes the RequestError passed to the current fragment's showError.
     */
    @Arg
    private RequestError.RequestErrorType errorType;
    /**
     * Chooses the negative branch: true opens the cloning service screen dialog, false goes to the
     * decommissioning clean-up.
     */
    @Arg
    private boolean readyToClone;
    /**
     * Optional, so it stays null unless the builder's withAssetId was called; it is passed on
     * unchanged in both negative branches, and currentCommissioningType below behaves the same
     * way.
     */
    @Arg(required = false)
    private String assetId;
    @Arg(required = false)
    private CommissioningType currentCommissioningType;
    /**
     * Stored through ParcelerArgsBundler next to a marker boolean key, and injectArguments checks
     * for that marker key when deciding whether this required argument is present.
     */
    @Arg(bundler = ParcelerArgsBundler.class)
    private NexoIdentifier nexoIdentifier;
    /**
     * Chooses the positive branch: true recreates the current fragment, false reports errorType to
     * it.
     */
    @Arg
    private boolean selfReconnection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @Arg fields through the builder's injectArguments, which throws
        // IllegalStateException when a required argument is missing; this must run before
        // onCreateDialog reads the fields.
        FragmentArgs.inject(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new MaterialDialog
                .Builder(getActivity())
                .title(R.string.dialog_title_error_default)
                .content(R.string.connection_interrputed)
                .positiveText(R.string.try_again)
                .negativeText(R.string.continue_without_cloning)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        getController().getLogController().logUiTrace(ControllerCloningBleErrorDialog.class.getSimpleName(), "onPositiveClick");
                        BaseFragment currentFragment = getCurrentBaseFragment();
                        if (currentFragment != null) {
                            if (selfReconnection) {
                                try {
                                    // Reflection needs a public no-argument constructor on the
                                    // fragment class; the new instance gets the same arguments
                                    // bundle, so it starts from the same inputs as the fragment it
                                    // replaces.
                                    BaseFragment currentBaseFragment = currentFragment.getClass().newInstance();
                                    currentBaseFragment.setArguments(currentFragment.getArguments());
                                    currentFragment.onRestoreState(currentBaseFragment.getArguments());

                                    // Pops the current back-stack entry before the replace, so the
                                    // recreated fragment takes that entry's place instead of being
                                    // stacked on top of the old one.
                                    getActivity().getSupportFragmentManager().popBackStack();
                                    getActivity().getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_NONE).replace(R.id.content_frame, currentBaseFragment).addToBackStack(null).commit();
                                } catch (IllegalAccessException | java.lang.InstantiationException e) {
                                    // the current fragment is left as it is if it cannot be recreated
                                }
                            } else {
                                // Without self reconnection the current fragment stays in place
                                // and shows the error itself.
                                currentFragment.showError(new RequestError(errorType, nexoIdentifier));
                            }
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        getController().getLogController().logUiTrace(ControllerCloningBleErrorDialog.class.getSimpleName(), "onNegativeClick");

                        // With readyToClone true, assetId and currentCommissioningType are passed
                        // as they are and may be null if the builder never set them.
                        if (readyToClone) {
                            // forward to cloning screen
                            new CommissioningCloningServiceScreenForwardDialogBuilder(assetId, currentCommissioningType, nexoIdentifier)
                                    .build()
                                    .show(getFragmentManager(), null);
                        } else {
                            // continue without cloning: go to the decommissioning clean-up
                            if(getCurrentBaseFragment() != null) {
                                // Runs only when a current fragment exists; the clean-up fragment
                                // replaces it and gets the same identifier, asset id and
                                // commissioning type.
                                getCurrentBaseFragment().replaceFragment(DecommissioningCleanUpFragment.newInstance(nexoIdentifier, assetId, currentCommissioningType, false, 1, 1));
                            }
                        }
                    }
                })
                .build();
    }

    public void setErrorType(RequestError.RequestErrorType errorType) {
        this.errorType = errorType;
    }

    public void setReadyToClone(boolean readyToClone) {
        this.readyToClone = readyToClone;
    }

    public void setNexoIdentifier(NexoIdentifier nexoIdentifier) {
        this.nexoIdentifier = nexoIdentifier;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public void setCurrentCommissioningType(CommissioningType currentCommissioningType) {
        this.currentCommissioningType = currentCommissioningType;
    }

    public void setSelfReconnection(boolean selfReconnection) {
        this.selfReconnection = selfReconnection;
    }
}
