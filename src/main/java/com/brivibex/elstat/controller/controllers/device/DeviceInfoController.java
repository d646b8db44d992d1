package com.brivibex.elstat.controller.controllers.device;

import com.brivibex.elstat.cache.device.DevicesInfoCache;
import com.brivibex.elstat.controller.BasicController;
import com.brivibex.elstat.controller.Controller;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.BluetoothFirmwareVersion;
import com.brivibex.elstat.model.NodeState;
import com.brivibex.elstat.model.cloud.NexoController;
import com.brivibex.elstat.model.commissioning.CommissioningType;
import com.brivibex.elstat.model.device.ConnectionAttemptRecord;
import com.brivibex.elstat.model.device.ExpiringData;
import com.brivibex.elstat.model.device.NexoDeviceInfo;
import com.brivibex.elstat.model.device.NexoDeviceInfoStorage;
import com.brivibex.elstat.model.device.NexoDevicePeriod;
import com.brivibex.elstat.model.device.NexoIdentifier;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The one store of NexoDeviceInfo, keyed by serial number and kept in the DevicesInfoCache of the
 * signed-in user's email. Changes are written back by a coalesced flush, or at once by save().
 */
public class DeviceInfoController extends BasicController {

	private DeviceInfoControllerSync sync = new DeviceInfoControllerSync();

	private boolean alertPending;

	public DeviceInfoController(Controller controller) {
		super(controller);
	}

	public DeviceInfoControllerSync getSync() {
		return sync;
	}

	/**
	 * Cleared once the user has acknowledged the device info alert.
	 */
	public void setAlertPending(boolean alertPending) {
		this.alertPending = alertPending;
	}

	/**
	 * Posts the stored info of one device under the returned request id. An unknown device ends
	 * in a NOT_FOUND error.
	 */
	public int requestDeviceInfo(final NexoIdentifier identifier) {
		final com.brivibex.elstat.request.Requests.DeviceInfoRequest request = getController().getRequestManager().createRequest(com.brivibex.elstat.request.Requests.DeviceInfoRequest.class);
		getController().getRequestExecutor().execute(new Runnable() {
			@Override
			public void run() {
				NexoDeviceInfo deviceInfo = getSync().getDeviceInfo(identifier);
				if (deviceInfo != null) {
					sendQueued(request, deviceInfo);
				} else {
					sendError(request, new com.brivibex.elstat.request.RequestError(com.brivibex.elstat.request.RequestError.RequestErrorType.NOT_FOUND, identifier));
				}
			}
		});
		return request.getRequestId();
	}

	/**
	 * Blocking access to the stored device infos. Every method is synchronized on this object, so
	 * the BLE, connection and request executors see one consistent map. Unknown identifiers read
	 * as null (or false / 0) and are ignored by the setters, except update, which adds them.
	 */
	public class DeviceInfoControllerSync {

		private DevicesInfoCache loadedCache;

		private DevicesInfoCache getCache() {
			return getController().getCacheManager().getDevicesInfoCache(getController().getCredentialsController().getSync().getUser().getEmail());
		}

		/**
		 * No connection outlives the process, so devices read back from the file start
		 * DISCONNECTED.
		 */
		private Map<String, NexoDeviceInfo> getDeviceMap() {
			DevicesInfoCache cache = getCache();
			NexoDeviceInfoStorage storage = cache.get();
			if (cache != loadedCache) {
				loadedCache = cache;
				for (NexoDeviceInfo deviceInfo : storage.getNexoDeviceInfoMap().values()) {
					deviceInfo.setDeviceState(NexoDeviceInfo.NexoDeviceState.DISCONNECTED);
				}
			}
			return storage.getNexoDeviceInfoMap();
		}

		private NexoDeviceInfo find(NexoIdentifier identifier) {
			return identifier != null ? getDeviceMap().get(identifier.getSerialNumber()) : null;
		}

		private void changed() {
			getCache().scheduleFlush();
		}

		private boolean isActive(NexoDeviceInfo deviceInfo) {
			return deviceInfo.getDeviceState() != null && deviceInfo.getDeviceState() != NexoDeviceInfo.NexoDeviceState.DISCONNECTED
				&& deviceInfo.getDeviceState() != NexoDeviceInfo.NexoDeviceState.SEARCHING;
		}

		public synchronized void save() {
			getCache().persist();
		}

		public synchronized boolean containsDevice(NexoIdentifier identifier) {
			return find(identifier) != null;
		}

		public synchronized NexoDeviceInfo getDeviceInfo(NexoIdentifier identifier) {
			return find(identifier);
		}

		/**
		 * A sighting from a scan: adds the device on its first sighting, then refreshes its
		 * identifier, RSSI, MAC address and last seen time.
		 */
		public synchronized void update(NexoIdentifier identifier, int rssi, String macAddress) {
			NexoDeviceInfo deviceInfo = find(identifier);
			if (deviceInfo == null) {
				deviceInfo = new NexoDeviceInfo(identifier);
				getDeviceMap().put(identifier.getSerialNumber(), deviceInfo);
			} else {
				deviceInfo.setNexoIdentifier(identifier);
			}
			deviceInfo.setRssi(NexoDeviceInfo.createShortExpiring(rssi));
			deviceInfo.setMacAddress(NexoDeviceInfo.createDefaultExpiring(macAddress));
			deviceInfo.setLastSeenTime(new Date());
			changed();
		}

		public synchronized void updateLastSeen(NexoIdentifier identifier) {
			NexoDeviceInfo deviceInfo = find(identifier);
			if (deviceInfo != null) {
				deviceInfo.setLastSeenTime(new Date());
			}
		}

		/**
		 * The device whose serial number ends with the given partial identifier, or null.
		 */
		public synchronized NexoDeviceInfo findMatching(NexoIdentifier partialIdentifier) {
			for (NexoDeviceInfo deviceInfo : getDeviceMap().values()) {
				if (deviceInfo.getNexoIdentifier().convertToPartial().equals(partialIdentifier.convertToPartial())) {
					return deviceInfo;
				}
			}
			return null;
		}

		/**
		 * Matches the last MAC address known for each device, ignoring case.
		 */
		public synchronized NexoIdentifier findIdentifierByAddress(String macAddress) {
			for (NexoDeviceInfo deviceInfo : getDeviceMap().values()) {
				if (deviceInfo.getMacAddress() != null && macAddress != null && macAddress.equalsIgnoreCase(deviceInfo.getMacAddress().getLastKnownValue())) {
					return deviceInfo.getNexoIdentifier();
				}
			}
			return null;
		}

		public synchronized List<NexoDeviceInfo> getAllDevices() {
			return new ArrayList<>(getDeviceMap().values());
		}

		/**
		 * Devices seen within BLE_DISCOVERED_DEVICES_MAX_AGE_SECONDS, and devices still in use.
		 */
		public synchronized List<NexoDeviceInfo> getDiscoveredDevices() {
			long maxAgeMillis = getResources().getInteger(R.integer.BLE_DISCOVERED_DEVICES_MAX_AGE_SECONDS) * 1000L;
			List<NexoDeviceInfo> devices = new ArrayList<>();
			for (NexoDeviceInfo deviceInfo : getDeviceMap().values()) {
				if (isActive(deviceInfo) || (deviceInfo.getLastSeenTime() != null && System.currentTimeMillis() - deviceInfo.getLastSeenTime().getTime() <= maxAgeMillis)) {
					devices.add(deviceInfo);
				}
			}
			return devices;
		}

		/**
		 * Devices neither DISCONNECTED nor SEARCHING.
		 */
		public synchronized List<NexoDeviceInfo> getActiveDevices() {
			List<NexoDeviceInfo> devices = new ArrayList<>();
			for (NexoDeviceInfo deviceInfo : getDeviceMap().values()) {
				if (isActive(deviceInfo)) {
					devices.add(deviceInfo);
				}
			}
			return devices;
		}

		public synchronized NexoDeviceInfo.NexoDeviceState getDeviceState(NexoIdentifier identifier) {
			NexoDeviceInfo deviceInfo = find(identifier);
			return deviceInfo != null ? deviceInfo.getDeviceState() : null;
		}

		public synchronized void setDeviceState(NexoIdentifier identifier, NexoDeviceInfo.NexoDeviceState deviceState) {
			NexoDeviceInfo deviceInfo = find(identifier);
			if (deviceInfo != null) {
				deviceInfo.setDeviceState(deviceState);
			}
		}

		/**
		 * The connection's per-link flags end with it.
		 */
		public synchronized void onDisconnected(NexoIdentifier identifier) {
			NexoDeviceInfo deviceInfo = find(identifier);
			if (deviceInfo != null) {
				deviceInfo.setShouldExtendTimeout(false);
				deviceInfo.setConnectedForIdentification(false);
				changed();
			}
		}

		/**
		 * A connection not kept alive serves only to identify the device.
		 */
		public synchronized void setKeepAlive(NexoIdentifier identifier, boolean keepAlive) {
			NexoDeviceInfo deviceInfo = find(identifier);
			if (deviceInfo != null) {
				deviceInfo.setConnectedForIdentification(!keepAlive);
			}
		}

		public synchronized void setExtendTimeout(NexoIdentifier identifier, boolean extendTimeout) {
			NexoDeviceInfo deviceInfo = find(identifier);
			if (deviceInfo != null) {
				deviceInfo.setShouldExtendTimeout(extendTimeout);
			}
		}

		/**
		 * The last RSSI recorded for the device, even an expired one; 0 when none.
		 */
		public synchronized int getRecordedRssi(NexoIdentifier identifier) {
			NexoDeviceInfo deviceInfo = find(identifier);
			if (deviceInfo == null || deviceInfo.getRssi() == null || deviceInfo.getRssi().getLastKnownValue() == null) {
				return 0;
			}
			return deviceInfo.getRssi().getLastKnownValue();
		}

		public synchronized void setRssi(NexoIdentifier identifier, int rssi) {
			NexoDeviceInfo deviceInfo = find(identifier);
			if (deviceInfo != null) {
				deviceInfo.setRssi(NexoDeviceInfo.createShortExpiring(rssi));
			}
		}

		/**
		 * The record is kept on the device info of its identifier.
		 */
		public synchronized void addConnectionAttempt(ConnectionAttemptRecord record) {
			NexoDeviceInfo deviceInfo = find(record.getNexoIdentifier());
			if (deviceInfo != null) {
				deviceInfo.getConnectionAttemptRecords().add(record);
				changed();
			}
		}

		/**
		 * Counts the failed attempts since the last successful one; a null reason counts every
		 * failure.
		 */
		private int countFailures(NexoIdentifier identifier, ConnectionAttemptRecord.ConnectionErrorReason reason) {
			NexoDeviceInfo deviceInfo = find(identifier);
			int count = 0;
			if (deviceInfo != null) {
				List<ConnectionAttemptRecord> records = deviceInfo.getConnectionAttemptRecords();
				for (int i = records.size() - 1; i >= 0 && !records.get(i).isSuccess(); i--) {
					if (reason == null || records.get(i).getErrorReason() == reason) {
						count++;
					}
				}
			}
			return count;
		}

		public synchronized boolean hasFailedAttempts(NexoIdentifier identifier, int count) {
			return countFailures(identifier, null) >= count;
		}

		public synchronized boolean hasTimedOutAttempts(NexoIdentifier identifier, int count) {
			return countFailures(identifier, ConnectionAttemptRecord.ConnectionErrorReason.TIMEOUT) >= count;
		}

		public synchronized boolean hasDisconnectedAttempts(NexoIdentifier identifier, int count) {
			return countFailures(identifier, ConnectionAttemptRecord.ConnectionErrorReason.BT_ERROR) >= count;
		}

		/**
		 * The MAC address to connect to, or null when none is known or it has expired.
		 */
		public synchronized String getMacAddress(NexoIdentifier identifier) {
			NexoDeviceInfo deviceInfo = find(identifier);
			return deviceInfo != null ? ExpiringData.getValueOrNull(deviceInfo.getMacAddress()) : null;
		}

		public synchronized void clearMacAddress(NexoIdentifier identifier) {
			NexoDeviceInfo deviceInfo = find(identifier);
			if (deviceInfo != null) {
				deviceInfo.setMacAddress(null);
			}
		}

		public synchronized String getFirmwareVersion(NexoIdentifier identifier) {
			NexoDeviceInfo deviceInfo = find(identifier);
			return deviceInfo != null ? deviceInfo.getFirmwareVersion() : null;
		}

		public synchronized void setFirmwareVersion(NexoIdentifier identifier, String firmwareVersion) {
			NexoDeviceInfo deviceInfo = find(identifier);
			if (deviceInfo != null) {
				deviceInfo.setFirmwareVersion(firmwareVersion);
				changed();
			}
		}

		public synchronized void setBluetoothFirmwareVersion(NexoIdentifier identifier, BluetoothFirmwareVersion firmwareVersion) {
			NexoDeviceInfo deviceInfo = find(identifier);
			if (deviceInfo != null) {
				deviceInfo.setBluetoothFirmwareVersion(firmwareVersion);
				changed();
			}
		}

		public synchronized void setAccessDenied(NexoIdentifier identifier, boolean accessDenied) {
			NexoDeviceInfo deviceInfo = find(identifier);
			if (deviceInfo != null) {
				deviceInfo.setUnauthorizedAccess(NexoDeviceInfo.createDefaultExpiring(accessDenied));
				changed();
			}
		}

		public synchronized CommissioningType getCommissioningType(NexoIdentifier identifier) {
			NexoDeviceInfo deviceInfo = find(identifier);
			return deviceInfo != null ? ExpiringData.getValueOrNull(deviceInfo.getCommissioningType()) : null;
		}

		public synchronized void setCommissioningType(NexoIdentifier identifier, CommissioningType commissioningType) {
			NexoDeviceInfo deviceInfo = find(identifier);
			if (deviceInfo != null) {
				deviceInfo.setCommissioningType(NexoDeviceInfo.createDefaultExpiring(commissioningType));
				changed();
			}
		}

		public synchronized void setAssetId(NexoIdentifier identifier, String assetId) {
			NexoDeviceInfo deviceInfo = find(identifier);
			if (deviceInfo != null) {
				deviceInfo.setAssetId(NexoDeviceInfo.createDefaultExpiring(assetId));
				changed();
			}
		}

		public synchronized void setCustomerId(NexoIdentifier identifier, int customerId) {
			NexoDeviceInfo deviceInfo = find(identifier);
			if (deviceInfo != null) {
				deviceInfo.setAssetOwnerId(NexoDeviceInfo.createDefaultExpiring(customerId));
				changed();
			}
		}

		/**
		 * Asset id and commissioning type as read from the device: marker 35 is written for
		 * PARTIAL_OEM and 38 for FULL_OEM, any other marker comes with the store form.
		 */
		public synchronized void setAssetData(NexoIdentifier identifier, String assetId, byte commissioningTypeMarker) {
			setAssetId(identifier, assetId);
			setCommissioningType(identifier, commissioningTypeMarker == 35 ? CommissioningType.PARTIAL_OEM
				: commissioningTypeMarker == 38 ? CommissioningType.FULL_OEM : CommissioningType.FULL_OEM_AND_STORE);
		}

		public synchronized void setNodeState(NexoIdentifier identifier, NodeState nodeState) {
			NexoDeviceInfo deviceInfo = find(identifier);
			if (deviceInfo != null) {
				deviceInfo.setNodeState(NexoDeviceInfo.createDefaultExpiring(nodeState));
			}
		}

		/**
		 * The three limits read at connection, in Celsius, in the order the device parameters
		 * 11, 21 and 22 are read.
		 */
		public synchronized void setTemperatureLimits(NexoIdentifier identifier, float upperLimit, float lowerLimit, float returnLimit) {
			NexoDeviceInfo deviceInfo = find(identifier);
			if (deviceInfo != null) {
				deviceInfo.setLastNumberValueForBuzzerDurationParam(upperLimit);
				deviceInfo.setLastNumberValueForAlarmDelayParam(lowerLimit);
				deviceInfo.setLastNumberValueForRsfTimeParam(returnLimit);
				changed();
			}
		}

		public synchronized NexoDeviceInfo.NexoSyncState getSyncState(NexoIdentifier identifier) {
			NexoDeviceInfo deviceInfo = find(identifier);
			return deviceInfo != null ? ExpiringData.getValueOrNull(deviceInfo.getNexoSyncState()) : null;
		}

		public synchronized void setSyncState(NexoIdentifier identifier, NexoDeviceInfo.NexoSyncState syncState) {
			NexoDeviceInfo deviceInfo = find(identifier);
			if (deviceInfo != null) {
				deviceInfo.setNexoSyncState(NexoDeviceInfo.createDefaultExpiring(syncState));
				changed();
			}
		}

		public synchronized void setLastUpdate(NexoIdentifier identifier, Date lastUpdate) {
			NexoDeviceInfo deviceInfo = find(identifier);
			if (deviceInfo != null) {
				deviceInfo.setLastSensorDataUpdate(lastUpdate);
			}
		}

		public synchronized void setRelayLightState(NexoIdentifier identifier, boolean on) {
			NexoDeviceInfo deviceInfo = find(identifier);
			if (deviceInfo != null) {
				deviceInfo.setLastLightStateOn(on);
			}
		}

		public synchronized void setRelayBuzzerState(NexoIdentifier identifier, boolean on) {
			NexoDeviceInfo deviceInfo = find(identifier);
			if (deviceInfo != null) {
				deviceInfo.setLastBuzzerStateOn(on);
			}
		}

		/**
		 * The period of the last status word read from the device, null before the first one.
		 */
		public synchronized NexoDevicePeriod getDevicePeriod(NexoIdentifier identifier) {
			NexoDeviceInfo deviceInfo = find(identifier);
			return deviceInfo != null ? deviceInfo.getDevicePeriod() : null;
		}

		/**
		 * Stores the status word just read as the device period, obtained now. A fresh status
		 * word also ends any extended timeout.
		 */
		public synchronized NexoDevicePeriod createDevicePeriod(NexoIdentifier identifier, int statusWord) {
			NexoDevicePeriod devicePeriod = new NexoDevicePeriod(statusWord, new Date());
			NexoDeviceInfo deviceInfo = find(identifier);
			if (deviceInfo != null) {
				deviceInfo.setDevicePeriod(devicePeriod);
				deviceInfo.setShouldExtendTimeout(false);
				changed();
			}
			return devicePeriod;
		}

		/**
		 * Devices with a stored device period have been synchronized before.
		 */
		public synchronized boolean hasDeviceData(NexoDeviceInfo deviceInfo) {
			return getDevicePeriod(deviceInfo.getNexoIdentifier()) != null;
		}

		/**
		 * The status word to write back after a restart: the last stored period, or 0.
		 */
		public synchronized int getStatusByte(NexoIdentifier identifier) {
			NexoDevicePeriod devicePeriod = getDevicePeriod(identifier);
			return devicePeriod != null ? devicePeriod.getPeriod() : 0;
		}

		/**
		 * The cloud description of the device: identifier, firmware version and customer asset id.
		 */
		public synchronized NexoController getNexoController(NexoIdentifier identifier) {
			NexoDeviceInfo deviceInfo = find(identifier);
			NexoController nexoController = new NexoController();
			nexoController.setNexoIdentifier(identifier);
			if (deviceInfo != null) {
				nexoController.setFirmwareVersion(deviceInfo.getFirmwareVersion());
				nexoController.setCustomerAssetId(ExpiringData.getValueOrNull(deviceInfo.getAssetId()));
			}
			return nexoController;
		}
	}
}
