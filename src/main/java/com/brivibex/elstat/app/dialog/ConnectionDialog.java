/*
 * Shows a modal progress dialog while a BLE connection to the device named by nexoIdentifier is
 * requested, and decides where the app goes once it completes. Arguments arrive through
 * FragmentArgs, and the request id and failure count survive recreation through Icepick. For a
 * reconnect, onResume starts or re-posts the connection request; for a first connection it starts
 * DeviceManagerService with the commissioning-state action, and onEvent then connects or hands
 * over to commissioning. Otto events drive the rest: onConnectionRequest animates progress while
 * loading, retries on ordinary errors, and on success replaces the current screen or recreates the
 * activity. The Abort button cancels the request and, when reconnecting, also leaves the screen.
 */
package com.brivibex.elstat.app.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brivibex.elstat.app.activity.MainActivity;
import com.brivibex.elstat.app.fragment.BaseFragment;
import com.brivibex.elstat.app.fragment.DeviceFragment;
import com.brivibex.elstat.app.fragment.RepairListFragmentBuilder;
import com.brivibex.elstat.app.fragment.commissioning.CommissioningProcessingFragment;
import com.brivibex.elstat.app.fragment.commissioning.OemCommissioningEntryScreen;
import com.brivibex.elstat.ble.DeviceManagerService;
import com.brivibex.elstat.controller.RolesHelper;
import com.brivibex.elstat.controller.controllers.LogControllerApi;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.AuthenticatedUser;
import com.brivibex.elstat.model.cloud.NexoController;
import com.brivibex.elstat.model.commissioning.CommissioningConfig;
import com.brivibex.elstat.model.commissioning.CommissioningType;
import com.brivibex.elstat.model.device.ExpiringData;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.repair.RepairAlarm;
import com.brivibex.elstat.repair.RepairAlarms;
import com.brivibex.elstat.repair.RepairGeneratorConstants;
import com.brivibex.elstat.request.BasicRequest;
import com.brivibex.elstat.request.Event;
import com.brivibex.elstat.request.RequestError;
import com.brivibex.elstat.request.Requests;
import com.google.common.collect.Lists;
import com.hannesdorfmann.fragmentargs.FragmentArgs;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;
import com.hannesdorfmann.fragmentargs.bundler.ParcelerArgsBundler;
import com.squareup.otto.Subscribe;

import icepick.Icepick;
import icepick.State;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.parceler.Parcels;

/**
 * Must be created through ConnectionDialogBuilder, because argument injection throws when
 * nexoIdentifier or reconnect is absent.
 */
@FragmentWithArgs
public class ConnectionDialog extends BaseDialog {

    /**
     * Created in onCreateDialog; the update methods and the animated property setters all
     * dereference it.
     */
    public static class ViewHolder {
        @BindView(R.id.message) TextView mMessage;
        @BindView(R.id.percentages) TextView mPercentages;
        @BindView(R.id.progress) ProgressBar mProgress;
        @BindView(R.id.timer) TextView mTimer;
        @BindView(R.id.attempts_counter) TextView mAttemptsCounter;
        @BindView(R.id.hint_section) LinearLayout mHintSection;
        @BindView(R.id.hint_text) TextView mHintText;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Id of the live connection request. It is matched against every ConnectDeviceRequest and kept
     * across recreation, so the same request can be re-posted or aborted.
     */
    @State int mConnectionRequestId;
    /**
     * Ordinary connection errors counted so far, shown in the attempts label; in this class it
     * only ever grows.
     */
    @State int mFailedAttempts;

    @Arg(bundler = ParcelerArgsBundler.class) private NexoIdentifier nexoIdentifier;
    @Arg private boolean reconnect;
    /**
     * When either switch is true, a successful first connection turns on the relay light or buzzer
     * instead of opening a new screen.
     */
    @Arg(required = false) private boolean switchLights;
    @Arg(required = false) private boolean switchBuzzer;

    /**
     * Set only for commissioning. On success it is handed to CommissioningProcessingFragment
     * together with stepIndex and stepsCount, which stay 0 when the builder did not set them.
     */
    @Arg(bundler = ParcelerArgsBundler.class, required = false) private CommissioningConfig commissioningConfig;
    @Arg(required = false) private int stepIndex;
    @Arg(required = false) private int stepsCount;

    private ViewHolder viewHolder;
    /**
     * Each update cancels and replaces these, so only one progress animation and one countdown
     * animation run at a time.
     */
    private AnimatorSet progressAnimator;
    private AnimatorSet timeoutAnimator;

    // Android auto-property for progress animation
    private float targetProgress;

    // Android auto-property for timeout animation
    private int timeoutSeconds;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must be injected before onCreateDialog reads reconnect and nexoIdentifier.
        FragmentArgs.inject(this);
        Icepick.restoreInstanceState(this, savedInstanceState);
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Writes the request id and failure count, so a recreated dialog keeps tracking the same
        // request and keeps the same count.
        Icepick.saveInstanceState(this, outState);
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Abort is the only way to close the dialog, because back presses and outside touches are
        // disabled.
        final MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                .title(reconnect ? R.string.title_dialog_reconnecting : R.string.title_initial_connection)
                .positiveText("Abort")
                .canceledOnTouchOutside(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override public void onClick(MaterialDialog dialog, DialogAction which) {
                        getController().getLogController().logUiTrace(ConnectionDialog.class.getSimpleName(), "onPositiveClick");

                        // When reconnecting, Abort also leaves the current screen. MainActivity
                        // pops back to the devices-list entry (flag 0 keeps that entry on the
                        // stack); any other activity finishes.
                        if (reconnect) {
                            if (getActivity() instanceof MainActivity) {
                                getFragmentManager().popBackStack(getString(R.string.FRAGMENT_TAG_DEVICES_LIST), 0);
                            } else if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }

                        // Uses the stored id, so after recreation the restored request is the one
                        // aborted.
                        getController().getDeviceConnectionController().abortConnection(
                                mConnectionRequestId,
                                nexoIdentifier
                        );

                        dismiss();
                    }
                })
                .cancelable(false)
                .customView(R.layout.dialog_connection, false)
                .build();

        // Binds against the built dialog's custom view, so the holder exists before the updates
        // below run.
        viewHolder = new ViewHolder(dialog.getCustomView());

        if (reconnect) {
            viewHolder.mMessage.setText(R.string.msg_loader_reconnecting);
        } else {
            viewHolder.mMessage.setText(getString(R.string.msg_connection_to_controller_stub, nexoIdentifier.getSerialNumber()));
        }

        // A max of 10000 matches the factor used in setTargetProgress, e.g. a fraction of 0.4567
        // fills 4567 of 10000.
        viewHolder.mProgress.setMax(10000);
        // The hint stays hidden until a LOADING response reports a detection problem.
        viewHolder.mHintSection.setVisibility(View.GONE);

        // With zero durations the bar goes straight to 0% and the timer to 0s; the attempts label
        // shakes only if a restored count is above 0.
        updateProgress(0, 0, 0);

        return dialog;
    }

    @Override public void onResume() {
        super.onResume();

        // Runs on every resume, so returning to the dialog re-posts or restarts the request
        // instead of leaving it idle.
        if (reconnect) {
            requestConnection();
        } else {
            Intent intent = new Intent(getActivity(), DeviceManagerService.class);
            intent.setAction(DeviceManagerService.ACTION_BROADCAST_COMMISSIONING_STATE);
            intent.putExtra(DeviceManagerService.EXTRA_BORADCAST_COMMISSIONING_NEXO_IDENTIFIER, Parcels.wrap(nexoIdentifier));
            getActivity().startService(intent);
        }
    }

    @Override public void onPause() {
        super.onPause();

        // Stops the animators from driving the setters while paused; the next LOADING or SUCCESS
        // response starts new ones.
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }

        if (timeoutAnimator != null) {
            timeoutAnimator.cancel();
        }
    }

    /**
     * Reuses the stored id while the request manager still knows it, so resumes and retries do not
     * open parallel connections. Lights or buzzer keep the connection and are switched on once connected.
     */
    private void requestConnection() {
        // The stored id is replaced only when the request manager no longer holds it.
        if (getController().getRequestManager().containsRequest(mConnectionRequestId)) {
            getController().getRequestManager().postRequestById(mConnectionRequestId);
        } else {
            if (!switchBuzzer && !switchLights) {
                // A new id replaces the old one, so onConnectionRequest ignores any later
                // responses to the older request.
                mConnectionRequestId = getController().getDeviceConnectionController().connectDevice(nexoIdentifier);
            } else {
                mConnectionRequestId = getController().getDeviceConnectionController().connectDevice(nexoIdentifier, switchLights, switchBuzzer);
            }
        }
    }

    @Subscribe
    public void onEvent(final Event event) {
        // Only the commissioning-controller event is handled: its payload must be a
        // CommissioningConfig and its extra an Integer request id.
        if (event.getType() == Event.EventType.DEVICE_MANAGER_COMMISSIONING_CONTROLLER) {
            if (event.getPayload() instanceof CommissioningConfig && event.getExtra() instanceof Integer) {
                final CommissioningConfig commissioningConfig = (CommissioningConfig) event.getPayload();
                final Integer requestId = (Integer) event.getExtra();
                // Hands over only when there is a current fragment to replace and the request
                // manager still holds that id. The event's request id, not this dialog's own, goes
                // to CommissioningProcessingFragment.
                if (getCurrentBaseFragment() != null && commissioningConfig != null && requestId != null && getController().getRequestManager().containsRequest(requestId)) {
                    getCurrentBaseFragment().replaceFragment(CommissioningProcessingFragment.newInstanceWithRequestId(commissioningConfig, CommissioningType.FULL_OEM_AND_STORE, requestId));
                    dismiss();
                } else {
                    // Any other shape of this event falls back to an ordinary connection.
                    requestConnection();
                }
            } else {
                requestConnection();
            }
        }
    }

    @Subscribe
    public void onConnectionRequest(Requests.ConnectDeviceRequest connectionResponse) {
        // Every posted ConnectDeviceRequest reaches this method, so responses carrying any other
        // request id are ignored.
        if (mConnectionRequestId == connectionResponse.getRequestId()) {
            // Only SUCCESS, ERROR and LOADING are acted on; any other state leaves the dialog as
            // it is.
            final BasicRequest.RequestState state = connectionResponse.releaseIfFinished(getController());

            if (state == BasicRequest.RequestState.SUCCESS) {
                // Fills the bar to 100% and sets the timer to 0s before navigating.
                updateProgress(0, 1f, 1f);

                if (reconnect) {
                    if (getActivity() instanceof MainActivity) {
                        // Rebuilds the current screen through its class's no-arg constructor,
                        // passing the same arguments bundle with fragmentReconnected set to true.
                        // If instantiation throws, nothing is swapped, but the dialog is still
                        // dismissed below.
                        BaseFragment fragment = ((MainActivity) getActivity()).getCurrentBaseFragment();
                        BaseFragment restoredFragment;
                        try {
                            restoredFragment = fragment.getClass().newInstance();
                            Bundle arguments = fragment.getArguments();
                            arguments.putBoolean("fragmentReconnected", true);
                            restoredFragment.setArguments(arguments);
                            fragment.onRestoreState(restoredFragment.getArguments());
                            // Pops the current entry first, so the new instance takes its place
                            // instead of stacking on top of it; executePendingTransactions applies
                            // the swap before dismiss runs.
                            getActivity().getSupportFragmentManager().popBackStack();
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .setTransition(FragmentTransaction.TRANSIT_NONE)
                                    .replace(R.id.content_frame, restoredFragment)
                                    .addToBackStack(null)
                                    .commit();
                            getActivity().getSupportFragmentManager().executePendingTransactions();
                        } catch (java.lang.InstantiationException | IllegalAccessException ignored) {
                        }
                    } else if (getActivity() != null) {
                        // Outside MainActivity the whole activity is recreated.
                        getActivity().recreate();
                    }
                } else if (getActivity() instanceof MainActivity) {
                    if (commissioningConfig != null) {
                        // A controller that is already commissioned is refused: it is disconnected
                        // with the unauthorized-access cause and an alert is shown, and no screen
                        // follows.
                        if (!connectionResponse.getSecondValue().isUncommissioned()) {
                            getController().getDeviceConnectionController().disconnectDevice(connectionResponse.getSecondValue().getNexoIdentifier(), LogControllerApi.OperationCause.BLE_ERROR_UNAUTHORIZED_ACCESS);
                            new MaterialDialog.Builder(getContext())
                                    .title(R.string.title_fragment_commissioning)
                                    .content(R.string.controller_commissioned_already)
                                    .positiveText(R.string.ok)
                                    .show();
                        } else {
                            // Creates the NexoController holder when the config has none, so the
                            // identifier can be attached before cloning starts.
                            if (commissioningConfig.getNexoController() == null) {
                                commissioningConfig.setNexoController(new NexoController());
                            }

                            commissioningConfig.getNexoController().setNexoIdentifier(nexoIdentifier);

                            getCurrentBaseFragment().replaceFragment(
                                    CommissioningProcessingFragment.newCloningInstance(
                                            commissioningConfig,
                                            CommissioningType.FULL_OEM_AND_STORE,
                                            stepIndex,
                                            stepsCount,
                                            true
                                    ));
                        }
                    } else if (!switchLights && !switchBuzzer) {
                        BaseFragment fragment = null;

                        // The service-engineer check runs first, so a user who also holds the OEM
                        // role takes the service path. A user with neither role gets no new
                        // screen, but the dialog is still dismissed.
                        Set<AuthenticatedUser.UserRole> userRoles = ((MainActivity) getActivity()).getUserRoles();
                        if (RolesHelper.isServiceEngineerAny(userRoles)) {
                            // Opens the repair list only when the device reported at least one
                            // alarm and at least one of them is unresolved; otherwise it opens the
                            // device screen.
                            if (connectionResponse.getThirdValue() != null && connectionResponse.getThirdValue().size() > 0 && hasUnfinishedAlarms(connectionResponse.getThirdValue())) {
                                // Wizard parameters keyed by wizard type: doorOpenNode gets [alarm
                                // delay, buzzer duration] and rsf gets [rsf time]. Each value is
                                // cast to int, so any fraction is dropped, e.g. 12.9 becomes 12.
                                final HashMap params = new HashMap<>();
                                params.put(RepairGeneratorConstants.WizardType.doorOpenNode, Lists.newArrayList(new Integer[]{
                                        (int) connectionResponse.getSecondValue().getLastNumberValueForAlarmDelayParam(),
                                        (int) connectionResponse.getSecondValue().getLastNumberValueForBuzzerDurationParam()
                                }));
                                params.put(RepairGeneratorConstants.WizardType.rsf, Lists.newArrayList(new Integer[]{
                                        (int) connectionResponse.getSecondValue().getLastNumberValueForRsfTimeParam()
                                }));

                                fragment = RepairListFragmentBuilder.create(
                                        params,
                                        ExpiringData.getValueOrNull(connectionResponse.getSecondValue().getAssetId()),
                                        ExpiringData.getValueOrNull(connectionResponse.getSecondValue().getCommissioningType()),
                                        false,
                                        connectionResponse.getSecondValue().getNexoIdentifier(),
                                        RepairAlarms.collectWizardTypes(connectionResponse.getThirdValue(), true),
                                        RepairAlarms.collectWizardTypes(connectionResponse.getThirdValue(), false));
                            } else {
                                fragment = DeviceFragment.newInstance(nexoIdentifier);
                            }
                        } else if (RolesHelper.isOemServiceEngineer(userRoles)) {
                            fragment = OemCommissioningEntryScreen.newInstance(nexoIdentifier);
                        }

                        // getCurrentBaseFragment may be null, in which case no screen is replaced.
                        if (fragment != null && getCurrentBaseFragment() != null) {
                            getCurrentBaseFragment().replaceFragment(fragment);
                        }
                    } else {
                        // Connected for the signals: the light or buzzer asked for is switched on.
                        if (switchLights) getController().getDeviceServiceController().setRelayLight(nexoIdentifier, true);
                        if (switchBuzzer) getController().getDeviceServiceController().setRelayBuzzer(nexoIdentifier, true);
                    }
                }

                // Runs after every SUCCESS path, including those that open nothing.
                dismiss();
            } else if (state == BasicRequest.RequestState.ERROR) {
                // Unauthorized access is final: the device is disconnected, a non-cancelable alert
                // is shown, and the back stack is popped to the devices list at once, with no
                // retry.
                if (connectionResponse.getError().getType() == RequestError.RequestErrorType.BLE_UNAUTHORIZED_ACCECSS) {
                    getController().getDeviceConnectionController().disconnectDevice(connectionResponse.getError().getDeviceIdentifier(), LogControllerApi.OperationCause.BLE_ERROR_UNAUTHORIZED_ACCESS);
                    new MaterialDialog.Builder(getContext())
                            .title(R.string.title_alert)
                            .content(R.string.msg_unauthorized_to_connect)
                            .iconRes(R.drawable.ic_state_unauthorised)
                            .cancelable(false)
                            .positiveText(R.string.ok)
                            .show();

                    dismiss();
                    getFragmentManager().popBackStackImmediate(getString(R.string.FRAGMENT_TAG_DEVICES_LIST), 0);
                } else {
                    // Every other error counts as one failed attempt and retries immediately, with
                    // no limit in this method; the new count appears on the next updateProgress
                    // call.
                    mFailedAttempts++;
                    requestConnection();
                }
            } else if (state == BasicRequest.RequestState.LOADING) {
                // The bar animates from the current to the next fraction over the step's timeout,
                // while the timer counts that same timeout down.
                updateProgress(
                        connectionResponse.getFirstValue().getCurrentStepTimeoutSeconds(),
                        connectionResponse.getFirstValue().getCurrentProgress(),
                        connectionResponse.getFirstValue().getNextProgress()
                );

                updateHint(connectionResponse.getFirstValue().isUnableToDetect(), connectionResponse.getFirstValue().isUnableToDetect());
            }
        }
    }

    /**
     * Returns true at the first unresolved alarm; an empty list gives false.
     */
    private boolean hasUnfinishedAlarms(List<RepairAlarm> repairAlarmsList) {
        for (RepairAlarm r : repairAlarmsList) {
            if (!r.isResolved()) {
                return true;
            }
        }

        return false;
    }

    /**
     * unableToDetect takes priority over weakSignal; when both are false the hint section is
     * hidden again.
     */
    private void updateHint(boolean unableToDetect, boolean weakSignal) {
        if (unableToDetect) {
            viewHolder.mHintSection.setVisibility(View.VISIBLE);
            viewHolder.mHintText.setText(R.string.msg_unable_to_detect);
        } else if (weakSignal) {
            viewHolder.mHintSection.setVisibility(View.VISIBLE);
            viewHolder.mHintText.setText(R.string.msg_weak_signal);
        } else {
            viewHolder.mHintSection.setVisibility(View.GONE);
        }
    }

    private void updateProgress(int currentTimeoutSeconds, float currentProgress, float nextProgress) {
        animateProgress(currentProgress, nextProgress, currentTimeoutSeconds);
        animateTimeout(currentTimeoutSeconds);

        // The label text is rebuilt on every call so it can be compared with the text already
        // shown.
        final String message = getString(R.string.msg_failed_attempts_stub, String.valueOf(mFailedAttempts));

        // The text is set in both branches; the shake runs only when the count is above 0 and the
        // text changed. For example, going from 1 to 2 failures shakes once, and a repeated call
        // with 2 does not shake.
        if (mFailedAttempts > 0 && !TextUtils.equals(message, viewHolder.mAttemptsCounter.getText())) {
            viewHolder.mAttemptsCounter.setText(message);
            shakeAttemptsCounter();
        } else {
            viewHolder.mAttemptsCounter.setText(message);
        }
    }

    private void shakeAttemptsCounter() {
        final float initialXPos = viewHolder.mAttemptsCounter.getTranslationX();
        // Moves the label left by 5% of its measured width and back again, e.g. a 200 px wide
        // label moves 10 px over one second with a bounce.
        final float targetXPos = viewHolder.mAttemptsCounter.getTranslationX() - viewHolder.mAttemptsCounter.getMeasuredWidth() * 0.05f;
        ObjectAnimator bounceAnimator = ObjectAnimator.ofFloat(viewHolder.mAttemptsCounter, "translationX", initialXPos, targetXPos, initialXPos);
        bounceAnimator.setInterpolator(new BounceInterpolator());
        bounceAnimator.setDuration(1000);
        bounceAnimator.start();
    }

    /**
     * Each single-value animator reads its start value from getTargetProgress. The first moves the
     * bar to from over its default duration; the second then runs on to to over seconds*1000 ms
     * with the default interpolator. With seconds at 0, the second step ends at once.
     */
    private void animateProgress(float from, float to, int seconds) {
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }

        progressAnimator = new AnimatorSet();

        ObjectAnimator startAnimator = ObjectAnimator.ofFloat(this, "targetProgress", from);
        ObjectAnimator finishAnimator = ObjectAnimator.ofFloat(this, "targetProgress", to);
        finishAnimator.setDuration(seconds * 1000);

        progressAnimator.playSequentially(startAnimator, finishAnimator);
        progressAnimator.start();
    }

    /**
     * Counts the timer down linearly from seconds to 0, e.g. 15 shows 15s and reaches 0s after
     * 15000 ms.
     */
    private void animateTimeout(int seconds) {
        if (timeoutAnimator != null) {
            timeoutAnimator.cancel();
        }

        timeoutAnimator = new AnimatorSet();

        ObjectAnimator startAnimator = ObjectAnimator.ofInt(this, "timeoutSeconds", seconds);
        ObjectAnimator finishAnimator = ObjectAnimator.ofInt(this, "timeoutSeconds", 0);
        finishAnimator.setDuration(seconds * 1000);
        finishAnimator.setInterpolator(new LinearInterpolator());

        timeoutAnimator.playSequentially(startAnimator, finishAnimator);
        timeoutAnimator.start();
    }

    /**
     * @see #setTargetProgress(float)
     */
    public float getTargetProgress() {
        // Read by the single-value progress animators to find their start value.
        return targetProgress;
    }

    /**
     * Special setter for Android to animate the progress
     */
    public void setTargetProgress(float targetProgress) {
        // Called on each animation frame. The casts truncate, so 0.5 fills 5000 of 10000 and shows
        // 50%, while 0.999 shows 99%.
        this.targetProgress = targetProgress;
        viewHolder.mProgress.setProgress((int) (targetProgress * 10000));
        viewHolder.mPercentages.setText((int) (targetProgress * 100) + "%");
    }

    /**
     * @see #setTimeoutSeconds(int)
     */
    public int getTimeoutSeconds() {
        // Read by the single-value countdown animator to find its start value.
        return timeoutSeconds;
    }

    /**
     * Android property setter for the timeout countdown animation
     */
    public void setTimeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
        // Called on each countdown frame, e.g. 7 shows 7s.
        viewHolder.mTimer.setText(timeoutSeconds + "s");
    }

    public void setNexoIdentifier(NexoIdentifier nexoIdentifier) {
        // This setter and the ones below are how ConnectionDialogBuilder.injectArguments fills the
        // @Arg fields.
        this.nexoIdentifier = nexoIdentifier;
    }

    public void setReconnect(boolean reconnect) {
        this.reconnect = reconnect;
    }

    public void setCommissioningConfig(CommissioningConfig commissioningConfig) {
        this.commissioningConfig = commissioningConfig;
    }

    public void setStepIndex(int stepIndex) {
        this.stepIndex = stepIndex;
    }

    public void setStepsCount(int stepsCount) {
        this.stepsCount = stepsCount;
    }

    public void setSwitchLights(boolean switchLights) {
        this.switchLights = switchLights;
    }

    public void setSwitchBuzzer(boolean switchBuzzer) {
        this.switchBuzzer = switchBuzzer;
    }
}
