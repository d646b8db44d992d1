/*
 * Hosts the signed-in screens: once the authenticator reports success it puts a DashboardFragment
 * into content_frame and starts DeviceManagerService, and later screens replace it through the
 * current BaseFragment. While resumed it receives Otto events for background request errors and
 * relay-state logs. Commissioning starts either with an asset scan, whose result is held and
 * turned into a confirmation dialog in onPostResume, or by a direct call to
 * showCommissioningDialog. The scan context and any pending asset number survive recreation
 * through the saved instance state. Decommissioning runs through up to three chained dialogs
 * before it picks a fragment.
 */
package com.brivibex.elstat.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.MenuItem;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brivibex.elstat.app.fragment.BaseFragment;
import com.brivibex.elstat.app.fragment.DashboardFragment;
import com.brivibex.elstat.app.fragment.commissioning.CommissioningCoolerInfoFragment;
import com.brivibex.elstat.app.fragment.commissioning.CommissioningProcessingFragment;
import com.brivibex.elstat.app.fragment.commissioning.CommissioningStoreInfoFragment;
import com.brivibex.elstat.app.fragment.commissioning.DecommissioningCleanUpFragment;
import com.brivibex.elstat.app.fragment.commissioning.DecommissioningManageParamsFragment;
import com.brivibex.elstat.app.fragment.commissioning.DecommissioningRemoveControllerFragment;
import com.brivibex.elstat.app.utils.ActivityAuthenticator;
import com.brivibex.elstat.ble.DeviceManagerService;
import com.brivibex.elstat.controller.RolesHelper;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.AuthenticatedUser;
import com.brivibex.elstat.model.cloud.NexoController;
import com.brivibex.elstat.model.commissioning.CommissioningConfig;
import com.brivibex.elstat.model.commissioning.CommissioningType;
import com.brivibex.elstat.model.commissioning.CoolerConfig;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.request.Event;
import com.brivibex.elstat.request.RequestError;
import com.brivibex.elstat.request.RequestError.RequestErrorType;
import com.squareup.otto.Subscribe;

import java.util.Date;
import java.util.Set;
import java.util.TimeZone;

import org.parceler.Parcels;

/**
 * Activity hosting the dashboard fragment and the fragments opened from it
 *
 */
public class MainActivity extends AuthenticatedActivity {

    /**
     * Handles login state for this activity; its registration, saved state and activity results
     * are driven from the lifecycle methods below.
     */
    private ActivityAuthenticator authenticator =  new ActivityAuthenticator(this);

    /**
     * Scanner result not yet shown; non-null means a commissioning dialog is due on the next
     * onPostResume.
     */
    private String assetNumber;
    /**
     * This and the next three fields hold the arguments given to startAssetScan, so the dialog
     * opened after the scan uses the same context.
     */
    private CommissioningType commissioningType;
    private CommissioningType currentCommissioningType;
    private NexoIdentifier nexoIdentifier;
    private boolean scanForBeacon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registration lasts only while resumed, so no events arrive while paused; onPause
        // unregisters in the reverse order.
        getController().getRequestManager().registerListener(this);
        authenticator.register();
    }

    @Override
    protected void onPause() {
        super.onPause();

        authenticator.unregister();
        getController().getRequestManager().unregisterListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The authenticator gets first claim on every result; only results it declines reach the
        // scanner check or the superclass.
        if (!authenticator.handleActivityResult(requestCode, resultCode)) {
            if (requestCode == 102) {
                if (resultCode == RESULT_OK) {
                    // The result is only stored here, and onPostResume shows the dialog
                    // later. A cancelled scan leaves assetNumber unchanged.
                    assetNumber = data.getStringExtra("com.brivibex.elstat.app.activity.EXTRA_RESULT_CONTENTS");
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Showing the dialog here rather than in onActivityResult waits until the activity and its
        // fragments are resumed, so getCurrentBaseFragment and dialogs work. Clearing the field
        // afterwards keeps the dialog from reappearing on the next resume.
        if (assetNumber != null) {
            showCommissioningDialog(commissioningType, currentCommissioningType, nexoIdentifier, assetNumber, scanForBeacon);
            assetNumber = null;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        authenticator.restoreState(savedInstanceState);

        // Keys match onSaveInstanceState; a scan result stored before recreation is restored here
        // and then shown by onPostResume.
        commissioningType = (CommissioningType) savedInstanceState.getSerializable("mAssetNumberScanForCommissioningType");
        currentCommissioningType = (CommissioningType) savedInstanceState.getSerializable("mAssetNumberScanForCurrentCommissioningType");
        scanForBeacon = savedInstanceState.getBoolean("mAssetNumberScanForBeacon");

        assetNumber = savedInstanceState.getString("mStoredAssetNumber");
        // The identifier goes through Parceler's wrap and unwrap, matching onSaveInstanceState.
        nexoIdentifier = Parcels.unwrap(savedInstanceState.getParcelable("mStoredNexoIdentifier"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        authenticator.saveState(outState);

        outState.putSerializable("mAssetNumberScanForCommissioningType", commissioningType);
        outState.putSerializable("mAssetNumberScanForCurrentCommissioningType", currentCommissioningType);
        outState.putBoolean("mAssetNumberScanForBeacon", scanForBeacon);
        outState.putString("mStoredAssetNumber", assetNumber);
        outState.putParcelable("mStoredNexoIdentifier", Parcels.wrap(nexoIdentifier));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        if (item.getItemId() == android.R.id.home) {
            BaseFragment f = getCurrentBaseFragment();
            // The home button is always consumed: it pops the back stack only when the current
            // fragment allows it, and does nothing when no BaseFragment is shown.
            if (f != null && f.allowsBack()) {
                getSupportFragmentManager().popBackStack();
            }

            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        BaseFragment f = getCurrentBaseFragment();
        // With no BaseFragment in content_frame, or one that refuses, back is ignored;
        // forceBackPressed below skips this check.
        if (f != null && f.allowsBack()) {
            super.onBackPressed();
        }
    }

    public void forceBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean shouldRestartOnLogin() {
        // A restart after login is requested only when a screen is already showing.
        return getCurrentBaseFragment() != null;
    }

    @Nullable
    public BaseFragment getCurrentBaseFragment() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // An empty frame, or a fragment that is not a BaseFragment, yields null.
        return f instanceof BaseFragment ? (BaseFragment) f : null;
    }

    public Set<AuthenticatedUser.UserRole> getUserRoles() {
        return authenticator.getUserRoles();
    }

    @Override
    public void onAuthenticated() {
        // The dashboard is added only when content_frame holds no BaseFragment, so a repeated
        // authentication keeps the current screen. executePendingTransactions commits it at once,
        // so getCurrentBaseFragment finds it right after.
        if (getCurrentBaseFragment() == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, DashboardFragment.newInstance()).commit();
            getSupportFragmentManager().executePendingTransactions();
        }

        // Started on every successful authentication, not only the first.
        startService(new Intent(this, DeviceManagerService.class));
    }

    @Subscribe
    public void onEvent(Event event) {
        // Only the listed error types reach showError; any other background error is ignored here.
        if (event.getType() == Event.EventType.REQUEST_BACKGROUND_ERROR) {
            RequestError.RequestErrorType errorType = ((RequestError) event.getPayload()).getType();

            if (errorType == RequestErrorType.BLUETOOTH_DISABLED ||
                    errorType == RequestErrorType.BLE_DISCONNECTED ||
                    errorType == RequestErrorType.BLE_INVALID_DATA_FORMAT ||
                    errorType == RequestErrorType.BLE_NOT_FOUND ||
                    errorType == RequestErrorType.BLE_TIMEOUT ||
                    errorType == RequestErrorType.BLE_PROCEDURE_STATE ||
                    errorType == RequestErrorType.ACCOUNT_UNKNOWN ||
                    errorType == RequestErrorType.INVALID_AUTH_KEY ||
                    errorType == RequestErrorType.INVALID_DEVICE ||
                    errorType == RequestErrorType.INTERNET_CONNECTION ||
                    errorType == RequestErrorType.DATA_CONFLICT ||
                    errorType == RequestErrorType.WRONG_USER_ROLE ||
                    errorType == RequestErrorType.OLD_APP_VERSION) {
                showError((RequestError) event.getPayload());
            }
        } else if (event.getType() == Event.EventType.RELAY_STATES_READY) {
            // The payload is the log file path and the extra is used as the email subject.
            final String path = (String) event.getPayload();
            final String title = (String) event.getExtra();
            // Not cancelable, so the dialog stays until OK is pressed, which opens an email
            // chooser.
            new MaterialDialog.Builder(this)
                    .title(R.string.log_relay_states_dialog_title)
                    .content(R.string.log_relay_states_dialog_msg)
                    .cancelable(false)
                    .positiveText(R.string.ok)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            getController().getLogController().logUiTrace(MainActivity.class.getSimpleName() +
                                            "_Dialog_" + getString(R.string.log_relay_states_dialog_title),
                                    "onPositiveClick");

                            // A mailto URI addressed to the configured address, with the log
                            // attached as a file URI built from the path.
                            Intent emailIntent =
                                    new Intent(Intent.ACTION_SENDTO,
                                            Uri.fromParts("mailto",
                                                    getString(R.string.log_relay_states_email_address), null));
                            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
                            Uri uri = Uri.parse("file://" + path);
                            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(Intent.createChooser(emailIntent,
                                    getString(R.string.log_relay_state_chooser_title)));
                        }
                    }).show();
        }
    }

    @Override
    public void showMessage(String message) {
        // Messages go to the authenticator's login screen rather than being shown here.
        authenticator.showLogin(message);
    }

    /*
     * Commissioning methods
     */

    public void startAssetScan(NexoIdentifier nexoIdentifier, CommissioningType commissioningType,
                               CommissioningType currentCommissioningState, boolean forBeacon) {
        // Stored before the scanner starts so the result, handled in onActivityResult and
        // onPostResume, is paired with this context even after recreation.
        this.commissioningType = commissioningType;
        this.currentCommissioningType = currentCommissioningState;
        this.scanForBeacon = forBeacon;
        this.nexoIdentifier = nexoIdentifier;
        startActivityForResult(new Intent(this, ScannerActivity.class), 102);
    }

    public void showCommissioningDialog(final CommissioningType commissioningType, final CommissioningType currentCommissioningType,
                                        final NexoIdentifier nexoIdentifier, final String customerAssetId) {
        // Delegates with modelId 0, no other model name and forBeacon false.
        showCommissioningDialog(commissioningType, currentCommissioningType, nexoIdentifier, 0, null, customerAssetId, false);
    }

    public void showCommissioningDialog(final CommissioningType commissioningType, final CommissioningType currentCommissioningType,
                                        final NexoIdentifier nexoIdentifier, final String customerAssetId, final boolean forBeacon) {
        showCommissioningDialog(commissioningType, currentCommissioningType, nexoIdentifier, 0, null, customerAssetId, forBeacon);
    }

    /*
     * OEM Commissioning Only
     */
    public void showCommissioningDialog(final CommissioningType commissioningType, final CommissioningType currentCommissioningType,
                                        final NexoIdentifier nexoIdentifier, final int modelId,
                                        final String otherModelName, final String customerAssetId) {
        // OEM variant; delegates with forBeacon false.
        showCommissioningDialog(commissioningType, currentCommissioningType, nexoIdentifier, modelId, otherModelName, customerAssetId, false);
    }

    public void showCommissioningDialog(final CommissioningType commissioningType, final CommissioningType currentCommissioningType,
                                        final NexoIdentifier nexoIdentifier, final int modelId,
                                        final String otherModelName, final String customerAssetId, final boolean forBeacon) {
        // PARTIAL_OEM skips the cooler-info screens: on confirm it builds the config itself and
        // goes to processing. Its customer asset id is the controller serial number, not
        // customerAssetId.
        if (commissioningType == CommissioningType.PARTIAL_OEM) {
            new MaterialDialog.Builder(this)
                    .title(R.string.title_oem_commissioning)
                    .content(R.string.msg_commission_confirmation)
                    .positiveText(R.string.button_commission_cooler)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            getController().getLogController().logUiTrace(MainActivity.class.getSimpleName() +
                                    "_Dialog_" + getString(R.string.title_oem_commissioning), "onPositiveClick");

                            CommissioningConfig config = new CommissioningConfig();
                            config.setPeriodTimeUTC(new Date());

                            // getOffset returns the zone offset in milliseconds for that instant,
                            // including daylight saving; dividing by 60000 gives minutes, so UTC+2
                            // gives 7,200,000 / 60000 = 120.
                            config.setUtcOffSet(TimeZone.getDefault().getOffset(config.getPeriodTimeUTC().getTime())/60000);

                            config.setNexoController(new NexoController());
                            config.getNexoController().setNexoIdentifier(nexoIdentifier);

                            config.setCooler(new CoolerConfig());
                            config.getCooler().setCustomerAssetId(nexoIdentifier.getSerialNumber());
                            config.getCooler().setModelId(modelId);
                            config.getCooler().setCoolerOtherModelName(otherModelName);

                            getCurrentBaseFragment().replaceFragment(CommissioningProcessingFragment.newInstance(config, commissioningType));
                        }
                    }).show();
        } else if (commissioningType != CommissioningType.UNCOMMISSIONED) {
            // An asset id too long for the device is shown as it will read back, truncated, and
            // any other as the raw id. Both use the same message resource.
            boolean assetIdTooLong = getController().getCommissioningController().exceedsIdByteCount(customerAssetId);
            // IN_STORE gets its own title; every other type here shares the commissioning title.
            new MaterialDialog.Builder(this)
                    .title((commissioningType == CommissioningType.IN_STORE ? R.string.title_fragment_in_store_commissioning : R.string.title_fragment_commissioning))
                    .iconRes(R.drawable.ic_info)
                    .content(Html.fromHtml(assetIdTooLong ?
                            getString(R.string.msg_commissioning_update_trim, getController().getCommissioningController().normalizeAssetId(customerAssetId)) :
                            getString(R.string.msg_commissioning_update_trim, customerAssetId)))
                    .positiveText(R.string.button_commission_cooler)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            getController().getLogController().logUiTrace(MainActivity.class.getSimpleName() + "_Dialog_" +
                                    (commissioningType == CommissioningType.IN_STORE ?
                                            getString(R.string.title_fragment_in_store_commissioning) :
                                            getString(R.string.title_fragment_commissioning)), "onPositiveClick");

                            // FULL_OEM, FULL_OEM_AND_STORE and IN_STORE each open a different next
                            // screen; any other type reaching this branch closes the dialog
                            // without navigating.
                            if (commissioningType == CommissioningType.FULL_OEM) {
                                getCurrentBaseFragment().replaceFragment(CommissioningCoolerInfoFragment.newInstance(commissioningType, nexoIdentifier, customerAssetId, 1, 1));
                            } else if (commissioningType == CommissioningType.FULL_OEM_AND_STORE) {
                                getCurrentBaseFragment().replaceFragment(CommissioningCoolerInfoFragment.newInstance(commissioningType, nexoIdentifier, customerAssetId, 1, 2));
                            } else if (commissioningType == CommissioningType.IN_STORE) {

                                // A beacon scan still goes through cooler info with the extra true
                                // flag; otherwise a config holding the asset id goes straight to
                                // the store-info screen.
                                if (forBeacon) {
                                    getCurrentBaseFragment().replaceFragment(CommissioningCoolerInfoFragment.newInstance(commissioningType, nexoIdentifier, customerAssetId, 1, 2, true));
                                } else {
                                    CommissioningConfig config = new CommissioningConfig();
                                    config.setPeriodTimeUTC(new Date());

                                    config.setUtcOffSet(TimeZone.getDefault().getOffset(config.getPeriodTimeUTC().getTime())/60000);
                                    config.setNexoController(new NexoController());
                                    config.getNexoController().setNexoIdentifier(nexoIdentifier);
                                    config.setCooler(new CoolerConfig());
                                    config.getCooler().setCustomerAssetId(customerAssetId);
                                    getCurrentBaseFragment().replaceFragment(CommissioningStoreInfoFragment.createForConfig(commissioningType, config, 1, 1, false));
                                }
                            }
                        }
                    })
                    .show();
        } else {
            // UNCOMMISSIONED leads to decommissioning; the message shows the asset number.
            new MaterialDialog.Builder(this)
                    .title(R.string.title_fragment_decommissioning)
                    .content(getString(R.string.msg_commission_asset_number_stub, customerAssetId))
                    .positiveText(R.string.button_decommission_cooler)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            getController().getLogController().logUiTrace(MainActivity.class.getSimpleName() + "_Dialog_" + getString(R.string.title_fragment_decommissioning), "onPositiveClick");

                            // A known controller plus the replacement role leads to the
                            // replacement question. A known controller without the role goes
                            // straight to clean-up. No identifier leads to the remove-controller
                            // screen with the typed asset number.
                            if (nexoIdentifier != null && RolesHelper.isServiceOrSalesStaff(getUserRoles())) {
                                showReplaceControllerDialog(customerAssetId, currentCommissioningType, nexoIdentifier);
                            } else if (nexoIdentifier != null) {
                                getCurrentBaseFragment().replaceFragment(DecommissioningCleanUpFragment.newInstance(nexoIdentifier, customerAssetId,
                                        currentCommissioningType, false, 1, 1));
                            } else { // no controller identifier known
                                getCurrentBaseFragment().replaceFragment(DecommissioningRemoveControllerFragment.newInstance(customerAssetId));
                            }
                        }
                    }).show();
        }
    }

    // Asks whether the controller is being replaced
    private void showReplaceControllerDialog(final String customerAssetId, final CommissioningType type, final NexoIdentifier nexoIdentifier) {
        // Answering no goes to clean-up with the given type; yes leads to the transfer question.
        new MaterialDialog.Builder(this)
                .title(R.string.title_fragment_decommissioning)
                .content(R.string.replacing_controller)
                .positiveText(R.string.button_yes)
                .negativeText(R.string.button_no)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        getController().getLogController().logUiTrace(MainActivity.class.getSimpleName() +
                                "_Dialog_" + getString(R.string.title_fragment_decommissioning), "onNegativeClick");
                        getCurrentBaseFragment().replaceFragment(DecommissioningCleanUpFragment.newInstance(nexoIdentifier, customerAssetId, type,
                                false, 1, 1));
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        getController().getLogController().logUiTrace(MainActivity.class.getSimpleName() +
                                "_Dialog_" + getString(R.string.title_fragment_decommissioning), "onPositiveClick");
                        showTransferSettingsDialog(customerAssetId, type, nexoIdentifier);
                    }
                }).show();
    }

    // Asks whether the controller settings should be transferred
    private void showTransferSettingsDialog(final String customerAssetId, final CommissioningType type, final NexoIdentifier nexoIdentifier) {
        // Yes opens the manage-params screen; no leads to the same clean-up screen as declining
        // replacement.
        new MaterialDialog.Builder(this)
                .title(R.string.title_fragment_decommissioning)
                .content(R.string.transfer_controller_settings)
                .positiveText(R.string.button_yes)
                .negativeText(R.string.button_no)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        getController().getLogController().logUiTrace(MainActivity.class.getSimpleName() +
                                "_Dialog_" + getString(R.string.title_fragment_decommissioning), "onNegativeClick");
                        getCurrentBaseFragment().replaceFragment(DecommissioningCleanUpFragment.newInstance(nexoIdentifier, customerAssetId, type,
                                false, 1, 1));
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        getController().getLogController().logUiTrace(MainActivity.class.getSimpleName() +
                                "_Dialog_" + getString(R.string.title_fragment_decommissioning), "onPositiveClick");
                        getCurrentBaseFragment().replaceFragment(DecommissioningManageParamsFragment.newInstance(nexoIdentifier, customerAssetId,
                                type, 1, 4));
                    }
                }).show();
    }
}
