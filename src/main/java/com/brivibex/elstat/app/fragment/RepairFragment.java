/*
 * Shows one screen of a repair wizard and runs device requests on its behalf: alarm checks,
 * parameter reads and writes, sensor reads and relay toggles. Each start method asks a controller
 * for a request and stores the returned id. Calling a start method again while its request is
 * still pending cancels that request instead of starting a new one. The @Subscribe handlers
 * receive request updates from the Otto bus and report each result either to a weakly held
 * CommandButtonCallback or to RepairActivity.onEvent under a pending property name. That pending
 * context is kept in fields shared across request kinds, is cleared after use, and is saved and
 * restored with Icepick along with the request ids.
 */
package com.brivibex.elstat.app.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brivibex.elstat.app.activity.RepairActivity;
import com.brivibex.elstat.app.viewmodel.RepairViewModel;
import com.brivibex.elstat.app.viewmodel.RepairViewModel.CommandButtonCallback;
import com.brivibex.elstat.ble.NexoParameterReader;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.NexoParameter;
import com.brivibex.elstat.model.service.NexoControllerAssets;
import com.brivibex.elstat.model.service.NexoSensorInfo;
import com.brivibex.elstat.repair.RepairGeneratorConstants.CommandType;
import com.brivibex.elstat.repair.RepairGeneratorConstants.EventType;
import com.brivibex.elstat.repair.RepairGeneratorConstants.WizardType;
import com.brivibex.elstat.repair.model.Screen;
import com.brivibex.elstat.request.BasicRequest.RequestState;
import com.brivibex.elstat.request.Requests;
import com.brivibex.elstat.utils.RepairUiBuilder;
import com.google.common.collect.Maps;
import com.hannesdorfmann.fragmentargs.FragmentArgs;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;
import com.squareup.otto.Subscribe;

import icepick.Icepick;
import icepick.State;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Builds its content from the view model's Screen once the view model reports its properties as
 * initialized. It listens for that report only between onResume and onPause.
 */
@FragmentWithArgs
public class RepairFragment extends BaseFragment implements RepairViewModel.PropetiesInitializedObserver {

    @BindView(R.id.container)
    LinearLayout mContainer;
    //<editor-fold desc="arguments" >
    @Arg
    String screenId;
    @Arg
    WizardType wizardType;
    Screen screen;
    /**
     * Stops addRepairLayout from adding the layout twice. It is reset to false in each
     * onCreateView, because a new view starts with an empty container.
     */
    boolean contentAdded;
    /**
     * The request ids below come from the controllers. Each start method checks its id with the
     * request manager to decide between cancelling and starting. The sensor and relay handlers
     * drop events whose id differs.
     */
    @State
    int mUpdateDeviceSensorDataRequestId;
    @State
    int mNexoParameterListRequestId;
    @State
    int mSetNexoParameterRequestId;
    @State
    int mSetRelayLightRequestId;
    @State
    int mSetRelayCompressorRequestId;
    @State
    int mSetRelayFanRequestId;
    @State
    int mSetRelayHeaterRequestId;
    @State
    int mCheckAlarmActiveRequestId;
    /**
     * The property name that the next result is reported under. It is shared by the alarm check,
     * parameter read and relay requests, so a later start overwrites an earlier one's name. After
     * use it is cleared to "" rather than null.
     */
    @State
    String mCurrentPropertyName;
    @State
    String mCurrentPropertyNameForSensor;
    /**
     * Shared by parameter reads and parameter writes, so only one of these flows can have a
     * pending command type at a time.
     */
    @State
    CommandType mCommandTypeForParam;
    @State
    CommandType mCommandTypeForSensor;
    @State
    CommandType mCommandTypeForAlarmChecking;
    /**
     * The HT parameter in Celsius display units, taken from the last getHTTempParam read. The
     * compareHtAndTemperature sensor loop compares the condenser temperature with it.
     */
    @State
    float mLastHtParamValue;
    //</editor-fold>
    private int pageUpdateRateMillis;
    private int fanDisablePeriodSeconds;
    /**
     * Held weakly so the fragment does not keep the button callback alive. A null reference, or
     * one that has been cleared, means there is no button to notify.
     */
    private WeakReference<CommandButtonCallback> commandCallback;
    private int compressorDisablePeriodSeconds;
    private int lightDisablePeriodSeconds;
    private int heaterDisablePeriodSeconds;
    /**
     * Holds at most one timer per button id. Pressing the same button again replaces its timer.
     */
    Map<Integer, Timer> buttonTimers = Maps.newHashMap();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentArgs.inject(this);
        // Runs after the arguments are injected. With a null savedInstanceState it changes
        // nothing.
        Icepick.restoreInstanceState(this, savedInstanceState);
        pageUpdateRateMillis = getResources().getInteger(R.integer.BLE_SERVICE_PAGE_UPDATE_RATE_MILLIS);
        fanDisablePeriodSeconds = getResources().getInteger(R.integer.BLE_DISABLE_FAN_SETTING_PERIOD_SECONDS);
        compressorDisablePeriodSeconds = getResources().getInteger(R.integer.BLE_DISABLE_COMPRESSOR_SETTING_PERIOD_SECONDS);
        // The disable periods are in seconds and are multiplied by 1000 when a timer is scheduled.
        lightDisablePeriodSeconds = getResources().getInteger(R.integer.BLE_DISABLE_LIGHT_SETTING_PERIOD_SECONDS);
        heaterDisablePeriodSeconds = getResources().getInteger(R.integer.BLE_DISABLE_HEATER_SETTINGS_PERIOD_SECONDS);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onResume() {
        // Registers as the properties observer only while resumed. onPause clears the registration
        // so no callback reaches a paused fragment.
        super.onResume();
        ((RepairActivity) getActivity()).getViewModel().setPropertiesInitializedObserver(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((RepairActivity) getActivity()).getViewModel()
                .setPropertiesInitializedObserver(null);
    }

    @Override
    public void onDestroyView() {
        // Stops pending re-enable timers so none of them fire after the view is gone.
        cancelAllTimers();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_repair, container, false);
        ButterKnife.bind(this, view);

        // The Screen is fetched again for each new view. contentAdded is reset because the
        // container inflated here is empty.
        screen = ((RepairActivity) getActivity()).getViewModel().getScreen(this, wizardType, screenId);
        contentAdded = false;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When the view model already has its properties, the content is built at once. Otherwise
        // it is built when onPropertiesInitialized is called later through the observer registered
        // in onResume.
        if (((RepairActivity) getActivity()).getViewModel().arePropertiesInitialized()) {
            onPropertiesInitialized();
        }
    }

    @Override
    protected int getTitleId() {
        return R.string.active_alarms_title;
    }

    @Override
    protected String getTitle() {
        // Returns an empty title when no Screen was found.
        return screen != null ? RepairUiBuilder.resolveString(getContext(), screen.getTitle()) : "";
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return false;
    }

    @Override
    public boolean allowsBack() {
        return false;
    }

    private void addRepairLayout() {
        // Divides the margin dimension, which is in pixels, by the screen density and rounds the
        // result, which turns it back into dp. For example, a 16dp margin is 32px at density 2.0,
        // and 32 / 2.0 gives 16.
        mContainer.addView(
                RepairUiBuilder.createLayout(getActivity(), screen.getLayout(),
                        Math.round(getResources().getDimension(R.dimen.margin_normal) / getResources().getDisplayMetrics().density), true));
        contentAdded = true;
    }

    @Override
    public void onPropertiesInitialized() {
        // Both onViewCreated and the observer callback can reach this method, and the flag makes
        // the second call do nothing.
        if (!contentAdded) {
            prepareView();
            addRepairLayout();
        }
    }

    //<editor-fold desc="NEXO check alarm active">
    public void checkAlarmActive(WizardType wizardType, String propertyName, CommandType commandType, CommandButtonCallback commandButtonCallback) {
        // Works as a toggle: when the previous alarm check is still pending, it is cancelled and
        // the new arguments are dropped.
        if (getController().getRequestManager().containsRequest(mCheckAlarmActiveRequestId)) {
            getController().getRequestManager().removeRequest(mCheckAlarmActiveRequestId);
            return;
        }

        mCurrentPropertyName = propertyName;
        mCommandTypeForAlarmChecking = commandType;
        // The callback may be null, as it is when handleSensorInfo starts a check. A null callback
        // sends the result through the activity path under mCurrentPropertyName.
        commandCallback = new WeakReference<CommandButtonCallback>(commandButtonCallback);
        mCheckAlarmActiveRequestId = getController().getRepairToolsController().checkAlarmActive(((RepairActivity) getActivity()).getNexoIdentifier(), wizardType);

    }

    @Subscribe
    public void onCheckAlarmActiveRequest(Requests.CheckAlarmActiveRequest request) {
        RequestState requestState = request.releaseIfFinished(getController());

        switch (requestState) {
            case LOADING:
                break;
            case SUCCESS:
                // A live callback takes priority. Only when there is no callback does the result
                // go to the activity under the pending property name.
                if (commandCallback != null && commandCallback.get() != null && mCommandTypeForAlarmChecking != null) {
                    // For these four types, a true first value is reported as negative.
                    // checkOtherAlarms inverts this, so for htAlarm a true value gives negative,
                    // while for checkOtherAlarms it gives positive.
                    if (mCommandTypeForAlarmChecking == CommandType.htAlarm
                            || mCommandTypeForAlarmChecking == CommandType.getPf1Cleared
                            || mCommandTypeForAlarmChecking == CommandType.getPf2Cleared
                            || mCommandTypeForAlarmChecking == CommandType.checkDoorAlarm) {
                        commandCallback.get()
                                .onCommandEvent(request.getFirstValue() ? EventType.negative : EventType.positive);
                    } else if (mCommandTypeForAlarmChecking == CommandType.checkOtherAlarms) {
                        commandCallback.get()
                                .onCommandEvent(request.getFirstValue() ? EventType.positive : EventType.negative);
                    }
                    // Other command types send no event but still clear the pending callback and
                    // command type.
                    commandCallback = null;
                    mCommandTypeForAlarmChecking = null;
                } else if (mCurrentPropertyName != null && mCommandTypeForAlarmChecking != null) {
                    // Both appSensor and compareHtAndTemperature report a true first value as
                    // positive, with no value string.
                    if (getActivity() instanceof RepairActivity) {
                        if (mCommandTypeForAlarmChecking == CommandType.appSensor) {
                            ((RepairActivity) getActivity())
                                    .onEvent(request.getFirstValue() ? EventType.positive : EventType.negative,
                                            mCurrentPropertyName, null);
                        } else if (mCommandTypeForAlarmChecking == CommandType.compareHtAndTemperature) {
                            ((RepairActivity) getActivity())
                                    .onEvent(request.getFirstValue() ? EventType.positive : EventType.negative,
                                            mCurrentPropertyName, null);
                        }

                    }
                    // With the command type now null, a repeated SUCCESS event falls through both
                    // branches and reports nothing.
                    mCurrentPropertyName = "";
                    mCommandTypeForAlarmChecking = null;
                }

                break;
            case ERROR:
                showError(request.getError());
                break;
        }
    }
    //</editor-fold>

    //<editor-fold desc="NEXO parameters">
    public void requestParameterList(int parameterId, String propertyName, CommandType commandType) {
        // Works as a toggle: a pending read is cancelled and this call starts nothing.
        if (getController().getRequestManager().containsRequest(mNexoParameterListRequestId)) {
            getController().getRequestManager().removeRequest(mNexoParameterListRequestId);
            return;
        }

        mCurrentPropertyName = propertyName;
        mCommandTypeForParam = commandType;
        mNexoParameterListRequestId =
                getController().getDeviceDataController().readParameter(((RepairActivity) getActivity()).getNexoIdentifier(), parameterId);
    }

    /**
     * Does not set mCurrentPropertyName, because the result of a write goes only to the callback.
     */
    public void setNexoParameter(int parameterId, float value, CommandType commandType, CommandButtonCallback commandButtonCallback) {
        if (getController().getRequestManager().containsRequest(mSetNexoParameterRequestId)) {
            getController().getRequestManager().removeRequest(mSetNexoParameterRequestId);
            return;
        }
        mCommandTypeForParam = commandType;
        commandCallback = new WeakReference<CommandButtonCallback>(commandButtonCallback);
        mSetNexoParameterRequestId = getController().getDeviceDataController().writeParameter(((RepairActivity) getActivity()).getNexoIdentifier(), parameterId, value);
    }

    @Subscribe
    public void onSetNexoParameterRequest(Requests.SetNexoParameterRequest request) {
        RequestState requestState = request.releaseIfFinished(getController());
        switch (requestState) {
            case LOADING:
                break;
            case ERROR:
                showError(request.getError());
                break;
            case SUCCESS:
                // With no command type or no live callback there is nothing to notify, and the
                // pending state is left as it is.
                if (mCommandTypeForParam == null || commandCallback == null || commandCallback.get() == null) {
                    return;
                }
                handleHtParamSet();
                break;
        }
    }

    @Subscribe
    public void onNexoParameterRequest(Requests.NexoParameterRequest request) {
        RequestState requestState = request.releaseIfFinished(getController());
        switch (requestState) {
            case LOADING:
                break;
            case SUCCESS:
                // Ignores a success when no property name is pending, for example after another
                // flow has consumed it and reset it to "".
                if (TextUtils.isEmpty(mCurrentPropertyName) || mCommandTypeForParam == null) {
                    return;
                }
                handleNexoParameter(request.getFirstValue());

                break;
            case ERROR:
                showError(request.getError());
                break;
        }
    }

    private void handleNexoParameter(NexoParameter parameter) {
        // Returns without clearing the pending state, so a later success can still be reported.
        if (parameter == null || getActivity() == null || !(getActivity() instanceof RepairActivity)) {
            return;
        }

        RepairActivity repairActivity = (RepairActivity) getActivity();
        // Reports only when the parameter id matches the pending command, DTT with getDtt or HT
        // with getHTTempParam. Any other pairing reports nothing, but the pending state is still
        // cleared below.
        if (parameter.getId() == RepairViewModel.PARAMETER_ID_DTT && mCommandTypeForParam == CommandType.getDtt) {
            repairActivity.onEvent(null, mCurrentPropertyName, NexoParameterReader
                    .formatValueOrDefault(parameter, NexoControllerAssets.TemperatureUnit.CELSIUS, false, true));
        } else if (parameter.getId() == RepairViewModel.PARAMETER_ID_HT && mCommandTypeForParam == CommandType.getHTTempParam) {
            // Cached for the compareHtAndTemperature loop in handleSensorInfo.
            mLastHtParamValue = NexoParameterReader.toDisplayValue(parameter, NexoControllerAssets.TemperatureUnit.CELSIUS,
                    parameter.getValue());
            repairActivity.onEvent(null, mCurrentPropertyName, NexoParameterReader
                    .formatValueOrDefault(parameter, NexoControllerAssets.TemperatureUnit.CELSIUS, false, true));
        }
        mCurrentPropertyName = "";
        mCommandTypeForParam = null;
    }

    private void handleHtParamSet() {
        if (getActivity() instanceof RepairActivity) {
            // Only setHTParam produces a positive event. The pending name and command type are
            // cleared whenever the activity is a RepairActivity, whatever the type.
            if (mCommandTypeForParam == CommandType.setHTParam && commandCallback != null && commandCallback.get() != null) {
                commandCallback.get().onCommandEvent(EventType.positive);
                commandCallback = null;
            }
            mCurrentPropertyName = "";
            mCommandTypeForParam = null;
        }

    }
    //</editor-fold>

    //<editor-fold desc="Sensors Data">
    public void requestSensorData(boolean ignoreRelays, boolean postpone, String propertyName, CommandType commandType) {
        // Works as a toggle: a pending sensor read is cancelled and nothing new starts.
        if (getController().getRequestManager().containsRequest(mUpdateDeviceSensorDataRequestId)) {
            getController().getRequestManager().removeRequest(mUpdateDeviceSensorDataRequestId);
            return;
        }
        mCurrentPropertyNameForSensor = propertyName;
        mCommandTypeForSensor = commandType;
        // The HT comparison uses a fixed two-minute update interval
        if (mCommandTypeForSensor == CommandType.compareHtAndTemperature) {
            // This assignment lasts for the rest of this instance, so later postponed reads of any
            // type also wait 120000 ms until onCreate reloads the value.
            pageUpdateRateMillis = 120000;
        }
        // A delay of 0 runs the read at once.
        mUpdateDeviceSensorDataRequestId =
                getController().getDeviceServiceController().updateSensorData(((RepairActivity) getActivity()).getNexoIdentifier(), ignoreRelays,
                        postpone ? pageUpdateRateMillis : 0);
    }

    @Subscribe
    public void onUpdateSensorDataRequest(Requests.UpdateDeviceSensorDataRequest request) {
        // Events for other or older ids are ignored, including those for a read that this fragment
        // has replaced.
        if (request.getRequestId() != mUpdateDeviceSensorDataRequestId) {
            return;
        }

        RequestState requestState = request.releaseIfFinished(getController());
        if (requestState == RequestState.LOADING) {
            return;
        }

        if (requestState == RequestState.ERROR) {
            showError(request.getError());
        } else if (requestState == RequestState.SUCCESS) {
            handleSensorInfo(request.getFirstValue(), request.getSecondValue());
        }
    }

    private void handleSensorInfo(NexoSensorInfo info, NexoControllerAssets assets) {
        if (info == null || !(getActivity() instanceof RepairActivity)) {
            return;
        }
        RepairActivity repairActivity = (RepairActivity) getActivity();
        // Repeats postponed reads until the condenser temperature drops below the cached HT value,
        // then starts an alarm check with no callback. For example, with an HT value of 5.0, a
        // reading of 7.2 schedules another read, and a reading of 4.8 starts the check. The sensor
        // command type is not cleared in this branch.
        if (mCommandTypeForSensor == CommandType.compareHtAndTemperature) {
            if (info.getTempCondenser() < mLastHtParamValue) {
                checkAlarmActive(WizardType.ht, mCurrentPropertyNameForSensor, mCommandTypeForSensor, null);
            } else {
                requestSensorData(true, true, mCurrentPropertyNameForSensor, mCommandTypeForSensor);
            }
        } else if (mCommandTypeForSensor == CommandType.changeLightsState || mCommandTypeForSensor == CommandType.checkLightsOn) {
            // Sends the relay state as the string "true" or "false", then clears the pending
            // sensor context so later reads report nothing.
            repairActivity.onEvent(null, mCurrentPropertyNameForSensor,
                    assets.getNexoRelaysState().isRelayLight() ? "true" : "false");
            mCommandTypeForSensor = null;
            mCurrentPropertyNameForSensor = "";
        } else if (mCommandTypeForSensor == CommandType.changeFanState || mCommandTypeForSensor == CommandType.checkFanOn) {
            repairActivity.onEvent(null, mCurrentPropertyNameForSensor,
                    assets.getNexoRelaysState().isRelayFan() ? "true" : "false");
            mCommandTypeForSensor = null;
            mCurrentPropertyNameForSensor = "";
        } else if (mCommandTypeForSensor == CommandType.checkCompresorOn || mCommandTypeForSensor == CommandType.changeCompresorState) {
            repairActivity.onEvent(null, mCurrentPropertyNameForSensor,
                    assets.getNexoRelaysState().isRelayCompressor() ? "true" : "false");
            mCommandTypeForSensor = null;
            mCurrentPropertyNameForSensor = "";
        } else if (mCommandTypeForSensor == CommandType.checkHeaterOn || mCommandTypeForSensor == CommandType.changeHeaterState) {
            repairActivity.onEvent(null, mCurrentPropertyNameForSensor,
                    assets.getNexoRelaysState().isRelayHeater() ? "true" : "false");
            mCommandTypeForSensor = null;
            mCurrentPropertyNameForSensor = "";
        }
    }
    //</editor-fold>

    //<editor-fold desc="Relays">
    public void setLightRelay(String propertyName, boolean enable) {
        // The button is disabled before the toggle check, so a call that only cancels a pending
        // request still disables it for the full period.
        disableButtonTemporarily(R.id.repair_toggle_btn_light, lightDisablePeriodSeconds);
        if (getController().getRequestManager().containsRequest(mSetRelayLightRequestId)) {
            getController().getRequestManager().removeRequest(mSetRelayLightRequestId);
            return;
        }
        mCurrentPropertyName = propertyName;
        mSetRelayLightRequestId =
                getController().getDeviceServiceController().setRelayLight(((RepairActivity) getActivity()).getNexoIdentifier(), enable);
    }

    public void setCompressorRelay(String propertyName, boolean enable) {
        disableButtonTemporarily(R.id.repair_toggle_btn_compressor, compressorDisablePeriodSeconds);
        if (getController().getRequestManager().containsRequest(mSetRelayCompressorRequestId)) {
            getController().getRequestManager().removeRequest(mSetRelayCompressorRequestId);
            return;
        }
        mCurrentPropertyName = propertyName;
        mSetRelayCompressorRequestId =
                getController().getDeviceServiceController().setRelayCompressor(((RepairActivity) getActivity()).getNexoIdentifier(), enable);
    }

    public void setFanRelay(String propertyName, boolean enable) {
        disableButtonTemporarily(R.id.repair_toggle_btn_fan, fanDisablePeriodSeconds);
        if (getController().getRequestManager().containsRequest(mSetRelayFanRequestId)) {
            getController().getRequestManager().removeRequest(mSetRelayFanRequestId);
            return;
        }
        mCurrentPropertyName = propertyName;
        mSetRelayFanRequestId =
                getController().getDeviceServiceController().setRelayFan(((RepairActivity) getActivity()).getNexoIdentifier(), enable);
    }

    public void setHeaterRelay(String propertyName, boolean enable) {
        disableButtonTemporarily(R.id.repair_toggle_btn_heater, heaterDisablePeriodSeconds);
        if (getController().getRequestManager().containsRequest(mSetRelayHeaterRequestId)) {
            getController().getRequestManager().removeRequest(mSetRelayHeaterRequestId);
            return;
        }
        mCurrentPropertyName = propertyName;
        mSetRelayHeaterRequestId =
                getController().getDeviceServiceController().setRelayHeater(((RepairActivity) getActivity()).getNexoIdentifier(), enable);
    }

    @Subscribe
    public void onSetRelayLightRequest(Requests.SetRelayLightRequest request) {
        // Only the most recent light request is handled, and earlier ids are ignored.
        if (request.getRequestId() != mSetRelayLightRequestId) {
            return;
        }

        RequestState requestState = request.releaseIfFinished(getController());
        if (requestState == RequestState.LOADING) {
            return;
        }

        if (requestState == RequestState.ERROR) {
            showError(request.getError());
        } else if (requestState == RequestState.SUCCESS && getActivity() instanceof RepairActivity) {
            ((RepairActivity) getActivity()).onEvent(null, mCurrentPropertyName, request.getFirstValue() ? "true" : "false");
        }
    }

    @Subscribe
    public void onSetRelayCompressorRequest(Requests.SetRelayCompressorRequest request) {
        if (request.getRequestId() != mSetRelayCompressorRequestId) {
            return;
        }

        RequestState requestState = request.releaseIfFinished(getController());
        if (requestState == RequestState.LOADING) {
            return;
        }

        if (requestState == RequestState.ERROR) {
            showError(request.getError());
        } else if (requestState == RequestState.SUCCESS && getActivity() instanceof RepairActivity) {
            ((RepairActivity) getActivity()).onEvent(null, mCurrentPropertyName, request.getFirstValue() ? "true" : "false");
        }
    }

    @Subscribe
    public void onSetRelayFanRequest(Requests.SetRelayFanRequest request) {
        if (request.getRequestId() != mSetRelayFanRequestId) {
            return;
        }

        RequestState requestState = request.releaseIfFinished(getController());
        if (requestState == RequestState.LOADING) {
            return;
        }

        if (requestState == RequestState.ERROR) {
            showError(request.getError());
        } else if (requestState == RequestState.SUCCESS && getActivity() instanceof RepairActivity) {
            ((RepairActivity) getActivity()).onEvent(null, mCurrentPropertyName, request.getFirstValue() ? "true" : "false");
        }
    }

    @Subscribe
    public void onSetRelayHeaterRequest(Requests.SetRelayHeaterRequest request) {
        if (request.getRequestId() != mSetRelayHeaterRequestId) {
            return;
        }

        RequestState requestState = request.releaseIfFinished(getController());
        if (requestState == RequestState.LOADING) {
            return;
        }

        if (requestState == RequestState.ERROR) {
            showError(request.getError());
        } else if (requestState == RequestState.SUCCESS && getActivity() instanceof RepairActivity) {
            ((RepairActivity) getActivity()).onEvent(null, mCurrentPropertyName, request.getFirstValue() ? "true" : "false");
        }
    }

    private void disableButtonTemporarily(final int buttonId, int time) {
        // Cancels the previous timer for this button so that it cannot re-enable the button before
        // the new period ends.
        Timer removedTimer = buttonTimers.remove(buttonId);
        if (removedTimer != null) {
            removedTimer.cancel();
        }
        // Must be called while the fragment has a view. The progress and image views are looked up
        // from the fragment's root view, not inside the button.
        getView().findViewById(buttonId).setEnabled(false);
        getView().findViewById(R.id.btn_progress).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.btn_image).setVisibility(View.INVISIBLE);
        // TimerTask runs on the timer's own thread, so the view changes are posted to the UI
        // thread. For example, a period of 5 seconds is scheduled as 5000 ms.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        getView().findViewById(buttonId).setEnabled(true);
                        getView().findViewById(R.id.btn_progress).setVisibility(View.INVISIBLE);
                        getView().findViewById(R.id.btn_image).setVisibility(View.VISIBLE);
                    }
                });
            }
        }, time * 1000);
        // Stored so onDestroyView can cancel it.
        buttonTimers.put(buttonId, timer);
    }
    //</editor-fold>

    private void cancelAllTimers() {
        // Cancelling stops any run that has not yet happened, and clearing the map drops the
        // cancelled timers.
        for (Timer timer : buttonTimers.values()) {
            timer.cancel();
        }
        buttonTimers.clear();
    }
}
