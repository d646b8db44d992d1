/*
 * Turns service actions on a device into asynchronous requests: beacon and Bluetooth service
 * settings, sensor and relay reads, and relay switching. Each public method creates a request from
 * the request manager, queues a task on the device's BLE executor and returns the request id. The
 * task marks the request sent and checks that device info reports CONNECTED. It then runs the BLE
 * procedures and ends with a queued result or an error: BLE_DISCONNECTED when not connected,
 * otherwise a converted BLE error. Relay setters share this flow through executeRelayRequest and a
 * SetRelayExecution callback. The Sync inner class holds the blocking light and buzzer writes that
 * also update the stored relay state.
 */
package com.brivibex.elstat.controller.controllers.device;

import android.text.TextUtils;

import com.brivibex.elstat.ble.NexoBleError;
import com.brivibex.elstat.ble.manager.NexoBleProceduresManager;
import com.brivibex.elstat.controller.BasicController;
import com.brivibex.elstat.controller.Controller;
import com.brivibex.elstat.model.commissioning.BeaconConfig;
import com.brivibex.elstat.model.device.NexoDeviceInfo;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.model.service.NexoControllerAssets;
import com.brivibex.elstat.model.service.NexoRelaysState;
import com.brivibex.elstat.model.service.NexoSensorInfo;
import com.brivibex.elstat.request.BasicRequest;
import com.brivibex.elstat.request.RequestError;
import com.brivibex.elstat.request.Requests;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DeviceServiceController extends BasicController {

	private DeviceServiceControllerSync syncController = new DeviceServiceControllerSync();

	public DeviceServiceController(Controller controller) {
		super(controller);
	}

	public DeviceServiceControllerSync getSync() {
		return syncController;
	}

	/**
	 * Each setting is optional: an empty or null argument leaves that setting untouched on the
	 * device.
	 */
	public int setExtraServiceData(final NexoIdentifier identifier, final String beaconData, final String beaconMajor, final String beaconMinor, final String bluetoothServices, final String bluetoothExpiry) {
		final Requests.SetExtraServiceDataRequest request = getController().getRequestManager().createRequest(Requests.SetExtraServiceDataRequest.class);

		getController().getBleManager().getExecutor(identifier.getTag()).execute(new Runnable() {
			@Override
			public void run() {
				send(request);
				NexoDeviceInfo deviceInfo = getController().getDeviceInfoController().getSync().getDeviceInfo(identifier);
				if (deviceInfo != null && deviceInfo.getDeviceState() == NexoDeviceInfo.NexoDeviceState.CONNECTED) {
					try {
						NexoBleProceduresManager procedureManager = getController().getBleManager().getProceduresManager();
						// The beacon advertisement is written only when data, major and minor are
						// all present; a partial set is skipped, not rejected. For services, "101"
						// parses to 5, and "11111111" parses to 255, whose byteValue is -1.
						if (!TextUtils.isEmpty(beaconData) && !TextUtils.isEmpty(beaconMajor) && !TextUtils.isEmpty(beaconMinor))
							procedureManager.setBeaconAdvertisement(identifier, beaconData, beaconMajor, beaconMinor);
						// the services value is given as a binary string
						if (!TextUtils.isEmpty(bluetoothServices))
							procedureManager.setBluetoothServices(identifier, Integer.valueOf(bluetoothServices, 2).byteValue());
						// Expiry is parsed as decimal. The writes run in the order beacon,
						// services, expiry, so a NumberFormatException reports INVALID_DATA after
						// any earlier settings have already been written.
						if (!TextUtils.isEmpty(bluetoothExpiry))
							procedureManager.setBluetoothExpiry(identifier, Integer.valueOf(bluetoothExpiry));
						sendQueued(request, true);
					} catch (NumberFormatException nfe) {
						sendError(request, new RequestError(RequestError.RequestErrorType.INVALID_DATA, identifier));
					} catch (NexoBleError nexoBleError) {
						sendError(request, getController().toRequestError(identifier, nexoBleError));
					}

				} else {
					sendError(request, new RequestError(RequestError.RequestErrorType.BLE_DISCONNECTED, identifier));
				}
			}
		});

		return request.getRequestId();
	}

	/**
	 * Reads beacon configuration, service flags and Bluetooth expiry in that order and returns all
	 * three in one result; a BLE error on any read fails the whole request.
	 */
	public int getExtraServiceData(final NexoIdentifier identifier) {
		final Requests.ExtraServiceDataRequest request = getController().getRequestManager().createRequest(Requests.ExtraServiceDataRequest.class);

		getController().getBleManager().getExecutor(identifier.getTag()).execute(new Runnable() {
			@Override
			public void run() {
				send(request);
				NexoDeviceInfo deviceInfo = getController().getDeviceInfoController().getSync().getDeviceInfo(identifier);
				if (deviceInfo != null && deviceInfo.getDeviceState() == NexoDeviceInfo.NexoDeviceState.CONNECTED) {
					try {
						NexoBleProceduresManager procedureManager = getController().getBleManager().getProceduresManager();
						BeaconConfig beaconConfig = procedureManager.getBeaconConfig(identifier);
						byte serviceFlags = procedureManager.getServiceFlags(identifier);
						int bluetoothExpiry = procedureManager.getBluetoothExpiry(identifier);
						sendQueued(request, beaconConfig, serviceFlags, bluetoothExpiry);
					} catch (NexoBleError nexoBleError) {
						sendError(request, getController().toRequestError(identifier, nexoBleError));
					}

				} else {
					sendError(request, new RequestError(RequestError.RequestErrorType.BLE_DISCONNECTED, identifier));
				}
			}
		});

		return request.getRequestId();
	}

	/**
	 * Unlike the other methods this task is scheduled, so the reads start delay milliseconds after
	 * the call, while the request id is still returned at once.
	 */
	public int updateSensorData(final NexoIdentifier identifier, final boolean ignoreRelays, final int delay) {
		final Requests.UpdateDeviceSensorDataRequest request = getController().getRequestManager().createRequest(Requests.UpdateDeviceSensorDataRequest.class);

		getController().getBleManager().getExecutor(identifier.getTag()).schedule(new Runnable() {
			@Override
			public void run() {
				send(request);
				NexoDeviceInfo deviceInfo = getController().getDeviceInfoController().getSync().getDeviceInfo(identifier);
				if (deviceInfo != null && deviceInfo.getDeviceState() == NexoDeviceInfo.NexoDeviceState.CONNECTED) {
					try {
						NexoBleProceduresManager procedureManager = getController().getBleManager().getProceduresManager();
						procedureManager.enableFlag38(identifier);
						NexoSensorInfo sensorInfo = procedureManager.getSensorInfo(identifier, deviceInfo.getFirmwareVersion());

						// parameter 12 holds the temperature unit, a positive value means Fahrenheit
						int temperatureUnitCode = getController().getFirmwareHelper().supportsParameters(identifier.getNexoType(), deviceInfo.getFirmwareVersion()) ? procedureManager.getParameter(identifier, 12).getValue() : 0;
						// Firmware support for this device type and version decides whether heater
						// and buzzer relays exist. When parameters are unsupported, the unit code
						// defaults to 0 and maps to Celsius.
						NexoControllerAssets controllerAssets = new NexoControllerAssets();
						controllerAssets.setRelayHeaterAvailable(getController().getFirmwareHelper().supportsRelayHeater(identifier.getNexoType(), deviceInfo.getFirmwareVersion()));
						controllerAssets.setRelayBuzzerAvailable(getController().getFirmwareHelper().supportsRelayBuzzer(identifier.getNexoType(), deviceInfo.getFirmwareVersion()));
						controllerAssets.setTemperatureUnit(temperatureUnitCode > 0 ? NexoControllerAssets.TemperatureUnit.FAHRENHEIT : NexoControllerAssets.TemperatureUnit.CELSIUS);
						// With ignoreRelays the relays state is not set here and no relay is read.
						// Otherwise compressor, fan and light are read, and heater and buzzer only
						// when available.
						if (!ignoreRelays) {
							controllerAssets.setNexoRelaysState(new NexoRelaysState());
							controllerAssets.getNexoRelaysState().setRelayCompressor(procedureManager.getRelayCompressor(identifier));
							controllerAssets.getNexoRelaysState().setRelayFan(procedureManager.getRelayFan(identifier));
							controllerAssets.getNexoRelaysState().setRelayLight(procedureManager.getRelayLight(identifier));
							if (controllerAssets.isRelayHeaterAvailable()) {
								controllerAssets.getNexoRelaysState().setRelayHeater(procedureManager.getRelayHeater(identifier));
							}
							if (controllerAssets.isRelayBuzzerAvailable()) {
								controllerAssets.getNexoRelaysState().setRelayBuzzer(procedureManager.getRelayBuzzer(identifier));
							}
						}

						// The last-update time is recorded only after every read succeeded, just
						// before the result is queued.
						getController().getDeviceInfoController().getSync().setLastUpdate(identifier, new Date());
						sendQueued(request, sensorInfo, controllerAssets);
					} catch (NexoBleError nexoBleError) {
						sendError(request, getController().toRequestError(identifier, nexoBleError));
					}
				} else {
					sendError(request, new RequestError(RequestError.RequestErrorType.BLE_DISCONNECTED, identifier));
				}
			}
		}, delay, TimeUnit.MILLISECONDS);

		return request.getRequestId();
	}

	/**
	 * Switches the light without a service log entry; setRelayLightAndLog also logs a LIGHT flag.
	 */
	public int setRelayLight(final NexoIdentifier identifier, final boolean value) {
		return executeRelayRequest(identifier, new SetRelayExecution() {
			@Override
			public void execute(final NexoIdentifier identifier) throws NexoBleError {
				getSync().setRelayLight(identifier, value);
			}
		}, value, Requests.SetRelayLightRequest.class);
	}

	public int setRelayLightAndLog(final NexoIdentifier identifier, final boolean value) {
		return executeRelayRequest(identifier, new SetRelayExecution() {
			@Override
			public void execute(final NexoIdentifier identifier) throws NexoBleError {
				getSync().setRelayLightAndLog(identifier, value);
			}
		}, value, Requests.SetRelayLightRequest.class);
	}

	/**
	 * Compressor, fan and heater write through the procedures manager and log COMP, FAN or HEAT.
	 * Unlike light and buzzer, they do not update the relay state kept by device info. The log
	 * call runs only if the BLE write did not throw.
	 */
	public int setRelayCompressor(final NexoIdentifier identifier, final boolean value) {
		return executeRelayRequest(identifier, new SetRelayExecution() {
			@Override
			public void execute(final NexoIdentifier identifier) throws NexoBleError {
				getController().getBleManager().getProceduresManager().setRelayCompressor(identifier, value);
				getController().getServiceLogController().logFlag(identifier, "COMP", value);
			}
		}, value, Requests.SetRelayCompressorRequest.class);
	}

	public int setRelayFan(final NexoIdentifier identifier, final boolean value) {
		return executeRelayRequest(identifier, new SetRelayExecution() {
			@Override
			public void execute(final NexoIdentifier identifier) throws NexoBleError {
				getController().getBleManager().getProceduresManager().setRelayFan(identifier, value);
				getController().getServiceLogController().logFlag(identifier, "FAN", value);
			}
		}, value, Requests.SetRelayFanRequest.class);
	}

	public int setRelayHeater(final NexoIdentifier identifier, final boolean value) {
		return executeRelayRequest(identifier, new SetRelayExecution() {
			@Override
			public void execute(final NexoIdentifier identifier) throws NexoBleError {
				getController().getBleManager().getProceduresManager().setRelayHeater(identifier, value);
				getController().getServiceLogController().logFlag(identifier, "HEAT", value);
			}
		}, value, Requests.SetRelayHeaterRequest.class);
	}

	/**
	 * The buzzer change updates the stored state but is not written to the service log.
	 */
	public int setRelayBuzzer(final NexoIdentifier identifier, final boolean value) {
		return executeRelayRequest(identifier, new SetRelayExecution() {
			@Override
			public void execute(final NexoIdentifier identifier) throws NexoBleError {
				getSync().setRelayBuzzer(identifier, value);
			}
		}, value, Requests.SetRelayBuzzerRequest.class);
	}

	/**
	 * The callback does the BLE write. On success the request result is the value that was asked
	 * for, not a value read back from the device; a NexoBleError from the callback becomes the
	 * request error.
	 */
	private int executeRelayRequest(final NexoIdentifier identifier, final SetRelayExecution callback, final boolean value, final Class<? extends BasicRequest<Boolean, Void, Void>> type) {
		final BasicRequest<Boolean, Void, Void> request = getController().getRequestManager().createRequest(type);

		getController().getBleManager().getExecutor(identifier.getTag()).execute(new Runnable() {
			@Override
			public void run() {
				send(request);
				NexoDeviceInfo deviceInfo = getController().getDeviceInfoController().getSync().getDeviceInfo(identifier);
				if (deviceInfo != null && deviceInfo.getDeviceState() == NexoDeviceInfo.NexoDeviceState.CONNECTED) {
					try {
						callback.execute(identifier);
						sendQueued(request, value);
					} catch (NexoBleError nexoBleError) {
						sendError(request, getController().toRequestError(identifier, nexoBleError));
					}

				} else {
					sendError(request, new RequestError(RequestError.RequestErrorType.BLE_DISCONNECTED, identifier));
				}
			}
		});

		return request.getRequestId();
	}

	/**
	 * Lets each relay setter plug its own write into executeRelayRequest; throwing NexoBleError
	 * fails the request.
	 */
	private interface SetRelayExecution {
		void execute(NexoIdentifier identifier) throws NexoBleError;
	}

	/**
	 * Blocking variants that run on the calling thread and throw NexoBleError directly rather than
	 * reporting through a request.
	 */
	public class DeviceServiceControllerSync {

		public void setRelayLight(final NexoIdentifier identifier, boolean value) throws NexoBleError {
			applyRelayLight(identifier, value);
		}

		public void setRelayLightAndLog(final NexoIdentifier identifier, boolean value) throws NexoBleError {
			applyRelayLight(identifier, value);
			getController().getServiceLogController().logFlag(identifier, "LIGHT", value);
		}

		/**
		 * The stored light state changes only if the device write returned normally, so a failed
		 * write leaves it as it was.
		 */
		private void applyRelayLight(final NexoIdentifier identifier, boolean value) throws NexoBleError {
			getController().getBleManager().getProceduresManager().setRelayLight(identifier, value);
			getController().getDeviceInfoController().getSync().setRelayLightState(identifier, value);
		}

		/**
		 * Same order as applyRelayLight: device write first, then the stored buzzer state.
		 */
		public void setRelayBuzzer(final NexoIdentifier identifier, boolean value) throws NexoBleError {
			getController().getBleManager().getProceduresManager().setRelayBuzzer(identifier, value);
			getController().getDeviceInfoController().getSync().setRelayBuzzerState(identifier, value);
		}
	}
}
