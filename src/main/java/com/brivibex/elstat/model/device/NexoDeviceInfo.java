/*
 * Holds what the app tracks about one Nexo device: its identifier, commissioning and asset data,
 * connection state, signal strength, firmware upgrade progress and the last values used for some
 * device parameters. Many fields are ExpiringData wrappers built through the create*Expiring
 * factories with a one-hour, thirty-second or caller-chosen lifetime. The commissioning predicates
 * unwrap these with ExpiringData.getValueOrNull and decide what the app may do next.
 * setDeviceState also resets the identification flag for some states, so the order of setter calls
 * matters. The Parcel annotation ties the class to NexoDeviceInfo$$Parcelable, and JsonIgnore
 * keeps the derived predicates out of Jackson's output.
 */
package com.brivibex.elstat.model.device;

import com.brivibex.elstat.model.BluetoothFirmwareVersion;
import com.brivibex.elstat.model.NodeState;
import com.brivibex.elstat.model.commissioning.BeaconConfig;
import com.brivibex.elstat.model.commissioning.CommissioningType;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import org.parceler.Parcel;

@Parcel
public class NexoDeviceInfo {

	/**
	 * Not stored as a field here; getNexoType reads it from the NexoIdentifier.
	 */
	@Parcel
	public enum NexoType {
		CMS_100,
		EMS_100,
		CMS_200,
		NEXO_NODE,
		NEXO_THERMOSTAT,
		NEXO_BEACON
	}

	@Parcel
	public enum NexoSyncState {
		SYNCED,
		UNSYNCED
	}

	/**
	 * A new instance starts as DISCONNECTED through the field initializer.
	 */
	@Parcel
	public enum NexoDeviceState {
		SEARCHING,
		DISCONNECTED,
		CONNECTING,
		CONNECTED,
		SYNCING,
		RESTARTING,
		AUTO_COMMISSIONING
	}

	/**
	 * 60 × 60 × 1000 = 3,600,000, one hour if the value is read as milliseconds.
	 */
	private static final long DEFAULT_RECORDS_EXPIRATION_TIME = 60 * 60 * 1000;

	/**
	 * 30 × 1000 = 30,000, thirty seconds in the same unit.
	 */
	private static final long SHORT_RECORDS_EXIRATION_TIME = 30 * 1000;

	public static <T> ExpiringData<T> createDefaultExpiring(T value) {
		return ExpiringData.createWithExpiration(value, DEFAULT_RECORDS_EXPIRATION_TIME);
	}

	public static <T> ExpiringData<T> createShortExpiring(T value) {
		return ExpiringData.createWithExpiration(value, SHORT_RECORDS_EXIRATION_TIME);
	}

	/**
	 * The lifetime is passed straight through, so it should be in the same unit as the two
	 * constants above.
	 */
	public static <T> ExpiringData<T> createAnyExpiring(T value,
		long expirationTeime) {
		return ExpiringData.createWithExpiration(value, expirationTeime);
	}

	private NexoIdentifier mNexoIdentifier;

	private ExpiringData<NexoSyncState> mNexoSyncState;

	private ExpiringData<CommissioningType> mCommissioningType;

	private ExpiringData<String> mAssetId;

	private ExpiringData<Integer> mAssetOwnerId;

	private String mFirmwareVersion;

	private BluetoothFirmwareVersion mBluetoothFirmwareVersion;

	private Date mLastSensorDataUpdate;

	private BeaconConfig beaconConfig;

	private ExpiringData<Integer> mRssi;

	private ExpiringData<Boolean> mUnauthorizedAccess;

	private ExpiringData<Boolean> mNotificationClosed;

	private ExpiringData<String> mMacAddress;

	private ExpiringData<NodeState> mNodeState;

	private Date mLastSeenTime;

	private boolean mLastLightStateOn;

	private boolean mLastBuzzerStateOn;

	private boolean mForegroundNotificationShowing;

	private boolean mBackgroundNotificationShowing;

	/**
	 * Starts as an empty mutable Guava ArrayList, so the getter returns null only if the setter
	 * was given null.
	 */
	private List<ConnectionAttemptRecord> mConnectionAttemptRecords = Lists.newArrayList();

	/**
	 * The initializer bypasses setDeviceState, so the identification flag is not touched at
	 * construction.
	 */
	private NexoDeviceState mDeviceState = NexoDeviceState.DISCONNECTED;

	private boolean mConnectedForIdentification;

	private float mLastNumberValueForBuzzerDurationParam;

	private float mLastNumberValueForAlarmDelayParam;

	private float mLastNumberValueForRsfTimeParam;

	private boolean mShouldExtendTimeout;

	private String mBackgroundUpgradeFirmwareName;

	private int mBackgroundUpgradeFirmwareCurrentPage;

	private NexoDevicePeriod mDevicePeriod;


	/**
	 * The no-argument constructor is the one NexoDeviceInfo$$Parcelable.read uses before it fills
	 * in every field through the setters.
	 */
	public NexoDeviceInfo() {
		super();
	}

	public NexoDeviceInfo(NexoIdentifier nexoIdentifier) {
		mNexoIdentifier = nexoIdentifier;
	}

	/**
	 * True only when the unwrapped commissioning type is UNCOMMISSIONED and both the asset id and
	 * owner id are present. For example, UNCOMMISSIONED with asset "A1" and owner 7 gives true,
	 * and the same case with no owner gives false.
	 */
	@JsonIgnore
	public boolean needsAutoCommissioning() {
		Integer assetOwnerId = ExpiringData.getValueOrNull(getAssetOwnerId());
		String assetId = ExpiringData.getValueOrNull(getAssetId());
		return ExpiringData.getValueOrNull(getCommissioningType()) == CommissioningType.UNCOMMISSIONED
				&& (assetId != null && assetOwnerId != null);
	}

	/**
	 * The commissioning type plays no part here; an owner id of null or 0 together with any asset
	 * id gives true. For example, owner 0 and asset "A1" gives true, and owner 7 gives false.
	 */
	@JsonIgnore
	public boolean needsCommissioningUpdate() {
		Integer assetOwnerId = ExpiringData.getValueOrNull(getAssetOwnerId());
		return (assetOwnerId == null || assetOwnerId.intValue() == 0) && ExpiringData.getValueOrNull(getAssetId()) != null;
	}

	@JsonIgnore
	public boolean isUncommissioned() {
		return ExpiringData.getValueOrNull(getCommissioningType()) == CommissioningType.UNCOMMISSIONED;
	}

	/**
	 * Only FULL_OEM, FULL_OEM_AND_STORE, IN_STORE and PARTIAL_OEM count; null, UNCOMMISSIONED and
	 * any other type give false.
	 */
	@JsonIgnore
	public boolean isCommissioned() {
		final CommissioningType commissioningType = ExpiringData.getValueOrNull(getCommissioningType());
		return (commissioningType == CommissioningType.FULL_OEM
				|| commissioningType == CommissioningType.FULL_OEM_AND_STORE
				|| commissioningType == CommissioningType.IN_STORE
				|| commissioningType == CommissioningType.PARTIAL_OEM);
	}

	/**
	 * Stricter than canSyncData, because FULL_OEM is also excluded. IN_STORE and
	 * FULL_OEM_AND_STORE pass, while null fails.
	 */
	@JsonIgnore
	public boolean canSendLocationEvents() {
		final CommissioningType commissioningType = ExpiringData.getValueOrNull(getCommissioningType());
		return commissioningType != null && commissioningType != CommissioningType.UNCOMMISSIONED
				&& commissioningType != CommissioningType.PARTIAL_OEM
				&& commissioningType != CommissioningType.FULL_OEM;
	}

	/**
	 * Uses the same exclusions as canSyncData, but a missing commissioning type counts as allowed
	 * here.
	 */
	@JsonIgnore
	public boolean canAutoSync() {
		final CommissioningType commissioningType = ExpiringData.getValueOrNull(getCommissioningType());
		return (commissioningType != CommissioningType.UNCOMMISSIONED
				&& commissioningType != CommissioningType.PARTIAL_OEM);
	}

	/**
	 * Requires a non-null type other than UNCOMMISSIONED or PARTIAL_OEM; canDisplayAssetId applies
	 * the same rule.
	 */
	@JsonIgnore
	public boolean canSyncData() {
		final CommissioningType commissioningType = ExpiringData.getValueOrNull(getCommissioningType());
		return commissioningType != null && commissioningType != CommissioningType.UNCOMMISSIONED
				&& commissioningType != CommissioningType.PARTIAL_OEM;
	}

	@JsonIgnore
	public boolean canDisplayAssetId() {
		final CommissioningType commissioningType = ExpiringData.getValueOrNull(getCommissioningType());
		return commissioningType != null && commissioningType != CommissioningType.UNCOMMISSIONED
				&& commissioningType != CommissioningType.PARTIAL_OEM;
	}

	public NexoIdentifier getNexoIdentifier() {
		return mNexoIdentifier;
	}

	public void setNexoIdentifier(NexoIdentifier nexoIdentifier) {
		mNexoIdentifier = nexoIdentifier;
	}

	public boolean isBackgroundNotificationShowing() {
		return mBackgroundNotificationShowing;
	}

	public void setBackgroundNotificationShowing(
		boolean backgroundNotificationShowing) {
		mBackgroundNotificationShowing = backgroundNotificationShowing;
	}

	public boolean isForegroundNotificationShowing() {
		return mForegroundNotificationShowing;
	}

	public void setForegroundNotificationShowing(
		boolean foregroundNotificationShowing) {
		mForegroundNotificationShowing = foregroundNotificationShowing;
	}

	public ExpiringData<Boolean> getUnauthorizedAccess() {
		return mUnauthorizedAccess;
	}

	public void setUnauthorizedAccess(
		ExpiringData<Boolean> unauthorizedAccess) {
		mUnauthorizedAccess = unauthorizedAccess;
	}

	public ExpiringData<Boolean> getNotificationClosed() {
		return mNotificationClosed;
	}

	public void setNotificationClosed(
		ExpiringData<Boolean> notificationClosed) {
		mNotificationClosed = notificationClosed;
	}

	public ExpiringData<CommissioningType> getCommissioningType() {
		return mCommissioningType;
	}

	public void setCommissioningType(
		ExpiringData<CommissioningType> commissioningType) {
		mCommissioningType = commissioningType;
	}

	public ExpiringData<String> getAssetId() {
		return mAssetId;
	}

	public void setAssetId(ExpiringData<String> assetId) {
		mAssetId = assetId;
	}

	public ExpiringData<Integer> getAssetOwnerId() {
		return mAssetOwnerId;
	}

	public void setAssetOwnerId(ExpiringData<Integer> assetOwnerId) {
		mAssetOwnerId = assetOwnerId;
	}

	public String getFirmwareVersion() {
		return mFirmwareVersion;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		mFirmwareVersion = firmwareVersion;
	}

	public BluetoothFirmwareVersion getBluetoothFirmwareVersion() {

		return mBluetoothFirmwareVersion;
	}

	public void setBluetoothFirmwareVersion(BluetoothFirmwareVersion firmwareVersion) {
		mBluetoothFirmwareVersion = firmwareVersion;
	}

	public ExpiringData<Integer> getRssi() {
		return mRssi;
	}

	public void setRssi(ExpiringData<Integer> rssi) {
		mRssi = rssi;
	}

	public ExpiringData<NexoSyncState> getNexoSyncState() {
		return mNexoSyncState;
	}

	public void setNexoSyncState(
		ExpiringData<NexoSyncState> nexoSyncState) {
		mNexoSyncState = nexoSyncState;
	}

	public BeaconConfig getBeaconConfig() {
		return beaconConfig;
	}

	public void setBeaconConfig(BeaconConfig beaconConfig) {
		this.beaconConfig = beaconConfig;
	}

	public ExpiringData<String> getMacAddress() {
		return mMacAddress;
	}

	public void setMacAddress(ExpiringData<String> macAddress) {
		mMacAddress = macAddress;
	}

	public Date getLastSensorDataUpdate() {
		return mLastSensorDataUpdate;
	}

	public void setLastSensorDataUpdate(Date lastSensorDataUpdate) {
		mLastSensorDataUpdate = lastSensorDataUpdate;
	}

	public NexoDevicePeriod getDevicePeriod() {
		return mDevicePeriod;
	}

	public void setDevicePeriod(NexoDevicePeriod devicePeriod) {
		mDevicePeriod = devicePeriod;
	}

	public ExpiringData<NodeState> getNodeState() {
		return mNodeState;
	}

	public void setNodeState(ExpiringData<NodeState> nodeState) {
		mNodeState = nodeState;
	}

	public NexoDeviceState getDeviceState() {
		return mDeviceState;
	}

	/**
	 * Setting null, DISCONNECTED, RESTARTING or SYNCING clears the identification flag. SEARCHING,
	 * CONNECTING, CONNECTED and AUTO_COMMISSIONING leave it as it was, so set the state before
	 * setting the flag if the flag must survive.
	 */
	public void setDeviceState(NexoDeviceState deviceState) {
		mDeviceState = deviceState;
		if (mDeviceState == null || mDeviceState == NexoDeviceState.DISCONNECTED
				|| mDeviceState == NexoDeviceState.RESTARTING || mDeviceState == NexoDeviceState.SYNCING) {
			mConnectedForIdentification = false;
		}
	}

	/**
	 * Returns null when no identifier is set, rather than throwing.
	 */
	public NexoType getNexoType() {
		return mNexoIdentifier != null ? mNexoIdentifier.getNexoType() : null;
	}

	public Date getLastSeenTime() {
		return mLastSeenTime;
	}

	public void setLastSeenTime(Date lastSeenTime) {
		mLastSeenTime = lastSeenTime;
	}

	public boolean isLastLightStateOn() {
		return mLastLightStateOn;
	}

	public void setLastLightStateOn(boolean lastLightStateOn) {
		mLastLightStateOn = lastLightStateOn;
	}

	public boolean isLastBuzzerStateOn() {
		return mLastBuzzerStateOn;
	}

	public void setLastBuzzerStateOn(boolean lastBuzzerStateOn) {
		mLastBuzzerStateOn = lastBuzzerStateOn;
	}

	public boolean isConnectedForIdentification() {
		return mConnectedForIdentification;
	}

	/**
	 * Nothing checks the current state here, so a later setDeviceState call may clear the flag
	 * again.
	 */
	public void setConnectedForIdentification(boolean connectedForIdentification) {
		mConnectedForIdentification = connectedForIdentification;
	}

	public float getLastNumberValueForBuzzerDurationParam() {
		return mLastNumberValueForBuzzerDurationParam;
	}

	public void setLastNumberValueForBuzzerDurationParam(float lastNumberValueForBuzzerDurationParam) {
		mLastNumberValueForBuzzerDurationParam = lastNumberValueForBuzzerDurationParam;
	}

	public float getLastNumberValueForAlarmDelayParam() {
		return mLastNumberValueForAlarmDelayParam;
	}

	public void setLastNumberValueForAlarmDelayParam(float lastNumberValueForAlarmDelayParam) {
		mLastNumberValueForAlarmDelayParam = lastNumberValueForAlarmDelayParam;
	}

	public float getLastNumberValueForRsfTimeParam() {
		return mLastNumberValueForRsfTimeParam;
	}

	public void setLastNumberValueForRsfTimeParam(float lastNumberValueForRsfTimeParam) {
		mLastNumberValueForRsfTimeParam = lastNumberValueForRsfTimeParam;
	}

	public String getBackgroundUpgradeFirmwareName() {
		return mBackgroundUpgradeFirmwareName;
	}

	public void setBackgroundUpgradeFirmwareName(String backgroundUpgradeFirmwareName) {
		mBackgroundUpgradeFirmwareName = backgroundUpgradeFirmwareName;
	}

	public int getBackgroundUpgradeFirmwareCurrentPage() {
		return mBackgroundUpgradeFirmwareCurrentPage;
	}

	public void setBackgroundUpgradeFirmwareCurrentPage(int backgroundUpgradeFirmwareCurrentPage) {
		mBackgroundUpgradeFirmwareCurrentPage = backgroundUpgradeFirmwareCurrentPage;
	}

	public boolean isShouldExtendTimeout() {
		return mShouldExtendTimeout;
	}

	public void setShouldExtendTimeout(boolean shouldExtendTimeout) {
		mShouldExtendTimeout = shouldExtendTimeout;
	}

	public List<ConnectionAttemptRecord> getConnectionAttemptRecords() {
		return mConnectionAttemptRecords;
	}

	public void setConnectionAttemptRecords(List<ConnectionAttemptRecord> connectionAttemptRecords) {
		mConnectionAttemptRecords = connectionAttemptRecords;
	}

	/**
	 * Returns 0 when there is no RSSI wrapper or its value is null, and otherwise the mapped
	 * level.
	 */
	public int getSignalStrength() {
		if (mRssi != null && mRssi.getValue() != null) {
			return rssiToSingalLevel(mRssi.getValue().intValue());
		}
		return 0;
	}

	public static int rssiToSingalLevel(int rssi) {
		// Maps an RSSI value in dBm to a signal level from 1 to 5, or 0 when out of range
		if (rssi < 0 && rssi >= -170) {
			// Worked values: -120 gives 1, -80 gives 2, -73 gives 3, -70 gives 4, and both -60 and
			// -40 give 5. An RSSI of 0, any positive value or anything below -170 gives 0.
			if (rssi < -100) {
				return 1;
			} else if (rssi < -75) {
				return 2;
			} else if (rssi < -72) {
				return 3;
			} else if (rssi < -65) {
				return 4;
			} else if (rssi < -50) {
				return 5;
			} else {
				return 5;
			}
		} else {
			return 0;
		}
	}

	/**
	 * Expects the identifier to be set, because unlike getNexoType it calls the identifier without
	 * a null check.
	 */
	public boolean isDeviceBeacon() {
		return getNexoIdentifier().getNexoType() == NexoType.NEXO_BEACON;
	}

}
