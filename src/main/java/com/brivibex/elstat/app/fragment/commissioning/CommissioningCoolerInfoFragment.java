/*
 * Runs one commissioning step in which the user picks a cooler model from the commissioning
 * package or types a model name by hand, then builds a commissioning configuration and opens the
 * next step. onCreate reads the arguments written by newInstance, and onResume asks the package
 * decorator to load the package or replay it. The package callback and both dialog callbacks all
 * end in updateModelLabel. Picking a package model clears the manual name, and entering a name
 * resets the id to -1; both values go to preferences and to instance state. Package request events
 * arrive through an Otto subscriber and are passed to the decorator.
 */
package com.brivibex.elstat.app.fragment.commissioning;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivibex.elstat.app.dialog.commissioning.CommissioningChoiceDialog;
import com.brivibex.elstat.app.fragment.BaseFragment;
import com.brivibex.elstat.cache.MainPreferences;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.cloud.NexoController;
import com.brivibex.elstat.model.commissioning.CommissioningConfig;
import com.brivibex.elstat.model.commissioning.CommissioningPackage;
import com.brivibex.elstat.model.commissioning.CommissioningType;
import com.brivibex.elstat.model.commissioning.CoolerConfig;
import com.brivibex.elstat.model.commissioning.CoolerModel;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.request.Requests;
import com.google.common.collect.Lists;
import com.google.common.primitives.Ints;
import com.squareup.otto.Subscribe;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.parceler.Parcels;

public class CommissioningCoolerInfoFragment extends BaseFragment implements
    CommissioningChoiceDialog.OnCommissioningChoiceListener,
    CommissioningPackageFragmentDecorator.OnCommissioningPackageLoadedListener {

    /**
     * Request code given to the choice dialog and checked in both dialog callbacks, so only
     * answers to this dialog change the model state.
     */
    static final int REQUEST_CHOOSE_MODEL = 103;

    /**
     * Leaves the beacon flag unset, so onCreate reads it as false through Bundle.getBoolean's
     * default.
     */
    public static CommissioningCoolerInfoFragment newInstance(CommissioningType commissioningType, NexoIdentifier nexoIdentifier, String assetId, int stepIndex, int stepsCount) {
        final CommissioningCoolerInfoFragment fragment = new CommissioningCoolerInfoFragment();

        final Bundle bundle = new Bundle();
        bundle.putSerializable("commissioningType", commissioningType);
        bundle.putString("assetId", assetId);
        bundle.putParcelable("nexoIdentifier", Parcels.wrap(nexoIdentifier));
        bundle.putInt("stepIndex", stepIndex);
        bundle.putInt("stepsCount", stepsCount);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Same arguments plus the beacon flag, which onNextButtonClicked forwards only for IN_STORE
     * commissioning.
     */
    public static CommissioningCoolerInfoFragment newInstance(CommissioningType commissioningType, NexoIdentifier nexoIdentifier, String assetId, int stepIndex, int stepsCount, boolean beacon) {
        final CommissioningCoolerInfoFragment fragment = new CommissioningCoolerInfoFragment();

        final Bundle bundle = new Bundle();
        bundle.putSerializable("commissioningType", commissioningType);
        bundle.putString("assetId", assetId);
        bundle.putParcelable("nexoIdentifier", Parcels.wrap(nexoIdentifier));
        bundle.putInt("stepIndex", stepIndex);
        bundle.putInt("stepsCount", stepsCount);
        bundle.putBoolean("beacon", beacon);
        fragment.setArguments(bundle);

        return fragment;
    }

    @BindView(R.id.model_empty_value_label) TextView mModelEmptyValueLabel;
    @BindView(R.id.model_value_group) LinearLayout mModelValueGroup;
    @BindView(R.id.model_value) TextView mModelValue;
    @BindView(R.id.button_next) Button mButtonNext;

    private CommissioningPackageFragmentDecorator packageDecorator;
    /**
     * -1 when no package model is chosen, which is the case whenever a manual name was entered.
     */
    private int selectedModelId = -1;
    private String assetId;
    /**
     * Free-text model name; set to null when a package model is picked from the list.
     */
    private String manualModelChoice;
    private NexoIdentifier nexoIdentifier;
    private int stepIndex;
    private int stepsCount;
    private CommissioningType commissioningType;
    private boolean beacon;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initialLoad is true only on first creation, not when the fragment is rebuilt from saved
        // state; restoreState must run before onResume so an earlier request id can be found
        // again.
        packageDecorator = new CommissioningPackageFragmentDecorator(this, savedInstanceState == null);
        packageDecorator.restoreState(savedInstanceState);

        commissioningType = (CommissioningType) getArguments().getSerializable("commissioningType");
        assetId = getArguments().getString("assetId");
        nexoIdentifier = Parcels.unwrap(getArguments().getParcelable("nexoIdentifier"));
        stepIndex = getArguments().getInt("stepIndex");
        stepsCount = getArguments().getInt("stepsCount");
        beacon = getArguments().getBoolean("beacon");

        // On recreation the saved choice wins; on first creation onCreateView seeds both values
        // from preferences instead.
        if (savedInstanceState != null) {
            selectedModelId = savedInstanceState.getInt("mSelectedModelId");
            manualModelChoice = savedInstanceState.getString("mManualModelChoice");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Either starts loading the package behind the loader or calls onPackageLoaded at once;
        // views are already bound at this point, so the label can be refreshed.
        packageDecorator.refreshPackage();

        if (getAppCompatActivity().getSupportActionBar() != null) {
            // Fills the step subtitle from a format resource, for example "2" and "3" for the
            // second of three steps.
            getAppCompatActivity().getSupportActionBar().setSubtitle(getString(R.string.label_stub_commissioning_step,
                String.valueOf(stepIndex),
                String.valueOf(stepsCount)));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The out-of-date snackbar is shown with indefinite length, so it is dismissed here or it
        // would stay on screen.
        packageDecorator.dismissSnackbar();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        packageDecorator.saveState(outState);
        // These keys are separate from the decorator's request id key, so both can share one
        // Bundle.
        outState.putInt("mSelectedModelId", selectedModelId);
        outState.putString("mManualModelChoice", manualModelChoice);
    }

    @Override
    protected int getTitleId() {
        return R.string.title_commissioning_cooler_information;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_commissioning_cooler_info, container, false);
        ButterKnife.bind(this, v);

        // On the last step, for example stepIndex 3 of stepsCount 3, the button shows the
        // commission label instead of next.
        if (stepsCount == stepIndex) {
            mButtonNext.setText(R.string.button_commission);
        } else {
            mButtonNext.setText(R.string.button_next);
        }

        // On first creation, the last stored choice is restored; the label is drawn once the
        // package arrives through onPackageLoaded.
        if (savedInstanceState == null) {
            selectedModelId = MainPreferences.getLastCoolerModelId(getContext());
            manualModelChoice = MainPreferences.getLastCoolerModelName(getContext());
        }

        return v;
    }

    @OnClick(R.id.button_model)
    public void onChooseClicked(final View v) {
        getController().getLogController().logUiTrace(this.getClass().getSimpleName(), "onChooseClicked");

        // Builds two parallel lists in package order, so the id at position i belongs to the
        // description at position i.
        final List<Integer> ids = Lists.newArrayList();
        final List<String> descriptions = Lists.newArrayList();
        for (final CoolerModel coolerModel : packageDecorator.getPackage().getCoolerModels()) {
            ids.add(coolerModel.getId());
            descriptions.add(coolerModel.getDescription());
        }

        // The current manual name is handed to the dialog together with the package choices.
        final CommissioningChoiceDialog dialog = CommissioningChoiceDialog.newInstance(R.string.label_model,
            REQUEST_CHOOSE_MODEL,
            descriptions.toArray(new String[descriptions.size()]),
            Ints.toArray(ids),
            false,
            manualModelChoice);
        dialog.show(getFragmentManager(), null);
    }

    @Override
    public void onChoiceSelected(final int requestCode, final int id) {
        if (requestCode == REQUEST_CHOOSE_MODEL) {
            // A package choice drops the manual name and stores both values, so the next fresh
            // start restores this model.
            selectedModelId = id;
            manualModelChoice = null;

            // Store last used option.
            MainPreferences.setLastCoolerModelId(getContext(), selectedModelId);
            MainPreferences.setLastCoolerModelName(getContext(), manualModelChoice);
        }
        // Runs for any request code, redrawing the label from the current state.
        updateModelLabel();
    }

    @Override
    public void onManualChoiceEntered(final int requestCode, final String manualChoice) {
        if (requestCode == REQUEST_CHOOSE_MODEL) {
            manualModelChoice = manualChoice;
            // -1 makes the label fall back to the manual name, since getCoolerModelDescription
            // then finds a model only if one has id -1.
            selectedModelId = -1;

            // Store last used option.
            MainPreferences.setLastCoolerModelId(getContext(), selectedModelId);
            MainPreferences.setLastCoolerModelName(getContext(), manualModelChoice);
        }
        updateModelLabel();
    }

    @Override
    public void onPackageLoaded(final CommissioningPackage commissioningPackage) {
        updateModelLabel();
    }

    /**
     * Checks in order: the package description for selectedModelId, then the manual name, then the
     * empty label. For example, id 5 found in the package shows its description; id -1 with name
     * "X" shows "X".
     */
    private void updateModelLabel() {
        final String description = packageDecorator.getCoolerModelDescription(selectedModelId);
        if (description != null) {
            mModelValue.setText(description);
            mModelValueGroup.setVisibility(View.VISIBLE);
            mModelEmptyValueLabel.setVisibility(View.GONE);
        } else if (manualModelChoice != null) {
            mModelValue.setText(manualModelChoice);
            mModelValueGroup.setVisibility(View.VISIBLE);
            mModelEmptyValueLabel.setVisibility(View.GONE);
        } else {
            mModelValueGroup.setVisibility(View.GONE);
            mModelEmptyValueLabel.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.button_next)
    public void onNextButtonClicked() {
        getController().getLogController().logUiTrace(this.getClass().getSimpleName(), "onNextButtonClicked");

        // Both the id and the manual name are copied as they are; after a dialog choice one of
        // them is -1 or null.
        final CoolerConfig coolerConfig = new CoolerConfig();
        coolerConfig.setModelId(selectedModelId);
        coolerConfig.setCoolerOtherModelName(manualModelChoice);
        // The asset id is normalized by the commissioning controller before it goes into the
        // config.
        coolerConfig.setCustomerAssetId(getController().getCommissioningController().normalizeAssetId(assetId));

        final CommissioningConfig commissioningConfig = new CommissioningConfig();
        commissioningConfig.setCooler(coolerConfig);
        commissioningConfig.setNexoController(new NexoController());
        commissioningConfig.getNexoController().setNexoIdentifier(nexoIdentifier);
        commissioningConfig.setPeriodTimeUTC(new Date());
        // Offset in minutes at the commissioning time, daylight saving included: a zone two hours
        // ahead of UTC gives 7,200,000 ms / 60000 = 120.
        commissioningConfig.setUtcOffSet(TimeZone.getDefault().getOffset(commissioningConfig.getPeriodTimeUTC().getTime()) / 60000);

        // FULL_OEM goes straight to processing; the two store types go to the store info step as
        // step stepIndex + 1. Only IN_STORE passes the beacon flag, and any other type does
        // nothing.
        if (commissioningType == CommissioningType.FULL_OEM) {
            replaceFragment(CommissioningProcessingFragment.newInstance(commissioningConfig, commissioningType));
        } else if (commissioningType == CommissioningType.FULL_OEM_AND_STORE) {
            replaceFragment(CommissioningStoreInfoFragment.createForConfig(commissioningType, commissioningConfig, stepIndex + 1, stepsCount, false));
        } else if (commissioningType == CommissioningType.IN_STORE) {
            replaceFragment(CommissioningStoreInfoFragment.createForConfig(commissioningType, commissioningConfig, stepIndex + 1, stepsCount, beacon));
        }
    }

    /**
     * acceptAnyRequest is false, so the decorator handles only the response to its own request id.
     */
    @Subscribe
    public void onPackageRequest(final Requests.CommissioningPackageRequest request) {
        packageDecorator.handlePackageRequest(request, false);
    }

}
