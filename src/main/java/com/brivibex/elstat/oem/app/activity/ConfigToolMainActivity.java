/*
 * Drives the screen for a configuration cycle, which `ConfigToolManager` runs and reports to the
 * `observer` field as state changes, progress, errors and scan events. On each new state the
 * observer swaps a state-specific layout into `mContentFrame`, and `getUiState` reads the current
 * state back from that layout's root id, so the inflated view is the only record of the state. The
 * observer is attached after authentication or a settings refresh, and detached in `onStop` and
 * before the refresh dialog opens. Error and postpone dialogs are tracked in `shownDialogs` and
 * timed on `dialogHandler`, and the finishing countdown ticks on `timeoutHandler`. When
 * `isEmdkUnavailable` is true, a camera scanner is stopped and restarted around state changes,
 * lifecycle steps, errors and dialogs.
 */
package com.brivibex.elstat.oem.app.activity;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brivibex.elstat.app.activity.AuthenticatedActivity;
import com.brivibex.elstat.app.dialog.BluetoothLogByEmailDialog;
import com.brivibex.elstat.app.dialog.BluetoothLogOnDiskDialog;
import com.brivibex.elstat.app.dialog.LogoutDialog;
import com.brivibex.elstat.app.dialog.commissioning.UpdateCommissioningPackageDialog;
import com.brivibex.elstat.app.dialog.commissioning.UpdateCommissioningPackageDialogBuilder;
import com.brivibex.elstat.app.utils.ActivityAuthenticator;
import com.brivibex.elstat.app.utils.PermissionsChecker;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.oem.app.activity.barcode.GenerateBarcodeActivity;
import com.brivibex.elstat.oem.app.dialog.ConfigurationDetailsDialogBuilder;
import com.brivibex.elstat.oem.app.dialog.SaveAuditFileOnDiskDialogBuilder;
import com.brivibex.elstat.oem.app.dialog.SecurityCheckDialog;
import com.brivibex.elstat.oem.app.dialog.ShareAuditFileDataDialog;
import com.brivibex.elstat.oem.cache.OemUserPreferences;
import com.brivibex.elstat.oem.controller.ConfigToolManager;
import com.brivibex.elstat.oem.controller.ConfigToolManager.ConfigToolObserver;
import com.brivibex.elstat.oem.controller.ConfigToolManager.ConfigurationCycleErrorType;
import com.brivibex.elstat.oem.controller.ConfigToolManager.ConfigurationCycleProgressType;
import com.brivibex.elstat.oem.controller.ConfigToolManager.ConfigurationCycleState;
import com.brivibex.elstat.oem.controller.ZxingRepeaterManager;
import com.brivibex.elstat.oem.model.ConfigurationCycleRecord;
import com.brivibex.elstat.oem.utils.BarcodeResolver.BarcodeType;
import com.brivibex.elstat.oem.utils.OemSecurityManager;
import com.brivibex.elstat.request.Event;
import com.brivibex.elstat.request.Event.EventType;
import com.brivibex.elstat.request.RequestError;
import com.brivibex.elstat.utils.NotificationUtils;
import com.brivibex.elstat.utils.RepairUiBuilder;
import com.google.common.collect.Sets;
import com.squareup.otto.Subscribe;

import icepick.State;

import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import static com.brivibex.elstat.oem.controller.ConfigToolManager.ConfigurationCycleErrorType.INVALID_CUSTOMER_ID;
import static com.brivibex.elstat.oem.controller.ConfigToolManager.ConfigurationCycleProgressType.COMMISSIONING;
import static com.brivibex.elstat.oem.controller.ConfigToolManager.ConfigurationCycleProgressType.CONNECTING;
import static com.brivibex.elstat.oem.controller.ConfigToolManager.ConfigurationCycleProgressType.CONNECTING_SEARCHING;
import static com.brivibex.elstat.oem.controller.ConfigToolManager.ConfigurationCycleProgressType.UPLOADING_PARAMS;
import static com.brivibex.elstat.oem.controller.ConfigToolManager.ConfigurationCycleState.EXPECTING_ASSET_ID;
import static com.brivibex.elstat.oem.controller.ConfigToolManager.ConfigurationCycleState.EXPECTING_COMPRESSOR_ID;
import static com.brivibex.elstat.oem.controller.ConfigToolManager.ConfigurationCycleState.EXPECTING_FRIDGE_ID;
import static com.brivibex.elstat.oem.controller.ConfigToolManager.ConfigurationCycleState.EXPECTING_NEXO_ID;
import static com.brivibex.elstat.oem.controller.ConfigToolManager.ConfigurationCycleState.EXPECTING_PARAMETERS_CONFIG_ID;
import static com.brivibex.elstat.oem.controller.ConfigToolManager.ConfigurationCycleState.FINISHING;
import static com.brivibex.elstat.oem.controller.ConfigToolManager.ConfigurationCycleState.FINISHING_WITH_DELAY;

public class ConfigToolMainActivity extends AuthenticatedActivity implements UpdateCommissioningPackageDialog.UpdateCommissioningPackageDialogListener, SecurityCheckDialog.SecurityCheckDialogListener {
    /**
     * Picks the layout inflated for each of the seven states. It returns 0 for null or for any
     * state without a case.
     */
    private static int layoutForState(ConfigurationCycleState state) {
        if (state != null) {
            switch (state) {
                case EXPECTING_ASSET_ID:
                    return R.layout.config_tool_view_expecting_asset_id;
                case EXPECTING_NEXO_ID:
                    return R.layout.config_tool_view_expecting_nexo_id;
                case EXPECTING_FRIDGE_ID:
                    return R.layout.config_tool_view_expecting_fridge_id;
                case EXPECTING_COMPRESSOR_ID:
                    return R.layout.config_tool_view_expecting_compressor_id;
                case EXPECTING_PARAMETERS_CONFIG_ID:
                    return R.layout.config_tool_view_expecting_parameters_id;
                case FINISHING:
                    return R.layout.config_tool_view_finishing_progress;
                case FINISHING_WITH_DELAY:
                    return R.layout.config_tool_view_finish_with_delay;
            }
        }

        return 0;
    }

    /**
     * Maps five progress types to labels; any other value yields 0, which `setProgressLabel`
     * stores but never writes to the view. A null `progress` throws `NullPointerException`,
     * because Java switches on enums dereference the value.
     */
    private static int labelForProgress(ConfigurationCycleProgressType progress) {
        int labelRes = 0;

        switch (progress) {
            case CONNECTING:
                labelRes = R.string.label_config_tool_connecting;
                break;
            case CONNECTING_SEARCHING:
                labelRes = R.string.label_connecting_searching;
                break;
            case UPLOADING_PARAMS:
                labelRes = R.string.label_uploading_params;
                break;
            case COMMISSIONING:
                labelRes = R.string.label_commissioning;
                break;
            case UPDATING_ASSET_OWNER_ID:
                labelRes = R.string.label_updating_asset_owner_id;
                break;
        }

        return labelRes;
    }

    /**
     * Registered in `onResume`, unless the user is returning from cancelled preferences, and
     * unregistered in `onPause`. It saves and restores its state with the bundle, and it gets the
     * first chance to consume activity results.
     */
    private ActivityAuthenticator authenticator = new ActivityAuthenticator(this);
    /**
     * Main-looper handler for the auto-dismiss timers of error dialogs and the delayed re-showing
     * of the postpone dialog. `onDestroy` removes every callback on it.
     */
    private Handler dialogHandler;

    /**
     * Holds one state layout at a time; the id of its first child is what `getUiState` reports as
     * the current state.
     */
    @BindView(R.id.content_frame)
    FrameLayout mContentFrame;
    /**
     * delayNextWifiTurnOff sets it after the audit email is sent. The next state change passes it
     * to applyRadioState and then clears it.
     */
    @State
    protected boolean mDelayWifiTurnOff = false;

    /**
     * Reused while it is showing, so repeated `onFinishPostponed` calls never stack postpone
     * dialogs.
     */
    private Dialog postponeDialog;
    private Dialog manualInputDialog;
    private Dialog duplicateEntryDialog;
    /**
     * Concurrent set, created in `onCreate`, of the dialogs that `onCycleReset` dismisses
     * together; timed and scheduled dialogs add and remove themselves.
     */
    private Set<Dialog> shownDialogs;
    /**
     * Set when the preferences screen (request 101) returns `RESULT_CANCELED`; the next `onResume`
     * consumes it and shows the logout dialog instead of registering the authenticator.
     */
    private boolean returnedFromPreferences;

    /**
     * Carries only the one-second ticks of `updateFinishingTimeout`, so `cancelFinishingTimeout`
     * can clear it wholesale.
     */
    private Handler timeoutHandler;
    /**
     * 0 means no countdown is running; `updateFinishingTimeout` records the wall-clock start on
     * its first call.
     */
    private long finishingStartTime;
    /**
     * Last scheduled re-show of the postpone dialog, kept so that `onCycleReset` or
     * `FINISHING_WITH_DELAY` can remove it before it fires.
     */
    private Runnable delayedRetryRunnable;
    private Dialog abortingDialog;
    /**
     * The pulsing scale animation of the progress indicator; it is null whenever no pulse is
     * running.
     */
    private AnimatorSet indicatorAnimatorSet;
    /**
     * Animates `currentProgress` by property name through `setCurrentProgress`. A new one replaces
     * and cancels the previous one on each `onProgress`.
     */
    private AnimatorSet progressAnimatorSet;
    /**
     * Fraction of the cycle completed, for example 0.42; `setCurrentProgress` scales it to 10000
     * for the bar and to 100 for the percentage text.
     */
    private float currentProgress;
    /**
     * Last requested label, kept so it can be re-applied when the `FINISHING` layout is inflated
     * after `onProgress` already arrived.
     */
    private int progressLabelRes;

    private Snackbar snackbar;

    private ConfigToolObserver observer = new ConfigToolObserver() {

        @Override
        public void onStateChanged(ConfigurationCycleState state, @Nullable ConfigurationCycleRecord record) {
            // Clears the loader that `onAuthenticated` shows while the observer is being attached.
            hideLoader();

            updateActionBar(record);

            // The manual input dialog and the keyboard are closed on every callback, even when the
            // state is unchanged.
            if (manualInputDialog != null && manualInputDialog.isShowing()) {
                manualInputDialog.dismiss();

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
            // `getUiState` still reads the old layout here, so this compares the old state with
            // the new one; a repeated state only runs the steps above.
            if (getUiState() != state) {
                // mDelayWifiTurnOff is passed once and then cleared, so a delay requested by
                // delayNextWifiTurnOff affects a single state change.
                if(!isCharging()){
                    // Radio changes are skipped while `isCharging` is true; the delay flag below
                    // is cleared either way.
                    applyRadioState(false, true, mDelayWifiTurnOff);
                }

                if(mDelayWifiTurnOff) {
                    mDelayWifiTurnOff = false;
                }

                // The camera scanner is stopped before the layout swap and the scan time is
                // marked. Scanning restarts at the end of the slide through `transitionListener`,
                // or from the error callbacks.
                if (getController().getConfigToolManager().isEmdkUnavailable() && (getController().getConfigToolManager().getZxingScanner() != null)) {
                    getController().getConfigToolManager().getZxingScanner().stopScanning();
                    ZxingRepeaterManager.getInstance().markScanTime();
                }

                // The aborting and duplicate-entry dialogs belong to the previous state.
                dismissActiveDialogs();
                // The success snackbar stays visible when moving to a barcode-scanning state. On
                // any other state change, dismissSnackbar dismisses it.
                final boolean isExpectingBarcode = ((state == EXPECTING_PARAMETERS_CONFIG_ID) || (state == EXPECTING_NEXO_ID));

                if (!isExpectingBarcode) {
                    dismissSnackbar();
                }
                // Still the old state: sound or vibration fires on each transition except out of
                // an empty frame (the first state) or out of `FINISHING`.
                if ((getUiState() != null) && (getUiState() != FINISHING)) {
                    updateNotifications();
                }

                if (mContentFrame.findViewById(R.id.scanner_view) != null) {
                    mContentFrame.findViewById(R.id.scanner_view).setVisibility(View.GONE);
                }

                // Below API 21 the swap is immediate and `transitionListener` is never attached.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    final Slide slide = new Slide();
                    if (getController().getConfigToolManager().isEmdkUnavailable()) {
                        slide.addListener(transitionListener);
                    }
                    // Must run before `removeAllViews` and `addView` so that those changes are
                    // captured and animated as one slide.
                    TransitionManager.beginDelayedTransition(mContentFrame, slide);
                }

                // Removing first keeps exactly one child, so `getChildAt(0)` in `getUiState` now
                // sees the new layout.
                mContentFrame.removeAllViews();
                // Inflated without attaching so the frame supplies the layout params, then added
                // explicitly on the next line.
                View child = LayoutInflater.from(ConfigToolMainActivity.this).inflate(layoutForState(state), mContentFrame, false);

                mContentFrame.addView(child);
                // Runs only after `addView`, because it looks up `scanner_view` in the new layout.
                setupScanner();
                // Re-runs `onPrepareOptionsMenu`, which shows or hides manual input according to
                // the new state.
                invalidateOptionsMenu();

                if (state == FINISHING_WITH_DELAY) {
                    // The manager resets the cycle after `CONFIG_POSTPONE_FINISH_DELAY`; a pending
                    // postpone-dialog re-show is removed so the dialog cannot come back over this
                    // screen.
                    getController().getConfigToolManager().scheduleCycleReset(getResources().getInteger(R.integer.CONFIG_POSTPONE_FINISH_DELAY));

                    if (delayedRetryRunnable != null) {
                        dialogHandler.removeCallbacks(delayedRetryRunnable);
                    }
                } else if (state == FINISHING) {
                    // Re-applies the label stored by an earlier `onProgress`; `setProgressLabel`
                    // could not write it then, because the `FINISHING` layout did not yet exist.
                    setProgressLabel(progressLabelRes);
                    // Now that the `FINISHING` layout is the first child, the state check inside
                    // `startIndicatorAnimation` passes.
                    startIndicatorAnimation();

                    Button abortButton = (Button) findViewById(R.id.button_abort);

                    if (abortButton != null) {
                        abortButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getController().getConfigToolManager().abortCycle(true);
                            }
                        });
                    }
                } else if (state == EXPECTING_ASSET_ID) {
                    // Asset id entry: the Next button follows the field, enabled when the text is
                    // non-empty and disabled when it is cleared. Its state before the first edit
                    // comes from the layout.
                    final EditText inputField = (EditText) findViewById(R.id.edit_asset_number);

                    if (inputField != null) {
                        inputField.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                Button nextButton = (Button) findViewById(R.id.button_next);
                                if (nextButton != null) {
                                    if (s.length() > 0) {
                                        nextButton.setEnabled(true);
                                    } else {
                                        nextButton.setEnabled(false);
                                    }
                                }
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                            }
                        });
                    }

                    Button nextButton = (Button) findViewById(R.id.button_next);
                    if (nextButton != null) {
                        nextButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (inputField != null) {
                                    // The keyboard is hidden only when some view holds focus.
                                    if (getCurrentFocus() != null) {
                                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                        if (imm != null) {
                                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                        }
                                    }

                                    // Any non-empty text reaches the manager as typed, including
                                    // whitespace; only an empty field is blocked, through the
                                    // button state.
                                    getController().getConfigToolManager().onAssetIdEntered(inputField.getText().toString());
                                }
                            }
                        });
                    }
                }

                // In end-of-line data capture mode, the params and asset-owner checkboxes are
                // hidden; `updateCheckboxes` also leaves them untouched in that mode.
                if (OemUserPreferences.isEndOfLineDataCaptureEnabled(ConfigToolMainActivity.this, getController().getConfigToolManager().getUserEmail())) {
                    final CheckBox assetOwnerCheckBox = (CheckBox) findViewById(R.id.checkbox_asset_owner_id_updated);
                    if (assetOwnerCheckBox != null) {
                        assetOwnerCheckBox.setVisibility(View.GONE);
                    }

                    final CheckBox paramsCheckBox = (CheckBox) findViewById(R.id.checkbox_params_uploaded);
                    if (paramsCheckBox != null) {
                        paramsCheckBox.setVisibility(View.GONE);
                    }
                }

                // `showConfigDetails` dereferences `record`, so in these four states the callback
                // must deliver a non-null record.
                if ((state == EXPECTING_NEXO_ID) || (state == EXPECTING_ASSET_ID) || (state == EXPECTING_FRIDGE_ID) || (state == EXPECTING_COMPRESSOR_ID)) {
                    showConfigDetails(record);
                }

                // Only `FINISHING` runs the countdown; any other new state cancels it and resets
                // the start time to 0.
                if (state == FINISHING) {
                    updateFinishingTimeout();
                } else {
                    cancelFinishingTimeout();
                }
            }
        }

        @Override
        public void onProgress(long aDuration, float aFrom, float aTo, ConfigurationCycleProgressType type) {
            // The label, checkboxes and indicator are updated before the bar, so all four reflect
            // the same progress type.
            setProgressLabel(labelForProgress(type));
            updateCheckboxes(type);
            animateIndicator(type);
            // Cancelling first keeps two animators from writing `currentProgress` at the same
            // time.
            if (progressAnimatorSet != null) {
                progressAnimatorSet.cancel();
            }

            progressAnimatorSet = new AnimatorSet();

            // With a single value, the animator starts from the current getter value. The bar
            // therefore first moves to `aFrom` with the default duration, then to `aTo` over
            // `aDuration` ms; for example, 0.2 to 0.5 over 4000 ms moves it from 2000 to 5000 of
            // 10000.
            ObjectAnimator start = ObjectAnimator.ofFloat(ConfigToolMainActivity.this, "currentProgress", aFrom);
            ObjectAnimator end = ObjectAnimator.ofFloat(ConfigToolMainActivity.this, "currentProgress", aTo);
            end.setDuration(aDuration);

            progressAnimatorSet.playSequentially(start, end);
            progressAnimatorSet.start();
        }

        @Override
        public void onFinishPostponed() {
            // Only one postpone dialog is built at a time; a dialog that is already visible is
            // left as it is.
            if (postponeDialog == null || !postponeDialog.isShowing()) {
                postponeDialog = new MaterialDialog.Builder(ConfigToolMainActivity.this)
                        .title(R.string.postpone_dialog_title)
                        .positiveText(R.string.button_yes)
                        .negativeText(R.string.button_abort)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Yes re-shows the same dialog after
                                // `CONFIG_POSTOPONE_DIALOG_INTERVAL`. It is untracked until then,
                                // and the scheduled runnable adds it back when it reappears.
                                scheduleDialog(dialog);

                                shownDialogs.remove(dialog);
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Abort asks the manager to finish the cycle with a delay instead
                                // of re-asking.
                                getController().getConfigToolManager().finishCycleWithDelay();

                                shownDialogs.remove(dialog);
                            }
                        }).show();

                // Tracked so that `onCycleReset` dismisses it along with the error dialogs.
                shownDialogs.add(postponeDialog);
            }
        }

        @Override
        public void onError(ConfigurationCycleErrorType errorType) {
            // Camera scanning restarts so the user can scan again after an error; a null error
            // type shows no dialog.
            if (getController().getConfigToolManager().isEmdkUnavailable() && (getController().getConfigToolManager().getZxingScanner()) != null) {
                getController().getConfigToolManager().getZxingScanner().startScanning();
            }

            if (errorType != null) {
                switch (errorType) {
                    case INVALID_ASSET_ID:
                        showErrorResDialog(R.string.error_title_invalid_asset_id, R.string.error_invalid_asset_id);
                        break;

                    case INVALID_BOTTLER_ID:
                    case INVALID_CUSTOMER_ID:
                        // Invalid customer and bottler ids share one dialog, which differs only in
                        // its texts and offers logout; like the other errors, it auto-dismisses.
                        showTimedDialog(
                                new MaterialDialog.Builder(ConfigToolMainActivity.this)
                                        .title(errorType == INVALID_CUSTOMER_ID ? R.string.error_title_invalid_customer_id : R.string.error_title_invalid_bottler_id)
                                        .content(errorType == INVALID_CUSTOMER_ID ? R.string.error_invalid_customer_id : R.string.error_invalid_bottler_id)
                                        .positiveText(R.string.action_logout)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                LogoutDialog.newInstance().show(getSupportFragmentManager(), null);
                                            }
                                        }).show()
                        );
                        break;

                    case INVALID_NEXO_ID:
                        showErrorResDialog(R.string.error_title_invalid_nexo_id, R.string.error_invalid_nexo_id);
                        break;

                    case INVALID_PARAMETER_ID:
                        showErrorResDialog(R.string.error_title_invalid_parameters_id, R.string.error_invalid_parameters_id);
                        break;

                    case INVALID_PARAMTERS_COMMAND:
                        showErrorResDialog(R.string.error_title_invalid_parameters_barcode, R.string.error_invalid_parameters_barcode);
                        break;

                    case PSM_SCANNED_FOR_NEXO_ID:
                        showErrorResDialog(R.string.error_title_psm_scanned_for_nexo_id, R.string.error_psm_scanned_for_nexo_id);
                        break;
                }
            }
        }

        @Override
        public void onNexoIdentified(NexoIdentifier nexoIdentifier) {
            // The snackbar survives a following transition to a barcode-expecting state; see the
            // check in `onStateChanged`.
            showConfiguredSnackbar(nexoIdentifier);
        }

        @Override
        public void onWrongBarcodeType(BarcodeType expectedType, BarcodeType actualType) {
            if (getController().getConfigToolManager().isEmdkUnavailable() && (getController().getConfigToolManager().getZxingScanner() != null)) {
                getController().getConfigToolManager().getZxingScanner().startScanning();
            }

            // Only the expected type chooses the message; any other expected type shows no dialog.
            if (expectedType == BarcodeType.NEXO_ID) {
                showErrorTextDialog(R.string.error_title_wrong_barcode_type_for_nexo_id, getString(R.string.error_wrong_barcode_type_for_nexo_id_stub));
            } else if (expectedType == BarcodeType.ASSET_ID) {
                showErrorTextDialog(R.string.error_title_wrong_barcode_type_for_asset_id, getString(R.string.error_wrong_barcode_type_for_asset_id_stub));
            } else if (expectedType == BarcodeType.PARAMETERS_CONFIG_ID) {
                showErrorTextDialog(R.string.error_title_wrong_barcode_type_for_configuration_id, getString(R.string.error_wrong_barcode_type_for_configuration_id_stub));
            }
        }

        @Override
        public void onUserEmailReady(String userEmail) {
            final Intent intent = new Intent(ConfigToolMainActivity.this, OemUserPreferencesActivity.class);
            intent.putExtra("com.brivibex.elstat.oem.app.EXTRA_USER_EMAIL", userEmail);
            // Request code 101 is matched in `onActivityResult`, where a cancelled result leads to
            // the logout dialog on resume.
            startActivityForResult(intent, 101);
        }

        @Override
        public void onRecordSaved(ConfigurationCycleRecord record) {
            // The details dialog is always shown; in the four scanning states, the on-screen
            // details are also refreshed and camera scanning resumes.
            new ConfigurationDetailsDialogBuilder(record.getCustomerId(), record.getMetadataId(), record.getParametersId())
                    .build().show(getSupportFragmentManager(), null);

            if ((getUiState() == EXPECTING_NEXO_ID)
                    || (getUiState() == EXPECTING_ASSET_ID)
                    || (getUiState() == EXPECTING_COMPRESSOR_ID)
                    || (getUiState() == EXPECTING_FRIDGE_ID)) {
                showConfigDetails(record);

                if (getController().getConfigToolManager().isEmdkUnavailable() && (getController().getConfigToolManager().getZxingScanner()) != null) {
                    getController().getConfigToolManager().getZxingScanner().startScanning();
                }
            }
        }

        @Override
        public void onCycleReset() {
            final Iterator iterator = shownDialogs.iterator();

            // A pending retry is removed first, so at most one postpone re-show is ever queued.
            if (delayedRetryRunnable != null) {
                dialogHandler.removeCallbacks(delayedRetryRunnable);
            }

            // A visible postpone dialog is also dismissed by the loop below. onFinishPostponed then
            // builds a new one after the interval, because the old one is no longer showing.
            if (postponeDialog != null && postponeDialog.isShowing()) {
                delayedRetryRunnable = new Runnable() {
                    @Override
                    public void run() {
                        onFinishPostponed();
                    }
                };

                dialogHandler.postDelayed(delayedRetryRunnable, getResources().getInteger(R.integer.CONFIG_POSTOPONE_DIALOG_INTERVAL));
            }

            while (iterator.hasNext()) {
                // The concurrent set's iterator supports `remove` during the loop.
                Dialog dialog = (Dialog) iterator.next();

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                // Every tracked dialog leaves the set, whether or not it was showing, so the set
                // ends up empty.
                iterator.remove();
            }
        }


        @Override
        public void onNexoTypeMismatch(String currentNexoType, String newNexoType) {
            if (getController().getConfigToolManager().isEmdkUnavailable() && (getController().getConfigToolManager().getZxingScanner() != null)) {
                getController().getConfigToolManager().getZxingScanner().startScanning();
            }

            // No dialog is shown if either type is null; underscores are stripped from both types
            // before they are shown in the message.
            if ((currentNexoType != null) && (newNexoType != null)) {
                showErrorTextDialog(R.string.error_title_wrong_nexo_type, getString(R.string.error_wrong_nexo_type_stub,
                        currentNexoType.replace("_", ""), newNexoType.replace("_", "")));
            }
        }

        @Override
        public void onDuplicateBarcode(BarcodeType type, Object barcodeId) {
            // One warning at a time; it is not cancelable, so the user must pick OK or Cancel.
            if (duplicateEntryDialog == null || !duplicateEntryDialog.isShowing()) {
                duplicateEntryDialog = new MaterialDialog.Builder(ConfigToolMainActivity.this)
                        .title(getResources().getString(R.string.title_dialog_warning))
                        .content(getResources().getString(R.string.message_dialog_duplicated_entry))
                        .negativeText(R.string.cancel)
                        .positiveText(R.string.ok)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Cancel on a duplicate Nexo id just resumes camera scanning. For
                                // any other type, it aborts the cycle and shows a progress dialog
                                // that `dismissActiveDialogs` removes on the next state change.
                                if (type == BarcodeType.NEXO_ID) {
                                    if (getController().getConfigToolManager().isEmdkUnavailable() && (getController().getConfigToolManager().getZxingScanner() != null)) {
                                        getController().getConfigToolManager().getZxingScanner().startScanning();
                                    }
                                } else {
                                    getController().getConfigToolManager().abortCycle(true);
                                    abortingDialog = new MaterialDialog.Builder(ConfigToolMainActivity.this)
                                            .content(R.string.aborting_cycle)
                                            .progress(true, 0)
                                            .canceledOnTouchOutside(false)
                                            .build();

                                    abortingDialog.show();
                                }
                            }
                        })
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // OK records the duplicate anyway, running `recordScanResult` on
                                // the config request executor instead of inside the click
                                // callback.
                                getController().getConfigRequestExecutor().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        getController().getConfigToolManager().recordScanResult(type, barcodeId);
                                    }
                                });
                            }
                        })
                        .cancelable(false)
                        .build();

                duplicateEntryDialog.show();
            }
        }

        @Override
        public void onCycleStartRequested() {
            // Disables the abort button of the current layout, if it has one, once the manager
            // requests a cycle start.
            if (mContentFrame.findViewById(R.id.button_abort) != null) {
                mContentFrame.findViewById(R.id.button_abort).setEnabled(false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both handlers post to the main looper, so their delayed work can touch views and
        // dialogs.
        timeoutHandler = new Handler(Looper.getMainLooper());
        dialogHandler = new Handler(Looper.getMainLooper());
        // Must exist before any observer callback, because `onCycleReset` and the dialog helpers
        // use it without null checks.
        shownDialogs = Sets.newConcurrentHashSet();

        setContentView(R.layout.activity_main);
        // Binding after `setContentView` fills `mContentFrame`, which nearly every method here
        // dereferences.
        ButterKnife.bind(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity for request events, delivered to the `@Subscribe` method
        // `onEvent`; `onPause` unregisters it.
        getController().getRequestManager().registerListener(this);

        updateActionBar(null);

        // After cancelled preferences, the logout dialog replaces authenticator registration for
        // this resume only.
        if (returnedFromPreferences) {
            returnedFromPreferences = false;
            LogoutDialog.newInstance().show(getSupportFragmentManager(), null);
        } else {
            authenticator.register();
        }

        // On the camera path, the `CAMERA` permission is added to the checker before scanning
        // starts.
        if (getController().getConfigToolManager().isEmdkUnavailable() && (getController().getConfigToolManager().getZxingScanner() != null)) {
            getPermissionsChecker().addPermission(new PermissionsChecker.Permission(Manifest.permission.CAMERA, false));
            getController().getConfigToolManager().getZxingScanner().startScanning();
        }
    }

    /**
     * The title comes from `RepairUiBuilder` and the subtitle defaults to the app version name, or
     * null if it cannot be found. A record with a customer id above 0 and a known customer name
     * replaces the subtitle; customer id 0 keeps the version name.
     */
    private void updateActionBar(ConfigurationCycleRecord record) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(RepairUiBuilder.resolveString(this, "app_title"));

            try {
                final PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                getSupportActionBar().setSubtitle(info.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                getSupportActionBar().setSubtitle(null);
            }

            if (record != null) {
                if (record.getCustomerId() > 0) {
                    final String customerName = getController().getConfigToolManager().getCustomerName(record.getCustomerId());
                    if (customerName != null) {
                        getSupportActionBar().setSubtitle(getString(R.string.subtitle_commissioning_for_stub, customerName));
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (getController().getConfigToolManager().isEmdkUnavailable() && (getController().getConfigToolManager().getZxingScanner() != null)) {
            // On the camera-scanner path the camera stops while paused. onResume starts it
            // again.
            getController().getConfigToolManager().getZxingScanner().stopScanning();
        }

        getController().getRequestManager().unregisterListener(this);
        authenticator.unregister();
    }

    @Override
    protected void onStart() {
        // Restarts the pulse stopped in `onStop`; it runs only if the `FINISHING` layout is
        // current.
        super.onStart();

        startIndicatorAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The observer is detached while stopped. onAuthenticated or onRefreshResult
        // attaches it again.
        getController().getConfigToolManager().detachObserver();

        // Cancelled while stopped; the next `onProgress` builds a new progress animation.
        if (progressAnimatorSet != null) {
            progressAnimatorSet.cancel();
        }

        stopIndicatorAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending dialog timers and retries, and below the countdown ticks, so none of
        // them run against a destroyed activity.
        dialogHandler.removeCallbacksAndMessages(null);
        shownDialogs.clear();
        abortingDialog = null;
        cancelFinishingTimeout();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The authenticator keeps its own state in the same bundle as the `@State` fields.
        authenticator.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        authenticator.restoreState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 10001 restarts the activity: up to API 23 it finishes and starts the same
        // intent, and later it calls `recreate`. The result is still offered to the authenticator
        // afterwards.
        if (requestCode == 10001) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                final Intent intent = getIntent();
                finish();
                startActivity(intent);
            } else {
                this.recreate();
            }
        }

        // Results the authenticator does not consume go to the 101 handling or to the superclass;
        // a 101 result is never passed up.
        if (!authenticator.handleActivityResult(requestCode, resultCode)) {
            if (requestCode == 101) {
                if (resultCode == RESULT_CANCELED) {
                    returnedFromPreferences = true;
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.config_tool_main_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Manual input is hidden in both finishing states and shown otherwise, including when no
        // layout is inflated.
        ConfigurationCycleState state = getUiState();
        if (state == FINISHING || state == FINISHING_WITH_DELAY) {
            menu.findItem(R.id.action_manual_input).setVisible(false);
        } else {
            menu.findItem(R.id.action_manual_input).setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == R.id.action_settings) {
            // Settings requires the security check when a check file exists;
            // `onSecurityCheckPassed` then opens preferences. Without a check file, only the
            // logout dialog is offered.
            if (OemSecurityManager.getInstance().hasCheckFile(this)) {
                applyRadioState(true, false);
                SecurityCheckDialog.newInstance().show(getSupportFragmentManager(), null);
            } else {
                LogoutDialog.newInstance().show(getSupportFragmentManager(), null);
            }
        } else if (item.getItemId() == R.id.action_generate_barcode) {
            applyRadioState(true, false);
            startActivity(new Intent(this, GenerateBarcodeActivity.class));
        } else if (item.getItemId() == R.id.action_share_audit_file) {
            applyRadioState(true, false);
            ShareAuditFileDataDialog.newInstance().show(getSupportFragmentManager(), null);
        } else if (item.getItemId() == R.id.action_logout) {
            LogoutDialog.newInstance().show(getSupportFragmentManager(), null);
        } else if (item.getItemId() == R.id.action_refresh_settings) {
            // The observer stays detached while the refresh dialog runs; `onRefreshResult`
            // attaches it again.
            getController().getConfigToolManager().detachObserver();
            new UpdateCommissioningPackageDialogBuilder().build().show(getSupportFragmentManager(), null);
        } else if (item.getItemId() == R.id.action_bluetooth_log) {
            applyRadioState(true, false);
            new MaterialDialog.Builder(this)
                    .title(R.string.title_dialog_bluetooth_log)
                    .content(R.string.msg_bluetooth_log_decision)
                    .positiveText(R.string.button_send_by_email)
                    .neutralText(R.string.button_save_on_disk)
                    .cancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            // Cancel and save-on-disk call `applyRadioState(false, true)` here;
                            // the email path leaves that to its own dialog.
                            applyRadioState(false, true);
                        }
                    })
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            BluetoothLogByEmailDialog.newInstance().show(getSupportFragmentManager(), null);
                        }
                    })
                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            applyRadioState(false, true);
                            BluetoothLogOnDiskDialog.newInstance().show(getSupportFragmentManager(), null);
                        }
                    })
                    .show();
        } else if (item.getItemId() == R.id.action_manual_input) {
            // `titleRes` stays 0 outside the five scanning states, so no dialog opens.
            int titleRes = 0, messageRes = 0;

            ConfigurationCycleState state = getUiState();
            if (state != null) {
                switch (state) {
                    case EXPECTING_ASSET_ID:
                        titleRes = R.string.subtitle_asset_id;
                        messageRes = R.string.desc_enter_asset_id;
                        break;
                    case EXPECTING_COMPRESSOR_ID:
                        titleRes = R.string.subtitle_compressor_id;
                        messageRes = R.string.desc_enter_compressor_id;
                        break;
                    case EXPECTING_FRIDGE_ID:
                        titleRes = R.string.subtitle_fridge_id;
                        messageRes = R.string.desc_enter_fridge_id;
                        break;
                    case EXPECTING_NEXO_ID:
                        titleRes = R.string.subtitle_nexo_id;
                        messageRes = R.string.desc_enter_nexo_id;
                        break;
                    case EXPECTING_PARAMETERS_CONFIG_ID:
                        titleRes = R.string.subtitle_configuration_id;
                        messageRes = R.string.desc_enter_configuration_id;
                        break;
                }
            }

            if (titleRes > 0) {
                manualInputDialog = new MaterialDialog.Builder(this)
                        .title(titleRes)
                        .content(messageRes)
                        .input(0, 0, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                if (input != null) {
                                    // Typed text goes through `onBarcodeScanned`, the same entry
                                    // point as a scan.
                                    getController().getConfigToolManager().onBarcodeScanned(input.toString());
                                }
                            }
                        })
                        .positiveText(R.string.button_continue)
                        .show();
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected boolean isConnectingToDevice() {
        // True while either the base class or the manager reports a device connection in progress.
        return super.isConnectingToDevice() || getController().getConfigToolManager().hasConnectingDevices();
    }

    /**
     * The caller has already shown the dialog. It is tracked and dismissed after
     * `CONFIG_ERROR_DIALOG_AUTO_DISMISS_TIMEOUT` ms; if `onCycleReset` dismissed it earlier, the
     * runnable only removes it from the set again.
     */
    private void showTimedDialog(final Dialog dialog) {
        shownDialogs.add(dialog);

        dialogHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                shownDialogs.remove(dialog);
            }
        }, getResources().getInteger(R.integer.CONFIG_ERROR_DIALOG_AUTO_DISMISS_TIMEOUT));
    }

    /**
     * Overwrites `delayedRetryRunnable`, so only the newest retry can be removed later. The dialog
     * is shown again only if it is not already visible.
     */
    private void scheduleDialog(final Dialog dialog) {
        delayedRetryRunnable = new Runnable() {
            @Override
            public void run() {
                if (!dialog.isShowing()) {
                    dialog.show();

                    shownDialogs.add(dialog);
                }
            }
        };
        dialogHandler.postDelayed(delayedRetryRunnable, getResources().getInteger(R.integer.CONFIG_POSTOPONE_DIALOG_INTERVAL));
    }

    @Keep
    public void setCurrentProgress(float currentProgress) {
        this.currentProgress = currentProgress;
        if (getUiState() == FINISHING) {
            ProgressBar progressBar = (ProgressBar) mContentFrame.findViewById(R.id.progress);
            progressBar.setMax(10000);
            progressBar.setProgress((int) (currentProgress * 10000));

            TextView percentagesTextView = (TextView) mContentFrame.findViewById(R.id.percentages);
            percentagesTextView.setText(getString(R.string.progress_percentages, (int) (currentProgress * 100)));
        }
    }

    @Keep
    public float getCurrentProgress() {
        return currentProgress;
    }

    private void setProgressLabel(int labelRes) {
        // The label is stored even when it is not shown, so `onStateChanged` can apply it once
        // `FINISHING` is inflated.
        progressLabelRes = labelRes;
        if (getUiState() == FINISHING && progressLabelRes > 0) {
            TextView textView = (TextView) mContentFrame.findViewById(R.id.progress_label);
            textView.setText(progressLabelRes);
        }
    }

    @Subscribe
    public void onEvent(final Event event) {
        // Background request errors resume camera scanning but show only the five listed types;
        // discovery errors are always shown. An unplug resets the radios only while this window
        // has focus. The payload is cast to `RequestError` in the error branches.
        if (event.getType() == EventType.REQUEST_BACKGROUND_ERROR) {
            if (getController().getConfigToolManager().isEmdkUnavailable() && (getController().getConfigToolManager().getZxingScanner() != null)) {
                getController().getConfigToolManager().getZxingScanner().startScanning();
            }
            RequestError.RequestErrorType errorType = ((RequestError) event.getPayload()).getType();
            if (errorType == RequestError.RequestErrorType.BLUETOOTH_DISABLED
                    || errorType == RequestError.RequestErrorType.ACCOUNT_UNKNOWN
                    || errorType == RequestError.RequestErrorType.INVALID_AUTH_KEY
                    || errorType == RequestError.RequestErrorType.INVALID_DEVICE
                    || errorType == RequestError.RequestErrorType.OLD_APP_VERSION) {
                showError((RequestError) event.getPayload());
            }
        } else if (event.getType() == EventType.DEVICE_DISCOVERY_ERROR) {
            showError((RequestError) event.getPayload());
        } else if (event.getType() == EventType.DEVICE_UNPLUGGED) {
            if (hasWindowFocus()) {
                applyRadioState(false, true);
            }
        }
    }

    // The current state is derived from the id of the inflated layout's root view.
    private ConfigurationCycleState getUiState() {
        // Null when the frame is empty or its root id matches none of these;
        // `finishing_progress_id_static` marks `FINISHING_WITH_DELAY`.
        if (mContentFrame.getChildAt(0) != null) {
            if (mContentFrame.getChildAt(0).getId() == R.id.expecting_asset_id) {
                return EXPECTING_ASSET_ID;
            } else if (mContentFrame.getChildAt(0).getId() == R.id.expecting_nexo_id) {
                return EXPECTING_NEXO_ID;
            } else if (mContentFrame.getChildAt(0).getId() == R.id.expecting_fridge_id) {
                return EXPECTING_FRIDGE_ID;
            } else if (mContentFrame.getChildAt(0).getId() == R.id.expecting_compressor_id) {
                return EXPECTING_COMPRESSOR_ID;
            } else if (mContentFrame.getChildAt(0).getId() == R.id.expecting_parameters_id) {
                return EXPECTING_PARAMETERS_CONFIG_ID;
            } else if (mContentFrame.getChildAt(0).getId() == R.id.finishing_progress_id_static) {
                return FINISHING_WITH_DELAY;
            } else if (mContentFrame.getChildAt(0).getId() == R.id.finishing_progress_id) {
                return FINISHING;
            }
        }

        return null;
    }

    /**
     * Both error helpers show an OK dialog that `showTimedDialog` tracks and auto-dismisses; this
     * one takes a ready text, and `showErrorResDialog` takes a string resource.
     */
    private void showErrorTextDialog(int titleRes, CharSequence message) {
        showTimedDialog(
                new MaterialDialog.Builder(this)
                        .title(titleRes)
                        .content(message)
                        .positiveText(R.string.ok)
                        .show()
        );
    }

    private void showErrorResDialog(int titleRes, int messageRes) {
        showTimedDialog(
                new MaterialDialog.Builder(this)
                        .title(titleRes)
                        .content(messageRes)
                        .positiveText(R.string.ok)
                        .show()
        );
    }

    private void showConfiguredSnackbar(NexoIdentifier nexoIdentifier) {
        // Any earlier snackbar is dismissed, so only the newest success message shows.
        dismissSnackbar();
        String message = getString(R.string.msg_configured_successfully_stub, nexoIdentifier.getSerialNumber());
        snackbar = Snackbar.make(mContentFrame, message, Snackbar.LENGTH_SHORT);

        snackbar.getView().setBackgroundResource(R.color.background_green);
        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_success_face, 0, 0, 0);
        tv.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.margin_normal));
        tv.setTextColor(ContextCompat.getColor(tv.getContext(), R.color.text_white));
        // The dimension is passed as pixels, matching `getDimensionPixelSize`, so the size is not
        // scaled a second time.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_xsmall));
        tv.setMaxLines(3);

        snackbar.show();
    }

    private void dismissSnackbar() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    private void setupScanner() {
        // The camera path needs the new layout to contain `scanner_view`, and then also
        // `barcode_image`, which it hides. Any other layout stops an existing camera scanner.
        if (getController().getConfigToolManager().isEmdkUnavailable() && (mContentFrame.findViewById(R.id.scanner_view) != null)) {
            mContentFrame.findViewById(R.id.barcode_image).setVisibility(View.GONE);
            ZXingScannerView scannerView = (ZXingScannerView) mContentFrame.findViewById(R.id.scanner_view);
            scannerView.setVisibility(View.VISIBLE);
            TextView text = (TextView) mContentFrame.findViewById(R.id.bottom_instructions);

            if (text != null) {
                int side = getResources().getDimensionPixelOffset(R.dimen.margin_xxlarge);
                int top = getResources().getDimensionPixelOffset(R.dimen.margin_normal);
                text.setPadding(side, top, side, 0);
            }

            getController().getConfigToolManager().startZxingScanner();
            // startZxingScanner runs first, and the scanner it provides is then fetched and
            // attached.
            getController().getConfigToolManager().getZxingScanner().setScannerView(scannerView);
        } else if (getController().getConfigToolManager().getZxingScanner() != null) {
            getController().getConfigToolManager().stopZxingScanner();
        }
    }

    // Always vibrates; a sound is played as well only in normal ringer mode.
    private void updateNotifications() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // A missing `AudioManager` is treated as silent, which still vibrates.
        int ringerMode = audioManager != null ? audioManager.getRingerMode() : AudioManager.RINGER_MODE_SILENT;

        switch (ringerMode) {
            case AudioManager.RINGER_MODE_NORMAL:
                NotificationUtils.playDefaultRingtone(this);
                NotificationUtils.vibrate(this);
                break;

            case AudioManager.RINGER_MODE_VIBRATE:
                NotificationUtils.vibrate(this);
                break;

            case AudioManager.RINGER_MODE_SILENT:
                NotificationUtils.vibrate(this);
                break;
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateFinishingTimeout() {
        // Each tick computes remaining = timeout − (now − start). For example, with a 60000 ms
        // timeout and 12500 ms elapsed, it shows "47s" and schedules the next tick in 1000 ms. At
        // 0 or below, it aborts the cycle and shows the timeout error.
        if (finishingStartTime == 0) {
            finishingStartTime = System.currentTimeMillis();
        }

        TextView timeoutView = (TextView) findViewById(R.id.progress_timeout);
        if (timeoutView != null) {

            // While the manager has pending operations, the counter is hidden and no tick is
            // scheduled. The start time is kept, so when the countdown next runs it still measures
            // from the first start.
            if (!getController().getConfigToolManager().hasPendingOperations()) {
                timeoutView.setVisibility(View.VISIBLE);
                long remainingTime = getResources().getInteger(R.integer.CONFIG_FINISHING_PROGRESS_TIMEOUT) - System.currentTimeMillis() + finishingStartTime;
                if (remainingTime > 0) {
                    timeoutView.setText(remainingTime / 1000 + "s");

                    timeoutHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateFinishingTimeout();
                        }
                    }, 1000);
                } else {
                    getController().getConfigToolManager().abortCycle(true);
                    showErrorResDialog(R.string.error_title_config_process_timeout, R.string.error_config_process_timeout);
                }
            } else {
                timeoutView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void cancelFinishingTimeout() {
        // Clears every countdown tick; the 0 lets the next `FINISHING` start a fresh countdown.
        timeoutHandler.removeCallbacksAndMessages(null);
        finishingStartTime = 0;
    }

    /**
     * Each view is optional in the layout. The customer id is zero-padded to three digits, so 7
     * shows as "007"; name and checksum are looked up by parameters id.
     */
    private void showConfigDetails(ConfigurationCycleRecord record) {
        TextView description = (TextView) findViewById(R.id.config_description);
        TextView assetOwnerId = (TextView) findViewById(R.id.asset_owner_id);
        TextView configId = (TextView) findViewById(R.id.config_id);
        TextView metaDataId = (TextView) findViewById(R.id.meta_data_file_id);
        TextView parameterFileChecksum = (TextView) findViewById(R.id.parameter_file_checksum);

        if (description != null) {
            description.setText(getController().getConfigToolManager().getParameterName(record.getParametersId()));
        }

        if (assetOwnerId != null) {
            assetOwnerId.setText(String.format(Locale.getDefault(), "%03d", record.getCustomerId()));
        }

        if (configId != null) {
            configId.setText(record.getParametersId());
        }

        if (metaDataId != null) {
            metaDataId.setText(record.getMetadataId());
        }

        if (parameterFileChecksum != null) {
            parameterFileChecksum.setText(getController().getConfigToolManager().getChecksum(record.getParametersId()));
        }
    }

    /**
     * Moves the indicator down one row of its own measured height per step: 0 while connecting, 1
     * while uploading, 2 while commissioning. Any other type leaves it where it is.
     */
    private void animateIndicator(ConfigurationCycleProgressType type) {
        final View indicator = findViewById(R.id.progress_indicator);
        if (indicator != null) {
            if ((type == CONNECTING) || (type == CONNECTING_SEARCHING)) {
                indicator.animate().translationY(0);
            } else if (type == UPLOADING_PARAMS) {
                indicator.animate().translationY(indicator.getMeasuredHeight());
            } else if (type == COMMISSIONING) {
                indicator.animate().translationY(indicator.getMeasuredHeight() * 2);
            }
        }
    }

    /**
     * Each checkbox is toggled only when needed, so it reaches the target: none while connecting,
     * connected only while uploading, all three while commissioning, connected and params while
     * updating the asset owner id. Params and asset-owner are left alone in end-of-line capture
     * mode.
     */
    private void updateCheckboxes(ConfigurationCycleProgressType type) {
        final CheckBox connectedCheckBox = (CheckBox) findViewById(R.id.checkbox_connected);
        final CheckBox paramsCheckBox = (CheckBox) findViewById(R.id.checkbox_params_uploaded);
        final CheckBox assetOwnerCheckBox = (CheckBox) findViewById(R.id.checkbox_asset_owner_id_updated);

        if (connectedCheckBox != null && paramsCheckBox != null) {
            switch (type) {
                case CONNECTING:
                case CONNECTING_SEARCHING:
                    if (connectedCheckBox.isChecked()) {
                        connectedCheckBox.toggle();
                    }

                    if (!OemUserPreferences.isEndOfLineDataCaptureEnabled(this, getController().getConfigToolManager().getUserEmail())) {
                        if (paramsCheckBox.isChecked()) {
                            paramsCheckBox.toggle();
                        }

                        if (assetOwnerCheckBox.isChecked()) {
                            assetOwnerCheckBox.toggle();
                        }
                    }

                    break;

                case UPLOADING_PARAMS:
                    if (!connectedCheckBox.isChecked()) {
                        connectedCheckBox.toggle();
                    }

                    if (!OemUserPreferences.isEndOfLineDataCaptureEnabled(this, getController().getConfigToolManager().getUserEmail())) {
                        if (paramsCheckBox.isChecked()) {
                            paramsCheckBox.toggle();
                        }

                        if (assetOwnerCheckBox.isChecked()) {
                            assetOwnerCheckBox.toggle();
                        }
                    }

                    break;

                case COMMISSIONING:
                    if (!connectedCheckBox.isChecked()) {
                        connectedCheckBox.toggle();
                    }

                    if (!OemUserPreferences.isEndOfLineDataCaptureEnabled(this, getController().getConfigToolManager().getUserEmail())) {
                        if (!paramsCheckBox.isChecked()) {
                            paramsCheckBox.toggle();
                        }

                        if (!assetOwnerCheckBox.isChecked()) {
                            assetOwnerCheckBox.toggle();
                        }
                    }

                    break;

                case UPDATING_ASSET_OWNER_ID:
                    if (!connectedCheckBox.isChecked()) {
                        connectedCheckBox.toggle();
                    }

                    if (!OemUserPreferences.isEndOfLineDataCaptureEnabled(this, getController().getConfigToolManager().getUserEmail())) {
                        if (!paramsCheckBox.isChecked()) {
                            paramsCheckBox.toggle();
                        }

                        if (assetOwnerCheckBox.isChecked()) {
                            assetOwnerCheckBox.toggle();
                        }
                    }

                    break;
            }
        }
    }

    private void startIndicatorAnimation() {
        // Stopping first keeps only one pulse running. The pulse scales from 0.5 to 1.0 and back,
        // repeating until `stopIndicatorAnimation`.
        stopIndicatorAnimation();

        if (getUiState() == FINISHING) {
            final View indicator = findViewById(R.id.progress_indicator);
            if (indicator != null) {
                indicatorAnimatorSet = new AnimatorSet();

                ObjectAnimator scaleX = ObjectAnimator.ofFloat(indicator, "scaleX", 0.5f, 1.0f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(indicator, "scaleY", 0.5f, 1.0f);

                scaleX.setRepeatCount(ObjectAnimator.INFINITE);
                scaleX.setRepeatMode(ObjectAnimator.REVERSE);

                scaleY.setRepeatCount(ObjectAnimator.INFINITE);
                scaleY.setRepeatMode(ObjectAnimator.REVERSE);

                indicatorAnimatorSet.playTogether(scaleX, scaleY);
                indicatorAnimatorSet.start();
            }
        }
    }

    private void stopIndicatorAnimation() {
        // Nulling the set marks that no pulse is running, and makes a second stop a no-op.
        if (indicatorAnimatorSet != null) {
            indicatorAnimatorSet.cancel();
            indicatorAnimatorSet = null;
        }
    }

    /**
     * Email opens a `mailto` chooser addressed to the configured default, with the file attached,
     * and then sets the Wi-Fi delay flag for the next state change. Save-on-disk and cancel apply
     * the radio state right away.
     */
    public void showAuditFileOptions(final Uri fileUri) {
        new MaterialDialog.Builder(this)
                .title(R.string.title_share_audit_file)
                .content(R.string.msg_audit_file_decision)
                .positiveText(R.string.button_send_by_email)
                .neutralText(R.string.button_save_on_disk)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        applyRadioState(false, true);
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",
                                getString(R.string.CONFIG_TOOL_DATA_DEFAULT_EMAIL_ADDRESS), null));
                        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                        startActivity(Intent.createChooser(intent, getString(R.string.title_chooser_send_audit_file_by_email)));
                        delayNextWifiTurnOff();

                    }
                })
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        applyRadioState(false, true);
                        new SaveAuditFileOnDiskDialogBuilder(fileUri.getPath())
                                .build().show(getSupportFragmentManager(), null);
                    }
                })
                .show();
    }

    public void delayNextWifiTurnOff() {
        mDelayWifiTurnOff = true;
    }

    @Override
    public void onSecurityCheckPassed() {
        openUserPreferences();
    }

    /**
     * Does nothing when no user email is known. It starts preferences without a request code, so a
     * cancel here does not set `returnedFromPreferences`.
     */
    private void openUserPreferences() {
        String userEmail = getController().getConfigToolManager().getUserEmail();
        if (userEmail != null) {
            final Intent intent = new Intent(ConfigToolMainActivity.this, OemUserPreferencesActivity.class);
            intent.putExtra("com.brivibex.elstat.oem.app.EXTRA_USER_EMAIL", userEmail);
            startActivity(intent);
        }
    }

    /**
     * The references are also cleared, so onDuplicateBarcode builds a new warning dialog next time.
     */
    private void dismissActiveDialogs() {
        if (abortingDialog != null) {
            if (abortingDialog.isShowing()) {
                abortingDialog.dismiss();
            }
            abortingDialog = null;
        }

        if (duplicateEntryDialog != null) {
            if (duplicateEntryDialog.isShowing()) {
                duplicateEntryDialog.dismiss();
            }
            duplicateEntryDialog = null;
        }
    }

    @Override
    public boolean shouldRestartOnLogin() {
        return false;
    }

    @Override
    public void onAuthenticated() {
        // The loader stays up until the first `onStateChanged` hides it; a failed attach is
        // reported through `showError`.
        showLoader(R.string.loader_msg_general);
        try {
            getController().getConfigToolManager().attachObserver(observer);
        } catch (RequestError e) {
            showError(e);
        }
    }

    @Override
    public void showMessage(String message) {
        // Messages are routed to the authenticator's login prompt.
        authenticator.showLogin(message);
    }

    @Override
    public void onRefreshResult(RequestError error) {
        // Re-attaches the observer detached before the refresh-settings dialog; failures are
        // reported through `showError`.
        try {
            getController().getConfigToolManager().attachObserver(observer);
        } catch (RequestError e) {
            showError(e);
        }
    }

    /**
     * Attached to the slide only on the camera path; only `onTransitionEnd` acts, resuming the
     * scanning that `onStateChanged` stopped before the swap.
     */
    Transition.TransitionListener transitionListener = new Transition.TransitionListener() {
        @Override
        public void onTransitionStart(Transition transition) {

        }

        @Override
        public void onTransitionEnd(Transition transition) {
            if (getController().getConfigToolManager().isEmdkUnavailable() && (getController().getConfigToolManager().getZxingScanner() != null)) {
                getController().getConfigToolManager().getZxingScanner().startScanning();
            }
        }

        @Override
        public void onTransitionCancel(Transition transition) {

        }

        @Override
        public void onTransitionPause(Transition transition) {

        }

        @Override
        public void onTransitionResume(Transition transition) {

        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results the permissions checker does not handle go to the superclass, and camera
        // scanning resumes afterwards.
        if (!getPermissionsChecker().onRequestPermissionsResult(requestCode, grantResults, this, permissions, null)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

            if (getController().getConfigToolManager().isEmdkUnavailable() && (getController().getConfigToolManager().getZxingScanner() != null)) {
                getController().getConfigToolManager().getZxingScanner().startScanning();
            }
        }
    }
}
