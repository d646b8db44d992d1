/*
 * Manages Bluetooth LE connections to devices. A synchronous inner class runs the blocking connect
 * sequence, and the outer controller wraps it, along with discovery, disconnect and adapter
 * recovery, into requests that run on executors and return request ids at once. A full connect
 * disconnects every other known device, may reset the adapter and search for the device again
 * depending on its recorded attempt history, connects with retries, and opens services and I/O. It
 * then reads firmware and RSSI, checks ownership, and reports progress in eleven steps before
 * delivering the device info. Device state, MAC address, keep-alive marks and attempt records live
 * in the device info controller and are shared by every path here. Removing a request makes the
 * progress and retry checks raise a cancellation, and after a full connect, self-rescheduling
 * keep-alive and RSSI tasks run while the device stays CONNECTED.
 */
package com.brivibex.elstat.controller.controllers.device;

import android.text.TextUtils;

import com.brivibex.elstat.ble.NexoBleDeviceDiscoveryCallback;
import com.brivibex.elstat.ble.NexoBleError;
import com.brivibex.elstat.ble.NexoParameterReader;
import com.brivibex.elstat.ble.device.NexoBluetoothDeviceConnection;
import com.brivibex.elstat.controller.BasicController;
import com.brivibex.elstat.controller.Controller;
import com.brivibex.elstat.controller.RolesHelper;
import com.brivibex.elstat.controller.controllers.LogControllerApi;
import com.brivibex.elstat.controller.controllers.ownership.OwnershipController;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.BluetoothFirmwareVersion;
import com.brivibex.elstat.model.NexoParameter;
import com.brivibex.elstat.model.commissioning.AssetData;
import com.brivibex.elstat.model.commissioning.CommissioningType;
import com.brivibex.elstat.model.device.ConnectionAttemptRecord;
import com.brivibex.elstat.model.device.DeviceConnectionProgress;
import com.brivibex.elstat.model.device.NexoDeviceInfo;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.model.service.NexoControllerAssets;
import com.brivibex.elstat.repair.RepairAlarm;
import com.brivibex.elstat.repair.RepairDataContainer;
import com.brivibex.elstat.request.Event;
import com.brivibex.elstat.request.RequestError;
import com.brivibex.elstat.request.Requests;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Holds one DeviceConnectionControllerSync, created in the constructor. Each public request method
 * creates a request, hands the work to an executor and returns the request id at once, so results
 * arrive later through send, sendQueued or sendError on that request.
 */
public class DeviceConnectionController extends BasicController {
	
	/**
	 * Its methods block the calling thread; the outer class calls connect from its BLE executor.
	 * As an inner class it reaches the outer controller's send helpers, markDisconnected and the
	 * scheduling methods directly.
	 */
	public class DeviceConnectionControllerSync {
		
		/**
		 * An interrupt ends the sleep early and is caught here, so the caller continues as if the
		 * timeout had passed.
		 */
		public void sleep(long timeout) {
			try {
				Thread.sleep(timeout);
			} catch (InterruptedException e) {
			}
		}
		
		/**
		 * Returns the device info after a full connect or after the early return below. When a
		 * request is given, failures are reported on it and the method returns null. When it is
		 * null, any NexoBleError from the sequence is rethrown after cleanup, and progress goes to
		 * progressListener instead.
		 */
		public NexoDeviceInfo connect(final NexoIdentifier nexoIdentifier,
									  Requests.ConnectDeviceRequest request,
									  ExecutionProgressListener progressListener,
									  boolean permanent,
									  boolean persistent) throws NexoBleError {
			disconnectOtherDevices(nexoIdentifier);
			NexoDeviceInfo deviceInfo = null;
			// A device already in AUTO_COMMISSIONING, CONNECTED or SYNCING is returned as is,
			// without reconnecting. Its keep-alive mark is cleared, and the permanent and persistent
			// arguments are ignored on this path. Other devices have already been disconnected above
			// even when this early return is taken.
			if (getController().getDeviceInfoController().getSync().containsDevice(nexoIdentifier)) {
				NexoDeviceInfo.NexoDeviceState deviceState = getController().getDeviceInfoController().getSync().getDeviceState(nexoIdentifier);
				if (deviceState != null) {
					switch (deviceState) {
						case AUTO_COMMISSIONING:
						case CONNECTED:
						case SYNCING:
							getController().getDeviceInfoController().getSync().setKeepAlive(nexoIdentifier, false);
							getController().getDeviceInfoController().getSync().setKeepAlive(nexoIdentifier, false);
							getController().getDeviceInfoController().getSync().setKeepAlive(nexoIdentifier, false);
							deviceInfo = getController().getDeviceInfoController().getSync().getDeviceInfo(nexoIdentifier);
							if (request != null) {
								sendQueued(request, null, deviceInfo);
							}
							return deviceInfo;
						default:
							break;
					}
				}
			}
			// The record is created before the try so that both outcomes can store it. It is
			// marked successful at the end, or failed in the catch, and a cancelled attempt is
			// never stored.
			ConnectionAttemptRecord connectionAttemptRecord = new ConnectionAttemptRecord(nexoIdentifier);
			// Every step limit is an integer resource, read again on each call. Each value doubles
			// as the duration hint sent with the progress report for the step that uses it.
			int resetTimeout = getResources().getInteger(R.integer.BT_RECOVERY_STEP_TIMEOUT_SECONDS);
			int reconnectTimeout = getResources().getInteger(R.integer.BLE_FIND_DEVICE_TIMEOUT);
			int connectTimeout = getResources().getInteger(R.integer.BLE_CONNECTION_TIMEOUT_SECONDS);
			int servicesDiscoveryTimeout = getResources().getInteger(R.integer.BLE_DISCOVER_SERVICES_TIMEOUT_SECONDS);
			int nonLongProcedureTimeout = getResources().getInteger(R.integer.BLE_PROCEDURE_BASE_TIMEOUT_SECONDS);
			int shortProcedureTimeout = getResources().getInteger(R.integer.BLE_PROCEDURE_SHORT_TIMEOUT_SECONDS);
			try {
				// Any connection object left from an earlier attempt is dropped before the state
				// becomes CONNECTING, so the steps below start from a fresh connection.
				getController().getBleManager().getConnectionManager().removeConnection(nexoIdentifier);
				getController().getDeviceInfoController().getSync().setDeviceState(nexoIdentifier, NexoDeviceInfo.NexoDeviceState.CONNECTING);
				int recordedRssi = getController().getDeviceInfoController().getSync().getRecordedRssi(nexoIdentifier);
				// Both flags come from history recorded before this attempt. They only travel with
				// the progress reports, and they do not change which steps run.
				// needRecoverBluetooth needs a weak signal, with a signal level of 2 or lower,
				// together with the disconnected-attempt check at 3.
				boolean needStabilizeConnection = getController().getDeviceInfoController().getSync().hasFailedAttempts(nexoIdentifier, 3);
				boolean needRecoverBluetooth =
					NexoDeviceInfo.rssiToSingalLevel(recordedRssi) <= 2 &&
					getController().getDeviceInfoController().getSync().hasDisconnectedAttempts(nexoIdentifier, 3);
				// Eleven reports, numbered 0 to 10, precede the eleven steps. Report k covers the
				// range k/11 to (k+1)/11; for example, step 3 spans about 0.273 to 0.364, and the
				// last report ends at 1.0.
				final int totalSteps = 11;
				int step = 0;
				// The hint is doubled because resetBluetooth may switch the adapter off and then
				// on, and each switch gets resetTimeout.
				reportProgress(request, progressListener, resetTimeout * 2, step, totalSteps, needStabilizeConnection, needRecoverBluetooth);
				getSync().resetBluetooth(nexoIdentifier, resetTimeout);
				reportProgress(request, progressListener, reconnectTimeout, ++step, totalSteps, needStabilizeConnection, needRecoverBluetooth);
				getSync().reconnectIfNeeded(nexoIdentifier, reconnectTimeout);
				// The state is set to CONNECTING again because resetBluetooth marks every active
				// device DISCONNECTED, which may include this one. The keep-alive mark is set here
				// from permanent || persistent. setKeepAliveFlags sets it again only after the
				// whole sequence succeeds.
				getController().getDeviceInfoController().getSync().setDeviceState(nexoIdentifier, NexoDeviceInfo.NexoDeviceState.CONNECTING);
				getController().getDeviceInfoController().getSync().setKeepAlive(nexoIdentifier, permanent || persistent);
				reportProgress(request, progressListener, connectTimeout, ++step, totalSteps, needStabilizeConnection, needRecoverBluetooth);
				getSync().connectWithRetries(request, nexoIdentifier, connectTimeout);
				reportProgress(request, progressListener, servicesDiscoveryTimeout, ++step, totalSteps, needStabilizeConnection, needRecoverBluetooth);
				getSync().openConnection(nexoIdentifier, servicesDiscoveryTimeout);
				// This hint matches the whole value passed to openConnectionAfterDelay, which
				// spends half on a pause and half on I/O setup.
				reportProgress(request, progressListener, shortProcedureTimeout * 2, ++step, totalSteps, needStabilizeConnection, needRecoverBluetooth); // add extra pause
				getSync().openConnectionAfterDelay(nexoIdentifier, shortProcedureTimeout * 2);
				reportProgress(request, progressListener, nonLongProcedureTimeout, ++step, totalSteps, needStabilizeConnection, needRecoverBluetooth);
				getSync().getRssi(nexoIdentifier);
				// The hint is doubled because loadBluetoothInfo may make two reads: the firmware
				// version and, when enabled, the Bluetooth firmware version.
				reportProgress(request, progressListener, nonLongProcedureTimeout * 2, ++step, totalSteps, needStabilizeConnection, needRecoverBluetooth);
				getSync().loadBluetoothInfo(nexoIdentifier);
				reportProgress(request, progressListener, nonLongProcedureTimeout, ++step, totalSteps, needStabilizeConnection, needRecoverBluetooth);
				getSync().updateRssi(nexoIdentifier);
				reportProgress(request, progressListener, nonLongProcedureTimeout, ++step, totalSteps, needStabilizeConnection, needRecoverBluetooth);
				getSync().checkOwnership(nexoIdentifier);
				reportProgress(request, progressListener, nonLongProcedureTimeout, ++step, totalSteps, needStabilizeConnection, needRecoverBluetooth);
				getSync().loadControllerAssets(nexoIdentifier);
				reportProgress(request, progressListener, nonLongProcedureTimeout, ++step, totalSteps, needStabilizeConnection, needRecoverBluetooth);
				// Repair alarms are read only for a device already marked commissioned. For other
				// devices the list stays empty. For a commissioned device, a user without a
				// service engineer role gets null from loadRepairAlarms.
				NexoDeviceInfo deviceInfoFromController = getController().getDeviceInfoController().getSync().getDeviceInfo(nexoIdentifier);
				List<RepairAlarm> repairAlarms = new ArrayList<>();
				if (deviceInfoFromController != null && deviceInfoFromController.isCommissioned()) {
					repairAlarms = loadRepairAlarms(nexoIdentifier);
				}
				// Runs only after every step has succeeded, so a failed connect keeps the
				// keep-alive value set earlier from permanent || persistent.
				getSync().setKeepAliveFlags(nexoIdentifier, permanent, persistent);
				connectionAttemptRecord.markSuccess();
				getController().getDeviceInfoController().getSync().addConnectionAttempt(connectionAttemptRecord);
				// The info is read again after the steps, so it carries the state, firmware, RSSI
				// and ownership data they stored.
				deviceInfo = getController().getDeviceInfoController().getSync().getDeviceInfo(nexoIdentifier);
				if (request != null) {
					sendQueued(request, null, deviceInfo, repairAlarms);
				}
				// Both periodic chains start only on this full-connect path and not on the early
				// return. Each chain stops by itself once the device is no longer CONNECTED.
				scheduleKeepAlive(nexoIdentifier, true);
				scheduleRssiUpdate(nexoIdentifier);
			} catch (NexoBleError e) {
				// On any failure the connection is dropped and the device marked DISCONNECTED
				// before the error is classified, so cancelled attempts are cleaned up too.
				getController().getBleManager().getConnectionManager().removeConnection(nexoIdentifier);
				getController().getDeviceInfoController().getSync().setDeviceState(nexoIdentifier, NexoDeviceInfo.NexoDeviceState.DISCONNECTED);
				// PROCEDURE_CANCELLED arises when the request was removed, for example by
				// abortConnection. It is neither recorded nor reported, because nobody waits on
				// that request any more.
				if (e.getErrorType() != NexoBleError.NexoBleErrorType.PROCEDURE_CANCELLED) {
					connectionAttemptRecord.markFailed(e);
					getController().getDeviceInfoController().getSync().addConnectionAttempt(connectionAttemptRecord);
					if (request != null) {
						// UNAUTHORIZED_ACCESS, which checkOwnership raises, is converted by
						// toRequestError. Every other error type reaches the caller as
						// BLE_DISCONNECTED.
						if (e.getErrorType() == NexoBleError.NexoBleErrorType.UNAUTHORIZED_ACCESS) {
							sendError(request, getController().toRequestError(nexoIdentifier, e));
						} else {
							sendError(request, new RequestError(RequestError.RequestErrorType.BLE_DISCONNECTED, nexoIdentifier));
						}
					}
				}
				// Without a request there is no channel for the error, so it is rethrown;
				// ensureConnected relies on this to count failed attempts.
				if (request == null) {
					throw e;
				}
				deviceInfo = null;
			}
			return deviceInfo;
		}
		
		/**
		 * Only for service engineer roles. Parameters 11, 21 and 22 are read from the device, each
		 * resolved against its own configuration, and converted to Celsius display values. Those
		 * values are passed to setTemperatureLimits as the upper, lower and return limits. A read
		 * failure ends the whole connect.
		 */
		private void loadControllerAssets(NexoIdentifier nexoIdentifier) throws NexoBleError {
			if (RolesHelper.isServiceEngineerAny(getController().getCredentialsController().getSync().getUser().getUserRoles())) {
				NexoParameter tempUpperLimit = getController().getBleManager().getProceduresManager().getParameter(nexoIdentifier, 11);
				tempUpperLimit.resolveConfiguration(tempUpperLimit.getConfiguration());
				NexoParameter tempLowerLimit = getController().getBleManager().getProceduresManager().getParameter(nexoIdentifier, 21);
				tempLowerLimit.resolveConfiguration(tempLowerLimit.getConfiguration());
				NexoParameter tempReturnLimit = getController().getBleManager().getProceduresManager().getParameter(nexoIdentifier, 22);
				tempReturnLimit.resolveConfiguration(tempReturnLimit.getConfiguration());
				float celsiusUpperLimit = NexoParameterReader.toDisplayValue(tempUpperLimit, NexoControllerAssets.TemperatureUnit.CELSIUS, tempUpperLimit.getValue());
				float celsiusLowerLimit = NexoParameterReader.toDisplayValue(tempLowerLimit, NexoControllerAssets.TemperatureUnit.CELSIUS, tempLowerLimit.getValue());
				float celsiusReturnLimit = NexoParameterReader.toDisplayValue(tempReturnLimit, NexoControllerAssets.TemperatureUnit.CELSIUS, tempReturnLimit.getValue());
				getController().getDeviceInfoController().getSync().setTemperatureLimits(nexoIdentifier, celsiusUpperLimit, celsiusLowerLimit, celsiusReturnLimit);
			}
		}
		
		/**
		 * For users without a service engineer role the result is null, not an empty list.
		 */
		private List<RepairAlarm> loadRepairAlarms(NexoIdentifier nexoIdentifier) throws NexoBleError {
			List<RepairAlarm> repairAlarms = null;
			if (RolesHelper.isServiceEngineerAny(getController().getCredentialsController().getSync().getUser().getUserRoles())) {
				RepairDataContainer.getInstance(getController().getContext()).getTools();
				repairAlarms = getController().getRepairToolsController().getSync().getAlarms(nexoIdentifier);
			}
			return repairAlarms;
		}
		
		/**
		 * Every device other than the target loses its keep-alive mark and is disconnected.
		 * The disconnect call here runs on the calling thread,
		 * while markDisconnected is queued on the background executor.
		 */
		private void disconnectOtherDevices(NexoIdentifier nexoIdentifier) {
			for (NexoDeviceInfo deviceInfo : getController().getDeviceInfoController().getSync().getAllDevices()) {
				if (!Objects.equals(deviceInfo.getNexoIdentifier(), nexoIdentifier)) {
					getController().getDeviceInfoController().getSync().setKeepAlive(deviceInfo.getNexoIdentifier(), false);
					disconnect(deviceInfo.getNexoIdentifier(), null, LogControllerApi.OperationCause.OTHER_DEVICE_CONNECTING);
					markDisconnected(deviceInfo.getNexoIdentifier(), null, LogControllerApi.OperationCause.OTHER_DEVICE_CONNECTING);
				}
			}
		}
		
		/**
		 * The mark is only ever set to true here; when both flags are false, the false value set
		 * earlier in connect remains.
		 */
		private void setKeepAliveFlags(NexoIdentifier nexoIdentifier, boolean permanent, boolean persistent) {
			if (permanent) {
				getController().getDeviceInfoController().getSync().setKeepAlive(nexoIdentifier, true);
			}
			if (persistent) {
				getController().getDeviceInfoController().getSync().setKeepAlive(nexoIdentifier, true);
			}
		}
		
		/**
		 * With a request, progress is checked against the request manager first. If the request id
		 * is gone, PROCEDURE_CANCELLED is thrown, which stops connect between steps. Without a
		 * request, no cancellation check is made.
		 */
		private void reportProgress(Requests.ConnectDeviceRequest request, ExecutionProgressListener progressListener, int currentOperationTimeout, int step, int totalSteps, boolean stabilizeConnectionScenario, boolean recoverBluetoothScenario) throws NexoBleError {
			if (request != null) {
				if (!getController().getRequestManager().containsRequest(request.getRequestId())) {
					throw new NexoBleError(NexoBleError.NexoBleErrorType.PROCEDURE_CANCELLED);
				}
				// The report carries the expected duration of the next step, the fraction already
				// done, the fraction after the step, and both scenario flags. For example, step 0
				// with timeout 20 sends 20, 0.0 and about 0.091.
				send(request, new DeviceConnectionProgress(currentOperationTimeout, (float) step / totalSteps, (float) (step + 1) / totalSteps, stabilizeConnectionScenario, recoverBluetoothScenario));
			} else {
				// An extended listener gets the duration and both fractions; a plain listener gets
				// only the start fraction, and a null listener gets nothing.
				if (progressListener instanceof ExecutionProgressExtendedListener) {
					((ExecutionProgressExtendedListener) progressListener).onProgressDetailed(currentOperationTimeout, (float) step / totalSteps, (float) (step + 1) / totalSteps);
				} else if (progressListener != null) {
					progressListener.onProgress((float) step / totalSteps);
				}
			}
		}
		
		/**
		 * The adapter is reset when the Bluetooth check fails or when the target's history meets
		 * any threshold: failed attempts at 2, timed-out attempts at 4, or disconnected attempts
		 * at 6. Otherwise the method does nothing.
		 */
		private void resetBluetooth(NexoIdentifier currentTargetNexoIdentifier, int timeoutSeconds) throws NexoBleError {
			if (!getController().getBleManager().checkBluetooth() ||
				getController().getDeviceInfoController().getSync().hasFailedAttempts(currentTargetNexoIdentifier, 2) ||
				getController().getDeviceInfoController().getSync().hasTimedOutAttempts(currentTargetNexoIdentifier, 4) ||
				getController().getDeviceInfoController().getSync().hasDisconnectedAttempts(currentTargetNexoIdentifier, 6)
				) {
				// Every active device, the target included, loses its connection object and is
				// marked DISCONNECTED before the adapter goes off.
				for (NexoDeviceInfo deviceInfo : getController().getDeviceInfoController().getSync().getActiveDevices()) {
					getController().getBleManager().getConnectionManager().removeConnection(deviceInfo.getNexoIdentifier());
					getController().getDeviceInfoController().getSync().setDeviceState(deviceInfo.getNexoIdentifier(), NexoDeviceInfo.NexoDeviceState.DISCONNECTED);
				}
				// Off then on, each with the same timeout, so the reset can take up to twice
				// timeoutSeconds; a failure in either call ends the connect.
				getController().getBleManager().setBluetoothEnabled(timeoutSeconds, false);
				getController().getBleManager().setBluetoothEnabled(timeoutSeconds, true);
			}
		}
		
		private void reconnectIfNeeded(NexoIdentifier nexoIdentifier, int timeoutSeconds) throws NexoBleError {
			// A new search runs when no MAC address is stored, after any timed-out attempt,
			// or at the disconnected-attempt threshold of 3.
			if (getController().getDeviceInfoController().getSync().getMacAddress(nexoIdentifier) == null ||
				getController().getDeviceInfoController().getSync().hasTimedOutAttempts(nexoIdentifier, 1) ||
				getController().getDeviceInfoController().getSync().hasDisconnectedAttempts(nexoIdentifier, 3)) {
				// Clearing first means that if findDevice fails, no stale address remains, so the
				// next attempt searches again through the null MAC check.
				getController().getDeviceInfoController().getSync().clearMacAddress(nexoIdentifier);
				getController().getBleManager().findDevice(nexoIdentifier, timeoutSeconds);
			}
		}
		
		/**
		 * Tries up to BLE_CONNECTION_MAX_RETRIES times and returns on the first success. After all
		 * tries fail, or the request is removed, it throws an error that summarizes the failures.
		 */
		private void connectWithRetries(Requests.ConnectDeviceRequest request, NexoIdentifier nexoIdentifier, int timeoutSeconds) throws NexoBleError {
			int connectionRetries = getResources().getInteger(R.integer.BLE_CONNECTION_MAX_RETRIES);
			int tryCount = 0;
			int timeoutErrors = 0;
			int otherErrors = 0;
			// Also stops early when the request has been removed, without spending the remaining
			// tries.
			while (tryCount < connectionRetries && (request == null || getController().getRequestManager().containsRequest(request.getRequestId()))) {
				try {
					// Reset on every try, because a failed connect may have changed the stored
					// state.
					getController().getDeviceInfoController().getSync().setDeviceState(nexoIdentifier, NexoDeviceInfo.NexoDeviceState.CONNECTING);
					// The overall timeout is shared out in integer seconds, so with a timeout of
					// 30 and 3 retries each try gets 10 seconds. The MAC address is read again on
					// each try.
					getController().getBleManager().getConnectionManager().connect(nexoIdentifier, getController().getDeviceInfoController().getSync().getMacAddress(nexoIdentifier), timeoutSeconds / connectionRetries);
					return;
				} catch (NexoBleError e) {
					if (e.getErrorType() == NexoBleError.NexoBleErrorType.TIMEOUT) {
						timeoutErrors++;
					} else {
						otherErrors++;
					}
					tryCount++;
					// The failed connection is dropped so that the next try starts without it.
					getController().getBleManager().getConnectionManager().removeConnection(nexoIdentifier);
				}
			}
			// Cancellation takes priority over the failure counts, so connect treats it as silent.
			if (request != null && !getController().getRequestManager().containsRequest(request.getRequestId())) {
				throw new NexoBleError(NexoBleError.NexoBleErrorType.PROCEDURE_CANCELLED);
			}
			// A strict majority decides the error type: with 2 timeouts and 1 other error, TIMEOUT
			// is thrown. A 1–1 tie, or zero tries, yields DEVICE_DISCONNECTED_STATE_FROM_OS.
			if (timeoutErrors > otherErrors) {
				throw new NexoBleError(NexoBleError.NexoBleErrorType.TIMEOUT);
			}
			throw new NexoBleError(NexoBleError.NexoBleErrorType.DEVICE_DISCONNECTED_STATE_FROM_OS);
		}
		
		/**
		 * Runs service discovery within the timeout and then logs whatever state the device info
		 * controller currently holds.
		 */
		private NexoBluetoothDeviceConnection openConnection(NexoIdentifier nexoIdentifier, int timeoutSeconds) throws NexoBleError {
			NexoBluetoothDeviceConnection connection = getController().getBleManager().getConnectionManager().discoverServices(nexoIdentifier, timeoutSeconds);
			getController().getLogController().logDeviceState(nexoIdentifier, getController().getDeviceInfoController().getSync().getDeviceState(nexoIdentifier));
			return connection;
		}
		
		/**
		 * The given timeout is split in half: a pause, then setup. With shortProcedureTimeout 5,
		 * connect passes 10, so this sleeps 5000 ms and gives establishIoCharacteristics 5 s.
		 */
		private NexoBluetoothDeviceConnection openConnectionAfterDelay(NexoIdentifier nexoIdentifier, int timeoutSeconds) throws NexoBleError {
			try {
				Thread.sleep(timeoutSeconds * 1000 / 2); // in ms
			} catch (InterruptedException e) {
			}
			NexoBluetoothDeviceConnection connection = getController().getBleManager().getConnectionManager().establishIoCharacteristics(nexoIdentifier, timeoutSeconds / 2);
			getController().getLogController().logDeviceState(nexoIdentifier, getController().getDeviceInfoController().getSync().getDeviceState(nexoIdentifier));
			return connection;
		}
		
		private int getRssi(NexoIdentifier nexoIdentifier) throws NexoBleError {
			return getController().getBleManager().getConnectionManager().readRssi(nexoIdentifier);
		}
		
		private void loadBluetoothInfo(NexoIdentifier nexoIdentifier) throws NexoBleError {
			// The device firmware version is always read and stored. The Bluetooth module version
			// is read only when the BLE_READ_BT_FIRMWARE_VERSION flag is set.
			String firmwareVersion = getController().getBleManager().getProceduresManager().getFirmwareVersion(nexoIdentifier);
			getController().getDeviceInfoController().getSync().setFirmwareVersion(nexoIdentifier, firmwareVersion);
			if (getResources().getBoolean(R.bool.BLE_READ_BT_FIRMWARE_VERSION)) {
				BluetoothFirmwareVersion bluetoothFirmwareVersion = getController().getBleManager().getProceduresManager().getBluetoothFirmwareVersion(nexoIdentifier);
				getController().getDeviceInfoController().getSync().setBluetoothFirmwareVersion(nexoIdentifier, bluetoothFirmwareVersion);
			}
		}
		
		private void updateRssi(NexoIdentifier nexoIdentifier) throws NexoBleError {
			// Unlike getRssi, this stores the reading in the device info, where later steps and
			// the returned info see it.
			int rssi = getController().getBleManager().getConnectionManager().readRssi(nexoIdentifier);
			getController().getDeviceInfoController().getSync().setRssi(nexoIdentifier, rssi);
		}
		
		/**
		 * An OWNERSHIP_DENIED status always fails with UNAUTHORIZED_ACCESS, which connect reports
		 * through toRequestError. Both remaining branches end by storing the node state and
		 * clearing the pending device-info alert.
		 */
		private void checkOwnership(NexoIdentifier nexoIdentifier) throws NexoBleError {
			// Ownership is judged for the logged-in user's customer id against both the asset data
			// read from the device and the ownership service's answer.
			int currentCustomerId = getController().getCredentialsController().getSync().getUser().getCustomerId();
			AssetData assetData = getController().getCommissioningController().getSync().readAssetData(nexoIdentifier);
			OwnershipController.OwnershipInfo ownershipInfo = getController().getOwnershipController().getSync().getOwnershipInfo(currentCustomerId, nexoIdentifier);
			if (ownershipInfo.getStatus() == OwnershipController.OwnershipInfo.Status.OWNERSHIP_DENIED) {
				getController().getDeviceInfoController().getSync().setAccessDenied(nexoIdentifier, true);
				throw new NexoBleError(NexoBleError.NexoBleErrorType.UNAUTHORIZED_ACCESS);
			}
			// Empty asset id means the device carries no asset assignment and is recorded as
			// UNCOMMISSIONED. Confirmed ownership supplies the asset id and the current customer;
			// otherwise the customer id read from the device is kept and saved.
			if (TextUtils.isEmpty(assetData.getAssetId())) {
				getController().getDeviceInfoController().getSync().setCommissioningType(nexoIdentifier, CommissioningType.UNCOMMISSIONED);
				if (ownershipInfo.getStatus() == OwnershipController.OwnershipInfo.Status.OWNERSHIP_CONFIRMED) {
					getController().getDeviceInfoController().getSync().setAssetId(nexoIdentifier, ownershipInfo.getAssetId());
					getController().getDeviceInfoController().getSync().setCustomerId(nexoIdentifier, currentCustomerId);
				} else {
					getController().getDeviceInfoController().getSync().setCustomerId(nexoIdentifier, assetData.getCustomerId());
					getController().getDeviceInfoController().getSync().save();
				}
				getController().getDeviceInfoController().getSync().setNodeState(nexoIdentifier, getController().getCommissioningController().getSync().readNodeState(nexoIdentifier));
				getController().getDeviceInfoController().setAlertPending(false);
			} else {
				// With ownership confirmed, a device whose asset id or customer differs from the
				// confirmed values is rewritten with the confirmed asset id, the current customer
				// and FULL_OEM_AND_STORE. The same values are mirrored into the device info.
				if (ownershipInfo.getStatus() == OwnershipController.OwnershipInfo.Status.OWNERSHIP_CONFIRMED && (!TextUtils.equals(assetData.getAssetId(), ownershipInfo.getAssetId()) || assetData.getCustomerId() != currentCustomerId)) {
					getController().getCommissioningController().getSync().writeAssetData(nexoIdentifier, ownershipInfo.getAssetId(), currentCustomerId, CommissioningType.FULL_OEM_AND_STORE);
					getController().getDeviceInfoController().getSync().setAssetId(nexoIdentifier, ownershipInfo.getAssetId());
					getController().getDeviceInfoController().getSync().setCustomerId(nexoIdentifier, currentCustomerId);
					getController().getDeviceInfoController().getSync().setCommissioningType(nexoIdentifier, CommissioningType.FULL_OEM_AND_STORE);
				} else {
					// A customer id of 0, the current customer, or a customer with a stored
					// commissioning package passes. Any other customer id denies access.
					if (assetData.getCustomerId() != 0 && assetData.getCustomerId() != currentCustomerId && !getController().getCommissioningController().getSync().hasCommissioningPackage(assetData.getCustomerId())) {
						getController().getDeviceInfoController().getSync().setAccessDenied(nexoIdentifier, true);
						throw new NexoBleError(NexoBleError.NexoBleErrorType.UNAUTHORIZED_ACCESS);
					}
					// Asset data in the old OEM format is migrated on the device before its values
					// are stored locally.
					if (assetData.isCustomerIdInOldOemFormat()) {
						getController().getCommissioningController().getSync().migrateAssetData(nexoIdentifier, assetData);
					}
					getController().getDeviceInfoController().getSync().setAssetData(nexoIdentifier, assetData.getAssetId(), assetData.getCommissioningTypeMarker());
					getController().getDeviceInfoController().getSync().setCustomerId(nexoIdentifier, assetData.getCustomerId());
					getController().getDeviceInfoController().getSync().save();
				}
				getController().getDeviceInfoController().getSync().setNodeState(nexoIdentifier, getController().getCommissioningController().getSync().readNodeState(nexoIdentifier));
				getController().getDeviceInfoController().setAlertPending(false);
			}
		}
		
		/**
		 * Returns at once when the device is already CONNECTED, and throws BLE_DISCONNECTED when
		 * the device is unknown. Otherwise it repeats connect until the state is CONNECTED,
		 * SYNCING or AUTO_COMMISSIONING.
		 */
		public NexoDeviceInfo ensureConnected(NexoIdentifier nexoIdentifier, ExecutionProgressListener progressListener) throws RequestError {
			NexoDeviceInfo deviceInfo = getController().getDeviceInfoController().getSync().getDeviceInfo(nexoIdentifier);
			int attempt = 0;
			if (deviceInfo == null) {
				throw new RequestError(RequestError.RequestErrorType.BLE_DISCONNECTED, nexoIdentifier);
			}
			if (deviceInfo.getDeviceState() != NexoDeviceInfo.NexoDeviceState.CONNECTED) {
				while (deviceInfo.getDeviceState() != NexoDeviceInfo.NexoDeviceState.CONNECTED) {
					attempt++;
					try {
						// No request is passed, so connect rethrows failures here, and progress
						// goes to the given listener.
						deviceInfo = getSync().connect(nexoIdentifier, null, progressListener, false, false);
						if (deviceInfo.getDeviceState() == NexoDeviceInfo.NexoDeviceState.SYNCING ||
							deviceInfo.getDeviceState() == NexoDeviceInfo.NexoDeviceState.AUTO_COMMISSIONING) {
							break;
						}
					} catch (NexoBleError e) {
						// Failures are retried until the attempt count exceeds the retry limit.
						// With a limit of 3, attempts 1 to 3 are retried silently, and a failure
						// on attempt 4 is converted and thrown.
						if (attempt > getResources().getInteger(R.integer.BLE_CONNECTION_MAX_RETRIES)) {
							throw getController().toRequestError(nexoIdentifier, e);
						}
					}
				}
			}
			return deviceInfo;
		}
		
		/**
		 * After the connection manager disconnects, a deviceDisconnected event is posted, whatever
		 * state was requested.
		 */
		public void disconnect(NexoIdentifier nexoIdentifier, NexoDeviceInfo.NexoDeviceState deviceStateToPut, LogControllerApi.OperationCause cause) {
			getController().getBleManager().getConnectionManager().disconnect(nexoIdentifier, deviceStateToPut, cause);
			getController().getRequestManager().postEvent(Event.deviceDisconnected(nexoIdentifier));
		}
	}
	
	/**
	 * Created once in the constructor and shared by every outer method that runs a blocking
	 * sequence.
	 */
	private DeviceConnectionControllerSync sync;
	
	public DeviceConnectionController(Controller controller) {
		super(controller);
		sync = new DeviceConnectionControllerSync();
	}
	
	public DeviceConnectionControllerSync getSync() {
		return sync;
	}
	
	/**
	 * The cached discovered list is sent at once as a first answer. A scan follows when that list
	 * is null or empty, or when forceScan is set; otherwise the cached list also completes the
	 * request.
	 */
	public int startDeviceDiscovery(boolean forceScan) {
		final Requests.DiscoverDevicesRequest request = getController().getRequestManager().createRequest(Requests.DiscoverDevicesRequest.class);
		getController().getIoExecutor().execute(new Runnable() {
							@Override
							public void run() {
								final List<NexoDeviceInfo> cachedDiscoveredInfo = getController().getDeviceInfoController().getSync().getDiscoveredDevices();
								send(request, cachedDiscoveredInfo);
								if (cachedDiscoveredInfo == null || cachedDiscoveredInfo.isEmpty() || forceScan) {
									final int throttleMillis = getResources().getInteger(R.integer.BLE_DEVICE_DATA_UPDATE_THROTTLE_MILLISECONDS);
									try {
										getController().getBleManager().startDiscovery(new NexoBleDeviceDiscoveryCallback() {
											// Starts at 0, so the first check is never throttled.
											// It is updated on each delivered batch and belongs to
											// this one callback.
											private long lastUpdate;
											
											@Override
											public boolean isUpdateThrottled() {
												// With a throttle of 500 ms and a batch delivered at
												// time t, checks before t + 500 report throttled,
												// and later ones do not.
												return (System.currentTimeMillis() - lastUpdate) < throttleMillis;
											}
											
											@Override
											public void onDevicesDiscovered(List<NexoDeviceInfo> discoveredDevices) {
												lastUpdate = System.currentTimeMillis();
												send(request, discoveredDevices);
											}
										});
										// Runs after startDiscovery returns, and completes the
										// request with the device info controller's list at that
										// moment.
										sendQueued(request, getController().getDeviceInfoController().getSync().getDiscoveredDevices());
									} catch (NexoBleError e) {
										// No device identifier is given, since the error concerns
										// the scan as a whole.
										sendError(request, getController().toRequestError(null, e));
									}
								} else {
									sendQueued(request, cachedDiscoveredInfo);
								}
							}
						}
		);
		return request.getRequestId();
	}
	
	/**
	 * Answers only from the device info controller's discovered list and does not start a scan.
	 */
	public int requestDiscoveredDevices() {
		final Requests.DiscoveredDevicesRequest request = getController().getRequestManager().createRequest(Requests.DiscoveredDevicesRequest.class);
		getController().getDefaultExecutor().execute(new Runnable() {
							@Override
							public void run() {
								sendQueued(request, getController().getDeviceInfoController().getSync().getDiscoveredDevices());
							}
						}
		);
		return request.getRequestId();
	}
	
	/**
	 * Goes over the discovered devices rather than only the active ones, so each of them gets its
	 * state set and pending work cancelled.
	 */
	public void disconnectAllDevices() {
		getController().getDefaultExecutor().execute(new Runnable() {
							@Override
							public void run() {
								for (NexoDeviceInfo deviceInfo : getController().getDeviceInfoController().getSync().getDiscoveredDevices()) {
									disconnectDevice(deviceInfo.getNexoIdentifier(), LogControllerApi.OperationCause.ALL_DEVICES_DISCONNECTION);
								}
							}
						}
		);
	}
	
	public void disconnectDevice(final NexoIdentifier nexoIdentifier, LogControllerApi.OperationCause cause) {
		disconnectDevice(nexoIdentifier, null, cause);
	}
	
	/**
	 * The state change is queued on the default executor and the link teardown on the BLE
	 * executor. The two run independently, so neither is ordered before the other by this method.
	 */
	public void disconnectDevice(final NexoIdentifier nexoIdentifier, final NexoDeviceInfo.NexoDeviceState deviceStateToPut, final LogControllerApi.OperationCause cause) {
		markDisconnected(nexoIdentifier, deviceStateToPut, cause);
		getController().getBleExecutor().execute(new Runnable() {
			@Override
			public void run() {
				getSync().disconnect(nexoIdentifier, deviceStateToPut, cause);
			}
		});
	}
	
	/**
	 * Cancels any pending connection, releases discovery and cancels running procedures for the
	 * device's tag before setting the state. The state defaults to DISCONNECTED when no other
	 * state is given.
	 */
	private void markDisconnected(final NexoIdentifier nexoIdentifier, final NexoDeviceInfo.NexoDeviceState deviceStateToPut, final LogControllerApi.OperationCause cause) {
		getController().getDefaultExecutor().execute(new Runnable() {
							@Override
							public void run() {
								NexoDeviceInfo deviceInfo = getController().getDeviceInfoController().getSync().getDeviceInfo(nexoIdentifier);
								getController().getBleManager().getConnectionManager().cancelPendingConnection(nexoIdentifier, deviceInfo, cause);
								getController().getBleManager().releaseDiscovery(nexoIdentifier);
								getController().getBleManager().cancelProcedure(nexoIdentifier.getTag());
								getController().getDeviceInfoController().getSync().setDeviceState(nexoIdentifier,
											  deviceStateToPut == null ? NexoDeviceInfo.NexoDeviceState.DISCONNECTED : deviceStateToPut
								);
							}
						}
		);
	}
	
	/**
	 * Connects without keep-alive, running the full sequence on the BLE executor. Progress and the
	 * result reach the caller through the returned request id.
	 */
	public int connectDevice(final NexoIdentifier nexoIdentifier) {
		final Requests.ConnectDeviceRequest request = getController().getRequestManager().createRequest(Requests.ConnectDeviceRequest.class);
		getController().getBleExecutor().execute(new Runnable() {
							@Override
							public void run() {
								try {
									getSync().connect(nexoIdentifier, request, null, false, false);
								} catch (NexoBleError e) {
									sendError(request, getController().toRequestError(nexoIdentifier, e));
								}
							}
						}
		);
		return request.getRequestId();
	}
	
	/**
	 * permanent or persistent keeps the keep-alive mark after a successful connect; both false
	 * leaves it cleared.
	 */
	public int connectDevice(final NexoIdentifier nexoIdentifier, final boolean permanent, final boolean persistent) {
		final Requests.ConnectDeviceRequest request = getController().getRequestManager().createRequest(Requests.ConnectDeviceRequest.class);
		getController().getBleExecutor().execute(new Runnable() {
							@Override
							public void run() {
								try {
									getSync().connect(nexoIdentifier, request, null, permanent, persistent);
								} catch (NexoBleError e) {
									sendError(request, getController().toRequestError(nexoIdentifier, e));
								}
							}
						}
		);
		return request.getRequestId();
	}
	
	/**
	 * Removing the request is what stops an ongoing connect: reportProgress and connectWithRetries
	 * see the missing id and raise PROCEDURE_CANCELLED. Cancelling the pending connection also
	 * interrupts a connect that is waiting.
	 */
	public void abortConnection(final int requestId, final NexoIdentifier nexoIdentifier) {
		getController().getDefaultExecutor().execute(new Runnable() {
							@Override
							public void run() {
								getController().getRequestManager().removeRequest(requestId);
								getController().getBleManager().getConnectionManager().cancelPendingConnection(
									nexoIdentifier,
									getController().getDeviceInfoController().getSync().getDeviceInfo(nexoIdentifier),
									LogControllerApi.OperationCause.CONNECTION_REQUEST_ABORTED
								);
							}
						}
		);
	}
	
	/**
	 * A device already CONNECTED completes the request with its current info without touching the
	 * link. Any other state, or an unknown device, runs the full connect.
	 */
	public int reconnectDevice(final NexoIdentifier nexoIdentifier) {
		final Requests.ConnectDeviceRequest request = getController().getRequestManager().createRequest(Requests.ConnectDeviceRequest.class);
		getController().getBleExecutor().execute(new Runnable() {
							@Override
							public void run() {
								try {
									NexoDeviceInfo deviceInfo = getController().getDeviceInfoController().getSync().getDeviceInfo(nexoIdentifier);
									if (deviceInfo == null || deviceInfo.getDeviceState() != NexoDeviceInfo.NexoDeviceState.CONNECTED) {
										getSync().connect(nexoIdentifier, request, null, false, false);
									} else {
										sendQueued(request, null, deviceInfo);
									}
								} catch (NexoBleError e) {
									sendError(request, getController().toRequestError(nexoIdentifier, e));
								}
							}
						}
		);
		return request.getRequestId();
	}
	
	/**
	 * Devices left active are disconnected first. Progress goes 0/3, 1/3, 2/3, then success at
	 * 3/3. Turning Wi-Fi off is optional, but the adapter is always switched off and then on.
	 */
	public int startBluetoothRecovery(final boolean turnOffWifi) {
		final Requests.BluetoothRecoveryRequest request = getController().getRequestManager().createRequest(Requests.BluetoothRecoveryRequest.class);
		getController().getDefaultExecutor().execute(new Runnable() {
							@Override
							public void run() {
								// Kill any leftovers of already connected BLE devices
								for (NexoDeviceInfo presentDeviceInfo : getController().getDeviceInfoController().getSync().getActiveDevices()) {
									disconnectDevice(presentDeviceInfo.getNexoIdentifier(), LogControllerApi.OperationCause.BLUETOOTH_RECOVERY_LEFTOVERS_CLEARING);
								}
								int currentStep = 0;
								final int totalSteps = 3;
								send(request, 0, totalSteps);
								final int resetTimeout = getResources().getInteger(R.integer.BT_RECOVERY_STEP_TIMEOUT_SECONDS);
								try {
									// Wi-Fi is turned off only when requested. A failure at any
									// step reports the error and ends recovery before the
									// remaining steps run.
									if (turnOffWifi) {
										getController().getBleManager().disableWifiAfter(resetTimeout);
									}
									send(request, ++currentStep, totalSteps);
									getController().getBleManager().setBluetoothEnabled(resetTimeout, false);
									send(request, ++currentStep, totalSteps);
									getController().getBleManager().setBluetoothEnabled(resetTimeout, true);
									sendQueued(request, ++currentStep, totalSteps);
								} catch (NexoBleError e) {
									sendError(request, getController().toRequestError(null, e));
								}
							}
						}
		);
		return request.getRequestId();
	}
	
	/**
	 * Only switches the adapter on, and completes with no payload. The timeout is read on the
	 * calling thread before the work is queued.
	 */
	public int connectBluetooth() {
		final Requests.BluetoothConnectRequest request = getController().getRequestManager().createRequest(Requests.BluetoothConnectRequest.class);
		final int timeoutSeconds = getResources().getInteger(R.integer.BT_RECOVERY_STEP_TIMEOUT_SECONDS);
		getController().getDefaultExecutor().execute(new Runnable() {
							@Override
							public void run() {
								try {
									getController().getBleManager().setBluetoothEnabled(timeoutSeconds, true);
									sendQueued(request, null, null);
								} catch (NexoBleError e) {
									sendError(request, getController().toRequestError(null, e));
								}
							}
						}
		);
		return request.getRequestId();
	}
	
	/**
	 * Runs at once when immediate is true, and otherwise after
	 * BLE_KEEP_ALIVE_CONNECTION_PERIOD_SECONDS. Each run reschedules itself only while the device
	 * is CONNECTED, so a disconnect or a failed read ends the chain.
	 */
	private void scheduleKeepAlive(final NexoIdentifier nexoIdentifier, final boolean immediate) {
		getController().getScheduler().schedule(
			new Runnable() {
				@Override
				public void run() {
					// The work goes to the executor for this device's tag, which keeps it on that
					// device's own executor and not on the shared BLE executor.
					getController().getBleManager().getExecutor(nexoIdentifier.getTag()).execute(new Runnable() {
																   @Override
																   public void run() {
																	   try {
																		   NexoDeviceInfo deviceInfo = getController().getDeviceInfoController().getSync().getDeviceInfo(nexoIdentifier);
																		   if (deviceInfo != null && deviceInfo.getDeviceState() == NexoDeviceInfo.NexoDeviceState.CONNECTED) {
																			   // RSSI is read only when no sensor data has arrived,
																			   // or the last update is older than the blockage
																			   // period. With a period of 60 s, an update 30 s ago
																			   // skips the read, but the chain still reschedules.
																			   if (deviceInfo.getLastSensorDataUpdate() == null ||
																				   deviceInfo.getLastSensorDataUpdate().getTime() + getResources().getInteger(R.integer.BLE_KEEP_ALIVE_BLOCKAGE_IN_SERVICE_MODE_PERIOD_SECONDS) * 1000 < new Date().getTime()
																				   ) {
																				   int rssi = getController().getBleManager().getConnectionManager().readRssi(nexoIdentifier);
																				   getController().getDeviceInfoController().getSync().setRssi(nexoIdentifier, rssi);
																			   }
																			   scheduleKeepAlive(nexoIdentifier, false);
																		   }
																	   } catch (NexoBleError e) {
																	   }
																   }
															   }
									);
								}
							}, immediate ? 0 : getResources().getInteger(R.integer.BLE_KEEP_ALIVE_CONNECTION_PERIOD_SECONDS), TimeUnit.SECONDS
		);
	}
	
	/**
	 * Repeats every BLE_KEEP_UPDATING_RSSI_PERIOD_SECONDS on the shared BLE executor while the
	 * device stays CONNECTED.
	 */
	private void scheduleRssiUpdate(final NexoIdentifier nexoIdentifier) {
		getController().getScheduler().schedule(
			new Runnable() {
				@Override
				public void run() {
					getController().getBleExecutor().execute(new Runnable() {
										@Override
										public void run() {
											try {
												NexoDeviceInfo deviceInfo = getController().getDeviceInfoController().getSync().getDeviceInfo(nexoIdentifier);
												if (deviceInfo != null && deviceInfo.getDeviceState() == NexoDeviceInfo.NexoDeviceState.CONNECTED) {
													getController().getBleManager().getConnectionManager().readRssi(nexoIdentifier);
													// Rescheduling follows a successful read, so a read
													// error or a state other than CONNECTED ends this
													// chain.
													scheduleRssiUpdate(nexoIdentifier);
												}
											} catch (NexoBleError e) {
											}
										}
									}
					);
				}
			}, getResources().getInteger(R.integer.BLE_KEEP_UPDATING_RSSI_PERIOD_SECONDS), TimeUnit.SECONDS
		);
	}
	
}
