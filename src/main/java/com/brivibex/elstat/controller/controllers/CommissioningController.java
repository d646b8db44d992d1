/*
 * Drives commissioning, decommissioning, metadata updates and node-state polling for BLE devices,
 * and encodes and decodes the asset data block stored on a device. Each public request method
 * creates a request object, runs its work on an executor (the config executor, the BLE executor or
 * a per-device executor), reports progress through send, ends with sendQueued or sendError, and
 * returns the request id at once. The inner sync class does the blocking work and wraps two
 * per-user caches: commissioning packages keyed by customer id, and decommissioning configs keyed
 * by customer asset id. Commissioning and decommissioning run as numbered steps, and every
 * progress report carries the step index.
 */
package com.brivibex.elstat.controller.controllers;

import android.util.Pair;
import android.util.SparseArray;

import com.brivibex.elstat.ble.NexoBleError;
import com.brivibex.elstat.ble.NexoParameterReader;
import com.brivibex.elstat.ble.command.NexoProcedureCommand;
import com.brivibex.elstat.controller.BasicController;
import com.brivibex.elstat.controller.Controller;
import com.brivibex.elstat.controller.controllers.device.DeviceDataController;
import com.brivibex.elstat.controller.controllers.device.DeviceTransferProgressListener;
import com.brivibex.elstat.controller.controllers.device.DeviceTransferProgressProcessor;
import com.brivibex.elstat.controller.controllers.device.ExecutionProgressListener;
import com.brivibex.elstat.controller.controllers.device.ExecutionProgressWithStepsListener;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.NexoParameter;
import com.brivibex.elstat.model.NodeState;
import com.brivibex.elstat.model.cloud.NexoController;
import com.brivibex.elstat.model.cloud.ParameterValue;
import com.brivibex.elstat.model.cloud.SyncStats;
import com.brivibex.elstat.model.commissioning.AssetData;
import com.brivibex.elstat.model.commissioning.CommissioningConfig;
import com.brivibex.elstat.model.commissioning.CommissioningPackage;
import com.brivibex.elstat.model.commissioning.CommissioningPackageBundle;
import com.brivibex.elstat.model.commissioning.CommissioningType;
import com.brivibex.elstat.model.commissioning.DecommissionConfigStorage;
import com.brivibex.elstat.model.commissioning.DecommissioningConfig;
import com.brivibex.elstat.model.commissioning.MetadataInfo;
import com.brivibex.elstat.model.device.DeviceTransferProgressInfo;
import com.brivibex.elstat.model.device.ExpiringData;
import com.brivibex.elstat.model.device.NexoDeviceInfo;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.request.RequestError;
import com.brivibex.elstat.request.Requests;
import com.google.common.collect.Lists;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Uses BasicController's getController, getResources, send, sendQueued and sendError throughout;
 * all device access goes through the BLE procedures manager and all cloud access through the cloud
 * API manager.
 */
public class CommissioningController extends BasicController {

    /**
     * The single sync helper, created in the constructor; the request methods reach every blocking
     * operation through getSync.
     */
    private CommissioningControllerSync mSync;

    /**
     * Byte widths of the asset data fields, read from integer resources when the instance is
     * built. buildAssetData sizes its buffer from their sum and the parse methods derive every
     * offset from them, so changing one resource changes the layout written to and read from
     * devices.
     */
    private final int mDelimeterByteCount = getResources().getInteger(R.integer.CONFIG_ASSET_DATA_DELIMETER_BYTE_COUNT);
    private final int mIdByteCount = getResources().getInteger(R.integer.CONFIG_ASSET_DATA_ID_BYTE_COUNT);
    private final int mIdLeadingZerosByteCount = getResources().getInteger(R.integer.CONFIG_ASSET_DATA_ID_LEADING_ZEROS_BYTE_COUNT);
    private final int mOwnerIdByteCount = getResources().getInteger(R.integer.CONFIG_ASSET_DATA_OWNER_ID_BYTE_COUNT);

    public CommissioningController(final Controller controller) {
        super(controller);
        mSync = new CommissioningControllerSync();
    }

    public CommissioningControllerSync getSync() {
        return mSync;
    }


    /**
     * Fetches the commissioning package for the logged-in user's customer. The last result
     * argument flags freshness: it is true when a package was found and either no refresh was
     * asked for or the cached bundle was saved within the fresh-expiration window.
     */
    public int requestCommissioningPackage(final boolean refresh, final boolean shortTimeout, final boolean failOnError) {
        final Requests.CommissioningPackageRequest request = getController().getRequestManager().createRequest(Requests.CommissioningPackageRequest.class);

        getController().getConfigRequestExecutor().execute(new Runnable() {
            @Override
            public void run() {
                send(request);

                try {
                    // If the refresh fails and failOnError is false, the package comes from cache
                    // with its old save date. In that case it is returned but can be marked not
                    // fresh.
                    final CommissioningPackage commissioningPackage = getSync().getCommissioningPackage(refresh, shortTimeout, failOnError);
                    // Example: refresh true, cloud call fails, failOnError false, cached bundle
                    // saved well before the fresh window. The package comes from cache,
                    // isCommissioningPackageFresh returns false, and freshPackage is false.
                    final boolean freshPackage =  commissioningPackage != null && (!refresh ||  getSync().isCommissioningPackageFresh());
                    sendQueued(request, commissioningPackage, freshPackage);
                } catch (RequestError e) {
                    sendError(request, e);
                }
            }
        });

        return request.getRequestId();
    }

    /**
     * Looks up cloud metadata for the serial numbers with the user's token. The cloud result goes
     * to sendQueued unchanged, and any RequestError goes to sendError.
     */
    public int requestMetadataBySerialNumbers(final List<String> serialNumbers) {
        final Requests.MetadataByAssetIdsRequest request = getController().getRequestManager().createRequest(Requests.MetadataByAssetIdsRequest.class);

        getController().getConfigRequestExecutor().execute(new Runnable() {
            @Override
            public void run() {
                send(request);
                try {
                    sendQueued(request, getController().getCloudApiManager().getMetadataBySerialNumbers(
                            getController().getCredentialsController().getSync().getToken(),
                            serialNumbers
                    ));
                } catch (final RequestError e) {
                    sendError(request, e);
                }
            }
        });

        return request.getRequestId();
    }


    /**
     * Updates metadata in the cloud first. Only if the device is known, connected and has a
     * commissioning type does it then write the new asset id and the user's customer id to the
     * device, and mirror them in ownership and device info. The cloud change is not undone when a
     * later step fails, so an error result can follow a successful cloud update.
     */
    public int requestUpdateMetadata(final NexoIdentifier identifier, final MetadataInfo metadataInfo) {
        final Requests.UpdateMetadataRequest request = getController().getRequestManager().createRequest(Requests.UpdateMetadataRequest.class);

        getController().getConfigRequestExecutor().execute(new Runnable() {
            @Override
            public void run() {
                send(request);

                try {
                    getController().getCloudApiManager().updateMetadata(
                            getController().getCredentialsController().getSync().getToken(),
                            metadataInfo
                    );


                    // A missing device info gives NOT_FOUND. Any device state other than CONNECTED
                    // gives BLE_DISCONNECTED.
                    final NexoDeviceInfo deviceInfo = getController().getDeviceInfoController().getSync().getDeviceInfo(identifier);

                    if (deviceInfo != null) {
                        if (deviceInfo.getDeviceState() == NexoDeviceInfo.NexoDeviceState.CONNECTED) {

                            final int customerId = getController().getCredentialsController().getSync().getUser().getCustomerId();
                            // The type comes from the device info's expiring holder. When that
                            // yields null, the device is reported NOT_FOUND and nothing is written
                            // to it.
                            final CommissioningType commissioningType = ExpiringData.getValueOrNull(deviceInfo.getCommissioningType());

                            if (commissioningType != null) {

                                // The device write comes before the local updates, so a BLE
                                // failure here leaves ownership and device info unchanged. The
                                // error is converted with toRequestError for this identifier.
                                getSync().writeAssetData(identifier, metadataInfo.getCustomerAssetId(), customerId, commissioningType);

                                getController().getOwnershipController().getSync().setOwnership(customerId, identifier, metadataInfo.getCustomerAssetId());
                                getController().getDeviceInfoController().getSync().setAssetId(identifier, metadataInfo.getCustomerAssetId());
                                getController().getDeviceInfoController().getSync().setCustomerId(identifier, customerId);
                                getController().getDeviceInfoController().getSync().setCommissioningType(identifier, commissioningType);

                                sendQueued(request, metadataInfo);
                            } else {
                                sendError(request, new RequestError(RequestError.RequestErrorType.NOT_FOUND, identifier));
                            }
                        } else {
                            sendError(request, new RequestError(RequestError.RequestErrorType.BLE_DISCONNECTED, identifier));
                        }
                    } else {
                        sendError(request, new RequestError(RequestError.RequestErrorType.NOT_FOUND, identifier));
                    }
                } catch (RequestError e) {
                    sendError(request, e);
                } catch (NexoBleError e) {
                    sendError(request, getController().toRequestError(identifier, e));
                }
            }
        });

        return request.getRequestId();
    }

    /**
     * Snapshots a device's parameters into the decommissioning config for customerAssetId. It
     * reads them over BLE when bleIdentifier is non-null and from the cloud otherwise. Progress
     * starts with an initial info, follows the sync helper's listener, and ends with a completed
     * info only on success.
     */
    public int requestStoreParamsInDecommissionConfig(final NexoIdentifier bleIdentifier, final String customerAssetId) {
        final Requests.StoreParamsInDecommissionConfigRequest request = getController().getRequestManager().createRequest(Requests.StoreParamsInDecommissionConfigRequest.class);

        getController().getConfigRequestExecutor().execute(new Runnable() {
            @Override
            public void run() {
                send(request, DeviceTransferProgressInfo.createInitial());

                try {
                    getSync().storeParamsInDecommissionConfig(
                            bleIdentifier,
                            customerAssetId,
                            request.getRequestId(),
                            new DeviceTransferProgressListener() {
                                @Override
                                public void onProgress(final DeviceTransferProgressInfo deviceTransferProgressInfo) {
                                    send(request, deviceTransferProgressInfo);
                                }
                            }
                    );
                    sendQueued(request, DeviceTransferProgressInfo.createCompleted());
                } catch (RequestError e) {
                    sendError(request, e);
                }
            }
        });

        return request.getRequestId();
    }

    /**
     * Runs the commissioning sequence on the BLE executor and forwards each step's progress,
     * tagged with the device identifier and step index. Percent values become fractions, so 25
     * becomes a DeviceTransferProgressInfo of 0.25, while info updates pass through as they are.
     */
    public int requestCommissioning(final CommissioningConfig commissioningConfig, final CommissioningType commissioningType, final boolean wasConnectionAlreadyEstablished) {
        final Requests.CommissioningRequest request = getController().getRequestManager().createRequest(Requests.CommissioningRequest.class);

        getController().getBleExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A one-element array so the anonymous listener can record the last step
                    // index, which the final sendQueued reuses. A beacon reports no steps, so its
                    // completion carries index 0.
                    final int[] currentStepIndex = {0};
                    getSync().commission(
                            commissioningConfig,
                            commissioningType,
                            wasConnectionAlreadyEstablished,
                            new ExecutionProgressWithStepsListener() {
                                @Override
                                public void onStepProgress(final int stepIndex, float progress) {
                                    send(request, commissioningConfig.getNexoController().getNexoIdentifier(), stepIndex, new DeviceTransferProgressInfo(progress / 100f));
                                    currentStepIndex[0] = stepIndex;
                                }

                                @Override
                                public void onStepProgressInfo(final int stepIndex, final DeviceTransferProgressInfo deviceTransferProgressInfo) {
                                    send(request, commissioningConfig.getNexoController().getNexoIdentifier(), stepIndex , deviceTransferProgressInfo);
                                    currentStepIndex[0] = stepIndex;
                                }
                            }
                    );

                    sendQueued(
                            request,
                            commissioningConfig.getNexoController().getNexoIdentifier(),
                            currentStepIndex[0],
                            DeviceTransferProgressInfo.createCompleted()
                    );
                } catch (RequestError e) {
                    sendError(request, e);
                }
            }
        });

        return request.getRequestId();
    }

    /**
     * Runs a foreground data sync and relays its progress under the given step index. A null
     * listener only suppresses the progress reports; the sync still runs.
     */
    private void syncInForeground(final int currentStepIndex, final NexoIdentifier bleIdentifier, final ExecutionProgressWithStepsListener executionProgressListener) throws NexoBleError {
        getController().getDeviceDataController().getSync().syncData(
                bleIdentifier,
                new DeviceTransferProgressListener() {
                    @Override
                    public void onProgress(final DeviceTransferProgressInfo deviceTransferProgressInfo) {
                        if (executionProgressListener != null) {
                            executionProgressListener.onStepProgressInfo(currentStepIndex, deviceTransferProgressInfo);
                        }
                    }
                },
                SyncStats.SyncType.FOREGROUND,
                false
        );
    }

    /**
     * Restores the parameters saved at decommissioning when the config for customerAssetId has
     * both a non-empty parameter list and a non-empty raw matrix. It uploads them, reports 100
     * percent and clears the saved list. Otherwise it syncs the parameters from the device
     * instead. BLE errors during the upload are converted to RequestError for this identifier.
     */
    private void syncStoredParameters(final int currentStepIndex, final NexoIdentifier bleIdentifier, final String customerAssetId, final ExecutionProgressWithStepsListener executionProgressListener) throws RequestError {

        if (getSync().hasSavedParameters(customerAssetId)) {
            final List<NexoParameter> savedParameters = getSync().getSavedParameters(customerAssetId);

            try {
                getController().getDeviceDataController().getSync().uploadParameters(
                        bleIdentifier,
                        savedParameters,
                        true,
                        new ExecutionProgressListener() {
                            @Override
                            public void onProgress(final float progressPercentage) {
                                executionProgressListener.onStepProgress(currentStepIndex, progressPercentage);
                            }

                            @Override
                            public void onProgressInfo(DeviceTransferProgressInfo deviceTransferProgressInfo) {
                                executionProgressListener.onStepProgressInfo(currentStepIndex, deviceTransferProgressInfo);
                            }
                        }
                );
                executionProgressListener.onStepProgress(currentStepIndex, 100);
                // Cleared only after the upload returns, so a failed upload keeps the saved
                // parameters for a later attempt. The raw matrix stays, but with no list,
                // hasSavedParameters is false next time.
                getSync().clearSavedParameters(customerAssetId);
            } catch (NexoBleError nexoBleError) {
                throw getController().toRequestError(bleIdentifier, nexoBleError);
            }
        } else {

            getController().getDeviceDataController().getSync().syncParameters(
                    bleIdentifier,
                    new DeviceTransferProgressListener() {
                        @Override
                        public void onProgress(DeviceTransferProgressInfo deviceTransferProgressInfo) {
                            if (executionProgressListener != null) {
                                executionProgressListener.onStepProgressInfo(
                                        currentStepIndex,
                                        deviceTransferProgressInfo
                                );
                            }
                        }
                    }
            );
        }
    }

    /**
     * Writes the asset data to the device and updates local state in four sub-steps, reporting
     * progress for the given step index as each finishes. It also fills the config with the beacon
     * (except for PARTIAL_OEM), the firmware version and the asset id before commission passes the
     * config to uploadCommissioning.
     */
    private void prepareCommissioning(
            int currentStepIndex,
            final NexoIdentifier bleIdentifier,
            final CommissioningType commissioningType,
            final CommissioningConfig commissioningConfig,
            final ExecutionProgressWithStepsListener executionProgressListener
    ) throws NexoBleError, RequestError {
        int subStepCount = 0;
        // A config customer id of 0 or below falls back to the logged-in user's id. For example, 0
        // uses the user's id, while 57 is used as given.
        final int customerId = commissioningConfig.getCustomerId() > 0 ? commissioningConfig.getCustomerId() : getController().getCredentialsController().getSync().getUser().getCustomerId();

        // write asset id and customer id to device
        getController().getBleManager().getProceduresManager().setAssetData(
                bleIdentifier,
                buildAssetData(
                        commissioningConfig.getCooler().getCustomerAssetId(),
                        customerId,
                        commissioningType
                )
        );

        // send progress info
        if (executionProgressListener != null) {
            // The pre-increment makes the four reports 1 * 100 / 4 = 25, then 50, 75 and 100.
            executionProgressListener.onStepProgress(
                    currentStepIndex,
                    (++subStepCount * 100f) / 4
            );
        }

        // update local data
        getController().getDeviceInfoController().getSync().setAssetId(bleIdentifier, commissioningConfig.getCooler().getCustomerAssetId());
        // Local device info takes the same asset id, customer id and type that were just written
        // to the device, so later reads need not go back to the device.
        getController().getDeviceInfoController().getSync().setCustomerId(bleIdentifier, customerId);
        getController().getDeviceInfoController().getSync().setCommissioningType(bleIdentifier, commissioningType);
        // PARTIAL_OEM and UNCOMMISSIONED devices keep their sync state. Every other type is marked
        // UNSYNCED here; commission sets SYNCED later only for the types it syncs.
        if (commissioningType != CommissioningType.PARTIAL_OEM && commissioningType != CommissioningType.UNCOMMISSIONED) {
            getController().getDeviceInfoController().getSync().setSyncState(bleIdentifier, NexoDeviceInfo.NexoSyncState.UNSYNCED);
        }

        // send progress info
        if (executionProgressListener != null) {
            executionProgressListener.onStepProgress(
                    currentStepIndex,
                    (++subStepCount * 100f) / 4
            );
        }

        // download beacon from device
        if (commissioningType != CommissioningType.PARTIAL_OEM) {
            // The beacon configuration is read from the device and stored in the config; a
            // PARTIAL_OEM config keeps whatever beacon it already had.
            commissioningConfig.setBeacon(getController().getBleManager().getProceduresManager().getBeaconConfig(bleIdentifier));
        }

        // send progress info
        if (executionProgressListener != null) {
            executionProgressListener.onStepProgress(
                    currentStepIndex,
                    (++subStepCount * 100f) / 4
            );
        }


        // get firmware version and update firmware version and asset id in commissioning config
        commissioningConfig.getNexoController().setFirmwareVersion(getController().getBleManager().getProceduresManager().getFirmwareVersion(bleIdentifier));
        // The controller record takes the cooler's asset id, after the firmware version is read
        // from the device.
        commissioningConfig.getNexoController().setCustomerAssetId(commissioningConfig.getCooler().getCustomerAssetId());

        // send progress info
        if (executionProgressListener != null) {
            executionProgressListener.onStepProgress(
                    currentStepIndex,
                    (++subStepCount * 100f) / 4
            );
        }
    }

    /**
     * Decommissions in numbered steps. Step 1 finishes an OEM foreground sync, step 2 zeroes
     * registers, step 3 clears the device's asset data and local state, then the cloud is told,
     * and step 4 carries completion. A failure at any point leaves earlier steps' effects in place
     * and reports the error.
     */
    public int requestDecommissioning(final NexoIdentifier bleIdentifier, final String customerAssetId) {

        final Requests.DecommissioningRequest request = getController().getRequestManager().createRequest(Requests.DecommissioningRequest.class);

        getController().getBleExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Step 0 only carries the initial progress, before any device work.
                send(request, 0, DeviceTransferProgressInfo.createInitial());
                int currentStepIndex = 0;

                try {

                    // 0. Sync data in foreground
                    currentStepIndex++;
                    finishOemSync(request, currentStepIndex, bleIdentifier);

                    // 1. Reset uC registers
                    currentStepIndex++;
                    clearDecommissionRegisters(
                            request,
                            currentStepIndex,
                            bleIdentifier
                    );

                    // 2. Context
                    currentStepIndex++;
                    decommissionDevice(
                            request,
                            currentStepIndex,
                            bleIdentifier,
                            customerAssetId
                    );

                    // 3. Cloud
                    final NexoController nexoController = getController().getDeviceInfoController().getSync().getNexoController(bleIdentifier);
                    // The controller record is read after decommissionDevice reset the local asset
                    // id. The customer asset id is passed to the cloud call separately.
                    getController().getCloudApiManager().decommission(getController().getCloudController().getBearerToken(),
                            nexoController,
                            customerAssetId
                    );

                    // Send completed Request
                    currentStepIndex++;
                    // After the pre-increment, completion is reported with step index 4.
                    sendQueued(request, currentStepIndex, DeviceTransferProgressInfo.createCompleted());
                } catch (NexoBleError nexoBleError) {
                    sendError(request, getController().toRequestError(bleIdentifier, nexoBleError));

                } catch (RequestError requestError) {
                    sendError(request, requestError);
                } finally {
                    // Runs on success and on every error, so the syncing flag always ends false.
                    getController().getLocationController().getSync().setSyncing(false);
                }
            }
        });

        return request.getRequestId();
    }

    /**
     * Only a FULL_OEM_AND_STORE device gets a final foreground sync, with progress relayed under
     * this step index. Other types are reported complete at once, so the step numbering stays the
     * same for every device.
     */
    private void finishOemSync(
            final Requests.DecommissioningRequest request,
            final int currentStepIndex,
            final NexoIdentifier bleIdentifier
    ) throws NexoBleError {
        final CommissioningType commissioningType = getController().getDeviceInfoController().getSync().getCommissioningType(bleIdentifier);
        if (commissioningType == CommissioningType.FULL_OEM_AND_STORE) {

            send(request, currentStepIndex, DeviceTransferProgressInfo.createInitial());
            getController().getDeviceDataController().getSync().syncData(
                    bleIdentifier,
                    new DeviceTransferProgressListener() {
                        @Override
                        public void onProgress(final DeviceTransferProgressInfo deviceTransferProgressInfo) {
                            CommissioningController.this.send(
                                    request,
                                    currentStepIndex,
                                    deviceTransferProgressInfo
                            );
                        }
                    },
                    SyncStats.SyncType.FOREGROUND,
                    false
            );
        } else {
            send(request, currentStepIndex, DeviceTransferProgressInfo.createCompleted());
        }
    }

    /**
     * Zeroes a fixed list of eight data indexes, only for FULL_OEM_AND_STORE devices. Progress is
     * sent before each write as i / 8, giving 0, 0.125 and so on up to 0.875, then completed.
     * Other types jump straight to completed.
     */
    private void clearDecommissionRegisters(
            final Requests.DecommissioningRequest request,
            final int currentStepIndex,
            final NexoIdentifier identifier
    ) throws NexoBleError {

        // clear registers only for FULL_OEM_AND_STORE devices
        final CommissioningType commissioningType = getController().getDeviceInfoController().getSync().getCommissioningType(identifier);
        if (commissioningType == CommissioningType.FULL_OEM_AND_STORE) {

            // Written in this order. A BLE error aborts the loop and leaves the remaining indexes
            // unchanged.
            final int[] clearRegisterCodes = {11, 12, 13, 8, 9, 7, 83, 4};

            for (int i = 0; i < clearRegisterCodes.length; i++) {
                send(request, currentStepIndex, new DeviceTransferProgressInfo((float) i / clearRegisterCodes.length));
                getController().getBleManager().getProceduresManager().setDataByIndex(identifier, clearRegisterCodes[i], 0);
            }

            send(request, currentStepIndex, DeviceTransferProgressInfo.createCompleted());
        } else {
            send(request, currentStepIndex, DeviceTransferProgressInfo.createCompleted());
        }

    }

    /**
     * Clears the device's asset data first, so a BLE failure leaves local state untouched. It then
     * resets local device info to no asset id and UNCOMMISSIONED, and records the device serial
     * number in the decommissioning config for customerAssetId. Progress within the step goes 0,
     * 0, 1.
     */
    private void decommissionDevice(
            final Requests.DecommissioningRequest request,
            int currentStepIndex,
            final NexoIdentifier identifier,
            final String customerAssetId
    ) throws NexoBleError {
        // 2.1 Decommission
        getController().getBleManager().getProceduresManager().clearAssetData(identifier);

        // 2.2 Send Progress
        send(request, currentStepIndex, new DeviceTransferProgressInfo(0));

        // 2.3 Update Device Control
        getController().getDeviceInfoController().getSync().setAssetId(
                identifier,
                null
        );
        // The cloud call that follows in requestDecommissioning runs after this type reset, so a
        // cloud failure leaves the device locally UNCOMMISSIONED.
        getController().getDeviceInfoController().getSync().setCommissioningType(
                identifier,
                CommissioningType.UNCOMMISSIONED
        );
        // The syncing flag is also turned off here, before the cloud call, in addition to the
        // reset in requestDecommissioning's finally.
        getController().getLocationController().getSync().setSyncing(false);

        // 2.4 Send Progress
        send(request, currentStepIndex, new DeviceTransferProgressInfo(0));

        // 2.5 Save Serial Number
        getSync().storeNexoSerialNumber(customerAssetId, identifier.getSerialNumber());

        // 2.6 Send Progress
        send(request, currentStepIndex, new DeviceTransferProgressInfo(1));
    }

    /**
     * Polls node state on the device's own executor until installation ends or the request manager
     * no longer holds the request. Each pass reads the state, stores it in device info, and
     * refreshes the firmware version when the state is INSTALLED. An installing node sends an
     * update and sleeps. A null state ends with BLE_NOT_FOUND. Any other state ends with the final
     * device info.
     */
    public int requestNodeState(final NexoIdentifier identifier) {
        final Requests.NodeStateRequest request = getController().getRequestManager().createRequest(Requests.NodeStateRequest.class);

        getController().getBleManager().getExecutor(identifier.getTag()).execute(new Runnable() {
            @Override
            public void run() {
                // Reports the current device info before the first BLE read.
                send(request, getController().getDeviceInfoController().getSync().getDeviceInfo(identifier));

                try {
                    do {
                        NodeState nodeState = null;
                        boolean continueExecution = false;

                        // Checked at the top of each pass. Removing the request stops the loop
                        // after the current sleep without sending any result.
                        if (!getController().getRequestManager().containsRequest(request.getRequestId())) {
                            break;
                        }

                        nodeState = getSync().readNodeState(identifier);

                        getController().getDeviceInfoController().getSync().setNodeState(identifier, nodeState);
                        if (nodeState != null && nodeState.getState() == NodeState.State.INSTALLED) {
                            getController().getDeviceInfoController().getSync().setFirmwareVersion(identifier, getController().getBleManager().getProceduresManager().getFirmwareVersion(identifier));
                        }

                        if (nodeState == null) {
                            sendError(request, new RequestError(RequestError.RequestErrorType.BLE_NOT_FOUND, identifier));
                        } else if (nodeState.isInstalling()) {
                            continueExecution = true;

                            send(request, getController().getDeviceInfoController().getSync().getDeviceInfo(identifier));

                            // Seconds become milliseconds; for example, 5 becomes 5000.
                            getController().getDeviceConnectionController().getSync().sleep(
                                getResources().getInteger(R.integer.BLE_NODE_STATUS_CHECK_RATE_SECONDS) * 1000
                            );
                        } else {
                            sendQueued(request, getController().getDeviceInfoController().getSync().getDeviceInfo(identifier));
                        }

                        // Only the installing branch sets continueExecution, so every other
                        // outcome leaves the loop after one pass.
                        if (!continueExecution) break;
                    } while (true);
                } catch (NexoBleError nexoBleError) {
                    sendError(request, getController().toRequestError(identifier, nexoBleError));
                }
            }
        });

        return request.getRequestId();
    }

    /**
     * Builds the block written as asset data: the id bytes, zero padding up to mIdByteCount, then
     * mDelimeterByteCount bytes of 255, then the owner part. Example with mIdByteCount 8 and asset
     * id "AB": the two id bytes, six zeros, then the delimiter bytes.
     */
    private byte[] buildAssetData(String assetId, int ownerId, CommissioningType commissioningType) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(mDelimeterByteCount + mOwnerIdByteCount + mIdLeadingZerosByteCount + mIdByteCount);
        // An empty default, so a null asset id is written as mIdByteCount zero bytes.
        byte[] bytes = new byte[0];

        if (assetId != null) {
            bytes = toAssetIdBytes(assetId);
            byteBuffer.put(bytes);
        }

        // toAssetIdBytes already trims long ids to mIdByteCount, so padding is only ever needed,
        // never negative.
        if (bytes.length < mIdByteCount) {
            byte[] padBytes = new byte[mIdByteCount - bytes.length];
            Arrays.fill(padBytes, (byte) 0);
            byteBuffer.put(padBytes);
        }

        byte[] delimeterBytes = new byte[mDelimeterByteCount];
        Arrays.fill(delimeterBytes, (byte) 255);
        byteBuffer.put(delimeterBytes);

        byte[] ownerBytes;

        // OEM types write a type marker, 35 for PARTIAL_OEM and 38 for FULL_OEM, then two bytes,
        // 64 + ownerId / 40 and 64 + ownerId % 40. For example, owner 1234 under PARTIAL_OEM gives
        // 35, 94, 98.
        if ((commissioningType == CommissioningType.PARTIAL_OEM) || (commissioningType == CommissioningType.FULL_OEM)) {
            byte typeByte;
            if (commissioningType == CommissioningType.PARTIAL_OEM) {
                typeByte = 35;
            } else {
                typeByte = 38;
            }

            // Sized to the full owner width. Bytes after the marker and the two id bytes stay zero
            // and are written along with them.
            ByteBuffer oemByteBuffer = ByteBuffer.allocate(mOwnerIdByteCount);
            oemByteBuffer.put(typeByte);
            oemByteBuffer.put((byte) (64 + ownerId / 40));
            oemByteBuffer.put((byte) (64 + ownerId % 40));
            ownerBytes = oemByteBuffer.array();
        } else {
            // Other types write ownerId as decimal text in the default charset, left-padded with
            // byte 48 to mOwnerIdByteCount. With a width of 6, owner 42 gives four padding bytes,
            // then the text "42". The padding goes straight into the main buffer before ownerBytes
            // is put below.
            ownerBytes = String.valueOf(ownerId).getBytes();

            if (ownerBytes.length < mOwnerIdByteCount) {
                byte[] padBytesOwner = new byte[mOwnerIdByteCount - ownerBytes.length];
                Arrays.fill(padBytesOwner, (byte) 48);
                byteBuffer.put(padBytesOwner);
            }
        }

        byteBuffer.put(ownerBytes);

        // ByteBuffer.allocate zero-fills, so any capacity not written above stays zero in the
        // returned backing array.
        return byteBuffer.array();
    }

    /**
     * Compares encoded byte length, not character count, so multi-byte characters can push a short
     * string over the limit.
     */
    public boolean exceedsIdByteCount(String assetId) {
        return assetId != null && assetId.getBytes().length > mIdByteCount;
    }

    /**
     * Keeps the last mIdByteCount bytes of a too-long id; with a limit of 4, "ABCDEF" becomes
     * "CDEF". Ids within the limit are returned whole and unpadded.
     */
    public byte[] toAssetIdBytes(String assetId) {
        byte[] byteAssetId;

        if (exceedsIdByteCount(assetId)) {
            byte[] bytesFullAssetId = assetId.getBytes();
            byteAssetId = Arrays.copyOfRange(bytesFullAssetId, bytesFullAssetId.length - mIdByteCount, bytesFullAssetId.length);
        } else {
            byteAssetId = assetId.getBytes();
        }

        return byteAssetId;
    }

    /**
     * Returns the id as it would be stored on the device, after the same trimming to the last
     * mIdByteCount bytes.
     */
    public String normalizeAssetId(String assetId) {
        return new String(toAssetIdBytes(assetId));
    }

    /**
     * Recovers the asset id from a read block; blocks shorter than the id plus the delimiter give
     * null. With 255 at mIdByteCount, the scan starts at the last id byte, otherwise at the
     * block's last byte. It walks back over zero bytes and keeps everything up to the first
     * non-zero one. The loop stops at index 0, so at least one byte is always kept.
     */
    private String parseAssetId(byte[] bytes) {
        String assetId;

        if (bytes.length < mIdByteCount + mDelimeterByteCount) {
            assetId = null;
        } else {
            int index;

            if (bytes[mIdByteCount] != (byte) 255) {
                index = bytes.length - 1;
            } else {
                index = mIdByteCount - 1;
            }

            // Example with mIdByteCount 8: "AB", six zeros, then 255. The scan starts at index 7,
            // stops at index 1, and keeps two bytes, "AB".
            for (; index > 0 && index < bytes.length; --index) {
                if (bytes[index] != 0) {
                    break;
                }
            }

            assetId = new String(Arrays.copyOf(bytes, index + 1));
        }

        return assetId;
    }

    /**
     * Reads the byte right after the delimiter, where buildAssetData puts 35 or 38 for OEM types.
     * Blocks too short to hold it give 0.
     */
    private byte parseCommissioningTypeMarker(byte[] bytes) {
        byte result;

        if(bytes.length < mIdByteCount + mDelimeterByteCount + 1) {
            result = 0;
        } else {
            result = bytes[mIdByteCount + mDelimeterByteCount];
        }

        return result;
    }

    /**
     * Returns 0 unless the block has full length and 255 at mIdByteCount. The owner part is read
     * at the id width plus the delimiter width plus the leading-zeros width, and a byte of 35 or
     * 38 there selects the OEM decodings.
     */
    private int parseCustomerId(byte[] bytes) {
        int customerID = 0;

        if((bytes.length < mDelimeterByteCount + mOwnerIdByteCount + mIdLeadingZerosByteCount + mIdByteCount) || (bytes[mIdByteCount] != (byte)255)) {
            return customerID;
        }

        int index = mDelimeterByteCount + mIdLeadingZerosByteCount + mIdByteCount;

        if(bytes[index] == 35 || bytes[index] == 38) {
            if(isCompactOemFormat(bytes)) {
                // Compact blocks hold a two-byte value after the marker, read big-endian as
                // ByteBuffer defaults to; bytes 4 and 210 give 4 * 256 + 210 = 1234.
                ByteBuffer byteBuffer = ByteBuffer.allocate(2);
                byteBuffer.put(bytes, index + 1, 2);
                customerID = byteBuffer.getShort(0);
            } else {
                // The base-40 pair reverses buildAssetData: 94 and 98 give 40 * 30 + 34 = 1234.
                customerID = 40 * (bytes[index + 1] - 64) + bytes[index + 2] - 64;
            }
        } else {
            try {
                // Non-OEM owner bytes are decoded over the full owner width with the default
                // charset. Text that Integer.valueOf rejects maps to 0.
                customerID = Integer.valueOf(new String(bytes, index, mOwnerIdByteCount));
            } catch (NumberFormatException e) {
                customerID = 0;
            }
        }

        return customerID;
    }

    /**
     * A block counts as compact when the byte after an OEM marker has bit 6 clear. buildAssetData
     * writes 64 plus a quotient there, which sets bit 6 for quotients 0 to 63, so its own OEM
     * output reads as not compact. Null, short or non-OEM blocks give false.
     */
    private boolean isCompactOemFormat(byte[] bytes) {
        boolean result = false;
        int typeMarkerIndex = mDelimeterByteCount + mIdLeadingZerosByteCount + mIdByteCount;

        if(bytes != null && bytes.length >= mDelimeterByteCount + mOwnerIdByteCount + mIdLeadingZerosByteCount + mIdByteCount) {
            if(bytes[typeMarkerIndex] == 35 || bytes[typeMarkerIndex] == 38) {
                if((bytes[typeMarkerIndex + 1] >> 6 & 1) == 0) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Blocking operations behind the request methods, also used directly by commission's own
     * steps. Each cache is selected by the logged-in user's email. Decommissioning configs live in
     * a storage map keyed by customer asset id, and commissioning packages in a map keyed by
     * customer id.
     */
    public class CommissioningControllerSync {
        private String getEmail() {
            return getController().getCredentialsController().getSync().getUser().getEmail();
        }

        private int getCustomerId() {
            return getController().getCredentialsController().getSync().getUser().getCustomerId();
        }

        /**
         * True only when the entry has a non-empty parameter list and a non-empty raw matrix. The
         * cloud path of storeParamsInDecommissionConfig sets no raw matrix, so its list counts
         * only if an earlier BLE snapshot left one. No entry is created here.
         */
        public boolean hasSavedParameters(final String customerAssetId) {
            try {
                final DecommissionConfigStorage decommissionConfigStorage = getController().getCacheManager().getDecommissioningConfigCache(getEmail()).read();
                return decommissionConfigStorage.getStorageMap().containsKey(customerAssetId) &&
                        decommissionConfigStorage.getStorageMap().get(customerAssetId).getSavedParameters() != null &&
                        decommissionConfigStorage.getStorageMap().get(customerAssetId).getSavedParameters().size() > 0 &&
                        decommissionConfigStorage.getStorageMap().get(customerAssetId).getRawMatrix() != null &&
                        decommissionConfigStorage.getStorageMap().get(customerAssetId).getRawMatrix().length > 0;
            } finally {
                getController().getCacheManager().getDecommissioningConfigCache(getEmail()).release();
            }
        }

        /**
         * Drops the saved list and the cloud flag but keeps the raw matrix and serial number, then
         * writes and commits the whole storage.
         */
        public void clearSavedParameters(final String customerAssetId) {
            final DecommissionConfigStorage decommissionConfigStorage = getController().getCacheManager().getDecommissioningConfigCache(getEmail()).read();
            final DecommissioningConfig decommissioningConfig = getOrCreateConfig(decommissionConfigStorage, customerAssetId);
            decommissioningConfig.setSavedParameters(null);
            decommissioningConfig.setSavedParametersFromCloud(false);
            getController().getCacheManager().getDecommissioningConfigCache(getEmail()).write(decommissionConfigStorage);
            getController().getCacheManager().getDecommissioningConfigCache(getEmail()).commit();
        }

        /**
         * Returns an empty list rather than null when nothing is saved, so callers can iterate
         * without a check.
         */
        public List<NexoParameter> getSavedParameters(final String customerAssetId) {
            try {
                final DecommissionConfigStorage decommissionConfigStorage = getController().getCacheManager().getDecommissioningConfigCache(getEmail()).read();
                final DecommissioningConfig decommissioningConfig = getOrCreateConfig(decommissionConfigStorage, customerAssetId);

                final List<NexoParameter> nexoParameters = decommissioningConfig.getSavedParameters();

                return nexoParameters != null ? nexoParameters : Lists.<NexoParameter>newArrayList();
            } finally {
                getController().getCacheManager().getDecommissioningConfigCache(getEmail()).release();
            }
        }

        /**
         * On the BLE path, the progress processor gets one block step sized to the known parameter
         * count and one fixed step. The download reports (current + 1) * 2 as the pending size, so
         * current 4 gives 10, and the raw block read then reports each packet index. Both the list
         * and the raw matrix are saved with the cloud flag false.
         */
        public void storeParamsInDecommissionConfig(final NexoIdentifier bleIdentifier, final String customerAssetId, final int requestId, final DeviceTransferProgressListener deviceTransferProgressListener) throws RequestError {
            try {
                final DecommissionConfigStorage decommissionConfigStorage = getController().getCacheManager().getDecommissioningConfigCache(getEmail()).read();
                final DecommissioningConfig decommissioningConfig = getOrCreateConfig(decommissionConfigStorage, customerAssetId);

                if (bleIdentifier != null) {
                    final DeviceTransferProgressProcessor deviceTransferProgressProcessor = new DeviceTransferProgressProcessor(deviceTransferProgressListener);
                    deviceTransferProgressProcessor.addBlockStep(new NexoParameterReader(getController().getContext()).getParameters().size());
                    deviceTransferProgressProcessor.addFixedStep();

                    final List<NexoParameter> nexoParameters = getController().getDeviceDataController().getSync().downloadFilteredParameterList(bleIdentifier, requestId, new DeviceDataController.ParameteresDownloadProgressListener() {
                        @Override
                        public void onProgress(final int current, final int total) {
                            deviceTransferProgressProcessor.setPendingSize((current + 1) * 2);
                        }
                    });
                    deviceTransferProgressProcessor.completeCurrentStep();

                    decommissioningConfig.setSavedParameters(nexoParameters);
                    decommissioningConfig.setSavedParametersFromCloud(false);

                    try {
                        final byte[] rawMatrix = getController().getBleManager().getProceduresManager().readDataBlock(
                                bleIdentifier,
                                new NexoProcedureCommand.MultipacketProgressCallback() {
                                    @Override
                                    public void onPacketProgress(int index, int count) {
                                        deviceTransferProgressProcessor.setPendingProgress(index);
                                    }

                                    @Override
                                    public void onProgress(float progress) { }
                                }
                        );

                        deviceTransferProgressProcessor.completeCurrentStep();
                        decommissioningConfig.setRawMatrix(rawMatrix);
                    } catch (NexoBleError nexoBleError) {
                        // A BLE failure while reading the block throws before write and commit, so
                        // the storage is not persisted with a half-filled entry.
                        throw getController().toRequestError(bleIdentifier, nexoBleError);
                    }

                    getController().getCacheManager().getDecommissioningConfigCache(getEmail()).write(decommissionConfigStorage);
                    getController().getCacheManager().getDecommissioningConfigCache(getEmail()).commit();
                } else {
                    // On the cloud path, values come from the device parameter list stored for the
                    // customer asset id.
                    List<ParameterValue> parameters = getController().getCloudApiManager().getDeviceParameters(
                            getController().getCloudController().getBearerToken(),
                            customerAssetId
                    );

                    SparseArray<Integer> parameterValues = new SparseArray<>();
                    SparseArray<String> parameterCodes = new SparseArray<>();

                    // Entries with a firmware code of 0 or below are skipped. A repeated firmware
                    // code keeps the last value and code seen.
                    for (final ParameterValue parameterValue : parameters) {
                        if (parameterValue.getFirmwareCode() > 0) {
                            parameterValues.put(parameterValue.getFirmwareCode(), parameterValue.getRawValue());
                            parameterCodes.put(parameterValue.getFirmwareCode(), parameterValue.getCode());
                        }
                    }

                    List<NexoParameter> allParameters = new NexoParameterReader(
                            getController().getContext()
                    ).getParameters();

                    // Filters the full parameter definition list in place. Entries whose id has
                    // both a value and a code take them, and all others are removed, so the saved
                    // list keeps definition order. Example: cloud values for ids 3 and 7 leave
                    // only the parameters with those ids.
                    Iterator<NexoParameter> iterator = allParameters.iterator();
                    while (iterator.hasNext()){
                        NexoParameter nexoParameter = iterator.next();
                        if(parameterValues.get(nexoParameter.getId()) != null &&
                           parameterCodes.get(nexoParameter.getId()) != null) {
                            nexoParameter.setValue(parameterValues.get(nexoParameter.getId()));
                            nexoParameter.setCode(parameterCodes.get(nexoParameter.getId()));
                        } else {
                            iterator.remove();
                        }
                    }

                    decommissioningConfig.setSavedParameters(allParameters);
                    decommissioningConfig.setSavedParametersFromCloud(true);

                    getController().getCacheManager().getDecommissioningConfigCache(getEmail()).write(decommissionConfigStorage);
                    getController().getCacheManager().getDecommissioningConfigCache(getEmail()).commit();
                }
            } finally {
                getController().getCacheManager().getDecommissioningConfigCache(getEmail()).release();
            }
        }

        /**
         * Creates the config entry if missing, then writes and commits the storage with the serial
         * number set.
         */
        public void storeNexoSerialNumber(final String customerAssetId, final String serialNumber) {
            try {
                final DecommissionConfigStorage decommissionConfigStorage = getController().getCacheManager().getDecommissioningConfigCache(getEmail()).read();
                final DecommissioningConfig decommissioningConfig = getOrCreateConfig(decommissionConfigStorage, customerAssetId);
                decommissioningConfig.setNexoSerialNumber(serialNumber);

                getController().getCacheManager().getDecommissioningConfigCache(getEmail()).write(decommissionConfigStorage);
                getController().getCacheManager().getDecommissioningConfigCache(getEmail()).commit();
            } finally {
                getController().getCacheManager().getDecommissioningConfigCache(getEmail()).release();
            }
        }

        /**
         * A new config is inserted into the storage map itself, so a later write of that storage
         * persists it along with the change.
         */
        private DecommissioningConfig getOrCreateConfig(final DecommissionConfigStorage decommissionConfigStorage, final String customerAssetId) {
            final DecommissioningConfig decommissioningConfig;

            if (!decommissionConfigStorage.getStorageMap().containsKey(customerAssetId)) {
                decommissioningConfig = new DecommissioningConfig();
                decommissioningConfig.setCustomerAssetId(customerAssetId);

                decommissionConfigStorage.getStorageMap().put(
                        customerAssetId,
                        decommissioningConfig
                );
            } else {
                decommissioningConfig = decommissionConfigStorage.getStorageMap().get(
                        customerAssetId
                );
            }
            return decommissioningConfig;
        }

        /**
         * Fresh when the bundle's save date plus
         * CONFIG_COMMISSIONING_PACKAGE_FRESH_EXPIRATION_SECONDS * 1000 is still after now. A
         * missing bundle or save date is never fresh.
         */
        private boolean isCommissioningPackageFresh() {
            try {
                final CommissioningPackageBundle commissioningPackageBundle = getController().getCacheManager().getCommissioningPackageCache(getEmail()).read();

                if (commissioningPackageBundle != null && commissioningPackageBundle.getSaveDate() != null) {
                    final long freateFreshThreshold = getResources().getInteger(R.integer.CONFIG_COMMISSIONING_PACKAGE_FRESH_EXPIRATION_SECONDS) * 1000;
                    return commissioningPackageBundle.getSaveDate().getTime() + freateFreshThreshold > new Date().getTime();
                } else {
                    return false;
                }
            } finally {
                getController().getCacheManager().getCommissioningPackageCache(getEmail()).releaseLock();
            }
        }

        /**
         * Tries three sources in order. First, a cached package when no refresh is forced, the
         * bundle is within CONFIG_COMMISSIONING_PACKAGE_VALID_HOURS, and it holds the user's
         * customer id. Next, a cloud fetch that replaces the cached bundle. Last, if that fetch
         * fails and failOnError is false, the cached package regardless of age. Null means no
         * source had the user's customer id.
         */
        public CommissioningPackage getCommissioningPackage(final boolean forceRefresh, final boolean shortTimeout, final boolean failOnError) throws RequestError {
            CommissioningPackage commissioningPackage = null;

            if (!forceRefresh) {
                try {
                    final CommissioningPackageBundle commissioningPackageBundle = getController().getCacheManager().getCommissioningPackageCache(getEmail()).read();

                    if (commissioningPackageBundle != null && commissioningPackageBundle.getSaveDate() != null) {
                        // Hours become milliseconds; for example, 24 becomes 86,400,000.
                        final long validPackageThreshold = getResources().getInteger(R.integer.CONFIG_COMMISSIONING_PACKAGE_VALID_HOURS) * 60 * 60 * 1000;
                        final boolean notExpiredDataExists = commissioningPackageBundle.getSaveDate().getTime() + validPackageThreshold > new Date().getTime();

                        if (notExpiredDataExists && commissioningPackageBundle.getCommissioningPackages() != null && commissioningPackageBundle.getCommissioningPackages().containsKey(getCustomerId())) {
                            return commissioningPackageBundle.getCommissioningPackages().get(getCustomerId());
                        }
                    }
                } finally {
                    getController().getCacheManager().getCommissioningPackageCache(getEmail()).releaseLock();
                }
            }

            try {
                final CommissioningPackageBundle commissioningPackageBundle = new CommissioningPackageBundle();
                commissioningPackageBundle.setCommissioningPackages(getController().getCloudApiManager().getCommissioningPackages(
                        getController().getCredentialsController().getSync().getToken(),
                        shortTimeout
                ));
                commissioningPackageBundle.setSaveDate(new Date());

                // The whole bundle is replaced by the fetched one with a new save date, so cached
                // packages the cloud no longer returns are dropped.
                getController().getCacheManager().getCommissioningPackageCache(getEmail()).read();
                getController().getCacheManager().getCommissioningPackageCache(getEmail()).setValue(commissioningPackageBundle);
                getController().getCacheManager().getCommissioningPackageCache(getEmail()).persist();

                commissioningPackage = commissioningPackageBundle.getCommissioningPackages() != null ? commissioningPackageBundle.getCommissioningPackages().get(getCustomerId()) : null;
            } catch (RequestError e) {

                // Rethrown before the fallback, so with failOnError the cache is not consulted.
                if (failOnError) {
                    throw e;
                }

                try {
                    final CommissioningPackageBundle commissioningPackageBundle = getController().getCacheManager().getCommissioningPackageCache(getEmail()).read();

                    if (commissioningPackageBundle != null && commissioningPackageBundle.getCommissioningPackages() != null) {
                        commissioningPackage = commissioningPackageBundle.getCommissioningPackages().get(getCustomerId());
                    }
                } finally {
                    getController().getCacheManager().getCommissioningPackageCache(getEmail()).releaseLock();
                }
            }
            return commissioningPackage;
        }

        /**
         * Answers from the cache only, for any customer id, whatever the bundle's age.
         */
        public boolean hasCommissioningPackage(final int customerId) {
            try {
                final CommissioningPackageBundle commissioningPackageBundle = getController().getCacheManager().getCommissioningPackageCache(getEmail()).read();

                if (commissioningPackageBundle != null && commissioningPackageBundle.getCommissioningPackages() != null) {
                    return commissioningPackageBundle.getCommissioningPackages().containsKey(customerId);
                } else {
                    return false;
                }
            } finally {
                getController().getCacheManager().getCommissioningPackageCache(getEmail()).releaseLock();
            }
        }

        /**
         * Lists the cached customer ids with their names, sorted by name ignoring case. Returns an
         * empty list when nothing is cached.
         */
        public List<Pair<Integer, String>> getCustomers() {
            try {
                final CommissioningPackageBundle commissioningPackageBundle = getController().getCacheManager().getCommissioningPackageCache(getEmail()).read();

                final List<Pair<Integer, String>> customerIdToCustomerName = new ArrayList<>();

                if (commissioningPackageBundle != null && commissioningPackageBundle.getCommissioningPackages() != null) {
                    for (Map.Entry<Integer, CommissioningPackage> entry : commissioningPackageBundle.getCommissioningPackages().entrySet()) {
                        customerIdToCustomerName.add(new Pair<Integer, String>(entry.getKey(), entry.getValue().getCustomerName()));
                    }
                }

                Collections.sort(customerIdToCustomerName, new Comparator<Pair<Integer, String>>() {
                    @Override
                    public int compare(Pair<Integer, String> o1, Pair<Integer, String> o2) {
                        return o1.second.compareToIgnoreCase(o2.second);
                    }
                });

                return customerIdToCustomerName;

            } finally {
                getController().getCacheManager().getCommissioningPackageCache(getEmail()).releaseLock();
            }
        }

        /**
         * Reads the asset block and decodes the id, marker, customer id and compact flag. A null
         * identifier, a null block, or a block of only 255 bytes yields an empty AssetData of
         * null, 0, 0 and false.
         */
        public AssetData readAssetData(final NexoIdentifier bleIdentifier) throws NexoBleError {
            if (bleIdentifier != null) {
                final byte[] resultBytes = getController().getBleManager().getProceduresManager().getAssetData(bleIdentifier);

                boolean isValid = false;

                if (resultBytes != null) {
                    for (byte byteValue: resultBytes) {
                        if (byteValue != (byte) 255) {
                            isValid = true;
                            break;
                        }
                    }
                }

                if (isValid) {
                    return new AssetData(
                            parseAssetId(resultBytes),
                            parseCommissioningTypeMarker(resultBytes),
                            parseCustomerId(resultBytes),
                            isCompactOemFormat(resultBytes)
                    );
                }
            }

            return new AssetData(
                    null,
                    (byte) 0,
                    0,
                    false
            );
        }

        /**
         * Only NEXO_NODE devices are asked over BLE. Every other type gets a synthetic INSTALLED
         * state at progress 100, so requestNodeState finishes after one pass for them.
         */
        public NodeState readNodeState(final NexoIdentifier identifier) throws NexoBleError {
            final NodeState nodeState;

            if (identifier.getNexoType() == NexoDeviceInfo.NexoType.NEXO_NODE) {
                nodeState = getController().getBleManager().getProceduresManager().getNodeState(identifier);
            } else {
                nodeState = new NodeState();
                nodeState.setProgress(100);
                nodeState.setState(NodeState.State.INSTALLED);
            }

            return nodeState;
        }

        /**
         * Rewrites the block only when the AssetData reports the old OEM format. Marker 35 maps to
         * PARTIAL_OEM and any other marker to FULL_OEM, and buildAssetData re-encodes the customer
         * id as its base-40 pair.
         */
        public void migrateAssetData(final NexoIdentifier bleIdentifier, final AssetData assetData) throws NexoBleError {
            if (assetData.isCustomerIdInOldOemFormat()) {
                getController().getBleManager().getProceduresManager().setAssetData(
                    bleIdentifier,
                    buildAssetData(
                        assetData.getAssetId(),
                        assetData.getCustomerId(),
                        (assetData.getCommissioningTypeMarker() == 35) ? CommissioningType.PARTIAL_OEM : CommissioningType.FULL_OEM
                    )
                );
            }
        }

        /**
         * A beacon only gets the cloud upload, with no progress, connection or state changes.
         * Other devices run steps: 0 connect, 1 prepare, and, for types other than PARTIAL_OEM and
         * FULL_OEM, 2 foreground sync and 3 stored parameters. The final index reports 100
         * percent, so it is 2 or 4.
         */
        public void commission(
                final CommissioningConfig commissioningConfig, final CommissioningType commissioningType,
                final boolean wasConnectionAlreadyEstablished, final ExecutionProgressWithStepsListener executionProgressListener) throws RequestError {

            // installing beacon
            if (commissioningConfig.getNexoController().getNexoIdentifier().getNexoType() == NexoDeviceInfo.NexoType.NEXO_BEACON) {
                getController().getCloudController().uploadCommissioning(commissioningConfig);
            } else {  // other devices: commissioning and sync

                final int[] currentStepIndex = {0};
                final NexoIdentifier bleIdentifier = commissioningConfig.getNexoController().getNexoIdentifier();

                // uses ExecutionProgressWithStepsListener.onStepProgress method
                if (executionProgressListener != null) {
                    executionProgressListener.onStepProgress(
                            currentStepIndex[0],
                            0
                    );
                }

                try {
                    // Thrown inside the try, so the finally block still runs its cleanup.
                    if (bleIdentifier == null) {
                        throw new RequestError(RequestError.RequestErrorType.BLE_NOT_FOUND);
                    }

                    // Connect to device using BLE
                    getController().getDeviceConnectionController().getSync().ensureConnected(
                            bleIdentifier,
                            new ExecutionProgressListener() {
                                @Override
                                public void onProgress(float progressInPercent) {
                                    if (executionProgressListener != null) {
                                        executionProgressListener.onStepProgress(
                                                currentStepIndex[0],
                                                progressInPercent
                                        );
                                    }
                                }

                                @Override
                                public void onProgressInfo(DeviceTransferProgressInfo deviceTransferProgressInfo) {
                                    if (executionProgressListener != null) {
                                        // Normalized progress is scaled to percent; for example,
                                        // 0.4 becomes 40.
                                        executionProgressListener.onStepProgress(
                                                currentStepIndex[0],
                                                (float) (deviceTransferProgressInfo.getProgressNormalized() * 100)
                                        );
                                    }
                                }
                            }
                    );

                    // The device is AUTO_COMMISSIONING while the work runs. finally returns it to
                    // CONNECTED only if it is still in that state, so a state changed meanwhile is
                    // kept.
                    getController().getDeviceInfoController().getSync().setDeviceState(
                            bleIdentifier,
                            NexoDeviceInfo.NexoDeviceState.AUTO_COMMISSIONING
                    );
                    currentStepIndex[0]++;

                    // Commissioning
                    if (executionProgressListener != null) {
                        executionProgressListener.onStepProgress(currentStepIndex[0], 0);
                    }
                    CommissioningController.this.prepareCommissioning(
                            currentStepIndex[0],
                            bleIdentifier,
                            commissioningType,
                            commissioningConfig,
                            executionProgressListener
                    );

                    // Cloud
                    getController().getCloudController().uploadCommissioning(commissioningConfig);
                    // Syncing is set true after the cloud upload, and finally sets it false again
                    // on every outcome.
                    getController().getLocationController().getSync().setSyncing(true);

                    // For PARTIAL_OEM and FULL_OEM, steps 2 and 3 are skipped and the sync state
                    // is left as prepareCommissioning set it.
                    if (commissioningType != CommissioningType.PARTIAL_OEM && commissioningType != CommissioningType.FULL_OEM) {

                        // Sync in foreground
                        currentStepIndex[0]++;
                        if (executionProgressListener != null) {
                            executionProgressListener.onStepProgress(
                                    currentStepIndex[0],
                                    0
                            );
                        }
                        CommissioningController.this.syncInForeground(
                                currentStepIndex[0],
                                bleIdentifier,
                                executionProgressListener
                        );

                        // Sync stored parameters
                        currentStepIndex[0]++;
                        if (executionProgressListener != null) {
                            executionProgressListener.onStepProgress(
                                    currentStepIndex[0],
                                    0
                            );
                        }
                        CommissioningController.this.syncStoredParameters(
                                currentStepIndex[0],
                                bleIdentifier,
                                commissioningConfig.getCooler().getCustomerAssetId(),
                                executionProgressListener
                        );
                        // SYNCED is set only after both sync steps return without an exception.
                        getController().getDeviceInfoController().getSync().setSyncState(
                                bleIdentifier,
                                NexoDeviceInfo.NexoSyncState.SYNCED
                        );
                    }

                    // Mark Completed Commission
                    currentStepIndex[0]++;
                    if (executionProgressListener != null) {
                        executionProgressListener.onStepProgress(
                                currentStepIndex[0],
                                100
                        );
                    }

                } catch (NexoBleError nexoBleError) {
                    // BLE errors are converted for this identifier; RequestErrors from the steps
                    // pass through unchanged.
                    throw getController().toRequestError(bleIdentifier, nexoBleError);
                } finally {
                    if (getController().getDeviceInfoController().getSync().getDeviceState(bleIdentifier) == NexoDeviceInfo.NexoDeviceState.AUTO_COMMISSIONING) {
                        getController().getDeviceInfoController().getSync().setDeviceState(
                                bleIdentifier,
                                NexoDeviceInfo.NexoDeviceState.CONNECTED
                        );
                    }

                    // When the flag is true, the device is disconnected with the
                    // BACKGROUND_SYNC_FINISHED cause, whether commissioning succeeded or failed.
                    if (wasConnectionAlreadyEstablished) {
                        getController().getDeviceConnectionController().disconnectDevice(
                                bleIdentifier,
                                NexoDeviceInfo.NexoDeviceState.DISCONNECTED,
                                LogControllerApi.OperationCause.BACKGROUND_SYNC_FINISHED
                        );
                    }

                    getController().getLocationController().getSync().setSyncing(false);
                }
            }
        }

        /**
         * Writes the encoded block without touching local device info, so callers update that
         * themselves, as requestUpdateMetadata does.
         */
        public void writeAssetData(final NexoIdentifier bleIdentifier, final String customerAssetId, final int customerId, final CommissioningType commissioningType) throws NexoBleError {
            getController().getBleManager().getProceduresManager().setAssetData(
                bleIdentifier,
                buildAssetData(
                    customerAssetId,
                    customerId,
                    commissioningType
                )
            );
        }
    }
}
