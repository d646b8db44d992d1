/*
 * Base for the app's screens. It applies the language stored in preferences on create and on
 * restart, logs start and stop, and asks for location permissions on every post-resume through one
 * shared PermissionsChecker. showError turns each RequestError type into a dialog. It uses
 * fragment tags, a SparseArray keyed by the error's hash code, and the authErrorDialog and
 * errorDialog fields so that the same kind of dialog does not stack. Internet errors are
 * rate-limited by a timestamp that is kept across recreation in the instance state. The class also
 * reschedules a saving-mode alarm on user interaction while the device is charging, and switches
 * Wi-Fi and Bluetooth in applyRadioState.
 */
package com.brivibex.elstat.app.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.brivibex.elstat.app.dialog.BluetoothDeviceConnectionErrorDialog;
import com.brivibex.elstat.app.dialog.BluetoothDisabledDialog;
import com.brivibex.elstat.app.dialog.ConnectionDialogBuilder;
import com.brivibex.elstat.app.dialog.InternetConnectionErrorDialog;
import com.brivibex.elstat.app.dialog.InvalidDateTimeSettingsDialog;
import com.brivibex.elstat.app.dialog.LogoutDialog;
import com.brivibex.elstat.app.utils.PermissionsChecker;
import com.brivibex.elstat.ble.DeviceManagerService;
import com.brivibex.elstat.cache.MainPreferences;
import com.brivibex.elstat.controller.Controller;
import com.brivibex.elstat.controller.controllers.LogControllerApi;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.oem.app.scheduler.SavingModeAlarmScheduler;
import com.brivibex.elstat.oem.app.scheduler.WifiDelayAlarmScheduler;
import com.brivibex.elstat.request.RequestError;
import com.brivibex.elstat.request.Requests;
import com.brivibex.elstat.utils.BluetoothUtils;
import com.brivibex.elstat.utils.WiFiUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Non-null while the authorization-error dialog exists. Its dismiss listener sets it back to
     * null so that a later INVALID_AUTH_KEY or INVALID_DEVICE error can open a new one.
     */
    private MaterialDialog authErrorDialog;
    /**
     * Open server and invalid-call dialogs, keyed by the hashCode of the RequestError that opened
     * them. A second error with the same hash is ignored until that dialog is dismissed.
     */
    private SparseArray<MaterialDialog> serverErrorDialogs = new SparseArray<>();
    /**
     * Wall-clock milliseconds when the internet error dialog was last shown. Its starting value of
     * 0 lets the first error pass the rate check, and saving it in the instance state keeps the
     * limit across recreation.
     */
    private long lastInternetErrorTimestamp;
    private boolean resolvingGmsError;

    private PermissionsChecker permissionsChecker = new PermissionsChecker();

    /**
     * Dialog of showError's default branch. A new one is built only when this is null or no longer
     * showing, so at most one is open.
     */
    private MaterialDialog errorDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs right after super.onCreate, so views and strings that subclasses load later in
        // their own onCreate use the stored language.
        applyLocale();

        // The bundle is null on first creation, and the fields then keep false and 0.
        if (savedInstanceState != null) {
            resolvingGmsError = savedInstanceState.getBoolean("resolvingGMSError");
            lastInternetErrorTimestamp = savedInstanceState.getLong("lastInternetConnectionErrorTimestamp");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must match the ones read back in onCreate.
        outState.putBoolean("resolvingGMSError", resolvingGmsError);
        outState.putLong("lastInternetConnectionErrorTimestamp", lastInternetErrorTimestamp);
    }

    /**
     * Dismisses the GMS error dialog if it is shown.
     */
    private void dismissGmsErrorDialog() {
        // The dialog is looked up by its fragment tag rather than held in a field, so it is also
        // found after the fragment manager recreates it.
        DialogFragment errorDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.DIALOG_TAG_GMS_ERROR));

        if (errorDialog != null) {
            errorDialog.dismiss();
        }
    }

    public void dismissErrorDialog() {
        // Null until the default branch of showError has run once. The isShowing check skips a
        // dialog that is already closed.
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 11 is treated as the return from resolving the GMS error: the tagged dialog
        // is closed, and RESULT_OK counts as access granted. Any other code goes to super.
        if (requestCode == 11) {
            dismissGmsErrorDialog();

            if (resultCode == Activity.RESULT_OK) {
                onRequiredAccessGranted();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Called when the GMS error was resolved or the required permissions are granted.
     */
    private void onRequiredAccessGranted() {

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Applied again on restart, so a language changed in preferences while this screen was
        // stopped takes effect when it comes back.
        applyLocale();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Adds the location permissions first so that checkAndRequest on the next line includes
        // them. Both run after every resume.
        requestLocationPermissions();
        checkPermissions();
    }

    @Override
    protected void onStart() {
        super.onStart();
        getController().getLogController().logMessage(getClass().getSimpleName(), "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        getController().getLogController().logMessage(getClass().getSimpleName(), "onStop");
    }

    /**
     * Checks for required permissions.
     * If they are already available then callback {@code onRequiredAccessGranted} is executed.
     */
    private void checkPermissions() {
        // Request code 999 comes back through onRequestPermissionsResult, which hands it to the
        // same checker.
        if (permissionsChecker.checkAndRequest(this, 999)) {
            onRequiredAccessGranted();
        }
    }

    /**
     * Passes the fine and coarse location permissions to the permissions checker.
     */
    private void requestLocationPermissions() {
        permissionsChecker.addPermissions(Arrays.asList(
                new PermissionsChecker.Permission(Manifest.permission.ACCESS_FINE_LOCATION, false),
                new PermissionsChecker.Permission(Manifest.permission.ACCESS_COARSE_LOCATION, false)));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The checker returns true when it handled the result, and only otherwise does the default
        // handling run.
        if (!permissionsChecker.onRequestPermissionsResult(requestCode, grantResults, this, permissions, null)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    protected PermissionsChecker getPermissionsChecker() {
        return this.permissionsChecker;
    }

    /**
     * Set the application language to that stored in preferences
     */
    private void applyLocale() {
        // Changes the locale in the current Configuration and writes it back with
        // updateConfiguration, so resources loaded afterwards use the language from
        // MainPreferences.
        DisplayMetrics d = this.getResources().getDisplayMetrics();
        Configuration configuration = this.getResources().getConfiguration();
        configuration.locale = new Locale(MainPreferences.getLanguage(this));
        getResources().updateConfiguration(configuration, d);
    }

    /**
     * @return controller hooked to this application.
     */
    public Controller getController() {
        // Looked up on every call rather than kept in a field.
        return Controller.getInstance(this);
    }

    /**
     * Shows loader on the given screen.
     *
     * @param msgRes message resource which will be put into loader.
     */
    public void showLoader(int msgRes) {
        // The layout must contain content_frame, loader_frame_activity and loader_text, or
        // findViewById returns null here. hideLoader undoes these two visibility changes.
        findViewById(R.id.content_frame).setVisibility(View.GONE);
        findViewById(R.id.loader_frame_activity).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.loader_text)).setText(msgRes);
    }

    /**
     * Hides loader from the screen showing main content.
     */
    public void hideLoader() {
        findViewById(R.id.content_frame).setVisibility(View.VISIBLE);
        findViewById(R.id.loader_frame_activity).setVisibility(View.GONE);
    }

    public void showError(RequestError error) {
        // The non-connection form: the default branch then adds no back-to-device-list button.
        showError(error, false);
    }

    protected boolean isConnectingToDevice() {
        // True while a ConnectDeviceRequest is pending in the request manager. showError uses it
        // to hold back the Bluetooth-disabled dialog during a connection attempt.
        return getController().getRequestManager().hasRequest(Requests.ConnectDeviceRequest.class);
    }

    /**
     * Shows a dialog for the given error; the bluetooth-disabled dialog is skipped while connecting to a device.
     *
     * @param networkFailure     failed request wrapped in {@link com.brivibex.elstat.request.RequestError}
     * @param isDeviceConnection whether the generic error dialog offers going back to the device list
     */
    public void showError(RequestError networkFailure, boolean isDeviceConnection) {
        switch (networkFailure.getType()) {
            case BLUETOOTH_DISABLED:
                // Skipped during a connection attempt, and the tag check stops a second copy from
                // being added while one exists.
                if (!isConnectingToDevice()) {
                    if (getSupportFragmentManager().findFragmentByTag(getString(R.string.DIALOG_TAG_BLUETOOTH_DISABLED)) == null) {
                        BluetoothDisabledDialog
                                .newInstance()
                                .show(
                                        getSupportFragmentManager(),
                                        getString(R.string.DIALOG_TAG_BLUETOOTH_DISABLED));
                    }
                }

                break;
            case BLE_DISCONNECTED:
            case BLE_INVALID_DATA_FORMAT:
            case BLE_NOT_FOUND:
            case BLE_TIMEOUT:
            case BLE_PROCEDURE_STATE:
                // If either device dialog is already present, both kinds are blocked, so only one
                // device-connection dialog is shown at a time. A known device identifier gets a
                // reconnection dialog, and a null one gets the generic connection-error dialog.
                if (getSupportFragmentManager().findFragmentByTag(getString(R.string.DIALOG_TAG_DEVICE_RECONNECTION)) == null &&
                        getSupportFragmentManager().findFragmentByTag(getString(R.string.DIALOG_TAG_DEVICE_CONNECTION_ERROR)) == null) {

                    if (networkFailure.getDeviceIdentifier() != null) {
                        new ConnectionDialogBuilder(networkFailure.getDeviceIdentifier(), true)
                                .build()
                                .show(getSupportFragmentManager(), getString(R.string.DIALOG_TAG_DEVICE_RECONNECTION));
                        // show() commits asynchronously, so the fragment is added at once here. A
                        // quick second BLE error then finds the tag above and does not add a
                        // duplicate.
                        getSupportFragmentManager().executePendingTransactions();
                    } else {
                        BluetoothDeviceConnectionErrorDialog
                                .newInstance()
                                .show(
                                        getSupportFragmentManager(),
                                        getString(R.string.DIALOG_TAG_DEVICE_CONNECTION_ERROR));
                        getSupportFragmentManager().executePendingTransactions();
                    }
                }

                break;
            case SERVER:
            case INVALID_CALL:
                // Example: two calls with the same RequestError instance give one dialog, because
                // the second finds its hash code already mapped.
                if (serverErrorDialogs.get(networkFailure.hashCode()) == null) {
                    MaterialDialog.Builder message = new MaterialDialog.Builder(this)
                            .title(R.string.dialog_title_error_default)
                            .content(R.string.msg_server_error)
                            .dismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // Frees the key so that an error with this hash can open a
                                    // dialog again.
                                    serverErrorDialogs.remove(networkFailure.hashCode());
                                }
                            });

                    if (networkFailure.hasMessage()) {
                        // A message carried by the error replaces the default msg_server_error
                        // text.
                        message.content(networkFailure.getMessage());
                    }

                    // show() returns the dialog, and storing it is what makes the duplicate check
                    // above work.
                    serverErrorDialogs.put(networkFailure.hashCode(), message.show());
                }

                break;
            case ACCOUNT_UNKNOWN:
                // No dedup here, so every ACCOUNT_UNKNOWN error opens another dialog.
                new MaterialDialog.Builder(this)
                        .title(R.string.title_dialog_login_error)
                        .content(R.string.msg_credentials_error)
                        .positiveText(android.R.string.ok)
                        .show();
                break;
            case OLD_APP_VERSION:
                // On LoginActivity the button opens the store listing. On any other screen the
                // dialog cannot be cancelled, and OK leads to the logout dialog.
                if (this instanceof LoginActivity) {
                    new MaterialDialog.Builder(this)
                            .title(R.string.dialog_title_error_default)
                            .content(R.string.msg_old_app_version_android)
                            .positiveText(R.string.button_google_play)
                            .cancelable(true)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    String appPackageName = getResources().getString(R.string.GOOGLE_PLAY_UPDATE_PACKAGE_NAME);

                                    try {
                                        // The market: URI is tried first, and if no app handles
                                        // it, ActivityNotFoundException falls back to the web URL
                                        // with the same package name.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                                    }
                                }
                            })
                            .show();
                } else {
                    new MaterialDialog.Builder(this)
                            .title(R.string.dialog_title_error_default)
                            .content(R.string.msg_old_app_version_android)
                            .positiveText(android.R.string.ok)
                            .cancelable(false)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    LogoutDialog.newInstance().show(getSupportFragmentManager(), null);
                                }
                            })
                            .show();
                }

                break;
            case INVALID_AUTH_KEY:
            case INVALID_DEVICE:
                // The field is the guard, so repeated auth errors keep showing the one dialog
                // until it is dismissed.
                if (authErrorDialog == null) {
                    authErrorDialog = new MaterialDialog.Builder(this)
                            .title(R.string.dialog_title_error_default)
                            .content(R.string.msg_authorization_error)
                            .positiveText(android.R.string.ok)
                            .cancelable(false)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    LogoutDialog.newInstance().show(getSupportFragmentManager(), null);
                                }
                            })
                            .dismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    authErrorDialog = null;
                                }
                            })
                            .show();
                }

                break;
            case INTERNET_CONNECTION:
                // Not forced, so the rate limit and the tag check in showInternetError apply.
                showInternetError(false);

                break;
            case DATA_CONFLICT:
                // only reported to Crashlytics
                Crashlytics.logException(networkFailure);

                break;
            case WRONG_USER_ROLE:
                new MaterialDialog.Builder(this)
                        .title(R.string.title_dialog_access_denied)
                        .content(R.string.msg_dialog_does_not_have_roles)
                        .positiveText(android.R.string.ok)
                        .show();
                break;
            case INVALID_DATE_TIME_SETTINGS:
                InvalidDateTimeSettingsDialog.newInstance()
                        .show(getSupportFragmentManager(), null);
                break;
            case CANCELLED:
                // do nothing
                break;
            case BLE_UNAUTHORIZED_ACCECSS:
                // The dialog cannot be cancelled. OK disconnects the device named by the error and
                // returns to the device list.
                new MaterialDialog.Builder(this)
                        .title(R.string.title_alert)
                        .content(R.string.msg_unauthorized_to_connect)
                        .iconRes(R.drawable.ic_state_unauthorised)
                        .cancelable(false)
                        .positiveText(R.string.ok)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                getController().getDeviceConnectionController().disconnectDevice(networkFailure.getDeviceIdentifier(),
                                        LogControllerApi.OperationCause.LEAVING_DEVICE_SCREEN);

                                // With flags 0, popBackStack removes the entries above the one
                                // named FRAGMENT_TAG_DEVICES_LIST and keeps that entry on top.
                                getSupportFragmentManager().popBackStack(getString(R.string.FRAGMENT_TAG_DEVICES_LIST), 0);

                            }
                        })
                        .show();
                break;
            default:
                // Covers every type not listed above and shows the error's own message.
                if (errorDialog == null || !errorDialog.isShowing()) {
                    MaterialDialog.Builder message = new MaterialDialog.Builder(this)
                            .title(R.string.dialog_title_error_default)
                            .content(networkFailure.getMessage());

                    // When true, the dialog cannot be cancelled and its only button disconnects
                    // the device and goes back to the list. When false, it stays cancelable and no
                    // buttons are set here.
                    if (isDeviceConnection) {
                        message.cancelable(false)
                                .positiveText(R.string.button_back_to_device_list)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        getController().getDeviceConnectionController().disconnectDevice(networkFailure.getDeviceIdentifier(),
                                                LogControllerApi.OperationCause.LEAVING_DEVICE_SCREEN);

                                        getSupportFragmentManager().popBackStack(getString(R.string.FRAGMENT_TAG_DEVICES_LIST), 0);

                                    }
                                });
                    }
                    // Built and kept before show(), so the null or isShowing check and
                    // dismissErrorDialog see this dialog.
                    errorDialog = message.build();

                    errorDialog.show();
                }
                break;
        }
    }

    public void showInternetError(boolean force) {
        // Shown only when no dialog with this tag exists and either force is set or the configured
        // number of seconds has passed. Example: with a rate of 30, errors at t and t+10s show
        // once, and t+31s shows again if the first was closed. force bypasses only the time check.
        if (getSupportFragmentManager().findFragmentByTag(getString(R.string.DIALOG_TAG_INTERNET_CONNECTION_ERROR)) == null &&
                (new Date().getTime() - lastInternetErrorTimestamp > getResources().getInteger(R.integer.CONFIG_INTERNET_CONNECTION_ERROR_RATE_SECONDS) * 1000 || force)) {
            // The timestamp is set before the dialog is shown, so the rate window counts from this
            // dialog.
            lastInternetErrorTimestamp = new Date().getTime();

            int message = R.string.msg_internet_connection_error;
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager != null) {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                // When the active network is a connected Ethernet link, the generic error title
                // string is used instead of the internet-connection message.
                if (activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    message = R.string.dialog_title_error_default;
                }
            }

            InternetConnectionErrorDialog
                    .newInstance(message)
                    .show(
                            getSupportFragmentManager(),
                            getString(R.string.DIALOG_TAG_INTERNET_CONNECTION_ERROR));

            // Commits the dialog at once, so an immediate second call finds the tag and skips.
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    @Override
    public void onUserInteraction() {
        // Every touch while charging reschedules the saving-mode alarm for the current user's
        // email. When not charging, nothing is scheduled.
        if (isCharging()) {
            SavingModeAlarmScheduler.getInstance().schedule(this, getController().getConfigToolManager().getUserEmail());
        }

        super.onUserInteraction();
    }

    protected boolean isCharging() {
        // A null receiver with ACTION_BATTERY_CHANGED only returns the current sticky battery
        // broadcast, so nothing is registered that would need to be removed.
        Intent intent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intent != null) {
            // -1 means the extra is absent. Only AC and USB count as charging, so wireless
            // charging or no power source gives false.
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            return plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB;
        }
        // With no battery broadcast available, the device is treated as not charging.
        return false;
    }

    public void applyRadioState(boolean wifi, boolean bluetooth, boolean delayWifi) {
        if (!bluetooth) {
            // Runs only when Bluetooth is to be off, and the service is stopped before Bluetooth
            // is switched at the end.
            stopService(new Intent(this, DeviceManagerService.class));
        }

        // Example: (false, true, true) schedules the Wi-Fi delay alarm, leaves Wi-Fi as it is for
        // now, and enables Bluetooth. (false, false, false) turns both off at once.
        if (!wifi && delayWifi) {
            WifiDelayAlarmScheduler.getInstance().schedule(this);
        } else {
            WiFiUtils.setWifiEnabled(this, wifi);
        }

        BluetoothUtils.setBluetoothEnabled(bluetooth);
    }

    public void applyRadioState(boolean wifi, boolean bluetooth) {
        // No delay, so Wi-Fi is switched immediately to the given value.
        applyRadioState(wifi, bluetooth, false);
    }
}
