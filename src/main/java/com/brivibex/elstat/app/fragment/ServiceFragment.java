/*
 * Shows a live service screen for one connected device and lets the user switch its relays by
 * hand. Sensor readings and relay states come from the device service controller. Every request id
 * it returns is kept per operation, and the Otto @Subscribe handlers compare against it so the
 * fragment reacts only to its own requests; the ids also survive recreation through the saved
 * state. A successful sensor update starts the next one, delayed by pageUpdateRateMillis, which
 * forms a polling loop from onResume until onPause removes the request. Toggling the light,
 * compressor, fan or heater disables that button for a configured time and asks whether the relay
 * reacted; answering no opens a repair wizard, whose result can lead to decommissioning.
 */
package com.brivibex.elstat.app.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.transition.Slide;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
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

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brivibex.elstat.app.activity.Henson;
import com.brivibex.elstat.app.fragment.commissioning.DecommissioningCleanUpFragment;
import com.brivibex.elstat.controller.FirmwareHelper;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.commissioning.CommissioningType;
import com.brivibex.elstat.model.device.NexoDeviceInfo;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.model.service.NexoControllerAssets;
import com.brivibex.elstat.model.service.NexoRelaysState;
import com.brivibex.elstat.model.service.NexoSensorInfo;
import com.brivibex.elstat.repair.RepairGeneratorConstants;
import com.brivibex.elstat.request.BasicRequest;
import com.brivibex.elstat.request.Requests;
import com.google.common.collect.Maps;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.parceler.Parcels;

/**
 * Must be created through newInstance, because onCreate reads its arguments bundle without
 * checking for null.
 */
public class ServiceFragment extends BaseFragment {

    /**
     * Records which relay the last toggle was for, so the question panel and the "no" answer pick
     * the matching label and wizard; BUZZER never reaches showRelayQuestion and has no wizard
     * mapping.
     */
    private enum RelayType {LIGHT, FAN, HEATER, BUZZER, COMP}

    /**
     * ButterKnife injects the views below in onCreateView, so they are null before that call; each
     * relay has a clickable row plus an icon whose color filter shows whether the relay is on.
     */
    @BindView(R.id.button_light)
    LinearLayout mButtonLight;

    @BindView(R.id.button_comp)
    LinearLayout mButtonCompressor;

    @BindView(R.id.button_fan)
    LinearLayout mButtonFan;

    @BindView(R.id.button_heater)
    LinearLayout mButtonHeater;

    @BindView(R.id.button_buzzer)
    LinearLayout mButtonBuzzer;

    @BindView(R.id.icon_light)
    ImageView mIconLight;

    @BindView(R.id.icon_compressor)
    ImageView mIconCompressor;

    @BindView(R.id.icon_fan)
    ImageView mIconFan;

    @BindView(R.id.icon_heater)
    ImageView mIconHeater;

    @BindView(R.id.icon_buzzer)
    ImageView mIconBuzzer;

    @BindView(R.id.temp_condenser)
    TextView mTempCondenser;

    @BindView(R.id.temp_appliance)
    TextView mTempAppliance;

    @BindView(R.id.temp_evaporator)
    TextView mTempEvaporator;

    @BindView(R.id.activity_motion)
    TextView mActivityMotion;

    @BindView(R.id.activity_door)
    TextView mActivityDoor;

    /**
     * Shown while a relay button is disabled after a toggle; the sensor handler checks isShown on
     * the light and heater bars so a poll does not re-enable those buttons early.
     */
    @BindView(R.id.fan_disabled_progress)
    ProgressBar mFanDisabledProgress;

    @BindView(R.id.compressor_disabled_progress)
    ProgressBar mCompressorDisabledProgress;

    @BindView(R.id.light_disabled_progress)
    ProgressBar mLightDisabledProgress;

    @BindView(R.id.heater_disabled_progress)
    ProgressBar mHeaterDisabledProgress;

    /**
     * Panel asking whether the toggled relay reacted; it is hidden on resume and by the yes
     * answer.
     */
    @BindView(R.id.relay_question_group)
    LinearLayout mRelayQuestionGroup;

    @BindView(R.id.relay_question_title)
    TextView mRelayQuestionTitle;

    @BindView(R.id.relay_question_content)
    TextView mRelayQuestionContent;

    @BindView(R.id.troubleshoot_button)
    Button mTroubleshootButton;

    /**
     * Zero-saturation filter for icons of relays that are off or unavailable; passing null instead
     * restores the icon's own colors.
     */
    private ColorMatrixColorFilter grayscaleFilter;
    private NexoIdentifier nexoIdentifier;
    private String assetId;
    private CommissioningType commissioningType;
    /**
     * Id of the pending sensor poll; it is 0 until the first request is made in this instance or
     * restored from saved state.
     */
    private int sensorDataRequestId;
    /**
     * Delay passed to the controller for each follow-up poll after a successful update.
     */
    private int pageUpdateRateMillis;
    /**
     * How long each relay button stays disabled after a toggle; disableButtonTemporarily
     * multiplies it by 1000, so 5 gives a 5000 ms timer.
     */
    private int lightDisableSeconds;
    private int compressorDisableSeconds;
    private int fanDisableSeconds;
    private int heaterDisableSeconds;
    /**
     * Ids of the latest relay toggle requests; a tap first checks whether that id is still known
     * to the request manager before starting a new toggle.
     */
    private int lightRequestId;
    private int compressorRequestId;
    private int fanRequestId;
    private int heaterRequestId;
    private int buzzerRequestId;
    /**
     * Running pulse animations keyed by view id, so each icon has at most one pulse at a time and
     * stopPulse can find it.
     */
    private Map<Integer, Animator> pulseAnimators = Maps.newHashMap();
    /**
     * Re-enable timers keyed by button id; a new toggle replaces the old timer and onPause cancels
     * them all.
     */
    private Map<Integer, Timer> disableTimers = Maps.newHashMap();
    private RelayType relayType;
    /**
     * Latest assets from a successful sensor update; it stays null until the first success, which
     * decides whether a loader is shown.
     */
    private NexoControllerAssets controllerAssets;
    private NexoSensorInfo sensorInfo;
    /**
     * Locally tracked relay states that each toggle inverts; it is replaced by the polled state
     * when the assets carry one and is patched by each successful toggle.
     */
    private NexoRelaysState relaysState;

    /**
     * Kept so that repeated polls showing a disconnected appliance sensor do not stack several
     * dialogs.
     */
    private Dialog errorDialog = null;

    /**
     * Packs the arguments that onCreate reads back under the same keys; the identifier is wrapped
     * with Parceler, and assetId or commissioningType may be null, which hides the troubleshoot
     * button.
     */
    public static ServiceFragment newInstance(final NexoIdentifier nexoIdentifier, final String assetId,
                                              final CommissioningType commissioningType) {
        final ServiceFragment fragment = new ServiceFragment();
        final Bundle args = new Bundle();
        args.putParcelable("nexoIdentifier", Parcels.wrap(nexoIdentifier));
        args.putString("assetId", assetId);
        args.putSerializable("commissioningType", commissioningType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts from a fresh state so taps before the first poll toggle against whatever a new
        // NexoRelaysState reports.
        relaysState = new NexoRelaysState();

        // Init gray scale color filter.
        final ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        grayscaleFilter = new ColorMatrixColorFilter(matrix);

        // Poll interval and per-relay disable periods come from integer resources, so they can be
        // tuned without code changes.
        pageUpdateRateMillis = getResources().getInteger(R.integer.BLE_SERVICE_PAGE_UPDATE_RATE_MILLIS);
        fanDisableSeconds = getResources().getInteger(R.integer.BLE_DISABLE_FAN_SETTING_PERIOD_SECONDS);
        compressorDisableSeconds = getResources().getInteger(R.integer.BLE_DISABLE_COMPRESSOR_SETTING_PERIOD_SECONDS);
        lightDisableSeconds = getResources().getInteger(R.integer.BLE_DISABLE_LIGHT_SETTING_PERIOD_SECONDS);
        heaterDisableSeconds = getResources().getInteger(R.integer.BLE_DISABLE_HEATER_SETTINGS_PERIOD_SECONDS);

        // The identifier is required by every controller call in this class; assetId and
        // commissioningType are only needed for troubleshooting and decommissioning.
        nexoIdentifier = Parcels.unwrap(getArguments().getParcelable("nexoIdentifier"));
        assetId = getArguments().getString("assetId");
        commissioningType = (CommissioningType) getArguments().getSerializable("commissioningType");

        // Restore internal state.
        if (savedInstanceState != null) {
            // Request ids survive recreation so events and containsRequest checks still match
            // requests started by the previous instance.
            sensorDataRequestId = savedInstanceState.getInt("updateDeviceSensorDataRequestId");
            lightRequestId = savedInstanceState.getInt("setRelayLightRequestId");
            compressorRequestId = savedInstanceState.getInt("setRelayCompressorRequestId");
            fanRequestId = savedInstanceState.getInt("setRelayFanRequestId");
            heaterRequestId = savedInstanceState.getInt("setRelayHeaterRequestId");
            buzzerRequestId = savedInstanceState.getInt("setRelayBuzzerRequestId");
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // These keys must match the ones read in onCreate, or restored request ids would fall back
        // to 0.
        super.onSaveInstanceState(outState);

        // Save internal state.
        outState.putInt("updateDeviceSensorDataRequestId", sensorDataRequestId);
        outState.putInt("setRelayLightRequestId", lightRequestId);
        outState.putInt("setRelayCompressorRequestId", compressorRequestId);
        outState.putInt("setRelayFanRequestId", fanRequestId);
        outState.putInt("setRelayHeaterRequestId", heaterRequestId);
        outState.putInt("setRelayBuzzerRequestId", buzzerRequestId);
    }

    @Override
    protected int getTitleId() {
        return R.string.title_fragment_service;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_service, container, false);
        ButterKnife.bind(this, view);

        // Both values are later passed on to the repair list, so the button appears only when both
        // are present.
        if (assetId != null && commissioningType != null) {
            mTroubleshootButton.setVisibility(View.VISIBLE);
        } else {
            mTroubleshootButton.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A node has no evaporator reading and a thermostat has neither evaporator nor condenser,
        // so those rows and their separators are hidden; any other type shows all of them.
        if (nexoIdentifier.getNexoType() == NexoDeviceInfo.NexoType.NEXO_NODE) {
            if (getView() != null) {
                // findViewById can return null if the layout lacks the row, so each lookup is
                // checked before use.
                if (getView().findViewById(R.id.temp_evaporator_group) != null) {
                    getView().findViewById(R.id.temp_evaporator_group).setVisibility(View.GONE);
                }
                if (getView().findViewById(R.id.temp_evaporator_separator) != null) {
                    getView().findViewById(R.id.temp_evaporator_separator).setVisibility(View.GONE);
                }
            }
        } else if (nexoIdentifier.getNexoType() == NexoDeviceInfo.NexoType.NEXO_THERMOSTAT) {
            if (getView() != null) {
                if (getView().findViewById(R.id.temp_evaporator_group) != null) {
                    getView().findViewById(R.id.temp_evaporator_group).setVisibility(View.GONE);
                }
                if (getView().findViewById(R.id.temp_evaporator_separator) != null) {
                    getView().findViewById(R.id.temp_evaporator_separator).setVisibility(View.GONE);
                }
                if (getView().findViewById(R.id.temp_condenser_group) != null) {
                    getView().findViewById(R.id.temp_condenser_group).setVisibility(View.GONE);
                }
                if (getView().findViewById(R.id.temp_condenser_separator) != null) {
                    getView().findViewById(R.id.temp_condenser_separator).setVisibility(View.GONE);
                }
            }
        }

        // onPause cancels the timers that would have re-enabled the buttons and hidden the
        // progress bars, so resuming resets them all to the idle state.
        mFanDisabledProgress.setVisibility(View.INVISIBLE);
        mCompressorDisabledProgress.setVisibility(View.INVISIBLE);
        mLightDisabledProgress.setVisibility(View.INVISIBLE);
        mHeaterDisabledProgress.setVisibility(View.INVISIBLE);

        mButtonCompressor.setEnabled(true);
        mButtonFan.setEnabled(true);
        mButtonHeater.setEnabled(true);
        mButtonBuzzer.setEnabled(true);
        mButtonLight.setEnabled(true);

        // The first poll after resuming includes relays and is not delayed; later polls are
        // started from the success handler.
        refreshSensorData(false, false);
        mRelayQuestionGroup.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling the timers prevents them from touching the view while the fragment is paused.
        cancelDisableTimers();

        // Removing the sensor request breaks the polling loop until onResume starts a new one.
        getController().getRequestManager().removeRequest(sensorDataRequestId);
    }

    @Override
    public boolean allowsBack() {
        return true;
    }

    /**
     * If the request manager still knows the current poll id, the existing request is posted again
     * by id; otherwise a new update starts, with postpone choosing between pageUpdateRateMillis
     * and no delay.
     */
    private void refreshSensorData(final boolean ignoreRelays, final boolean postpone) {
        if (getController().getRequestManager().containsRequest(sensorDataRequestId)) {
            getController().getRequestManager().postRequestById(sensorDataRequestId);
        } else {
            sensorDataRequestId = getController().getDeviceServiceController().updateSensorData(
                nexoIdentifier, ignoreRelays,
                postpone ? pageUpdateRateMillis : 0
            );
        }
    }

    /**
     * Repeated LOADING events for the same icon find an animator already stored under its view id
     * and start nothing new.
     */
    private void startPulse(final View view) {
        if (pulseAnimators.get(view.getId()) == null) {
            final Animator animator = AnimatorInflater.loadAnimator(getActivity(), R.animator.pulse_animator);
            animator.setTarget(view);
            animator.start();
            pulseAnimators.put(view.getId(), animator);
        }
    }

    /**
     * Does nothing if no pulse is stored for the view, so a finish without an earlier LOADING
     * plays no fade-out; otherwise it cancels the pulse and plays the finish animator.
     */
    private void stopPulse(final View view) {
        if (pulseAnimators.get(view.getId()) != null) {
            pulseAnimators.get(view.getId()).cancel();
            pulseAnimators.remove(view.getId());
            final Animator fadeOut = AnimatorInflater.loadAnimator(getActivity(), R.animator.pulse_finish_animator);
            fadeOut.setTarget(view);
            fadeOut.start();
        }
    }

    /**
     * Handles sensor poll events; events carrying any other request id are ignored.
     */
    @Subscribe
    public void onUpdateSensorDataRequest(final Requests.UpdateDeviceSensorDataRequest request) {
        if (request.getRequestId() == sensorDataRequestId) {
            final BasicRequest.RequestState state = request.releaseIfFinished(getController());

            if (state == BasicRequest.RequestState.LOADING) {
                // The blocking loader appears only before the first successful update; later polls
                // refresh the screen silently.
                if (controllerAssets == null) {
                    showLoader(R.string.progress_default);
                }
            } else if (state == BasicRequest.RequestState.ERROR) {
                // No further poll is scheduled on error, so the screen stops updating until the
                // next onResume.
                showError(request.getError());
            } else if (state == BasicRequest.RequestState.SUCCESS) {
                sensorInfo = request.getFirstValue();
                controllerAssets = request.getSecondValue();

                // An appliance reading below the configured threshold counts as a disconnected
                // sensor: a non-cancelable dialog is shown, the views are not updated and polling
                // stops.
                if (sensorInfo.getTempApp() < getResources().getInteger(R.integer.CONFIG_DISCONNECTED_SENSOR_THRESHOLD_CELSIUS)) {
                    // Reusing the stored dialog while it is visible keeps later events from
                    // opening a second one.
                    if (errorDialog == null || !errorDialog.isShowing()) {
                        errorDialog = new MaterialDialog.Builder(getContext()).
                            title(R.string.dialog_title_error_default).
                            content(R.string.msg_pf1_error).
                            cancelable(false).
                            positiveText(R.string.ok).
                            onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(final MaterialDialog dialog, final DialogAction which) {
                                    // The button may be pressed after the fragment has been
                                    // detached, so the activity is checked before logging and
                                    // popping the back stack.
                                    if (getActivity() != null) {
                                        getController().getLogController().logUiTrace(ServiceFragment.class.getSimpleName() + "_Dialog", "onPositiveClick");
                                        getActivity().getSupportFragmentManager().popBackStack();
                                    }
                                }
                            }
                            ).build();
                        errorDialog.show();
                    }
                } else {

                    // Relay icons are updated only when the assets carry a relay state; otherwise
                    // the locally tracked relaysState and icons are kept.
                    if (controllerAssets.getNexoRelaysState() != null) {
                        relaysState = controllerAssets.getNexoRelaysState();
                        setIconColored(relaysState.isRelayLight(), mIconLight);
                        setIconColored(relaysState.isRelayCompressor(), mIconCompressor);
                        setIconColored(relaysState.isRelayFan(), mIconFan);
                        setIconColored(relaysState.isRelayHeater(), mIconHeater);
                        setIconColored(relaysState.isRelayBuzzer(), mIconBuzzer);
                    }

                    // While the heater's disable timer is running, its visible progress bar keeps
                    // this poll from re-enabling the button early.
                    if (!mHeaterDisabledProgress.isShown()) {
                        mButtonHeater.setEnabled(controllerAssets.isRelayHeaterAvailable());
                    }

                    // The buzzer button follows availability on every poll, since it never gets a
                    // disable timer.
                    mButtonBuzzer.setEnabled(controllerAssets.isRelayBuzzerAvailable());
                    if (!mLightDisabledProgress.isShown()) {
                        // The light button is enabled only for device types FirmwareHelper reports
                        // as not a thermostat.
                        mButtonLight.setEnabled(new FirmwareHelper(getContext()).isNotThermostat(nexoIdentifier.getNexoType()));
                    }

                    // These grey the buzzer icon when it is unavailable and the light icon on
                    // thermostats, overriding the relay colors set above.
                    if (!controllerAssets.isRelayBuzzerAvailable()) {
                        setIconColored(false, mIconBuzzer);
                    }
                    if (!new FirmwareHelper(getContext()).isNotThermostat(nexoIdentifier.getNexoType())) {
                        setIconColored(false, mIconLight);
                    }

                    if (sensorInfo != null) {
                        // Each temperature below the threshold shows the disconnected label in the
                        // emphasized style; otherwise it is formatted in the unit reported by the
                        // controller assets.
                        if (sensorInfo.getTempCondenser() < getResources().getInteger(R.integer.CONFIG_DISCONNECTED_SENSOR_THRESHOLD_CELSIUS)) {
                            mTempCondenser.setText(R.string.label_disconnected);
                            mTempCondenser.setTextAppearance(getActivity(), R.style.AppWidget_Text_Emphasized);
                        } else {
                            mTempCondenser.setText(sensorInfo.formatTempCondenser(controllerAssets.getTemperatureUnit()));
                            mTempCondenser.setTextAppearance(getActivity(), R.style.AppWidget_Text);
                        }

                        if (sensorInfo.getTempApp() < getResources().getInteger(R.integer.CONFIG_DISCONNECTED_SENSOR_THRESHOLD_CELSIUS)) {
                            mTempAppliance.setText(R.string.label_disconnected);
                            mTempAppliance.setTextAppearance(getActivity(), R.style.AppWidget_Text_Emphasized);
                        } else {
                            mTempAppliance.setText(sensorInfo.formatTempApp(controllerAssets.getTemperatureUnit()));
                            mTempAppliance.setTextAppearance(getActivity(), R.style.AppWidget_Text);
                        }

                        if (sensorInfo.getTempEvap() < getResources().getInteger(R.integer.CONFIG_DISCONNECTED_SENSOR_THRESHOLD_CELSIUS)) {
                            mTempEvaporator.setText(R.string.label_disconnected);
                            mTempEvaporator.setTextAppearance(getActivity(), R.style.AppWidget_Text_Emphasized);
                        } else {
                            mTempEvaporator.setText(sensorInfo.formatTempEvap(controllerAssets.getTemperatureUnit()));
                            mTempEvaporator.setTextAppearance(getActivity(), R.style.AppWidget_Text);
                        }

                        // Door and motion are shown as fixed labels chosen from the two boolean
                        // flags.
                        mActivityDoor.setText(sensorInfo.isActivityDoor() ? getString(R.string.label_door_open) : getString(R.string.label_door_closed));
                        mActivityMotion.setText(sensorInfo.isActivityMontion() ? getString(R.string.label_motion_detected) : getString(R.string.label_motion_not_detected));
                    }
                    hideLoader();

                    // Schedules the next poll without relays and delayed by pageUpdateRateMillis,
                    // which keeps the loop going only after a success.
                    refreshSensorData(true, true);
                }
            }
        }
    }

    /**
     * A null filter shows the icon in color for an active relay, and the grayscale filter marks it
     * as off.
     */
    private void setIconColored(final boolean enabled, final ImageView icon) {
        icon.setColorFilter(enabled ? null : grayscaleFilter);
    }

    /**
     * If the last light request is still known, its id is posted again instead of sending another
     * toggle; otherwise it asks for the inverse of the tracked state, starts the disable timer and
     * shows the question panel.
     */
    @OnClick(R.id.button_light)
    public void onLightClicked() {
        getController().getLogController().logUiTrace(getClass().getSimpleName(), "onLightClicked");

        if (getController().getRequestManager().containsRequest(lightRequestId)) {
            getController().getRequestManager().postRequestById(lightRequestId);
        } else {
            lightRequestId = getController().getDeviceServiceController().setRelayLight(nexoIdentifier, !relaysState.isRelayLight());
            disableButtonTemporarily(R.id.button_light, R.id.light_disabled_progress, lightDisableSeconds);
            showRelayQuestion(RelayType.LIGHT);
        }
    }

    /**
     * Follows the same pattern as the light handler, using the compressor id, disable period and
     * question.
     */
    @OnClick(R.id.button_comp)
    public void onCompressorClicked() {
        getController().getLogController().logUiTrace(getClass().getSimpleName(), "onCompressorClicked");

        if (getController().getRequestManager().containsRequest(compressorRequestId)) {
            getController().getRequestManager().postRequestById(compressorRequestId);
        } else {
            compressorRequestId = getController().getDeviceServiceController().setRelayCompressor(nexoIdentifier, !relaysState.isRelayCompressor());
            disableButtonTemporarily(R.id.button_comp, R.id.compressor_disabled_progress, compressorDisableSeconds);
            showRelayQuestion(RelayType.COMP);
        }
    }

    /**
     * Follows the same pattern as the light handler, using the fan id, disable period and
     * question.
     */
    @OnClick(R.id.button_fan)
    public void onFanClicked() {
        getController().getLogController().logUiTrace(getClass().getSimpleName(), "onFanClicked");

        if (getController().getRequestManager().containsRequest(fanRequestId)) {
            getController().getRequestManager().postRequestById(fanRequestId);
        } else {
            fanRequestId = getController().getDeviceServiceController().setRelayFan(nexoIdentifier, !relaysState.isRelayFan());
            disableButtonTemporarily(R.id.button_fan, R.id.fan_disabled_progress, fanDisableSeconds);
            showRelayQuestion(RelayType.FAN);
        }
    }

    /**
     * Follows the same pattern as the light handler, using the heater id, disable period and
     * question.
     */
    @OnClick(R.id.button_heater)
    public void onHeaterClicked() {
        getController().getLogController().logUiTrace(getClass().getSimpleName(), "onHeaterClicked");

        if (getController().getRequestManager().containsRequest(heaterRequestId)) {
            getController().getRequestManager().postRequestById(heaterRequestId);
        } else {
            heaterRequestId = getController().getDeviceServiceController().setRelayHeater(nexoIdentifier, !relaysState.isRelayHeater());
            disableButtonTemporarily(R.id.button_heater, R.id.heater_disabled_progress, heaterDisableSeconds);
            showRelayQuestion(RelayType.HEATER);
        }
    }

    /**
     * Unlike the other relays, a buzzer toggle starts no disable timer and shows no question.
     */
    @OnClick(R.id.button_buzzer)
    public void onBuzzerClicked() {
        getController().getLogController().logUiTrace(getClass().getSimpleName(), "onBuzzerClicked");

        if (getController().getRequestManager().containsRequest(buzzerRequestId)) {
            getController().getRequestManager().postRequestById(buzzerRequestId);
        }
        // Make a new request.
        else {
            buzzerRequestId = getController().getDeviceServiceController().setRelayBuzzer(nexoIdentifier, !relaysState.isRelayBuzzer());
        }
    }

    /**
     * Opens the repair list with an empty selection map and list, the flag set to true, and the
     * wizard types for this device type.
     */
    @OnClick(R.id.troubleshoot_button)
    public void onTroubleshootClicked() {
        getController().getLogController().logUiTrace(getClass().getSimpleName(), "onTroubleshootClicked");
        // Repeats the visibility condition from onCreateView, so a hidden button cannot open the
        // list with missing values.
        if (assetId != null && commissioningType != null) {
            replaceFragment(RepairListFragmentBuilder.create(
                new HashMap<RepairGeneratorConstants.WizardType, List<Integer>>(),
                assetId,
                commissioningType,
                true,
                nexoIdentifier,
                new ArrayList(),
                RepairGeneratorConstants.getWizardTypes(nexoIdentifier.getNexoType())));
        }
    }

    /**
     * Disables a button and shows its progress bar for the given seconds; for example, 10 seconds
     * schedules a 10000 ms timer.
     */
    private void disableButtonTemporarily(final int buttonId, final int progressId, final int seconds) {
        // Cancelling the previous timer for the same button keeps an older toggle from re-enabling
        // the button before the new period ends.
        final Timer prevTimer = disableTimers.remove(buttonId);
        if (prevTimer != null) {
            prevTimer.cancel();
        }

        getView().findViewById(buttonId).setEnabled(false);
        getView().findViewById(progressId).setVisibility(View.VISIBLE);

        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on a background thread, so the view changes are posted to the
                // view's thread.
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        getView().findViewById(buttonId).setEnabled(true);
                        getView().findViewById(progressId).setVisibility(View.INVISIBLE);
                    }
                });
            }
        }, seconds * 1000);
        // Stored under the button id so a later toggle or onPause can cancel it.
        disableTimers.put(buttonId, timer);
    }

    /**
     * Cancels every pending re-enable and empties the map; onResume then resets the buttons
     * itself.
     */
    private void cancelDisableTimers() {
        for (final Timer timer : disableTimers.values()) {
            timer.cancel();
        }
        disableTimers.clear();
    }

    /**
     * LOADING pulses the icon, ERROR stops the pulse and shows the error, and SUCCESS stores the
     * value returned by the request and recolors the icon; only the latest light request id is
     * handled.
     */
    @Subscribe
    public void onSetRelayLightRequest(final Requests.SetRelayLightRequest request) {
        if (request.getRequestId() == lightRequestId) {
            final BasicRequest.RequestState state = request.releaseIfFinished(getController());

            if (state == BasicRequest.RequestState.LOADING) {
                startPulse(mIconLight);
            } else if (state == BasicRequest.RequestState.ERROR) {
                stopPulse(mIconLight);
                showError(request.getError());
            } else if (state == BasicRequest.RequestState.SUCCESS) {
                relaysState.setRelayLight(request.getFirstValue());
                stopPulse(mIconLight);
                setIconColored(relaysState.isRelayLight(), mIconLight);
            }
        }
    }

    /**
     * Same flow as the light handler, applied to the compressor icon and state.
     */
    @Subscribe
    public void onSetRelayCompressorRequest(final Requests.SetRelayCompressorRequest request) {
        if (request.getRequestId() == compressorRequestId) {
            final BasicRequest.RequestState state = request.releaseIfFinished(getController());

            if (state == BasicRequest.RequestState.LOADING) {
                startPulse(mIconCompressor);
            } else if (state == BasicRequest.RequestState.ERROR) {
                stopPulse(mIconCompressor);
                showError(request.getError());
            } else if (state == BasicRequest.RequestState.SUCCESS) {
                relaysState.setRelayCompressor(request.getFirstValue());
                stopPulse(mIconCompressor);
                setIconColored(relaysState.isRelayCompressor(), mIconCompressor);
            }
        }
    }

    /**
     * Same flow as the light handler, applied to the fan icon and state.
     */
    @Subscribe
    public void onSetRelayFanRequest(final Requests.SetRelayFanRequest request) {
        if (request.getRequestId() == fanRequestId) {
            final BasicRequest.RequestState state = request.releaseIfFinished(getController());

            if (state == BasicRequest.RequestState.LOADING) {
                startPulse(mIconFan);
            } else if (state == BasicRequest.RequestState.ERROR) {
                stopPulse(mIconFan);
                showError(request.getError());
            } else if (state == BasicRequest.RequestState.SUCCESS) {
                relaysState.setRelayFan(request.getFirstValue());
                stopPulse(mIconFan);
                setIconColored(relaysState.isRelayFan(), mIconFan);
            }
        }
    }

    /**
     * Same flow as the light handler, applied to the heater icon and state.
     */
    @Subscribe
    public void onSetRelayHeaterRequest(final Requests.SetRelayHeaterRequest request) {
        if (request.getRequestId() == heaterRequestId) {
            final BasicRequest.RequestState state = request.releaseIfFinished(getController());

            if (state == BasicRequest.RequestState.LOADING) {
                startPulse(mIconHeater);
            } else if (state == BasicRequest.RequestState.ERROR) {
                stopPulse(mIconHeater);
                showError(request.getError());
            } else if (state == BasicRequest.RequestState.SUCCESS) {
                relaysState.setRelayHeater(request.getFirstValue());
                stopPulse(mIconHeater);
                setIconColored(relaysState.isRelayHeater(), mIconHeater);
            }
        }
    }

    /**
     * Same flow as the light handler, applied to the buzzer icon and state.
     */
    @Subscribe
    public void onSetRelayBuzzerRequest(final Requests.SetRelayBuzzerRequest request) {
        if (request.getRequestId() == buzzerRequestId) {
            final BasicRequest.RequestState state = request.releaseIfFinished(getController());

            if (state == BasicRequest.RequestState.LOADING) {
                startPulse(mIconBuzzer);
            } else if (state == BasicRequest.RequestState.ERROR) {
                stopPulse(mIconBuzzer);
                showError(request.getError());
            } else if (state == BasicRequest.RequestState.SUCCESS) {
                relaysState.setRelayBuzzer(request.getFirstValue());
                stopPulse(mIconBuzzer);
                setIconColored(relaysState.isRelayBuzzer(), mIconBuzzer);
            }
        }
    }

    /**
     * Slides the panel in on API 21 and later, records the relay for onRelayButtonNo and fills
     * both texts with the relay's label.
     */
    private void showRelayQuestion(final RelayType relayType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TransitionManager.beginDelayedTransition((ViewGroup) mRelayQuestionGroup.getParent(), new Slide());
        }

        this.relayType = relayType;
        mRelayQuestionGroup.setVisibility(View.VISIBLE);

        String name = null;
        if (this.relayType == RelayType.COMP) {
            name = getString(R.string.label_comp);
        } else if (this.relayType == RelayType.FAN) {
            name = getString(R.string.label_fan);
        } else if (this.relayType == RelayType.HEATER) {
            name = getString(R.string.label_heater);
        } else if (this.relayType == RelayType.LIGHT) {
            name = getString(R.string.label_light);
        }

        // No label matches BUZZER, so the panel texts would be left as they were.
        if (name != null) {
            mRelayQuestionTitle.setText(getString(R.string.name_relay_title, name));
            mRelayQuestionContent.setText(getString(R.string.service_toogle_alert_message, name));
        }
    }

    /**
     * Maps the recorded relay to its repair wizard and starts the repair activity with request
     * code 2321, which onActivityResult checks; with no recorded relay nothing is started.
     */
    @OnClick(R.id.relay_question_button_no)
    public void onRelayButtonNo() {
        getController().getLogController().logUiTrace(getClass().getSimpleName(), "onRelayButtonNo");
        RepairGeneratorConstants.WizardType type = null;
        if (this.relayType == RelayType.LIGHT) {
            type = RepairGeneratorConstants.WizardType.clns;
        } else if (this.relayType == RelayType.FAN) {
            type = RepairGeneratorConstants.WizardType.fns;
        } else if (this.relayType == RelayType.COMP) {
            type = RepairGeneratorConstants.WizardType.compns;
        } else if (this.relayType == RelayType.HEATER) {
            type = RepairGeneratorConstants.WizardType.heater;
        }

        if (type != null) {
            startActivityForResult(Henson.with(getActivity()).
                repairIntentBuilder().
                nexoIdentifier(nexoIdentifier).
                wizardType(type).
                build(), 2321);
        }
    }

    /**
     * Only an OK result from that request code that carries a true decommission extra replaces
     * this screen; any other result goes to the superclass.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A relay wizard that ends in replacing the controller hands over to decommissioning.
        if (requestCode == 2321 && resultCode == Activity.RESULT_OK && data != null
                && data.getBooleanExtra("com.brivibex.elstat.app.activity.EXTRA_SHOULD_DECOMMISSION", false)) {
            replaceFragment(DecommissioningCleanUpFragment.newInstance(nexoIdentifier, assetId, commissioningType, false, 1, 1));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The yes answer only logs the click and hides the panel with the same slide transition; no
     * repair starts.
     */
    @OnClick(R.id.relay_question_button_yes)
    public void onRelayButtonYes() {
        getController().getLogController().logUiTrace(getClass().getSimpleName(), "onRelayButtonYer");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TransitionManager.beginDelayedTransition((ViewGroup) mRelayQuestionGroup.getParent(), new Slide());
        }

        mRelayQuestionGroup.setVisibility(View.GONE);
    }

}
