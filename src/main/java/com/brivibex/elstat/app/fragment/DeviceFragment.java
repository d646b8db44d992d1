/*
 * Shows the status screen for one device, identified by a NexoIdentifier passed in the arguments,
 * and routes its buttons to service, upgrade, parameter, history, metadata, debug and
 * commissioning screens or dialogs. The connection callbacks from the superclass
 * (updateConnectionUi, onDeviceInfoUpdated, resetUi and the install hooks) feed three helpers:
 * updateServiceButtons, updateCommissioningButtons and updateFullSyncButton. These enable, hide or
 * gray out controls according to user roles, commissioning type and firmware support. A single
 * tracked data-download request id is shared by offerDataDownload, startDataDownload, the Otto
 * subscribers and isConnected. That id, the time the download dialog was last offered and the
 * auto-commissioning flag survive recreation through the saved-state bundle.
 */
package com.brivibex.elstat.app.fragment;

import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivibex.elstat.app.activity.Henson;
import com.brivibex.elstat.app.activity.MainActivity;
import com.brivibex.elstat.app.dialog.DownloadMetadataDialogBuilder;
import com.brivibex.elstat.app.dialog.StartDownloadDialog;
import com.brivibex.elstat.app.dialog.commissioning.CommissioningAssetNumberDialog;
import com.brivibex.elstat.app.fragment.commissioning.CommissioningProcessingFragment;
import com.brivibex.elstat.cache.MainPreferences;
import com.brivibex.elstat.controller.RolesHelper;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.AuthenticatedUser;
import com.brivibex.elstat.model.cloud.SyncStats;
import com.brivibex.elstat.model.commissioning.CommissioningType;
import com.brivibex.elstat.model.device.ExpiringData;
import com.brivibex.elstat.model.device.NexoDeviceInfo;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.request.BasicRequest;
import com.brivibex.elstat.request.Event;
import com.brivibex.elstat.request.Requests;
import com.google.common.base.Objects;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Set;

import org.parceler.Parcels;

public class DeviceFragment extends DeviceConnectionFragment {
    /**
     * Wraps the identifier with Parceler so it can sit in the arguments Bundle, which the
     * framework restores on recreation. onCreate unwraps it under the same "nexoIdentifier" key,
     * so the two strings must stay identical.
     */
    public static DeviceFragment newInstance(NexoIdentifier nexoIdentifier) {
        DeviceFragment fragment = new DeviceFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("nexoIdentifier", Parcels.wrap(nexoIdentifier));
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // A color matrix with saturation 0 maps every color to a gray. This single filter is
        // shared by all icons to mark them inactive, and setting a null filter restores an icon's
        // colors.
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        mGrayFilter = new ColorMatrixColorFilter(matrix);

        // The resource is in seconds, and offerDataDownload multiplies it by 1000 to compare with
        // millisecond timestamps. The field is a long, so the product is computed in long.
        mBleMinTimeBeforeDataDownloadSeconds = getResources().getInteger(R.integer.BLE_MIN_TIME_BEFORE_DATA_DOWNLOAD_SECONDS);

        // getArguments is dereferenced directly, so the fragment must be created through
        // newInstance.
        mNexoIdentifier = Parcels.unwrap(getArguments().getParcelable("nexoIdentifier"));

        // On a fresh start the fields keep their defaults of 0, 0 and false. A show time of 0 lies
        // far in the past, so the first offerDataDownload call is not held back by the time
        // window.
        if (savedInstanceState != null) {
            mDataDownloadRequestId = savedInstanceState.getInt("dataDownloadRequestId");
            mDataDownloadShowTime = savedInstanceState.getLong("dataDownloadShowTime");
            commissioningProcessingRequested = savedInstanceState.getBoolean("mCommissioningProcessingRequested");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys must match those read in onCreate. The boolean's key keeps an "m" prefix that
        // the field lacks, and both sides use the same literal.
        outState.putInt("dataDownloadRequestId", mDataDownloadRequestId);
        outState.putLong("dataDownloadShowTime", mDataDownloadShowTime);
        outState.putBoolean("mCommissioningProcessingRequested", commissioningProcessingRequested);
    }

    @Override
    protected int getTitleId() {
        return R.string.title_fragment_device;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false because the fragment manager attaches the
        // returned view itself. ButterKnife.bind fills every @BindView field and wires the
        // @OnClick methods, so it must run before any of those fields is touched below.
        View view = inflater.inflate(R.layout.fragment_device, container, false);
        ButterKnife.bind(this, view);

        // The five box views are the signal-strength bars. They are looked up by hand into the
        // fixed-size array, and onDeviceInfoUpdated shows the first N of them.
        mBoxViews[0] = view.findViewById(R.id.box_0);
        mBoxViews[1] = view.findViewById(R.id.box_1);
        mBoxViews[2] = view.findViewById(R.id.box_2);
        mBoxViews[3] = view.findViewById(R.id.box_3);
        mBoxViews[4] = view.findViewById(R.id.box_4);

        // Until the connection callbacks report otherwise, the commission icon starts gray and the
        // service buttons start disabled.
        mIconCommission.setColorFilter(mGrayFilter);
        updateServiceButtons(false);

        // The Bluetooth firmware row is only ever made visible here, driven by a resource flag;
        // nothing in this class hides it again.
        if (getResources().getBoolean(R.bool.BLE_READ_BT_FIRMWARE_VERSION)) {
            mBtFirmwareGroup.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public NexoIdentifier getNexoIdentifier() {
        return mNexoIdentifier;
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
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.device_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The debug item's visibility is reapplied from a resource flag every time the menu is
        // prepared.
        menu.findItem(R.id.action_debug).setVisible(getResources().getBoolean(R.bool.CONFIG_ENABLE_DEVICE_DEBUG_MENU_OPTION));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        // The debug item opens DebugFragment for this device. Every other item goes to the
        // superclass, and its result is returned unchanged.
        if (item.getItemId() == R.id.action_debug) {
            replaceFragment(DebugFragment.newInstance(mNexoIdentifier));
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @OnClick(R.id.button_extra_service)
    public void onExtraServiceButtonClicked() {
        getController().getLogController().logUiTrace(getClass().getSimpleName(), "onExtraServiceButtonClicked");
        replaceFragment(ExtraServiceFragment.newInstance(mNexoIdentifier));
    }

    @OnClick(R.id.button_service)
    public void onServiceButtonClicked() {
        getController().getLogController().logUiTrace(getClass().getSimpleName(), "onServiceButtonClicked");
        // The asset id and commissioning type are taken out of their ExpiringData holders with
        // getValueOrNull before being handed to ServiceFragment.
        replaceFragment(ServiceFragment.newInstance(mNexoIdentifier, ExpiringData.getValueOrNull(getNexoDeviceInfo().getAssetId()),
                ExpiringData.getValueOrNull(getNexoDeviceInfo().getCommissioningType())));
    }

    @OnClick(R.id.button_upgrade)
    public void onUpgradeButtonClicked() {
        if (getNexoIdentifier() != null) {
            getController().getLogController().logUiTrace(getClass().getSimpleName(), "onUpgradeButtonClicked");
            replaceFragment(UpgradeFragment.newInstance(getNexoIdentifier(), getNexoDeviceInfo().getFirmwareVersion(), null));
        }
    }

    @OnClick(R.id.button_device)
    public void onDeviceButtonClicked() {
        getController().getLogController().logUiTrace(getClass().getSimpleName(), "onDeviceButtonClicked");
        if (getNexoIdentifier() != null) {
            replaceFragment(ParameterListFragment.newInstance(getNexoIdentifier()));
        }
    }

    @OnClick(R.id.button_history)
    public void onHistoryButtonClicked() {
        if (getNexoIdentifier() != null) {
            getController().getLogController().logUiTrace(getClass().getSimpleName(), "onHistoryButtonClicked");

            // Henson builds the history activity's intent from the device period, the firmware
            // version and the identifier, then the activity is started.
            Intent intent = Henson.with(getContext())
                    .controllerHistoryIntentBuilder()
                    .controllerPeriod(getNexoDeviceInfo().getDevicePeriod())
                    .setFirmwareVersion(getNexoDeviceInfo().getFirmwareVersion())
                    .setNexoIdentifier(mNexoIdentifier).build();
            startActivity(intent);
        }
    }

    @OnClick(R.id.button_edit_metadata)
    public void onEditMetadataClicked() {
        if (getNexoIdentifier() != null) {
            getController().getLogController().logUiTrace(getClass().getSimpleName(), "onEditMetadataClicked");
            // The metadata dialog receives a mutable ArrayList holding just this device's serial
            // number, and it is shown without a tag.
            new DownloadMetadataDialogBuilder(getNexoIdentifier(), new ArrayList<>(Collections.singletonList(getNexoIdentifier().getSerialNumber()))).build()
                    .show(getFragmentManager(), null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks for the best location on each resume. The answer arrives asynchronously in
        // onBestGeoLocationRequest, which writes it into mLocation.
        getController().getLocationController().getBestGeoLocation(getNexoIdentifier());
    }

    @Override
    protected void resetUi() {
        // Only the service buttons are reset here; the commissioning and full-sync controls keep
        // their current state.
        updateServiceButtons(false);
    }

    /**
     * Shows the start-download dialog only when every condition holds. The role must allow it,
     * which counts as true when the host is not MainActivity. More than the configured seconds
     * must have passed since the last offer, no dialog with the same tag may be open, and the
     * tracked request must not be active. The device must be able to sync, and either auto sync is
     * off or the sync state is not SYNCED. Example: with 30 s configured and the last offer at
     * 1,000,000 ms, a call at 1,020,000 ms gives 20,000, which is not above 30,000, so nothing is
     * shown.
     */
    private void offerDataDownload() {
        boolean roleEligible = true;

        if (getActivity() instanceof MainActivity) {
            roleEligible = RolesHelper.isServiceStaffOrRetailer(((MainActivity) getActivity()).getUserRoles());
        }

        if (roleEligible
                && new Date().getTime() - mDataDownloadShowTime > mBleMinTimeBeforeDataDownloadSeconds * 1000
                && getFragmentManager().findFragmentByTag(getString(R.string.DIALOG_TAG_START_DOWNLOAD)) == null
                && !getController().getRequestManager().containsRequest(mDataDownloadRequestId)
                && getNexoDeviceInfo().canSyncData()
                && (!MainPreferences.getAutoSync(getContext()) || ExpiringData.getValueOrNull(getNexoDeviceInfo().getNexoSyncState()) != NexoDeviceInfo.NexoSyncState.SYNCED)) {
            StartDownloadDialog.newInstance().show(getFragmentManager(), getString(R.string.DIALOG_TAG_START_DOWNLOAD));
            // Records the offer time, which starts a new suppression window. onSaveInstanceState
            // persists it so the window survives rotation.
            mDataDownloadShowTime = new Date().getTime();
        }
    }

    /**
     * The stored request id is what onDataDownloadRequest, isConnected and offerDataDownload
     * compare against. withReset is only forwarded when a new download starts.
     */
    public void startDataDownload(boolean withReset) {
        // A running download is cancelled, otherwise a new one is started.
        if (getController().getRequestManager().containsRequest(mDataDownloadRequestId)) {
            getController().getRequestManager().removeRequest(mDataDownloadRequestId);
        } else {
            mDataDownloadRequestId = getController().getDeviceDataController().downloadData(getNexoIdentifier(), SyncStats.SyncType.FOREGROUND, withReset);
        }
    }

    @Subscribe
    public void onDataDownloadRequest(Requests.DataDownloadRequest dataDownloadRequest) {
        if (dataDownloadRequest.getRequestId() == mDataDownloadRequestId) {
            switch (dataDownloadRequest.releaseIfFinished(getController())) {
                case LOADING:
                    // While loading, the service, commissioning and full-sync controls are all
                    // disabled so no conflicting action starts mid-download.
                    updateServiceButtons(false);
                    updateCommissioningButtons(getNexoDeviceInfo(), true);
                    updateFullSyncButton(getNexoDeviceInfo(), true);
                    // The normalized progress is scaled to the bar's maximum. The percentage label
                    // truncates, so a value of 0.456 becomes "45".
                    mStatusProgress.setProgress((int)(dataDownloadRequest.getFirstValue().getProgressNormalized()*getProgressMax()));
                    mStatusText.setText(getString(R.string.label_stub_sync_in_progress, Integer.toString((int) (dataDownloadRequest.getFirstValue().getProgressNormalized() * 100.0))));
                    mTimeText.setVisibility(View.VISIBLE);
                    // Show remaining time if enough data.
                    if (!dataDownloadRequest.getFirstValue().isRemainingTimeUnknown()) {
                        mTimeText.setText(dataDownloadRequest.getFirstValue().getRemainingTimeSeconds() + " s");
                    } else {
                        mTimeText.setText(R.string.label_no_data_short);
                    }
                    break;
                case ERROR:
                    // On error the controls are re-enabled, the superclass shows the error, and
                    // the time line is hidden.
                    updateServiceButtons(true);
                    updateCommissioningButtons(getNexoDeviceInfo(), false);
                    updateFullSyncButton(getNexoDeviceInfo(), false);
                    showError(dataDownloadRequest.getError());
                    mTimeText.setVisibility(View.GONE);
                    break;
                case SUCCESS:
                    // On success the controls are re-enabled, the bar is set to the final progress
                    // and the synced label replaces the progress text.
                    updateServiceButtons(true);
                    updateCommissioningButtons(getNexoDeviceInfo(), false);
                    updateFullSyncButton(getNexoDeviceInfo(), false);
                    mStatusProgress.setProgress((int)(dataDownloadRequest.getFirstValue().getProgressNormalized()*getProgressMax()));
                    mStatusText.setText(R.string.label_device_screen_synced);
                    mTimeText.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The full-sync control is enabled only when the caller does not force it off, the host is
     * MainActivity, the user is service staff or a retailer, the device can sync and no
     * commissioning update is pending. In every other case it is disabled and its icon grayed.
     * nexoDeviceInfo is only read in that middle branch.
     */
    private void updateFullSyncButton(NexoDeviceInfo nexoDeviceInfo, boolean disabled) {
        boolean disabledIcon;

        if (disabled) {
            mFullSyncButton.setEnabled(false);
            disabledIcon = true;
        } else if (getActivity() instanceof MainActivity
                && RolesHelper.isServiceStaffOrRetailer(((MainActivity) getActivity()).getUserRoles())
                && nexoDeviceInfo.canSyncData()
                && !nexoDeviceInfo.needsCommissioningUpdate()) {
            mFullSyncButton.setEnabled(true);
            disabledIcon = false;
        } else {
            disabledIcon = true;
            mFullSyncButton.setEnabled(false);
        }

        mIconFullSync.setColorFilter(disabledIcon ? mGrayFilter : null);
    }

    /**
     * Works in a fixed order: enable all buttons (unless disabled), tint the icons, hide every
     * commissioning control, then reveal only the one matching the device state and role. After
     * that it sets the extra-service visibility and asset text. Only at the end does it disable
     * everything when requested, so that the branches which call setEnabled(true) cannot leave a
     * control active. nexoDeviceInfo is read unconditionally, so it must be non-null here.
     */
    private void updateCommissioningButtons(NexoDeviceInfo nexoDeviceInfo, boolean disabled) {
        // If not disabled, enable all buttons. Depending on the commissioning type, they will be hidden below.
        if (!disabled) {
            mDecommissionButton.setEnabled(true);
            mCommissionButton.setEnabled(true);
            mUpdateCommissioningButton.setEnabled(true);
            mInStoreCommissionButton.setEnabled(true);
            mFullOemCommissionButton.setEnabled(true);
            mOemCommissionButton.setEnabled(true);
            mExtraServiceButton.setEnabled(true);
        }

        mIconDecomission.setColorFilter(disabled ? mGrayFilter : null);
        mIconCommission.setColorFilter(disabled ? mGrayFilter : null);
        mIconUpdateCommissioning.setColorFilter(disabled ? mGrayFilter : null);
        mIconFullOemCommission.setColorFilter(disabled ? mGrayFilter : null);
        mIconOemCommission.setColorFilter(disabled ? mGrayFilter : null);
        mIconInStoreCommissionButton.setColorFilter(disabled ? mGrayFilter : null);

        // Hide all the commissioning controls.
        mDecommissionButton.setVisibility(View.GONE);
        mDecommissionButton.setEnabled(true);

        mCommissionButton.setVisibility(View.GONE);
        mCommissionButton.setEnabled(false);

        mInStoreCommissionButton.setVisibility(View.GONE);
        mFullOemCommissionButton.setVisibility(View.GONE);
        mOemCommissionButton.setVisibility(View.GONE);
        mUpdateCommissioningButton.setVisibility(View.GONE);

        // Show only the commissioning controls that fit the current type and the user roles.
        Set<AuthenticatedUser.UserRole> userRole = null;
        if (getActivity() instanceof MainActivity) {
            userRole = ((MainActivity) getActivity()).getUserRoles();
        }

        // The flag is set before navigating to the processing screen. Later calls, for example
        // from hideInstallUi or after rotation (the flag is saved), therefore do not push it
        // again. This class never resets the flag.
        if (nexoDeviceInfo.needsAutoCommissioning() && !commissioningProcessingRequested) {
            commissioningProcessingRequested = true;
            replaceFragment(CommissioningProcessingFragment.newInstance(getController().getOwnershipController().createCommissioningConfig(mNexoIdentifier, ExpiringData.getValueOrNull(nexoDeviceInfo.getAssetId())), CommissioningType.FULL_OEM_AND_STORE));
        } else if (nexoDeviceInfo.needsCommissioningUpdate()) {
            mUpdateCommissioningButton.setVisibility(View.VISIBLE);
            mUpdateCommissioningButton.setEnabled(true);
        } else if (nexoDeviceInfo.getCommissioningType().getValue() == CommissioningType.FULL_OEM) {
            // Retailer access is checked first, so a user holding both roles sees only the
            // in-store commission control.
            if (RolesHelper.hasRetailerAccess(userRole)) {
                mInStoreCommissionButton.setVisibility(View.VISIBLE);
            } else if (RolesHelper.isOemServiceEngineer(userRole)) {
                mDecommissionButton.setVisibility(View.VISIBLE);
                mIconDecomission.setColorFilter(null);
            }
        } else if (nexoDeviceInfo.getCommissioningType().getValue() == CommissioningType.FULL_OEM_AND_STORE
                || nexoDeviceInfo.getCommissioningType().getValue() == CommissioningType.IN_STORE) {
                // For store-commissioned devices the decommission control is always shown. Users
                // without retailer access get it grayed and disabled.
                mDecommissionButton.setVisibility(View.VISIBLE);
                if (!RolesHelper.hasRetailerAccess(userRole)) {
                    mIconDecomission.setColorFilter(mGrayFilter);
                    mDecommissionButton.setEnabled(false);
                }
        } else if (nexoDeviceInfo.getCommissioningType().getValue() == CommissioningType.UNCOMMISSIONED
                || nexoDeviceInfo.getCommissioningType().getValue() == null) {
            if (RolesHelper.hasRetailerAccess(userRole)) {
                mCommissionButton.setVisibility(View.VISIBLE);
                mCommissionButton.setEnabled(true);
            } else if (RolesHelper.isOemServiceEngineer(userRole)) {
                mOemCommissionButton.setVisibility(View.VISIBLE);
            }
        } else if (nexoDeviceInfo.getCommissioningType().getValue() == CommissioningType.PARTIAL_OEM) {
            if (RolesHelper.hasRetailerAccess(userRole)) {
                mCommissionButton.setVisibility(View.VISIBLE);
                mCommissionButton.setEnabled(true);
            } else if (RolesHelper.isOemServiceEngineer(userRole)) {
                mFullOemCommissionButton.setVisibility(View.VISIBLE);
            }
        }

        // The extra-service button appears only when the config flag is set, the role matches, the
        // firmware supports extra services and the device is not uncommissioned.
        mExtraServiceButton.setVisibility(getResources().getBoolean(R.bool.CONFIG_ENABLE_DEVICE_EXTRA_SERVICE_MENU_OPTION) && RolesHelper.isCompanyOrElstatServiceEngineer(userRole)
                && getFirmwareHelper().supportsExtraServices(getNexoIdentifier().getNexoType(), getNexoDeviceInfo().getFirmwareVersion()) && !nexoDeviceInfo.isUncommissioned() ? View.VISIBLE : View.GONE);

        // Falls back to the long no-data label when the asset id cannot be displayed.
        if (nexoDeviceInfo.canDisplayAssetId()) {
            mAssetId.setText(nexoDeviceInfo.getAssetId().getValue());
        } else {
            mAssetId.setText(R.string.label_no_data_long);
        }

        // Disable all buttons when disabling all controls after all the possible visibility and state changes.
        if (disabled) {
            mDecommissionButton.setEnabled(false);
            mCommissionButton.setEnabled(false);
            mUpdateCommissioningButton.setEnabled(false);
            mInStoreCommissionButton.setEnabled(false);
            mFullOemCommissionButton.setEnabled(false);
            mOemCommissionButton.setEnabled(false);
            mExtraServiceButton.setEnabled(false);
        }
    }

    @Subscribe
    public void onBestGeoLocationRequest(Requests.BestGeoLocationRequest locationRequest) {
        // Results for other devices are ignored, and Objects.equal accepts nulls on either side.
        // The format gives two decimals in the default locale, so 52.5167 and 13.3833 become
        // "52.52 13.38" (or comma-separated decimals in some locales).
        if (Objects.equal(getNexoIdentifier(), locationRequest.getFirstValue())) {

            if (locationRequest.releaseIfFinished(getController()) == BasicRequest.RequestState.SUCCESS) {
                mLocation.setText(String.format("%.2f %.2f", locationRequest.getSecondValue().getLatitude(), locationRequest.getSecondValue().getLongitude()));
            }
        }
    }

    @Subscribe
    @Override
    public void onEvent(Event event) {
        // When a download for this device starts elsewhere, its Integer extra becomes the tracked
        // request id, so progress updates reach onDataDownloadRequest. Any open start-download
        // dialog is then dismissed because it is no longer needed. This case does not call the
        // superclass; all other event types do.
        switch (event.getType()) {
            case DEVICE_MANAGER_DOWNLOADING_DATA:
                if (Objects.equal(getNexoIdentifier(), event.getPayload()) && event.getExtra() instanceof Integer) {
                    mDataDownloadRequestId = (int) event.getExtra();

                    Fragment dialogFragment = getFragmentManager().findFragmentByTag(getString(R.string.DIALOG_TAG_START_DOWNLOAD));
                    if (dialogFragment instanceof DialogFragment) {
                        ((DialogFragment) dialogFragment).dismiss();
                    }
                }
                break;
            default:
                super.onEvent(event);
        }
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

    @OnClick(R.id.button_update_commissioning)
    public void onCommissioningUpdateClicked() {
        // Opens the commissioning dialog with target FULL_OEM_AND_STORE and current type
        // UNCOMMISSIONED. It passes the asset id's last known value rather than its current value.
        if (getActivity() instanceof MainActivity && getNexoDeviceInfo() != null && getNexoIdentifier() != null) {
            getController().getLogController().logUiTrace(getClass().getSimpleName(), "onCommissioningUpdateClicked");
            ((MainActivity) getActivity()).showCommissioningDialog(CommissioningType.FULL_OEM_AND_STORE, CommissioningType.UNCOMMISSIONED, getNexoIdentifier(),
                    getNexoDeviceInfo().getAssetId().getLastKnownValue());
        }
    }

    @OnClick(R.id.button_commission)
    public void onCommissionClicked() {
        if (getNexoIdentifier() != null) {
            getController().getLogController().logUiTrace(getClass().getSimpleName(), "onCommissionClicked");
            // Uses the asset-number dialog with target FULL_OEM_AND_STORE and the device's present
            // commissioning type; the OEM and full-OEM handlers below do the same with PARTIAL_OEM
            // and FULL_OEM.
            CommissioningAssetNumberDialog dialog = CommissioningAssetNumberDialog.newInstance(CommissioningType.FULL_OEM_AND_STORE, getNexoDeviceInfo().getCommissioningType().getValue(), getNexoIdentifier());
            dialog.show(getFragmentManager(), null);
        }
    }

    @OnClick(R.id.button_in_store_commission)
    public void onInStoreCommissionClicked() {
        if (getNexoIdentifier() != null && getActivity() instanceof MainActivity) {
            getController().getLogController().logUiTrace(getClass().getSimpleName(), "onInStoreCommissionClicked");
            ((MainActivity) getActivity()).showCommissioningDialog(CommissioningType.IN_STORE, getNexoDeviceInfo().getCommissioningType().getValue(), getNexoIdentifier(),
                    getNexoDeviceInfo().getAssetId().getValue());
        }
    }

    @OnClick(R.id.button_oem_commission)
    public void onOemCommissionClicked() {
        if (getNexoIdentifier() != null) {
            getController().getLogController().logUiTrace(getClass().getSimpleName(), "onOemCommissionClicked");
            CommissioningAssetNumberDialog dialog = CommissioningAssetNumberDialog.newInstance(CommissioningType.PARTIAL_OEM, getNexoDeviceInfo().getCommissioningType().getValue(), getNexoIdentifier());
            dialog.show(getFragmentManager(), null);
        }
    }

    @OnClick(R.id.button_full_oem_commission)
    public void onFullOemCommissionClicked() {
        if (getNexoIdentifier() != null) {
            getController().getLogController().logUiTrace(getClass().getSimpleName(), "onFullOemCommissionClicked");
            CommissioningAssetNumberDialog dialog = CommissioningAssetNumberDialog.newInstance(CommissioningType.FULL_OEM, getNexoDeviceInfo().getCommissioningType().getValue(), getNexoIdentifier());
            dialog.show(getFragmentManager(), null);
        }
    }

    @OnClick(R.id.button_decommission)
    public void onDecommissionClicked() {
        if (getActivity() instanceof MainActivity && getNexoIdentifier() != null) {
            // Passes whatever mAssetId currently shows, which is the no-data label text whenever
            // canDisplayAssetId was false.
            getController().getLogController().logUiTrace(getClass().getSimpleName(), "onDecommissionClicked");
            ((MainActivity) getActivity()).showCommissioningDialog(CommissioningType.UNCOMMISSIONED, getNexoDeviceInfo().getCommissioningType().getValue(), getNexoIdentifier(), mAssetId.getText().toString());
        }
    }

    @OnClick(R.id.button_full_sync)
    public void onFullSyncClicked() {
        getController().getLogController().logUiTrace(getClass().getSimpleName(), "onFullSyncClicked");
        // startDataDownload toggles. If the tracked download is still running, it is cancelled and
        // the reset flag has no effect.
        startDataDownload(true);
    }

    @Override
    protected void onDeviceInfoUpdated(NexoDeviceInfo nexoDeviceInfo) {
        mSerialNumber.setText(nexoDeviceInfo.getNexoIdentifier().getSerialNumber());

        // A signal strength of 3 shows boxes 0 to 2 and hides 3 and 4. Any value of 5 or more
        // shows all five, and 0 or less hides them all.
        for (int i = 0; i < mBoxViews.length; ++i) {
            if (i < nexoDeviceInfo.getSignalStrength()) {
                mBoxViews[i].setVisibility(View.VISIBLE);
            } else {
                mBoxViews[i].setVisibility(View.GONE);
            }
        }

        // An empty or null firmware version leaves the previously shown text in place.
        if (!TextUtils.isEmpty(nexoDeviceInfo.getFirmwareVersion())) {
            mFirmwareVersion.setText(nexoDeviceInfo.getFirmwareVersion());
        }

        // Bluetooth firmware version.
        if (nexoDeviceInfo.getBluetoothFirmwareVersion() != null) {
            mBtFirmwareVersion.setText(nexoDeviceInfo.getBluetoothFirmwareVersion().toString());
        }
    }

    @Override
    protected boolean isConnected() {
        // Reports not connected for as long as the request manager still holds the tracked
        // download request.
        return !getController().getRequestManager().containsRequest(mDataDownloadRequestId);
    }

    @Override
    protected void updateConnectionUi(boolean connected, boolean connecting) {
        // Service buttons are only updated once the connecting phase is over.
        if (!connecting) {
            updateServiceButtons(connected);
        }

        if (connected) {
            if (connecting) {
                // While connecting, any tracked download is removed from the request manager.
                getController().getRequestManager().removeRequest(mDataDownloadRequestId);
            } else if (getNexoDeviceInfo() == null || !getNexoDeviceInfo().needsCommissioningUpdate()) {
                // Show the synced status right away when auto sync is on and the device is already synced.
                if (MainPreferences.getAutoSync(getContext()) && getNexoDeviceInfo() != null && ExpiringData.getValueOrDefault(getNexoDeviceInfo().getNexoSyncState(), NexoDeviceInfo.NexoSyncState.UNSYNCED) == NexoDeviceInfo.NexoSyncState.SYNCED) {
                    mStatusText.setText(R.string.label_device_screen_synced);
                    mTimeText.setVisibility(View.GONE);
                    // Lets hideInstallUi set the synced label again later. This class never clears
                    // the flag.
                    mSyncedStatusShown = true;
                }

                offerDataDownload();
            }

            // Refreshed on every connected callback, including while connecting. The alert after
            // them is shown on each such callback while an update is pending.
            updateCommissioningButtons(getNexoDeviceInfo(), false);
            updateFullSyncButton(getNexoDeviceInfo(), false);

            if (getNexoDeviceInfo() != null && getNexoDeviceInfo().needsCommissioningUpdate()) {
                new MaterialDialog.Builder(getContext())
                        .title(R.string.title_alert)
                        .iconRes(R.drawable.ic_state_update)
                        .content(R.string.msg_commissionig_needs_update)
                        .positiveText(R.string.ok)
                        .show();
            }
        }
    }

    @Override
    protected void showInstallingUi() {
        // During a node install, the commission control is shown but inactive, the other
        // commissioning controls and extra service are hidden, and the install info group is
        // shown. The helpers then run with disabled set to true.
        mCommissionButton.setVisibility(View.VISIBLE);
        mCommissionButton.setEnabled(false);

        mInStoreCommissionButton.setVisibility(View.GONE);
        mDecommissionButton.setVisibility(View.GONE);
        mOemCommissionButton.setVisibility(View.GONE);
        mFullOemCommissionButton.setVisibility(View.GONE);
        mExtraServiceButton.setVisibility(View.GONE);
        mNodeInstallInfoGroup.setVisibility(View.VISIBLE);
        mAssetId.setText(R.string.label_no_data_long);

        updateCommissioningButtons(getNexoDeviceInfo(), true);
        updateFullSyncButton(getNexoDeviceInfo(), true);
        updateServiceButtons(false);
    }

    @Override
    protected void showInstallFailedUi() {
        // Same as the installing state, except the install info group is hidden.
        mCommissionButton.setVisibility(View.VISIBLE);
        mCommissionButton.setEnabled(false);

        mInStoreCommissionButton.setVisibility(View.GONE);
        mDecommissionButton.setVisibility(View.GONE);
        mOemCommissionButton.setVisibility(View.GONE);
        mFullOemCommissionButton.setVisibility(View.GONE);
        mExtraServiceButton.setVisibility(View.GONE);
        mNodeInstallInfoGroup.setVisibility(View.GONE);
        mAssetId.setText(R.string.label_no_data_long);

        updateCommissioningButtons(getNexoDeviceInfo(), true);
        updateFullSyncButton(getNexoDeviceInfo(), true);
        updateServiceButtons(false);
    }

    @Override
    protected void hideInstallUi() {
        // Puts the synced label back only if it was shown on connect; then the install info group
        // is hidden and every control is re-enabled.
        if (mSyncedStatusShown) {  // Show the synced status again if it was shown before.
            getStatusText().setText(R.string.label_device_screen_synced);
        }

        mNodeInstallInfoGroup.setVisibility(View.GONE);
        updateCommissioningButtons(getNexoDeviceInfo(), false);
        updateFullSyncButton(getNexoDeviceInfo(), false);
        updateServiceButtons(true);
    }

    private void updateServiceButtons(boolean connected) {
        // Only service engineers on MainActivity, with device info missing or not uncommissioned,
        // get buttons that follow the connection state; everyone else gets them all disabled and
        // grayed. The edit-metadata button has no icon to tint.
        if (getActivity() instanceof MainActivity && RolesHelper.isServiceEngineer(((MainActivity) getActivity()).getUserRoles())
                && (getNexoDeviceInfo() == null || !getNexoDeviceInfo().isUncommissioned())) {
            mServiceButton.setEnabled(connected);
            mUpgradeButton.setEnabled(connected);
            mDeviceButton.setEnabled(connected);
            mHistoryButton.setEnabled(connected);
            mEditMetadataButton.setEnabled(connected);

            // Icons color.
            mIconService.setColorFilter(connected ? null : mGrayFilter);
            mIconDevice.setColorFilter(connected ? null : mGrayFilter);
            mIconUpgrade.setColorFilter(connected ? null : mGrayFilter);
            mIconHistory.setColorFilter(connected ? null : mGrayFilter);

            // Disable some buttons depending on device type and firmware.
            if (getNexoIdentifier() == null || getNexoDeviceInfo() == null || !getFirmwareHelper().supportsParameters(getNexoIdentifier().getNexoType(), getNexoDeviceInfo().getFirmwareVersion())) {
                mDeviceButton.setEnabled(false);
                mIconDevice.setColorFilter(mGrayFilter);
            }

            // Upgrade is never offered for NEXO_NODE or NEXO_THERMOSTAT devices, or when the
            // identifier is unknown.
            if (getNexoIdentifier() == null || getNexoIdentifier().getNexoType() == NexoDeviceInfo.NexoType.NEXO_NODE || getNexoIdentifier().getNexoType() == NexoDeviceInfo.NexoType.NEXO_THERMOSTAT) {
                mUpgradeButton.setEnabled(false);
                mIconUpgrade.setColorFilter(mGrayFilter);
            }
        } else {
            mServiceButton.setEnabled(false);
            mUpgradeButton.setEnabled(false);
            mDeviceButton.setEnabled(false);
            mHistoryButton.setEnabled(false);
            mEditMetadataButton.setEnabled(false);

            mIconService.setColorFilter(mGrayFilter);
            mIconDevice.setColorFilter(mGrayFilter);
            mIconUpgrade.setColorFilter(mGrayFilter);
            mIconHistory.setColorFilter(mGrayFilter);
        }
    }

    /**
     * The fields below are filled by ButterKnife.bind in onCreateView and must not be used before
     * it runs. Most buttons are LinearLayout rows; only the extra-service control is a Button.
     */
    @BindView(R.id.node_install_info_group)
    LinearLayout mNodeInstallInfoGroup;

    @BindView(R.id.node_install_status)
    TextView mNodeInstallStatus;

    @BindView(R.id.icon_history)
    ImageView mIconHistory;

    @BindView(R.id.icon_device)
    ImageView mIconDevice;

    @BindView(R.id.icon_service)
    ImageView mIconService;

    @BindView(R.id.icon_upgrade)
    ImageView mIconUpgrade;

    @BindView(R.id.icon_update_commissioning)
    ImageView mIconUpdateCommissioning;

    @BindView(R.id.icon_full_oem_commission)
    ImageView mIconFullOemCommission;

    @BindView(R.id.icon_oem_comission)
    ImageView mIconOemCommission;

    @BindView(R.id.icon_in_store_commission)
    ImageView mIconInStoreCommissionButton;

    @BindView(R.id.icon_full_sync)
    ImageView mIconFullSync;

    @BindView(R.id.icon_decommission)
    ImageView mIconDecomission;

    @BindView(R.id.icon_comission)
    ImageView mIconCommission;

    @BindView(R.id.bt_firmware_group)
    LinearLayout mBtFirmwareGroup;

    @BindView(R.id.bt_firmware_version)
    TextView mBtFirmwareVersion;

    @BindView(R.id.firmware_version)
    TextView mFirmwareVersion;

    @BindView(R.id.serial_number)
    TextView mSerialNumber;

    @BindView(R.id.button_full_sync)
    LinearLayout mFullSyncButton;

    @BindView(R.id.button_device)
    LinearLayout mDeviceButton;

    @BindView(R.id.button_full_oem_commission)
    LinearLayout mFullOemCommissionButton;

    @BindView(R.id.button_in_store_commission)
    LinearLayout mInStoreCommissionButton;

    @BindView(R.id.button_oem_commission)
    LinearLayout mOemCommissionButton;

    @BindView(R.id.button_update_commissioning)
    LinearLayout mUpdateCommissioningButton;

    @BindView(R.id.button_decommission)
    LinearLayout mDecommissionButton;

    @BindView(R.id.button_commission)
    LinearLayout mCommissionButton;

    @BindView(R.id.button_extra_service)
    Button mExtraServiceButton;

    @BindView(R.id.asset_id)
    TextView mAssetId;

    @BindView(R.id.button_service)
    LinearLayout mServiceButton;

    @BindView(R.id.button_upgrade)
    LinearLayout mUpgradeButton;

    @BindView(R.id.status_progress)
    ProgressBar mStatusProgress;

    @BindView(R.id.status_text)
    TextView mStatusText;

    @BindView(R.id.time_text)
    TextView mTimeText;

    @BindView(R.id.button_history)
    LinearLayout mHistoryButton;

    @BindView(R.id.button_edit_metadata)
    LinearLayout mEditMetadataButton;

    @BindView(R.id.location)
    TextView mLocation;

    /**
     * Minimum gap, in seconds, between two download offers; loaded from resources in onCreate.
     */
    private long mBleMinTimeBeforeDataDownloadSeconds;
    private NexoIdentifier mNexoIdentifier;
    /**
     * Signal-strength bars; the length of 5 caps the strength that can be displayed.
     */
    private View[] mBoxViews = new View[5];
    /**
     * Id of the download this screen follows, set by startDataDownload or by the downloading
     * event.
     */
    private int mDataDownloadRequestId;
    /**
     * Wall-clock milliseconds of the last download offer, or 0 if none has been made.
     */
    private long mDataDownloadShowTime;
    private ColorMatrixColorFilter mGrayFilter;
    /**
     * True once auto-commissioning has sent the user to the processing screen.
     */
    private boolean commissioningProcessingRequested;
    private boolean mSyncedStatusShown;
}
