/*
 * Shows the dialog that collects an asset number during commissioning and then passes the result
 * to MainActivity. newInstance packs the types, identifier and beacon flag into the arguments, and
 * onCreate reads them back into fields. onCreateDialog uses those fields to build one of two
 * forms. For PARTIAL_OEM the number may be left empty, and the entered text decides whether the
 * flow goes on as partial or full. Every other type uses a custom layout whose positive button
 * stays disabled until something is typed. In both forms a neutral button hands off to barcode
 * scanning instead.
 */
package com.brivibex.elstat.app.dialog.commissioning;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.MDButton;
import com.brivibex.elstat.app.activity.MainActivity;
import com.brivibex.elstat.controller.Controller;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.commissioning.CommissioningType;
import com.brivibex.elstat.model.device.NexoIdentifier;

import org.parceler.Parcels;

public class CommissioningAssetNumberDialog extends DialogFragment {
    /**
     * Requested type: it picks the title and the form, and it is the type passed on, except on the
     * PARTIAL_OEM path, where the typed text may turn it into FULL_OEM.
     */
    private CommissioningType commissioningType;
    /**
     * Only forwarded to MainActivity and never read here.
     */
    private CommissioningType currentCommissioningType;
    private NexoIdentifier nexoIdentifier;
    private boolean beacon;

    /**
     * Set only when the form for types other than PARTIAL_OEM is built, and read by that form's
     * positive click.
     */
    private EditText assetNumberInput;

    /**
     * Same as the full overload with beacon set to false.
     */
    public static CommissioningAssetNumberDialog newInstance(CommissioningType commissioningType,
                                                             CommissioningType currentCommissioningType,
                                                             NexoIdentifier nexoIdentifier) {
        return newInstance(commissioningType, currentCommissioningType, nexoIdentifier, false);
    }

    /**
     * Values go into the argument Bundle so they can be read back when the fragment is recreated;
     * NexoIdentifier goes through Parceler because it is stored as a Parcelable.
     */
    public static CommissioningAssetNumberDialog newInstance(CommissioningType commissioningType,
                                                             CommissioningType currentCommissioningType,
                                                             NexoIdentifier nexoIdentifier, boolean beacon) {
        CommissioningAssetNumberDialog fragment = new CommissioningAssetNumberDialog();
        Bundle args = new Bundle();
        args.putBoolean("beacon", beacon);
        args.putSerializable("commissioningType", commissioningType);
        args.putSerializable("currentCommissioningType", currentCommissioningType);
        args.putParcelable("nexoIdentifier", Parcels.wrap(nexoIdentifier));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keys must match those written in newInstance.
        commissioningType = (CommissioningType) getArguments().getSerializable("commissioningType");
        currentCommissioningType = (CommissioningType) getArguments().getSerializable("currentCommissioningType");
        nexoIdentifier = Parcels.unwrap(getArguments().getParcelable("nexoIdentifier"));
        this.beacon = getArguments().getBoolean("beacon");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // UNCOMMISSIONED gets the decommissioning title and every other type gets the record-asset
        // title. The neutral scan button set on this shared builder appears in both forms.
        final MaterialDialog.Builder materialDialogBuilder = new MaterialDialog.Builder(getActivity())
                .title(commissioningType == CommissioningType.UNCOMMISSIONED ? R.string.title_fragment_decommissioning : R.string.title_record_asset_id)
                .neutralText(R.string.button_scan_bar_code).callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        Controller.getInstance(getContext()).getLogController().logUiTrace(CommissioningAssetNumberDialog.class.getSimpleName(), "onNeutralClick");
                        // With any other host activity the neutral click only logs.
                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).startAssetScan(nexoIdentifier, commissioningType,
                                    currentCommissioningType, beacon);
                        }
                    }
                });

        MaterialDialog dialog;
        // PARTIAL_OEM allows an empty number: the positive button reads Skip while the box is
        // empty.
        if (commissioningType == CommissioningType.PARTIAL_OEM) {
            // alwaysCallInputCallback makes onInput run on every edit, so the label can switch.
            // The true argument allows empty input, which keeps the positive button usable when
            // nothing is typed.
            dialog = materialDialogBuilder.positiveText(R.string.button_skip).alwaysCallInputCallback()
                    .input(R.string.hint_asset_number, 0, true, new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog materialDialog, CharSequence charSequence) {
                            if (TextUtils.isEmpty(charSequence)) {
                                materialDialog.getActionButton(DialogAction.POSITIVE).setText(R.string.button_skip);
                            } else {
                                materialDialog.getActionButton(DialogAction.POSITIVE).setText(R.string.button_next);
                            }

                        }
                    }).onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            Controller.getInstance(getContext()).getLogController().logUiTrace(CommissioningAssetNumberDialog.class.getSimpleName(), "onPositiveClick");
                            // When dialog.getInputEditText() is null, nothing further happens on the positive
                            // click.
                            if (dialog.getInputEditText() != null) {
                                // The typed text picks the type passed on: "" stays PARTIAL_OEM
                                // (the Skip case), while "A12" becomes FULL_OEM and is forwarded
                                // with the text.
                                CommissioningType commissioningType = TextUtils.isEmpty(dialog.getInputEditText().getText()) ?
                                        CommissioningType.PARTIAL_OEM : CommissioningType.FULL_OEM;
                                if (getActivity() instanceof MainActivity) {
                                    ((MainActivity) getActivity()).showCommissioningDialog(commissioningType,
                                            currentCommissioningType, nexoIdentifier, dialog.getInputEditText().getText().toString());
                                }
                            }
                        }
                    }).build();
        } else {
            // Every type other than PARTIAL_OEM needs a number, so this branch uses a custom
            // layout with its own input field.
            final MaterialDialog inputDialog = materialDialogBuilder.positiveText(R.string.button_next)
                    .customView(R.layout.dialog_confirmation_asset_number_input, true).build();
            final MDButton button = inputDialog.getActionButton(DialogAction.POSITIVE);
            // Disabled at first because the field starts empty; the text watcher below turns it
            // on.
            button.setEnabled(false);
            // This replaces any click listener the dialog had set on the button, so dismissal has
            // to happen here, and only when the host is MainActivity. Only this path forwards the
            // beacon flag, through the longer showCommissioningDialog overload.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Controller.getInstance(getContext()).getLogController().logUiTrace(CommissioningAssetNumberDialog.class.getSimpleName(), "onPositiveClick");

                    if (getActivity() instanceof MainActivity) {
                        inputDialog.dismiss();
                        ((MainActivity) getActivity()).showCommissioningDialog(commissioningType,
                                currentCommissioningType, nexoIdentifier, 0, null, assetNumberInput.getText().toString(), beacon);
                    }
                }
            });
            // The custom view exists only after build(), so the field is looked up here and not
            // before.
            assetNumberInput = (EditText) inputDialog.getCustomView().findViewById(R.id.edit_asset_number);
            assetNumberInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Typing "7" enables Next, and deleting back to an empty field disables it
                    // again.
                    if (s.length() > 0) {
                        button.setEnabled(true);
                    } else {
                        button.setEnabled(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            dialog = inputDialog;
        }

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        Controller.getInstance(getContext()).getLogController().logUiTrace(getClass().getSimpleName(), "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Controller.getInstance(getContext()).getLogController().logUiTrace(getClass().getSimpleName(), "onPause");
    }
}
