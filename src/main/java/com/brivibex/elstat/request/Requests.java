/*
 * Declares the concrete request classes. Each fixes the three value slots of BasicRequest and has
 * no body of its own. Each is a public static nested class with an implicit no-argument
 * constructor, so RequestManager can instantiate it reflectively. The class object also serves as
 * the lookup key in hasRequest and hasRequestInState. A Void slot is never meant to hold data and
 * stays null.
 */
package com.brivibex.elstat.request;

import android.net.Uri;

import com.brivibex.elstat.model.AuthenticatedUser;
import com.brivibex.elstat.model.NexoParameter;
import com.brivibex.elstat.model.UploadFirmwareInfo;
import com.brivibex.elstat.model.commissioning.BeaconConfig;
import com.brivibex.elstat.model.commissioning.CommissioningPackage;
import com.brivibex.elstat.model.commissioning.MetadataInfo;
import com.brivibex.elstat.model.device.DeviceConnectionProgress;
import com.brivibex.elstat.model.device.DeviceTransferProgressInfo;
import com.brivibex.elstat.model.device.NexoDeviceInfo;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.model.history.HistoryDataCollection;
import com.brivibex.elstat.model.location.LocationGeoEvent;
import com.brivibex.elstat.model.service.NexoControllerAssets;
import com.brivibex.elstat.model.service.NexoSensorInfo;
import com.brivibex.elstat.repair.RepairAlarm;

import java.util.List;

@SuppressWarnings("unused")
public final class Requests {

    /**
     * Only the first slot carries data, an AuthenticatedUser.
     */
    public static class AuthenticateRequest extends
            BasicRequest<AuthenticatedUser, Void, Void> {
    }

    /**
     * The first slot holds the Boolean answer and the second an AuthenticatedUser.
     */
    public static class IsAuthenticatedRequest extends
            BasicRequest<Boolean, AuthenticatedUser, Void> {
    }

    public static class ResetPasswordRequest extends
            BasicRequest<Boolean, Void, Void> {
    }

    public static class LogoutRequest extends
            BasicRequest<AuthenticatedUser, Void, Void> {
    }

    public static class GetUserDetailsRequest extends
            BasicRequest<AuthenticatedUser, Void, Void> {
    }

    /**
     * DiscoveredDevicesRequest below has the same slot layout. Only the class distinguishes the
     * two in lookups.
     */
    public static class DiscoverDevicesRequest extends
            BasicRequest<List<NexoDeviceInfo>, Void, Void> {
    }

    public static class DiscoveredDevicesRequest extends
            BasicRequest<List<NexoDeviceInfo>, Void, Void> {
    }

    /**
     * All three slots are used: connection progress, the device info, and a list of repair alarms.
     */
    public static class ConnectDeviceRequest extends
            BasicRequest<DeviceConnectionProgress, NexoDeviceInfo, List<RepairAlarm>> {
    }

    public static class DeviceInfoRequest extends
            BasicRequest<NexoDeviceInfo, Void, Void> {
    }

    /**
     * A parameter list plus two Integer slots. NexoParameterRequest has the same layout with a
     * single parameter.
     */
    public static class NexoParameterListRequest extends
            BasicRequest<List<NexoParameter>, Integer, Integer> {
    }

    public static class NexoParameterRequest extends
            BasicRequest<NexoParameter, Integer, Integer> {
    }

    public static class UpdateNexoParameterListRequest extends
            BasicRequest<Integer, Void, Void> {
    }

    /**
     * The first slot holds sensor info and the second the controller assets.
     */
    public static class UpdateDeviceSensorDataRequest extends
            BasicRequest<NexoSensorInfo, NexoControllerAssets, Void> {
    }

    /**
     * The five relay requests share the Boolean, Void, Void layout. They are separate classes so
     * hasRequest can tell them apart.
     */
    public static class SetRelayLightRequest extends
            BasicRequest<Boolean, Void, Void> {
    }

    public static class SetRelayCompressorRequest extends
            BasicRequest<Boolean, Void, Void> {
    }

    public static class SetRelayFanRequest extends
            BasicRequest<Boolean, Void, Void> {
    }

    public static class SetRelayHeaterRequest extends
            BasicRequest<Boolean, Void, Void> {
    }

    public static class SetRelayBuzzerRequest extends
            BasicRequest<Boolean, Void, Void> {
    }

    public static class DataDownloadRequest extends
            BasicRequest<DeviceTransferProgressInfo, Void, Void> {
    }

    /**
     * Firmware info, then a Boolean, then an Integer.
     */
    public static class UploadFirmwareRequest extends
            BasicRequest<UploadFirmwareInfo, Boolean, Integer> {
    }

    public static class FirmwareApplyRequest extends
            BasicRequest<Boolean, Void, Void> {
    }

    /**
     * A Uri first and a String second; LocationEventsLogForEmailRequest has the same layout.
     */
    public static class BleLogForEmailRequest extends
            BasicRequest<Uri, String, Void> {
    }

    public static class SaveBleLogOnDiskRequest extends
            BasicRequest<String, Void, Void> {
    }

    public static class LocationEventsLogForEmailRequest extends
            BasicRequest<Uri, String, Void> {
    }

    public static class SaveLocationEventsOnDiskRequest extends
            BasicRequest<String, Void, Void> {
    }

    /**
     * Two Integer slots; the third is unused.
     */
    public static class BluetoothRecoveryRequest extends
            BasicRequest<Integer, Integer, Void> {
    }

    /**
     * All slots are Void, so this request conveys only its state and error.
     */
    public static class BluetoothConnectRequest extends
            BasicRequest<Void, Void, Void> {
    }

    public static class CommissioningPackageRequest extends
            BasicRequest<CommissioningPackage, Boolean, Void> {
    }

    /**
     * Like BluetoothConnectRequest, this request carries only its state and error.
     */
    public static class CommissioningPackageRequestCacheUpdate extends
            BasicRequest<Void, Void, Void> {
    }

    /**
     * Progress info sits in the third slot here but in the second for DecommissioningRequest. Code
     * reading slots by position must follow each class's layout.
     */
    public static class CommissioningRequest extends
            BasicRequest<NexoIdentifier, Integer, DeviceTransferProgressInfo> {
    }

    public static class DecommissioningRequest extends
            BasicRequest<Integer, DeviceTransferProgressInfo, Void> {
    }

    public static class StoreParamsInDecommissionConfigRequest extends
            BasicRequest<DeviceTransferProgressInfo, Void, Void> {
    }

    /**
     * A BeaconConfig, a Byte and an Integer.
     */
    public static class ExtraServiceDataRequest extends
            BasicRequest<BeaconConfig, Byte, Integer> {
    }

    public static class SetExtraServiceDataRequest extends
            BasicRequest<Boolean, Void, Void> {
    }

    /**
     * The device identifier comes first and its LocationGeoEvent second.
     */
    public static class BestGeoLocationRequest extends
            BasicRequest<NexoIdentifier, LocationGeoEvent, Void> {
    }

    public static class NodeStateRequest extends
            BasicRequest<NexoDeviceInfo, Void, Void> {
    }

    public static class ForceCloudUploadRequest extends
            BasicRequest<Boolean, Void, Void> {
    }

    /**
     * The history collection is first, with its transfer progress in the second slot.
     */
    public static class HistoryDataRequest extends
            BasicRequest<HistoryDataCollection, DeviceTransferProgressInfo, Void> {
    }

    public static class SetNexoParameterRequest extends
            BasicRequest<Boolean, Void, Void> {
    }

    public static class CheckAlarmActiveRequest extends
            BasicRequest<Boolean, Void, Void> {
    }

    public static class RefreshAlarmsRequest extends
            BasicRequest<List<RepairAlarm>, Void, Void> {
    }

    /**
     * A device identifier first, a Boolean second.
     */
    public static class BackgroundUpgradeFirmwareStepRequest extends
            BasicRequest<NexoIdentifier, Boolean, Void> {
    }

    /**
     * A list of MetadataInfo; UpdateMetadataRequest below holds a single one.
     */
    public static class MetadataByAssetIdsRequest extends
            BasicRequest<List<MetadataInfo>, Void, Void> {
    }

    public static class UpdateMetadataRequest extends
            BasicRequest<MetadataInfo, Void, Void> {
    }

}
