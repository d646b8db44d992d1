/*
 * Drives OEM commissioning for one controller whose identifier arrives in the fragment arguments.
 * It shows the serial number, firmware, signal bars and asset id, and it shows or hides the
 * commission and decommission controls according to the device's commissioning type. The cooler
 * model choice is filled from the commissioning package, which the decorator loads. That choice is
 * kept in instance state through Icepick and in MainPreferences, so a fresh screen starts from the
 * last model used. A commission request without an asset id goes to MainActivity's dialog. With an
 * asset id, the screen builds a CommissioningConfig and replaces itself with the processing
 * fragment.
 */
package com.brivibex.elstat.app.fragment.commissioning;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivibex.elstat.app.activity.MainActivity;
import com.brivibex.elstat.app.activity.ScannerActivity;
import com.brivibex.elstat.app.dialog.commissioning.CommissioningChoiceDialog;
import com.brivibex.elstat.app.fragment.DeviceConnectionFragment;
import com.brivibex.elstat.cache.MainPreferences;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.cloud.NexoController;
import com.brivibex.elstat.model.commissioning.CommissioningConfig;
import com.brivibex.elstat.model.commissioning.CommissioningPackage;
import com.brivibex.elstat.model.commissioning.CommissioningType;
import com.brivibex.elstat.model.commissioning.CoolerConfig;
import com.brivibex.elstat.model.commissioning.CoolerModel;
import com.brivibex.elstat.model.device.ExpiringData;
import com.brivibex.elstat.model.device.NexoDeviceInfo;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.request.Event;
import com.brivibex.elstat.request.Requests;
import com.google.common.collect.Lists;
import com.google.common.primitives.Ints;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;
import com.squareup.otto.Subscribe;

import icepick.Icepick;
import icepick.State;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.parceler.Parcels;

@FragmentWithArgs
public class OemCommissioningEntryScreen extends DeviceConnectionFragment implements
        CommissioningChoiceDialog.OnCommissioningChoiceListener,
        CommissioningPackageFragmentDecorator.OnCommissioningPackageLoadedListener {

    /**
     * Unwrapped from the arguments in onCreate. It supplies the serial number shown here and is
     * passed to the MainActivity commissioning dialogs.
     */
    private NexoIdentifier nexoIdentifier;

    @BindView(R.id.status_text)
    TextView mStatusText;

    @BindView(R.id.status_progress)
    ProgressBar mStatusProgress;

    @BindView(R.id.serial_number)
    TextView mSerialNumber;

    @BindView(R.id.firmware_version)
    TextView mFirmwareVersion;

    @BindView(R.id.asset_id)
    TextView mAssetId;

    @BindView(R.id.record_asset_id)
    EditText mRecordAssetId;

    @BindView(R.id.oem_commissioning_group)
    ViewGroup mOemCommissioningGroup;

    @BindView(R.id.button_decommission)
    Button mDecommissionButton;

    @BindView(R.id.button_commission)
    Button mCommissionButton;

    @BindView(R.id.msg_oem_commissioning)
    TextView mMessageOemCommissioning;

    @BindView(R.id.node_install_status)
    TextView mNodeInstallStatus;

    @BindView(R.id.node_install_info_group)
    LinearLayout mNodeInstallInfoGroup;

    @BindView(R.id.model_empty_value_label)
    TextView mModelEmptyValueLabel;

    @BindView(R.id.model_value_group)
    LinearLayout mModelValueGroup;

    @BindView(R.id.model_value)
    TextView mModelValue;

    @BindView(R.id.button_model)
    Button mButtonModel;

    /**
     * Five signal bars. onDeviceInfoUpdated shows the first N of them, where N is the reported
     * signal strength.
     */
    @BindViews({ R.id.box_0, R.id.box_1, R.id.box_2, R.id.box_3, R.id.box_4 })
    View[] mBoxes = new View[5];

    /**
     * -1 means no catalog model is chosen. The dialog callbacks keep this field and
     * mManualModelChoice in step: a catalog pick stores its id and clears the name, and a manual
     * entry stores the name and resets the id to -1.
     */
    @State
    int mSelectedModelId = -1;

    /**
     * Free-text model name. It is null after a catalog model is picked.
     */
    @State
    String mManualModelChoice;

    /**
     * Created anew in every onCreate. Its state travels in the same Bundle as the Icepick fields.
     */
    private CommissioningPackageFragmentDecorator packageDecorator;

    /**
     * Parceler wraps the identifier under the key "nexoIdentifier". onCreate unwraps it with the
     * same key, so the two strings must match.
     */
    public static OemCommissioningEntryScreen newInstance(NexoIdentifier nexoIdentifier) {
        OemCommissioningEntryScreen screen = new OemCommissioningEntryScreen();
        Bundle arguments = new Bundle();
        arguments.putParcelable("nexoIdentifier", Parcels.wrap(nexoIdentifier));
        screen.setArguments(arguments);
        return screen;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The second argument is true only on a first creation. The decorator's own saved state is
        // then read back from the Bundle that onSaveInstanceState filled.
        packageDecorator = new CommissioningPackageFragmentDecorator(this, savedInstanceState == null);
        packageDecorator.restoreState(savedInstanceState);

        nexoIdentifier = Parcels.unwrap(getArguments().getParcelable("nexoIdentifier"));

        // On recreation this restores the model id and name. With a null Bundle, the field initial
        // values -1 and null stay.
        Icepick.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The package is refreshed on every resume. onPackageLoaded is where this screen reacts
        // once a package is available.
        packageDecorator.refreshPackage();
    }

    @Override
    public void onPause() {
        super.onPause();
        packageDecorator.dismissSnackbar();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The decorator and Icepick both write into outState, so their keys must not collide.
        // onCreate reads both back.
        packageDecorator.saveState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_oem_commissioning_entry, container, false);
        ButterKnife.bind(this, view);
        // onCreate runs before onCreateView. On recreation the restored choice is therefore
        // already in place and is not overwritten; only a fresh screen is seeded from preferences.
        if (savedInstanceState == null) {
            mSelectedModelId = MainPreferences.getLastCoolerModelId(getContext());
            mManualModelChoice = MainPreferences.getLastCoolerModelName(getContext());
        }
        return view;
    }

    /**
     * Builds parallel id and description arrays in the package's model order, so index i refers to
     * the same model in both arrays. This assumes the decorator already holds a package. The
     * current manual name is handed to the dialog along with the arrays.
     */
    @OnClick (R.id.button_model)
    public void onChooseClicked(View view) {
        getController().getLogController().logUiTrace(getClass().getSimpleName(), "onChooseClicked");
        List<Integer> coolerModelIds = Lists.newArrayList();
        List<String> coolerModelDescriptions = Lists.newArrayList();

        for (CoolerModel coolerModel : packageDecorator.getPackage().getCoolerModels()) {
            coolerModelIds.add(coolerModel.getId());
            coolerModelDescriptions.add(coolerModel.getDescription());
        }
        CommissioningChoiceDialog dialog = CommissioningChoiceDialog.newInstance(R.string.label_model,
                CommissioningCoolerInfoFragment.REQUEST_CHOOSE_MODEL,
                coolerModelDescriptions.toArray(new String[coolerModelDescriptions.size()]),
                Ints.toArray(coolerModelIds),
                false, mManualModelChoice);
        dialog.show(getFragmentManager(), null);
    }

    @Override
    public void onChoiceSelected(int requestCode, int value) {
        if (requestCode == CommissioningCoolerInfoFragment.REQUEST_CHOOSE_MODEL) {
            mSelectedModelId = value;
            mManualModelChoice = null;
            MainPreferences.setLastCoolerModelId(getContext(), mSelectedModelId);
            MainPreferences.setLastCoolerModelName(getContext(), mManualModelChoice);
        }
        updateModelLabel();
    }

    @Override
    public void onManualChoiceEntered(int requestCode, String value) {
        if (requestCode == CommissioningCoolerInfoFragment.REQUEST_CHOOSE_MODEL) {
            mManualModelChoice = value;
            mSelectedModelId = -1;
            MainPreferences.setLastCoolerModelId(getContext(), mSelectedModelId);
            MainPreferences.setLastCoolerModelName(getContext(), mManualModelChoice);
        }
        updateModelLabel();
    }

    @Override
    public void onPackageLoaded(CommissioningPackage commissioningPackage) {
        updateModelLabel();
    }

    @Override
    public NexoIdentifier getNexoIdentifier() {
        return nexoIdentifier;
    }

    @Override
    protected TextView getStatusText() {
        return mStatusText;
    }

    @Override
    protected ProgressBar getStatusProgress() {
        return mStatusProgress;
    }

    @Override
    protected TextView getNodeInstallStatus() {
        return mNodeInstallStatus;
    }

    @Override
    protected boolean isConnected() {
        return true;
    }

    @Override
    protected void resetUi() {}

    @Override
    protected void onDeviceInfoUpdated(NexoDeviceInfo deviceInfo) {
        mSerialNumber.setText(nexoIdentifier.getSerialNumber());
        for (int box = 0; box < mBoxes.length; ++box) {
            if (box < deviceInfo.getSignalStrength()) {
                mBoxes[box].setVisibility(View.VISIBLE);
            } else {
                mBoxes[box].setVisibility(View.GONE);
            }
        }

        if (!TextUtils.isEmpty(deviceInfo.getFirmwareVersion())) {
            mFirmwareVersion.setText(deviceInfo.getFirmwareVersion());
        }
    }

    @Override
    protected void updateConnectionUi(final boolean connecting, boolean animate) {
        if (connecting) {
            updateCommissioningControls(getNexoDeviceInfo());
        }
    }

    @Override
    protected void showInstallingUi() {}

    @Override
    protected void showInstallFailedUi() {}

    @Override
    protected void hideInstallUi() {
        mNodeInstallInfoGroup.setVisibility(View.GONE);
        updateCommissioningControls(getNexoDeviceInfo());
    }

    @Override
    protected int getTitleId() {
        return R.string.title_oem_commissioning;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    @Subscribe
    public void onGetDeviceRequest(Requests.DeviceInfoRequest request) {
        super.onGetDeviceRequest(request);
    }

    @Override
    @Subscribe
    public void onNodeStateRequest(Requests.NodeStateRequest request) {
        super.onNodeStateRequest(request);
    }

    @Override
    @Subscribe
    public void onEvent(Event event) {
        super.onEvent(event);
    }

    /**
     * Package request results are passed to the decorator.
     */
    @Subscribe
    public void onPackageRequest(Requests.CommissioningPackageRequest request) {
        packageDecorator.handlePackageRequest(request, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 is the scanner request code used in onScanClicked. On RESULT_OK the scanned text
        // fills the asset id field; any other result leaves the field unchanged.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                String contents = data.getStringExtra("com.brivibex.elstat.app.activity.EXTRA_RESULT_CONTENTS");
                mRecordAssetId.setText(contents);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @OnClick (R.id.button_scan)
    public void onScanClicked() {
        getController().getLogController().logUiTrace(getClass().getSimpleName(), "onScanClicked");
        // The request code must stay equal to the one checked in onActivityResult.
        startActivityForResult(new Intent(getContext(), ScannerActivity.class), 1001);
    }

    @OnClick (R.id.button_decommission)
    public void onDecommissionClicked() {
        getController().getLogController().logUiTrace(getClass().getSimpleName(), "onDecommissionClicked");
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showCommissioningDialog(CommissioningType.UNCOMMISSIONED,
                    ExpiringData.getValueOrNull(getNexoDeviceInfo().getCommissioningType()),
                    nexoIdentifier,
                    ExpiringData.getValueOrNull(getNexoDeviceInfo().getAssetId()));
        }
    }

    @OnClick (R.id.button_commission)
    public void onCommissionClicked() {
        getController().getLogController().logUiTrace(getClass().getSimpleName(), "onCommissionClicked");
        if (TextUtils.isEmpty(mRecordAssetId.getText())) {
            if (ExpiringData.getValueOrNull(getNexoDeviceInfo().getCommissioningType()) == CommissioningType.UNCOMMISSIONED) {
                if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).showCommissioningDialog(CommissioningType.PARTIAL_OEM,
                                CommissioningType.UNCOMMISSIONED,
                                nexoIdentifier,
                                mSelectedModelId, mManualModelChoice, null);
                }
            } else if (ExpiringData.getValueOrNull(getNexoDeviceInfo().getCommissioningType()) == CommissioningType.PARTIAL_OEM) {
                new MaterialDialog.Builder(getContext())
                        .title(R.string.dialog_title_error_default)
                        .content(R.string.validation_full_oem_empty_asset_id)
                        .positiveText(R.string.ok)
                        .show();
            }
        } else {
            if (ExpiringData.getValueOrNull(getNexoDeviceInfo().getCommissioningType()) == CommissioningType.UNCOMMISSIONED
                    || ExpiringData.getValueOrNull(getNexoDeviceInfo().getCommissioningType()) == CommissioningType.PARTIAL_OEM) {

                // Both model fields are stored as held. After a dialog choice, one of them is -1
                // or null. The asset id is normalised by the commissioning controller before it is
                // stored.
                CoolerConfig coolerConfig = new CoolerConfig();
                coolerConfig.setModelId(mSelectedModelId);
                coolerConfig.setCoolerOtherModelName(mManualModelChoice);
                coolerConfig.setCustomerAssetId(getController().getCommissioningController().normalizeAssetId(mRecordAssetId.getText().toString()));

                CommissioningConfig commissioningConfig = new CommissioningConfig();
                commissioningConfig.setCooler(coolerConfig);
                commissioningConfig.setNexoController(new NexoController());
                // The identifier comes from the current device info, not from the argument field.
                commissioningConfig.getNexoController().setNexoIdentifier(getNexoDeviceInfo().getNexoIdentifier());
                commissioningConfig.setPeriodTimeUTC(new Date());
                // getOffset returns milliseconds for that instant, daylight saving included.
                // Dividing by 60000 gives minutes: for example, 7,200,000 becomes 120. The integer
                // division truncates toward zero.
                commissioningConfig.setUtcOffSet(TimeZone.getDefault().getOffset(commissioningConfig.getPeriodTimeUTC().getTime()) / 60000);

                replaceFragment(CommissioningProcessingFragment.newInstance(commissioningConfig,
                        CommissioningType.FULL_OEM));
            }
        }
    }

    /**
     * Priority order: the catalog description for mSelectedModelId, then the manual name, then the
     * empty label. For example, id -1 with a null name shows the empty label.
     */
    private void updateModelLabel() {
        String model = packageDecorator.getCoolerModelDescription(mSelectedModelId);
        if (model != null) {
            mModelValue.setText(model);
            mModelValueGroup.setVisibility(View.VISIBLE);
            mModelEmptyValueLabel.setVisibility(View.GONE);
        } else if (mManualModelChoice != null) {
            mModelValue.setText(mManualModelChoice);
            mModelValueGroup.setVisibility(View.VISIBLE);
            mModelEmptyValueLabel.setVisibility(View.GONE);
        } else {
            mModelValueGroup.setVisibility(View.GONE);
            mModelEmptyValueLabel.setVisibility(View.VISIBLE);
        }
    }

    private void updateCommissioningControls(NexoDeviceInfo nexoDeviceInfo) {
        // The decommission button and the commission text are first reset to their defaults. This
        // way no state from an earlier commissioning type lingers, because each branch below
        // changes only what differs from the defaults.
        mDecommissionButton.setVisibility(View.GONE);
        mDecommissionButton.setEnabled(true);
        mCommissionButton.setText(R.string.button_oem_commission);
        CommissioningType commissioningType = ExpiringData.getValueOrNull(nexoDeviceInfo.getCommissioningType());

        if (commissioningType == CommissioningType.FULL_OEM) {
            mDecommissionButton.setVisibility(View.VISIBLE);
            mOemCommissioningGroup.setVisibility(View.GONE);
        } else if (commissioningType == CommissioningType.FULL_OEM_AND_STORE
                || commissioningType == CommissioningType.IN_STORE) {
            mDecommissionButton.setVisibility(View.VISIBLE);
            mDecommissionButton.setEnabled(false);
            mOemCommissioningGroup.setVisibility(View.GONE);
        } else if (commissioningType == CommissioningType.UNCOMMISSIONED
                || commissioningType == CommissioningType.PARTIAL_OEM) {
            // The group animates only if it was hidden before. For PARTIAL_OEM, the intro message
            // is hidden and the button text changes to the full-commission label.
            slideInCommissioningGroup();
            if (commissioningType == CommissioningType.PARTIAL_OEM) {
                mMessageOemCommissioning.setVisibility(View.GONE);
                mCommissionButton.setText(R.string.button_full_oem_commission);
            }
        }

        // Types without an asset get a placeholder. For every other type, the asset id is read
        // from the device info and may be null.
        if (commissioningType == CommissioningType.UNCOMMISSIONED
                || commissioningType == CommissioningType.PARTIAL_OEM) {
            mAssetId.setText(R.string.label_no_data_long);

        } else {
            mAssetId.setText(ExpiringData.getValueOrNull(getNexoDeviceInfo().getAssetId()));
        }
    }

    private void slideInCommissioningGroup() {
        if (mOemCommissioningGroup.getVisibility() == View.GONE) {
            // slide the group in from the right once it has been measured
            mOemCommissioningGroup.getViewTreeObserver()
                    .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // Removing the listener makes it run once. Setting translationX to the
                            // measured width starts the group just off its right edge, and the
                            // animation then moves it to 0. Returning false cancels the current
                            // frame, so the group is not drawn at its final position first.
                            mOemCommissioningGroup.getViewTreeObserver().removeOnPreDrawListener(this);
                            mOemCommissioningGroup.setTranslationX(mOemCommissioningGroup.getMeasuredWidth());
                            mOemCommissioningGroup.animate().translationX(0);
                            return false;
                        }
                    });
            mOemCommissioningGroup.setVisibility(View.VISIBLE);
            // Requests a redraw, so a pre-draw pass runs and fires the listener.
            mOemCommissioningGroup.postInvalidate();
        }
    }
}
