/*
 * Runs a barcode-led configuration cycle for controllers. An operator scans a parameters barcode,
 * then the device identifier and, as the user's preferences require, asset, fridge and compressor
 * ids; these are kept in a per-user cycle record cache. The device is then connected over BLE,
 * loaded with the parameter file from assets, given an owner id and commissioned. Most entry
 * points hand work to the config request executor, and each BLE task ends by calling processCycle,
 * which reads the newest open record, starts the next step and posts the derived state. In-memory
 * tag sets and hash sets track operations in flight and steps already done per device; they are
 * cleared when a cycle completes or resets. Results reach one weakly held observer through posts
 * to the main looper, and userEmail, which every preference check uses, stays null until
 * refreshCustomerData (started by attachObserver) has run.
 */
package com.brivibex.elstat.oem.controller;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import com.crashlytics.android.Crashlytics;
import com.brivibex.elstat.ble.DeviceManagerService;
import com.brivibex.elstat.ble.NexoBleError;
import com.brivibex.elstat.controller.Controller;
import com.brivibex.elstat.controller.controllers.LogControllerApi;
import com.brivibex.elstat.controller.controllers.device.ExecutionProgressExtendedListener;
import com.brivibex.elstat.controller.controllers.device.ExecutionProgressWithStepsListener;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.AuthenticatedUser;
import com.brivibex.elstat.model.NexoParameter;
import com.brivibex.elstat.model.cloud.NexoController;
import com.brivibex.elstat.model.commissioning.CommissioningConfig;
import com.brivibex.elstat.model.commissioning.CommissioningType;
import com.brivibex.elstat.model.commissioning.CoolerConfig;
import com.brivibex.elstat.model.device.DeviceTransferProgressInfo;
import com.brivibex.elstat.model.device.NexoDeviceInfo;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.model.device.TargetTag;
import com.brivibex.elstat.oem.cache.ConfigurationCycleCache;
import com.brivibex.elstat.oem.cache.OemUserPreferences;
import com.brivibex.elstat.oem.model.AddParamSetting;
import com.brivibex.elstat.oem.model.AddParamSettingWrapper;
import com.brivibex.elstat.oem.model.Configuration;
import com.brivibex.elstat.oem.model.ConfigurationCycleRecord;
import com.brivibex.elstat.oem.model.ParameterChecksum;
import com.brivibex.elstat.oem.utils.BarcodeResolver;
import com.brivibex.elstat.oem.utils.CalendarUtil;
import com.brivibex.elstat.request.Event;
import com.brivibex.elstat.request.RequestError;
import com.brivibex.elstat.request.Requests;
import com.brivibex.elstat.utils.NotificationUtils;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.google.common.hash.Hashing;
import com.symbol.emdk.EMDKManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.simpleframework.xml.core.Persister;

/**
 * Controls configuration cycle.
 *
 */
public class ConfigToolManager {
    /**
     * Gives every step its context, executors, sub-controllers and caches; it is set once in the
     * constructor and never replaced.
     */
    private Controller controller;

    /**
     * Held weakly so that a dismissed screen can be collected; every notify method checks get()
     * for null and drops the callback when the observer is gone or detached.
     */
    private WeakReference<ConfigToolObserver> observerRef;
    /**
     * Posts to the main looper, so observer callbacks run on the UI thread whichever executor
     * raised them.
     */
    private Handler mainHandler;
    /**
     * True between attachObserver and detachObserver, so a second detach does not release the EMDK
     * scanner again.
     */
    private boolean observing;

    /**
     * Holds connectionHash values of devices whose parameters were uploaded in this process; a hit
     * makes handleCycleRecord skip loadConfiguration. The sets are concurrent because BLE
     * executors add entries while the config executor reads them, and completeCycle and resetCycle
     * remove the entry for their device.
     */
    private Set<Integer> configuredHashes;
    /**
     * Holds serialHash values of devices whose owner id was written by updateAssetOwnerId; a hit
     * lets handleCycleRecord move on to FULL_OEM commissioning.
     */
    private Set<Integer> ownerUpdatedHashes;
    /**
     * Tags of devices with a search or connect task running; connectDevice uses it to start only
     * one task per device, and hasConnectingDevices reports it.
     */
    private Set<TargetTag> connectingNexoTags;
    /**
     * These three sets hold tags with a config load, owner update or commissioning task in flight.
     * processCycle runs after every event, and each guard keeps it from queuing a second task for
     * the same device; each task removes its tag in its finally block.
     */
    private Set<TargetTag> loadingConfigTags;
    private Set<TargetTag> updatingOwnerTags;
    private Set<TargetTag> commissioningTags;

    /**
     * Parameter set ids found among the asset files; a scanned parameters id must be in this set
     * to be accepted.
     */
    private Set<String> parameterIds;
    /**
     * Display name per parameters id, built from the controller type and the name part of the file
     * name.
     */
    private HashMap<String, String> parameterNames;
    /**
     * Asset file name per parameters id, which loadConfiguration opens.
     */
    private HashMap<String, String> configFileNames;
    /**
     * Controller type per parameters id, filled only for the three known types; an id without an
     * entry turns off the type checks in handleNexoBarcode and checkNexoType.
     */
    private HashMap<String, NexoDeviceInfo.NexoType> nexoTypesByParameter;
    /**
     * Maps a customer id to the config ids it owns, read from the ownership asset;
     * getAvailableParameterIds filters with it.
     */
    private HashMap<Integer, Set<Integer>> customerOwnership;
    /**
     * Names from resources keyed by customer id, used by getCustomerName for customers other than
     * the logged-in one.
     */
    private SparseArray<String> customerNames;
    /**
     * Filled by refreshCustomerData from the commissioning controller; null until that first load.
     */
    private List<Pair<Integer, String>> customerList;
    /**
     * Created only when EMDK is unavailable or by startZxingScanner, and set back to null by
     * stopZxingScanner.
     */
    private ZxingScannerManager zxingScanner;
    private EmdkScannerManager emdkScanner;
    /**
     * Loaded from the checksums asset; it stays null if the load fails, and getChecksum then tries
     * again.
     */
    private ArrayList<ParameterChecksum> parameterChecksums;

    /**
     * Set only in the constructor; attachObserver and detachObserver skip the EMDK scanner when it
     * is true.
     */
    private boolean emdkUnavailable;

    /**
     * These three fields come from the user details loaded in refreshCustomerData. userEmail keys
     * every OemUserPreferences lookup, so preference checks made before that load pass null.
     */
    private String userEmail;
    private int customerId;
    private String customerCompany;

    /**
     * Set by notifyDelayedFinish after a FULL_OEM commission on a record that still lacks ids, and
     * cleared by completeCycle and resetCycle. While it is set, processCycle does not start a new
     * connection, and computeCycleState reports FINISHING_WITH_DELAY instead of FINISHING when
     * end-of-line capture is off.
     */
    private boolean waitingForDelay = false;

    /**
     * Builds all lookup tables synchronously from app resources and assets, so construction does
     * file I/O on the calling thread. A missing or unreadable parameters folder leaves the
     * parameter tables empty and does not fail construction.
     */
    public ConfigToolManager(Controller controller) {
        connectingNexoTags = Sets.newConcurrentHashSet();
        loadingConfigTags = Sets.newConcurrentHashSet();
        updatingOwnerTags = Sets.newConcurrentHashSet();
        commissioningTags = Sets.newConcurrentHashSet();
        configuredHashes = Sets.newConcurrentHashSet();
        ownerUpdatedHashes = Sets.newConcurrentHashSet();
        observerRef = new WeakReference<>(null);
        this.controller = controller;
        // If the EMDK classes are missing or fail to start, the ZXing scanner is used and
        // emdkUnavailable makes attach and detach skip the EMDK scanner.
        try {
            emdkScanner = new EmdkScannerManager();
            EMDKManager.getEMDKManager(this.controller.getContext(), null);
        } catch (NoClassDefFoundError | RuntimeException e) {
            if (zxingScanner == null) {
                zxingScanner = new ZxingScannerManager();
            }
            emdkUnavailable = true;
        }
        mainHandler = new Handler(Looper.getMainLooper());
        parameterIds = new HashSet<>();
        parameterNames = new HashMap<>();
        configFileNames = new HashMap<>();
        nexoTypesByParameter = new HashMap<>();
        try {
            // Lists the parameters folder in assets; each name that fully matches
            // CONFIG_FILE_PATTERN becomes a parameter set, and other files are ignored.
            String[] files = this.controller.getContext().getResources().getAssets().list(
                    this.controller.getContext().getResources().getString(R.string.PARAMETERS_CONFIG_ASSETS_PATH));
            if (files != null) {
                Pattern pattern = Pattern.compile(this.controller.getContext().getString(R.string.CONFIG_FILE_PATTERN));
                for (String file : files) {
                    Matcher matcher = pattern.matcher(file);
                    if (matcher.matches()) {
                        // Group 1 is the controller type, group 2 the parameters id and group 3
                        // the display name with underscores. For example, groups CMS100, 4711 and
                        // Door_Cooler give the name "CMS100 Door Cooler" and a CMS_100 type. A
                        // later file with the same id overwrites the earlier entries.
                        String controllerType = matcher.group(1);
                        String parametersId = matcher.group(2);
                        parameterIds.add(parametersId);
                        parameterNames.put(parametersId, controllerType + " " + matcher.group(3).replace('_', ' '));
                        configFileNames.put(parametersId, file);
                        // Other controller types still get a name and a file but no type entry.
                        if ("CMS100".equals(controllerType)) {
                            nexoTypesByParameter.put(parametersId, NexoDeviceInfo.NexoType.CMS_100);
                        } else if ("EMS100".equals(controllerType)) {
                            nexoTypesByParameter.put(parametersId, NexoDeviceInfo.NexoType.EMS_100);
                        } else if ("CMS200".equals(controllerType)) {
                            nexoTypesByParameter.put(parametersId, NexoDeviceInfo.NexoType.CMS_200);
                        }
                    }
                }
            }
        } catch (IOException e) {
            // Leave parameters empty.
        }
        // Ownership and checksums are both loaded eagerly here, and getChecksum reloads the
        // checksums later only if this load left them missing or empty.
        customerOwnership = loadCustomerOwnership();
        loadParameterChecksums();
        customerNames = new SparseArray<>();
        // Ids and names are parallel resource arrays matched by index, so the first id gets the
        // first name.
        int[] customerIds = this.controller.getContext().getResources().getIntArray(R.array.CONFIG_TOOL_CUSTOMER_IDS);
        String[] customerArrayNames = this.controller.getContext().getResources().getStringArray(R.array.CONFIG_TOOL_CUSTOMER_NAMES);
        for (int i = 0; i < customerIds.length; i++) {
            customerNames.put(customerIds[i], customerArrayNames[i]);
        }
    }

    /**
     * Reads the ownership asset as a JSON array of objects and groups configId values by
     * customerId. For [{customerId:7,configId:12},{customerId:7,configId:15}] the result is
     * {7:[12,15]}. Entries that miss either field or hold non-numeric values are skipped. A
     * document that is not an array, or an IOException, gives an empty map, never null.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, Set<Integer>> loadCustomerOwnership() {
        try {
            JsonNode ownershipEntries = controller.getJsonMapper().readValue(
                    controller.getContext().getResources().getAssets().open(
                            controller.getContext().getString(R.string.PARAMETERS_FILES_OWNERSHIP)),
                    JsonNode.class);

            if (ownershipEntries != null && ownershipEntries.isArray()) {
                HashMap<Integer, Set<Integer>> customerOwnership = new HashMap<>();
                for (int i = 0; i < ownershipEntries.size(); i++) {
                    JsonNode entry = ownershipEntries.get(i);
                    if (entry.has("customerId") && entry.has("configId")) {
                        if (entry.get("customerId").isNumber() && entry.get("configId").isNumber()) {
                            int customerId = entry.get("customerId").asInt();
                            int configId = entry.get("configId").asInt();
                            if (!customerOwnership.containsKey(customerId)) {
                                customerOwnership.put(customerId, new HashSet<Integer>());
                            }
                            customerOwnership.get(customerId).add(configId);
                        }
                    }
                }
                return customerOwnership;
            } else {
                return new HashMap<>();
            }
        } catch (IOException e) {
            return new HashMap<>();
        }
    }

    /**
     * Deserialises the checksums asset into ParameterChecksum objects with a fresh Jackson mapper.
     * The cast relies on Jackson building an ArrayList for a List target, which is its default.
     * Any failure is logged to Crashlytics and leaves parameterChecksums as it was, which is null
     * on the first attempt. Both streams are closed in finally, and close errors are ignored.
     */
    private void loadParameterChecksums() {
        InputStream inputFile = null;
        BufferedInputStream reader = null;

        try {
            inputFile = controller.getContext().getResources().getAssets().open(controller.getContext().getResources().getString(R.string.PARAMETERS_FILES_CHECKSUMS));
            reader = new BufferedInputStream(inputFile);
            ObjectMapper mapper = new ObjectMapper();
            parameterChecksums = (ArrayList<ParameterChecksum>) mapper.readValue(reader, new TypeReference<List<ParameterChecksum>>() {
            });
        } catch (Exception e) {
            Crashlytics.logException(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
            if (inputFile != null) {
                try {
                    inputFile.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public String getChecksum(String parametersId) {
        // Tries the asset load again when the first load failed or found nothing, so a later call
        // can still succeed.
        if (parameterChecksums == null || parameterChecksums.size() == 0) {
            loadParameterChecksums();
        }
        // The probe carries an empty checksum, so the lookup only works if ParameterChecksum
        // equality goes by unique number. An unknown parameter set returns an empty string.
        ParameterChecksum comparing = new ParameterChecksum(parametersId, "");
        int index = parameterChecksums.indexOf(comparing);
        // A null entry at the found index also yields an empty string.
        return index == -1 ? "" : parameterChecksums.get(index) != null ? parameterChecksums.get(index).getCheckSum() : "";
    }

    /**
     * Replaces any previous observer, starts the EMDK scanner when it is available, and starts
     * refreshCustomerData on the config executor. The observer receives onUserEmailReady or state
     * changes only after that background load finishes.
     */
    public void attachObserver(ConfigToolObserver observer) throws RequestError {
        observerRef = new WeakReference<>(observer);
        if (!emdkUnavailable) {
            emdkScanner.init(controller.getContext(), controller);
        }
        observing = true;
        refreshCustomerData();
    }

    /**
     * Drops the observer at once, so callbacks already posted are discarded on delivery. The EMDK
     * scanner is released only if an observer was attached. BLE tasks already queued keep running
     * and keep calling processCycle.
     */
    public void detachObserver() {
        observerRef = new WeakReference<>(null);
        if (observing) {
            if (!emdkUnavailable) {
                emdkScanner.release();
            }
            observing = false;
        }
    }

    public ZxingScannerManager getZxingScanner() {
        return zxingScanner;
    }

    /**
     * Replaces the field with a new scanner wired to the controller; getZxingScanner returns it
     * from then on.
     */
    public void startZxingScanner() {
        zxingScanner = new ZxingScannerManager();
        zxingScanner.setController(controller);
    }

    /**
     * Does nothing when there is no scanner; afterwards getZxingScanner returns null.
     */
    public void stopZxingScanner() {
        if (zxingScanner != null) {
            zxingScanner.release();
            zxingScanner = null;
        }
    }

    public boolean hasConnectingDevices() {
        return connectingNexoTags.size() > 0;
    }

    /**
     * Covers config loading, owner update and commissioning for any device; hasConnectingDevices
     * reports connecting separately.
     */
    public boolean hasPendingOperations() {
        return commissioningTags.size() > 0 ||
                loadingConfigTags.size() > 0 ||
                updatingOwnerTags.size() > 0;
    }

    /**
     * Cycle records are stored per email of the logged-in user. With no user or no email this
     * throws INVALID_AUTH_KEY, which most callers pass to reportError.
     */
    private ConfigurationCycleCache getConfigurationCycleCache() throws RequestError {
        AuthenticatedUser authUser = controller.getCredentialsController().getSync().getUser();
        if (authUser == null || authUser.getEmail() == null) {
            throw new RequestError(RequestError.RequestErrorType.INVALID_AUTH_KEY);
        }
        return controller.getCacheManager().getConfigurationCycleCache(authUser.getEmail());
    }

    /**
     * Returns the open record with the latest start time. Records need a start time and no finish
     * time, and the comparator compares alternate to current, so the sort runs newest first. With
     * locked false the cache lock is released before returning. With locked true it is left held,
     * and the caller must call releaseLock after changing the record. A null record list gives
     * null.
     */
    private ConfigurationCycleRecord findActiveCycleRecord(boolean locked) throws RequestError {
        ConfigurationCycleCache cache = getConfigurationCycleCache();
        try {
            List<ConfigurationCycleRecord> cycles = cache.read().getCycleRecords();
            if (cycles == null) {
                return null;
            } else {
                List<ConfigurationCycleRecord> options = FluentIterable.from(cycles)
                        .filter(new Predicate<ConfigurationCycleRecord>() {
                            @Override
                            public boolean apply(ConfigurationCycleRecord input) {
                                return input.getStartTime() != null &&
                                        input.getFinishTime() == null;
                            }
                        })
                        .toSortedList(new Comparator<ConfigurationCycleRecord>() {
                            @Override
                            public int compare(ConfigurationCycleRecord current, ConfigurationCycleRecord alternate) {
                                return Ordering.natural().nullsFirst().compare(alternate.getStartTime(), current.getStartTime());
                            }
                        });
                if (options.size() > 0) {
                    return options.get(0);
                } else {
                    return null;
                }
            }
        } finally {
            if (!locked) {
                cache.releaseLock();
            }
        }
    }

    /**
     * Returns records started strictly after date, finished or not, newest first. It returns null
     * when the cache has no list, and the lock is always released.
     */
    public List<ConfigurationCycleRecord> getCycleRecordsSince(final Date date) throws RequestError {
        ConfigurationCycleCache cache = getConfigurationCycleCache();
        try {
            List<ConfigurationCycleRecord> cycles = cache.read().getCycleRecords();
            if (cycles == null) {
                return null;
            } else {
                return FluentIterable.from(cycles)
                        .filter(new Predicate<ConfigurationCycleRecord>() {
                            @Override
                            public boolean apply(ConfigurationCycleRecord input) {
                                return input.getStartTime() != null &&
                                        input.getStartTime().after(date);
                            }
                        })
                        .toSortedList(new Comparator<ConfigurationCycleRecord>() {
                            @Override
                            public int compare(ConfigurationCycleRecord current, ConfigurationCycleRecord alternate) {
                                return Ordering.natural().nullsFirst().compare(alternate.getStartTime(), current.getStartTime());
                            }
                        });
            }
        } finally {
            cache.releaseLock();
        }
    }

    /**
     * Returns the active record with the cache lock still held, or a new record with no start time
     * that is not added to the cache. Callers test getStartTime() for null, so a write reaches
     * only a stored, started cycle, and every path must end with releaseLock.
     */
    private ConfigurationCycleRecord getOrCreateCycleRecord() throws RequestError {
        ConfigurationCycleRecord currentRecord = findActiveCycleRecord(true);
        if (currentRecord == null) {
            currentRecord = new ConfigurationCycleRecord();
        }
        return currentRecord;
    }

    /**
     * Runs on the config executor. It sends the commissioning package cache update and loads the
     * user details and customer list into fields. Then it either advances the cycle or, when this
     * user has no saved preferences, asks the observer through onUserEmailReady to collect them.
     * The same request is then passed to sendQueued. A RequestError skips the remaining steps and
     * is posted as a background error.
     */
    public void refreshCustomerData() {
        controller.getConfigRequestExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Requests.CommissioningPackageRequestCacheUpdate request = controller.getRequestManager()
                            .createRequest(Requests.CommissioningPackageRequestCacheUpdate.class);
                    controller.getCommissioningController().send(request, null);
                    AuthenticatedUser user = controller.getCredentialsController().getSync().loadUserDetails();
                    userEmail = user.getEmail();
                    customerId = user.getCustomerId();
                    customerCompany = user.getCompany();
                    customerList = controller.getCommissioningController().getSync().getCustomers();
                    if (OemUserPreferences.isPreferencesSet(controller.getContext(), userEmail)) {
                        processCycle();
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (observerRef.get() != null) {
                                    observerRef.get().onUserEmailReady(userEmail);
                                }
                            }
                        });
                    }
                    controller.getCommissioningController().sendQueued(request, null);
                } catch (RequestError requestError) {
                    reportError(requestError);
                }
            }
        });
    }

    /**
     * Moves the cycle forward and is called after each scan, each entry and each BLE task. It
     * reads the active record and, once parameters and device ids are set, checks the device
     * connection state and starts the next operation; the tag guards keep repeated calls from
     * queuing duplicates. Unless an ownership failure aborted the cycle, it then posts the derived
     * state and the record, so a null record reaches the observer as
     * EXPECTING_PARAMETERS_CONFIG_ID.
     */
    private void processCycle() {
        controller.getConfigRequestExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ConfigurationCycleRecord currentRecord = findActiveCycleRecord(false);
                    NexoDeviceInfo.NexoDeviceState nexoState;
                    boolean notify = true;
                    if (currentRecord != null && currentRecord.getParametersId() != null &&
                            currentRecord.getNexoIdentifier() != null) {
                        nexoState = controller.getDeviceInfoController().getSync()
                                .getDeviceState(currentRecord.getNexoIdentifier());
                        // With end-of-line capture, the device is connected only once all required
                        // ids are in the record. Without it, connection, parameter upload and
                        // owner update run while the operator may still be scanning ids.
                        if (OemUserPreferences.isEndOfLineDataCaptureEnabled(controller.getContext(), userEmail)) {
                            notify = handleConnectedState(nexoState, currentRecord);
                        } else {
                            if (nexoState == NexoDeviceInfo.NexoDeviceState.CONNECTED) {
                                handleCycleRecord(currentRecord);
                            } else if (nexoState != NexoDeviceInfo.NexoDeviceState.CONNECTING && !waitingForDelay) {
                                connectDevice(currentRecord.getNexoIdentifier(), currentRecord.getParametersId());
                            }
                        }
                    }
                    if (notify) {
                        notifyState(computeCycleState(currentRecord), currentRecord);
                    }
                } catch (RequestError requestError) {
                    reportError(requestError);
                }
            }
        });
    }

    /**
     * Handles the end-of-line path and acts only on a complete record. A connected device whose
     * owner id matches the record's customer is commissioned: PARTIAL_OEM when asset ids are not
     * recorded, otherwise FULL_OEM once an asset id exists. A mismatch posts INVALID_CUSTOMER_ID,
     * aborts early and returns false, so processCycle posts no state. A device that is not
     * connected is connected. This path makes no parameter upload or owner update.
     */
    private boolean handleConnectedState(NexoDeviceInfo.NexoDeviceState nexoState, ConfigurationCycleRecord currentRecord) {
        boolean notify = true;
        if (isRecordComplete(currentRecord)) {
            if (nexoState == NexoDeviceInfo.NexoDeviceState.CONNECTED) {
                if (isOwnedBy(currentRecord.getNexoIdentifier(), currentRecord.getCustomerId())) {
                    if (!OemUserPreferences.isRecordAssetId(controller.getContext(), userEmail)) {
                        commissionCycle(currentRecord, CommissioningType.PARTIAL_OEM);
                    } else if (currentRecord.getAssetId() != null) {
                        commissionCycle(currentRecord, CommissioningType.FULL_OEM);
                    }
                } else {
                    notifyError(ConfigurationCycleErrorType.INVALID_CUSTOMER_ID);
                    notify = false;
                    abortCycle(true);
                }
            } else if (nexoState != NexoDeviceInfo.NexoDeviceState.CONNECTING && !waitingForDelay) {
                connectDevice(currentRecord.getNexoIdentifier(), currentRecord.getParametersId());
            }
        }
        return notify;
    }

    /**
     * Handles the path without end-of-line capture for a connected device, one step per pass.
     * First it uploads parameters if that is not yet done for this device and parameter set. Then,
     * without asset id recording, it commissions PARTIAL_OEM; with it, it writes the owner id
     * first and commissions FULL_OEM on a later pass once an asset id is recorded. Each step's
     * task ends with processCycle, which calls here again for the next step.
     */
    private void handleCycleRecord(ConfigurationCycleRecord currentRecord) {
        if (configuredHashes.contains(connectionHash(currentRecord.getNexoIdentifier(), currentRecord.getParametersId()))) {
            if (!OemUserPreferences.isRecordAssetId(controller.getContext(), getUserEmail())) {
                commissionCycle(currentRecord, CommissioningType.PARTIAL_OEM);
            } else {
                if (ownerUpdatedHashes.contains(serialHash(currentRecord.getNexoIdentifier()))) {
                    if (currentRecord.getAssetId() != null) {
                        commissionCycle(currentRecord, CommissioningType.FULL_OEM);
                    }
                } else {
                    updateAssetOwnerId(currentRecord.getNexoIdentifier());
                }
            }
        } else {
            loadConfiguration(currentRecord.getNexoIdentifier(), currentRecord.getParametersId());
        }
    }

    /**
     * FULL_OEM commissions with the scanned asset id as customer asset id, and PARTIAL_OEM uses
     * the device serial number instead. The fridge id goes in as OEM asset id and the compressor
     * id as condenser number, each null when not recorded.
     */
    private void commissionCycle(ConfigurationCycleRecord currentRecord, CommissioningType type) {
        if (!OemUserPreferences.isRecordFridgeId(controller.getContext(), getUserEmail()) ||
                (currentRecord.getFridgeId() != null &&
                        !OemUserPreferences.isRecordCompressorId(controller.getContext(), getUserEmail()) ||
                        currentRecord.getCompressorId() != null)) {
            commission(currentRecord.getNexoIdentifier(),
                    type == CommissioningType.FULL_OEM ?
                            currentRecord.getAssetId() : currentRecord.getNexoIdentifier().getSerialNumber(),
                    currentRecord.getCustomerId(),
                    currentRecord.getFridgeId(),
                    currentRecord.getCompressorId(),
                    type);
        }
    }

    /**
     * Each of the fridge, asset and compressor ids must be present unless its preference says it
     * is not recorded. For example, with only fridge recording on, a record with a fridge id is
     * complete without asset or compressor ids. Device and parameters ids are not checked here.
     */
    private boolean isRecordComplete(ConfigurationCycleRecord record) {
        return (record.getFridgeId() != null ||
                !OemUserPreferences.isRecordFridgeId(controller.getContext(), userEmail)) &&
                (record.getAssetId() != null ||
                        !OemUserPreferences.isRecordAssetId(controller.getContext(), userEmail)) &&
                (record.getCompressorId() != null ||
                        !OemUserPreferences.isRecordCompressorId(controller.getContext(), userEmail));
    }

    /**
     * Reads the cached device info. A missing info, owner id or value, or an owner id of 0, counts
     * as not owned, so a customer id of 0 never matches.
     */
    private boolean isOwnedBy(NexoIdentifier nexoIdentifier, int customerId) {
        NexoDeviceInfo deviceInfo = controller.getDeviceInfoController().getSync()
                .getDeviceInfo(nexoIdentifier);
        return deviceInfo != null && deviceInfo.getAssetOwnerId() != null &&
                deviceInfo.getAssetOwnerId().getValue() != null &&
                deviceInfo.getAssetOwnerId().getValue() != 0 &&
                deviceInfo.getAssetOwnerId().getValue() == customerId;
    }

    /**
     * Runs findActiveCycleRecord with the lock released, so it can be called outside any record
     * update.
     */
    private ConfigurationCycleState getCycleState() throws RequestError {
        return computeCycleState(findActiveCycleRecord(false));
    }

    /**
     * Derives which barcode the cycle waits for next. No record means a parameters barcode, and a
     * complete record with device and parameters ids means finishing. Otherwise, parameters
     * without a device id give EXPECTING_NEXO_ID. With both set, a missing required fridge id
     * comes before the asset id: a required fridge id that is absent gives EXPECTING_FRIDGE_ID,
     * and otherwise the result is EXPECTING_ASSET_ID.
     */
    private ConfigurationCycleState computeCycleState(ConfigurationCycleRecord currentRecord) {
        if (currentRecord == null) {
            return ConfigurationCycleState.EXPECTING_PARAMETERS_CONFIG_ID;
        } else if (isRecordComplete(currentRecord) &&
                currentRecord.getNexoIdentifier() != null &&
                currentRecord.getParametersId() != null) {
            if (!OemUserPreferences.isEndOfLineDataCaptureEnabled(controller.getContext(), userEmail) && waitingForDelay) {
                return ConfigurationCycleState.FINISHING_WITH_DELAY;
            } else {
                return ConfigurationCycleState.FINISHING;
            }
        } else if ((currentRecord.getAssetId() == null && OemUserPreferences.isRecordAssetId(controller.getContext(), userEmail)) ||
                (currentRecord.getFridgeId() == null && OemUserPreferences.isRecordFridgeId(controller.getContext(), userEmail)) ||
                !OemUserPreferences.isRecordCompressorId(controller.getContext(), userEmail) ||
                currentRecord.getNexoIdentifier() == null ||
                currentRecord.getParametersId() == null) {
            if (currentRecord.getNexoIdentifier() != null && currentRecord.getParametersId() != null &&
                    (currentRecord.getFridgeId() != null || !OemUserPreferences.isRecordFridgeId(controller.getContext(), userEmail))) {
                return ConfigurationCycleState.EXPECTING_ASSET_ID;
            } else if (currentRecord.getNexoIdentifier() != null && currentRecord.getParametersId() != null &&
                    OemUserPreferences.isRecordFridgeId(controller.getContext(), userEmail)) {
                return ConfigurationCycleState.EXPECTING_FRIDGE_ID;
            } else if (currentRecord.getParametersId() != null) {
                return ConfigurationCycleState.EXPECTING_NEXO_ID;
            } else {
                return ConfigurationCycleState.EXPECTING_PARAMETERS_CONFIG_ID;
            }
        } else {
            // This branch is reached only when compressor recording is on, the device, parameters,
            // asset and fridge ids are settled, and the record is still incomplete, which leaves
            // just the compressor id missing.
            return ConfigurationCycleState.EXPECTING_COMPRESSOR_ID;
        }
    }

    /**
     * Package-private; posts onCycleReset to the observer on the main thread.
     */
    void notifyCycleReset() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (observerRef.get() != null) {
                    observerRef.get().onCycleReset();
                }
            }
        });
    }

    /**
     * Resolves the barcode against the current state and dispatches it only if its type is the one
     * that state expects. In EXPECTING_NEXO_ID a parameters barcode is also taken, and it replaces
     * the parameter set. In the finishing states every barcode is ignored. processCycle runs after
     * each scan that reaches the dispatch, accepted or not, so the observer receives the current
     * state again.
     */
    public void onBarcodeScanned(final String barcode) {
        controller.getConfigRequestExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ConfigurationCycleState state = getCycleState();
                    final BarcodeResolver resolver = new BarcodeResolver(barcode, state);
                    BarcodeResolver.BarcodeType type = resolver.getBarcodeType();

                    if (state == ConfigurationCycleState.EXPECTING_PARAMETERS_CONFIG_ID) {
                        if (type == BarcodeResolver.BarcodeType.PARAMETERS_CONFIG_ID) {
                            handleParametersBarcode(resolver);
                        } else {
                            notifyWrongBarcodeType(BarcodeResolver.BarcodeType.PARAMETERS_CONFIG_ID, type);
                        }
                    } else if (state == ConfigurationCycleState.EXPECTING_NEXO_ID) {
                        if (type == BarcodeResolver.BarcodeType.NEXO_ID) {
                            handleNexoBarcode(resolver);
                        } else if (type == BarcodeResolver.BarcodeType.PARAMETERS_CONFIG_ID) {
                            handleParametersBarcode(resolver);
                        } else {
                            notifyWrongBarcodeType(BarcodeResolver.BarcodeType.NEXO_ID, type);
                        }
                    } else if (state == ConfigurationCycleState.EXPECTING_FRIDGE_ID) {
                        if (type == BarcodeResolver.BarcodeType.FRIDGE_ID) {
                            handleFridgeBarcode(resolver);
                        } else {
                            notifyWrongBarcodeType(BarcodeResolver.BarcodeType.FRIDGE_ID, type);
                        }
                    } else if (state == ConfigurationCycleState.EXPECTING_ASSET_ID) {
                        if (type == BarcodeResolver.BarcodeType.ASSET_ID) {
                            handleAssetBarcode(resolver);
                        } else {
                            notifyWrongBarcodeType(BarcodeResolver.BarcodeType.ASSET_ID, type);
                        }
                    } else if (state == ConfigurationCycleState.EXPECTING_COMPRESSOR_ID) {
                        if (type == BarcodeResolver.BarcodeType.COMPRESSOR_ID) {
                            handleCompressorBarcode(resolver);
                        } else {
                            notifyWrongBarcodeType(BarcodeResolver.BarcodeType.COMPRESSOR_ID, type);
                        }
                    }
                    processCycle();
                } catch (RequestError requestError) {
                    reportError(requestError);
                }
            }
        });
    }

    /**
     * Called on the main thread when the hardware trigger starts a read. The cycle needs nothing
     * until the read arrives through onBarcodeScanned, and no observer callback stands for it.
     */
    public void onScanStarted() {
    }

    /**
     * Manual counterpart of the asset barcode. An empty value posts INVALID_ASSET_ID. A non-empty
     * one is stored without the duplicate check that handleAssetBarcode makes and without being
     * matched against the current state. processCycle runs in both cases.
     */
    public void onAssetIdEntered(final String assetId) {
        controller.getConfigRequestExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(assetId)) {
                    try {
                        recordAssetId(assetId);
                    } catch (RequestError requestError) {
                        reportError(requestError);
                    }
                } else {
                    notifyError(ConfigurationCycleErrorType.INVALID_ASSET_ID);
                }
                processCycle();
            }
        });
    }

    /**
     * Posts onCycleStartRequested at once. Then, on the config executor, it closes the active
     * cycle as failed (which may carry its parameters into a new cycle), disconnects the device
     * and, when early is true, runs processCycle to show the new state. Callers inside BLE tasks
     * pass false, since their finally blocks run processCycle anyway. RequestErrors are swallowed.
     */
    public void abortCycle(final boolean early) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (observerRef.get() != null) {
                    observerRef.get().onCycleStartRequested();
                }
            }
        });
        controller.getConfigRequestExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ConfigurationCycleRecord currentRecord = findActiveCycleRecord(false);
                    if (currentRecord != null) {
                        completeCycle(false);
                        if (currentRecord.getNexoIdentifier() != null) {
                            controller.getDeviceConnectionController()
                                    .disconnectDevice(currentRecord.getNexoIdentifier(), LogControllerApi.OperationCause.CONNECTION_REQUEST_ABORTED);
                        }
                        if (early) {
                            processCycle();
                        }
                    }
                } catch (RequestError requestError) {
                }
            }
        });
    }

    /**
     * After delay milliseconds on the controller scheduler, closes the active cycle as successful,
     * which plays the ringtone, and starts the next pass. Errors are only printed.
     */
    public void scheduleCycleReset(long delay) {
        controller.getScheduler().schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    completeCycle(true);
                    processCycle();
                } catch (RequestError requestError) {
                    requestError.printStackTrace();
                }
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * onNexoTypeMismatch is posted with previousParametersId as expected and newParametersId as
     * received. Then, on the executor, the active cycle's device is disconnected and the record
     * goes through resetCycle, which persists it at once and runs processCycle.
     */
    public void startCycle(String previousParametersId, String newParametersId) {
        notifyNexoTypeMismatch(previousParametersId, newParametersId);
        controller.getConfigRequestExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ConfigurationCycleRecord currentRecord = findActiveCycleRecord(false);
                    if (currentRecord != null) {
                        controller.getDeviceConnectionController()
                                .disconnectDevice(currentRecord.getNexoIdentifier(), LogControllerApi.OperationCause.CONNECTION_REQUEST_ABORTED);
                        resetCycle();
                    }
                } catch (RequestError e) {
                }
            }
        });
    }

    /**
     * Only posts FINISHING_WITH_DELAY with the active record. It neither sets waitingForDelay nor
     * completes the cycle; scheduleCycleReset does the latter.
     */
    public void finishCycleWithDelay() {
        controller.getConfigRequestExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ConfigurationCycleRecord currentRecord = findActiveCycleRecord(false);
                    if (currentRecord != null) {
                        notifyState(ConfigurationCycleState.FINISHING_WITH_DELAY, currentRecord);
                    }
                } catch (RequestError requestError) {
                    reportError(requestError);
                }
            }
        });
    }

    /**
     * An asset id already used by a successful cycle within the last AUDIT_FILE_LIMIT_DAYS days
     * goes to onDuplicateBarcode and leaves the record unchanged; recordScanResult can still store
     * it. An empty id posts INVALID_ASSET_ID.
     */
    private void handleAssetBarcode(final BarcodeResolver resolver) throws RequestError {
        final String assetId = resolver.getAssetId();
        if (!TextUtils.isEmpty(assetId)) {
            if (wasRecentlyScanned(resolver.getBarcodeType(), assetId)) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (observerRef.get() != null) {
                            observerRef.get().onDuplicateBarcode(resolver.getBarcodeType(),
                                    assetId);
                        }
                    }
                });
            } else {
                recordAssetId(assetId);
            }
        } else {
            notifyError(ConfigurationCycleErrorType.INVALID_ASSET_ID);
        }
    }

    /**
     * Applies the same duplicate rule as asset ids, checked against fridge ids of recent
     * successful cycles. An empty id posts INVALID_FRIDGE_ID.
     */
    private void handleFridgeBarcode(final BarcodeResolver resolver) throws RequestError {
        final String fridgeId = resolver.getAssetId();
        if (!TextUtils.isEmpty(fridgeId)) {
            if (wasRecentlyScanned(resolver.getBarcodeType(), fridgeId)) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (observerRef.get() != null) {
                            observerRef.get().onDuplicateBarcode(resolver.getBarcodeType(),
                                    fridgeId);
                        }
                    }
                });
            } else {
                recordFridgeId(fridgeId);
            }
        } else {
            notifyError(ConfigurationCycleErrorType.INVALID_FRIDGE_ID);
        }
    }

    /**
     * Compressor ids get no duplicate check; an empty one posts INVALID_COMPRESSOR_ID.
     */
    private void handleCompressorBarcode(final BarcodeResolver resolver) throws RequestError {
        final String compressorId = resolver.getAssetId();
        if (!TextUtils.isEmpty(compressorId)) {
            recordCompressorId(compressorId);
        } else {
            notifyError(ConfigurationCycleErrorType.INVALID_COMPRESSOR_ID);
        }
    }

    /**
     * With an open cycle, a CMS_200_PSM part is rejected. Otherwise the device type, taken from
     * the identifier or else from the barcode's part type, is compared with the type of the
     * cycle's parameter set. A mismatch is posted and nothing is stored; otherwise the identifier
     * is stored unless a recent successful cycle used the same device. A barcode that yields no
     * identifier posts INVALID_NEXO_ID.
     */
    private void handleNexoBarcode(final BarcodeResolver resolver) throws RequestError {
        final NexoIdentifier nexoId = resolver.getNexoIdentifier();
        if (nexoId != null) {
            ConfigurationCycleRecord cycle = findActiveCycleRecord(false);
            if (cycle != null) {
                String parametersId = cycle.getParametersId();
                BarcodeResolver.NexoProductPartType nexoPartType = resolver.getProductPartType();
                if (nexoPartType == BarcodeResolver.NexoProductPartType.CMS_200_PSM) {
                    notifyError(ConfigurationCycleErrorType.PSM_SCANNED_FOR_NEXO_ID);
                } else {
                    NexoDeviceInfo.NexoType nexoType = null;
                    if (nexoId.getNexoType() != null) {
                        nexoType = nexoId.getNexoType();
                    } else if (nexoPartType == BarcodeResolver.NexoProductPartType.CMS_200) {
                        nexoType = NexoDeviceInfo.NexoType.CMS_200;
                    } else if (nexoPartType == BarcodeResolver.NexoProductPartType.CMS_100) {
                        nexoType = NexoDeviceInfo.NexoType.CMS_100;
                    } else if (nexoPartType == BarcodeResolver.NexoProductPartType.EMS_100) {
                        nexoType = NexoDeviceInfo.NexoType.EMS_100;
                    }
                    NexoDeviceInfo.NexoType nexoCodeType = nexoTypesByParameter.get(parametersId);
                    // A mismatch needs both types known. One pairing passes: part type UNKNOWN
                    // with an EMS_100 parameter set and a CMS_100 identifier. For example, a
                    // CMS_100 part scanned for EMS_100 parameters is reported, but the same
                    // identifier with an UNKNOWN part type goes on to recording.
                    if (nexoCodeType != null && nexoType != null && nexoCodeType != nexoType &&
                            (nexoPartType != BarcodeResolver.NexoProductPartType.UNKNOWN ||
                                    nexoCodeType != NexoDeviceInfo.NexoType.EMS_100 ||
                                    nexoType != NexoDeviceInfo.NexoType.CMS_100)) {
                        notifyNexoTypeMismatch(nexoCodeType.toString(), nexoType.toString());
                    } else {
                        // A device commissioned successfully within the audit window is not
                        // recorded. The observer gets onDuplicateBarcode instead, and
                        // recordScanResult takes the same type and value if it is to be recorded
                        // anyway.
                        if (wasRecentlyCommissioned(nexoId)) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (observerRef.get() != null) {
                                        observerRef.get().onDuplicateBarcode(resolver.getBarcodeType(),
                                                nexoId);
                                    }
                                }
                            });
                        } else {
                            recordNexoIdentifier(nexoId);
                        }
                    }
                }
            } else {
                // Without an open cycle only the duplicate check runs, and recordNexoIdentifier
                // stores nothing unless a started cycle exists.
                if (wasRecentlyCommissioned(nexoId)) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (observerRef.get() != null) {
                                observerRef.get().onDuplicateBarcode(resolver.getBarcodeType(),
                                        nexoId);
                            }
                        }
                    });
                } else {
                    recordNexoIdentifier(nexoId);
                }
            }
        } else {
            notifyError(ConfigurationCycleErrorType.INVALID_NEXO_ID);
        }
    }

    /**
     * Searches cycles started within AUDIT_FILE_LIMIT_DAYS days for a successful one with the same
     * device. Both identifiers go through convertToPartial first, so the full identifier stored
     * after the BLE search still matches a scanned partial one.
     */
    private boolean wasRecentlyCommissioned(NexoIdentifier nexoId) throws RequestError {
        List<ConfigurationCycleRecord> recentCycles = getCycleRecordsSince(
                CalendarUtil.getDateBefore(Calendar.DATE,
                        controller.getContext().getResources().getInteger(R.integer.AUDIT_FILE_LIMIT_DAYS)));
        if (recentCycles != null) {
            for (ConfigurationCycleRecord record : recentCycles) {
                if (record.isSuccess() && record.getNexoIdentifier() != null && nexoId != null &&
                        record.getNexoIdentifier().convertToPartial().equals(nexoId.convertToPartial())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only fridge and asset ids are checked; any other type returns false.
     */
    private boolean wasRecentlyScanned(BarcodeResolver.BarcodeType barcodeType, String id) throws RequestError {
        List<ConfigurationCycleRecord> recentCycles = getCycleRecordsSince(
                CalendarUtil.getDateBefore(Calendar.DATE,
                        controller.getContext().getResources().getInteger(R.integer.AUDIT_FILE_LIMIT_DAYS)));
        switch (barcodeType) {
            case FRIDGE_ID:
                return containsFridgeId(recentCycles, id);
            case ASSET_ID:
                return containsAssetId(recentCycles, id);
        }
        return false;
    }

    /**
     * Counts only successful cycles with a non-empty fridge id, and the comparison is exact and
     * case-sensitive; containsAssetId applies the same rule to asset ids.
     */
    private static boolean containsFridgeId(List<ConfigurationCycleRecord> recentCycles, String fridgeId) {
        if (recentCycles != null) {
            for (ConfigurationCycleRecord record : recentCycles) {
                if (record.isSuccess() && !TextUtils.isEmpty(record.getFridgeId()) &&
                        record.getFridgeId().equals(fridgeId)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean containsAssetId(List<ConfigurationCycleRecord> recentCycles, String assetId) {
        if (recentCycles != null) {
            for (ConfigurationCycleRecord record : recentCycles) {
                if (record.isSuccess() && !TextUtils.isEmpty(record.getAssetId()) &&
                        record.getAssetId().equals(assetId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Accepts only the CHANGE_CONFIGURATION_SETTING command. The barcode's parameter number is the
     * customer number, which must have a commissioning package. Its serial number is the
     * parameters id, which must be one of the asset files, and its suffix is the metadata id. Each
     * failed check posts its own error and saves nothing.
     */
    private void handleParametersBarcode(final BarcodeResolver resolver) throws RequestError {
        if (resolver.getParametersCommand() == BarcodeResolver.ParametersCommand.CHANGE_CONFIGURATION_SETTING) {
            int customerNumber = resolver.getParameterNumber();
            AuthenticatedUser authUser = controller.getCredentialsController().getSync().loadUserDetails();
            if (authUser != null && controller.getCommissioningController().getSync().hasCommissioningPackage(customerNumber)) {
                String parametersId = resolver.getSerialNumber();
                String metadataId = resolver.getSuffix();
                if (parameterIds.contains(parametersId)) {
                    saveCycleParameters(parametersId, metadataId, authUser, customerNumber, true);
                } else {
                    notifyError(ConfigurationCycleErrorType.INVALID_PARAMETER_ID);
                }
            } else {
                notifyError(ConfigurationCycleErrorType.INVALID_BOTTLER_ID);
            }
        } else {
            notifyError(ConfigurationCycleErrorType.INVALID_PARAMTERS_COMMAND);
        }
    }

    /**
     * Starts a new cycle record with the current time when none is open; otherwise it updates the
     * open one, so a parameters barcode scanned mid-cycle swaps the parameter set and keeps the
     * ids already scanned. The user fields come from the given user. Both branches end with the
     * releaseLock below, and scheduleFlush writes the change later.
     */
    private void saveCycleParameters(String parametersId, String metadataId, AuthenticatedUser authUser, int customerNumber, boolean notifyRecordSaved) throws RequestError {
        ConfigurationCycleRecord currentRecord;
        if (findActiveCycleRecord(false) == null) {
            currentRecord = new ConfigurationCycleRecord();
            currentRecord.setStartTime(new Date());
            // The new record goes straight into the cached list, so the next findActiveCycleRecord
            // returns it.
            getConfigurationCycleCache().read().getCycleRecords().add(currentRecord);
        } else {
            currentRecord = getOrCreateCycleRecord();
        }
        currentRecord.setParametersId(parametersId);
        currentRecord.setMetadataId(metadataId);
        currentRecord.setCustomerId(customerNumber);
        currentRecord.setUserLogin(authUser.getEmail());
        currentRecord.setUserName(authUser.getFullName());
        currentRecord.setCompany(authUser.getCompany());
        getConfigurationCycleCache().releaseLock();
        getConfigurationCycleCache().scheduleFlush();
        if (notifyRecordSaved) {
            notifyCycleRecord(currentRecord);
        }
    }

    /**
     * Closes the active cycle with the given outcome, clears its device's configured and
     * owner-updated marks so the device is processed afresh in a later cycle, and schedules a
     * flush. A successful close reports the device to the observer and plays the default ringtone.
     * When the closed record has parameters and metadata ids and its customer still has a
     * commissioning package, a new cycle opens with the same parameters.
     */
    private void completeCycle(boolean success) throws RequestError {
        ConfigurationCycleRecord currentRecord = getOrCreateCycleRecord();
        waitingForDelay = false;
        if (currentRecord.getStartTime() != null) {
            if (currentRecord.getNexoIdentifier() != null) {
                configuredHashes.remove(connectionHash(currentRecord.getNexoIdentifier(), currentRecord.getParametersId()));
                ownerUpdatedHashes.remove(serialHash(currentRecord.getNexoIdentifier()));
            }
            currentRecord.setFinishTime(new Date());
            currentRecord.setSuccess(success);
            getConfigurationCycleCache().releaseLock();
            getConfigurationCycleCache().scheduleFlush();
        } else {
            getConfigurationCycleCache().releaseLock();
        }
        if (success) {
            if (currentRecord.getNexoIdentifier() != null) {
                notifyNexoIdentified(currentRecord.getNexoIdentifier());
            }
            NotificationUtils.playDefaultRingtone(controller.getContext());
        }
        if (currentRecord.getParametersId() != null &&
                currentRecord.getMetadataId() != null) {
            AuthenticatedUser authUser = controller.getCredentialsController().getSync().loadUserDetails();
            if (authUser != null && controller.getCommissioningController().getSync().hasCommissioningPackage(currentRecord.getCustomerId())) {
                // notifyRecordSaved is false here, so the carried-over record is saved without an
                // onRecordSaved callback.
                saveCycleParameters(currentRecord.getParametersId(), currentRecord.getMetadataId(),
                        authUser, currentRecord.getCustomerId(), false);
            }
        }
    }

    /**
     * Clears the device marks like completeCycle, but sets no finish time or outcome itself and
     * leaves the record to resetRecordOnTerminate. It persists at once rather than scheduling a
     * flush, then runs processCycle. It plays no ringtone, sends no device report and opens no new
     * cycle.
     */
    private void resetCycle() throws RequestError {
        ConfigurationCycleRecord currentRecord = getOrCreateCycleRecord();
        waitingForDelay = false;
        if (currentRecord.getStartTime() != null) {
            if (currentRecord.getNexoIdentifier() != null) {
                configuredHashes.remove(connectionHash(currentRecord.getNexoIdentifier(), currentRecord.getParametersId()));
                ownerUpdatedHashes.remove(serialHash(currentRecord.getNexoIdentifier()));
            }
            currentRecord.resetRecordOnTerminate();
            getConfigurationCycleCache().releaseLock();
            getConfigurationCycleCache().persist();
            processCycle();
        } else {
            getConfigurationCycleCache().releaseLock();
        }
    }

    /**
     * Stores the id only in a started, open cycle; without one it just releases the lock held by
     * getOrCreateCycleRecord. recordFridgeId, recordAssetId and recordCompressorId follow the same
     * pattern.
     */
    private void recordNexoIdentifier(NexoIdentifier id) throws RequestError {
        ConfigurationCycleRecord currentRecord = getOrCreateCycleRecord();
        if (currentRecord.getStartTime() != null) {
            currentRecord.setNexoIdentifier(id);
            getConfigurationCycleCache().releaseLock();
            getConfigurationCycleCache().scheduleFlush();
        } else {
            getConfigurationCycleCache().releaseLock();
        }
    }

    private void recordFridgeId(String fridgeId) throws RequestError {
        ConfigurationCycleRecord currentRecord = getOrCreateCycleRecord();
        if (currentRecord.getStartTime() != null) {
            currentRecord.setFridgeId(fridgeId);
            getConfigurationCycleCache().releaseLock();
            getConfigurationCycleCache().scheduleFlush();
        } else {
            getConfigurationCycleCache().releaseLock();
        }
    }

    private void recordAssetId(String assetId) throws RequestError {
        ConfigurationCycleRecord currentRecord = getOrCreateCycleRecord();
        if (currentRecord.getStartTime() != null) {
            currentRecord.setAssetId(assetId);
            getConfigurationCycleCache().releaseLock();
            getConfigurationCycleCache().scheduleFlush();
        } else {
            getConfigurationCycleCache().releaseLock();
        }
    }

    private void recordCompressorId(String compressorId) throws RequestError {
        ConfigurationCycleRecord currentRecord = getOrCreateCycleRecord();
        if (currentRecord.getStartTime() != null) {
            currentRecord.setCompressorId(compressorId);
            getConfigurationCycleCache().releaseLock();
            getConfigurationCycleCache().scheduleFlush();
        } else {
            getConfigurationCycleCache().releaseLock();
        }
    }

    /**
     * Gated on a stored device id instead of a start time; it is called after commissioning, once
     * the record holds the device.
     */
    private void recordFirmwareVersion(String firmwareVersion) throws RequestError {
        ConfigurationCycleRecord currentRecord = getOrCreateCycleRecord();
        if (currentRecord.getNexoIdentifier() != null) {
            currentRecord.setFirmwareVersion(firmwareVersion);
            getConfigurationCycleCache().releaseLock();
            getConfigurationCycleCache().scheduleFlush();
        } else {
            getConfigurationCycleCache().releaseLock();
        }
    }

    /**
     * Stores a value after onDuplicateBarcode without the duplicate check. parameter must be a
     * String for fridge and asset ids and a NexoIdentifier for device ids, or the cast throws
     * ClassCastException; other types store nothing. The store runs on the caller's thread, and
     * processCycle then continues on the config executor.
     */
    public void recordScanResult(BarcodeResolver.BarcodeType type, Object parameter) {
        try {
            switch (type) {
                case FRIDGE_ID:
                    recordFridgeId((String) parameter);
                    break;
                case ASSET_ID:
                    recordAssetId((String) parameter);
                    break;
                case NEXO_ID:
                    recordNexoIdentifier((NexoIdentifier) parameter);
                    break;
            }
            processCycle();
        } catch (RequestError e) {
            reportError(e);
        }
    }

    /**
     * Starts DeviceManagerService on each call, then runs at most one connect task per device tag
     * on the BLE executor. A partial identifier is first completed by a BLE search that stores the
     * full identifier, and the next processCycle pass makes the connection. A full identifier is
     * connected, and its reported type is checked against the parameter set. BLE errors are
     * swallowed, and if the device is still not connected, the processCycle in finally calls here
     * again.
     */
    private void connectDevice(final NexoIdentifier identifier, final String parametersId) {
        controller.getContext().startService(new Intent(controller.getContext(), DeviceManagerService.class));

        if (!connectingNexoTags.contains(identifier.getTag())) {
            connectingNexoTags.add(identifier.getTag());
            controller.getBleExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (identifier.isPartial()) {
                            try {
                                // The search timeout resource is in seconds and is given to the
                                // observer in milliseconds; a value of 10 reports 10000 ms with
                                // progress 0 of 1.
                                notifyProgress(
                                        controller.getContext().getResources().getInteger(R.integer.BLE_FIND_DEVICE_TIMEOUT) * 1000,
                                        0f, 1f,
                                        ConfigurationCycleProgressType.CONNECTING_SEARCHING);
                                NexoIdentifier fullIdentifier = controller.getBleManager().findCompleteIdentifier(identifier);
                                recordNexoIdentifier(fullIdentifier);
                            } catch (NexoBleError nexoBleError) {
                                // Don't process request in this case
                            } catch (RequestError requestError) {
                                reportError(requestError);
                            }
                        } else {
                            try {
                                NexoDeviceInfo deviceInfo = controller.getDeviceConnectionController().getSync().connect(identifier, null,
                                        new ExecutionProgressExtendedListener() {
                                            @Override
                                            public void onProgressDetailed(long secondsLeft, float progress, float max) {
                                                // secondsLeft becomes milliseconds, so 3 seconds
                                                // left reports 3000.
                                                notifyProgress(secondsLeft * 1000, progress, max,
                                                        ConfigurationCycleProgressType.CONNECTING);
                                            }

                                            @Override
                                            public void onProgress(float normalizedProgress) {
                                                notifyProgress(250, normalizedProgress, normalizedProgress,
                                                        ConfigurationCycleProgressType.CONNECTING);
                                            }

                                            @Override
                                            public void onProgressInfo(DeviceTransferProgressInfo progressInfo) {
                                                // Normalized progress is scaled to percent for both
                                                // values, so 0.4 reports 40 of 40.
                                                notifyProgress(250, (float) (progressInfo.getProgressNormalized() * 100.0), 100f * (float) progressInfo.getProgressNormalized(),
                                                        ConfigurationCycleProgressType.CONNECTING);
                                            }
                                        },
                                        false, false);
                                checkNexoType(deviceInfo, parametersId);
                            } catch (NexoBleError nexoBleError) {
                                // Don't process request in this case
                            }
                        }
                    } finally {
                        connectingNexoTags.remove(identifier.getTag());
                        processCycle();
                    }
                }
            });
        }
    }

    /**
     * Posts a mismatch with the parameter set's type as expected and the connected device's type
     * as received; an unknown type on either side reports nothing. The cycle itself goes on.
     */
    private void checkNexoType(NexoDeviceInfo deviceInfo, String parametersId) {
        NexoDeviceInfo.NexoType nexoType = deviceInfo.getNexoType();
        NexoDeviceInfo.NexoType nexoCodeType = nexoTypesByParameter.get(parametersId);
        if (nexoType != null && nexoCodeType != null && nexoType != nexoCodeType) {
            notifyNexoTypeMismatch(nexoCodeType.name(), nexoType.name());
        }
    }

    /**
     * Runs on the device's own executor, one task per tag. The parameters id selects the asset
     * file found at construction, which is parsed with Simple XML into a Configuration and
     * uploaded. A BLE error is swallowed, and the next pass tries again because the device is not
     * yet marked configured. Any other exception is logged and aborts the cycle. The finally block
     * clears the tag and runs processCycle.
     */
    private void loadConfiguration(final NexoIdentifier identifier, final String parametersId) {
        if (!loadingConfigTags.contains(identifier.getTag())) {
            loadingConfigTags.add(identifier.getTag());
            controller.getBleManager().getExecutor(identifier.getTag()).execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        InputStream input = controller.getContext().getAssets()
                                .open(new File(controller.getContext().getString(R.string.PARAMETERS_CONFIG_ASSETS_PATH),
                                        configFileNames.get(parametersId)).getPath());
                        try {
                            Configuration configuration = new Persister().read(Configuration.class, input);
                            uploadParameters(identifier, parametersId, configuration);
                        } finally {
                            if (input != null) {
                                input.close();
                            }
                        }
                    } catch (NexoBleError nexoBleError) {
                        // Don't process request in this case
                    } catch (Exception ex) {
                        Crashlytics.logException(ex);
                        abortCycle(false);
                    } finally {
                        loadingConfigTags.remove(identifier.getTag());
                        processCycle();
                    }
                }
            });
        }
    }

    /**
     * Wraps each AddParamSetting and keeps only those with a positive id and a non-null code, then
     * uploads the list synchronously while reporting progress to the observer. A null
     * configuration or settings list aborts the cycle without an upload.
     */
    private void uploadParameters(final NexoIdentifier identifier, String parametersId, Configuration configuration) throws NexoBleError {
        if (configuration != null && configuration.getAddParamSettings() != null) {
            List<NexoParameter> parameters = Lists.newArrayList();
            for (AddParamSetting setting : configuration.getAddParamSettings()) {
                AddParamSettingWrapper wrapper = new AddParamSettingWrapper(setting);
                if (wrapper.getId() > 0 && wrapper.getCode() != null) {
                    parameters.add(wrapper);
                }
            }
            controller.getDeviceDataController().getSync().uploadParameters(identifier, parameters, true,
                    new ExecutionProgressExtendedListener() {
                        @Override
                        public void onProgressDetailed(long totalTime, float progress, float max) {
                            // Detailed progress arrives in percent and is scaled to 0..1, so 50 of
                            // 100 reports 0.5 of 1.
                            notifyProgress(totalTime, progress / 100f, max / 100f,
                                    ConfigurationCycleProgressType.UPLOADING_PARAMS);
                        }

                        @Override
                        public void onProgress(float normalizedProgress) {
                            notifyProgress(250, normalizedProgress / 100f, normalizedProgress / 100f,
                                    ConfigurationCycleProgressType.UPLOADING_PARAMS);
                        }

                        @Override
                        public void onProgressInfo(DeviceTransferProgressInfo progressInfo) {
                            notifyProgress(250, (float) (progressInfo.getProgressNormalized() * 100.0), (float) (progressInfo.getProgressNormalized() * 100.0),
                                    ConfigurationCycleProgressType.UPLOADING_PARAMS);
                        }
                    });
            // Marked configured only after uploadParameters returns. A thrown NexoBleError leaves
            // it unmarked, so the upload repeats.
            configuredHashes.add(connectionHash(identifier, parametersId));
        } else {
            abortCycle(false);
        }
    }

    /**
     * Runs a PARTIAL_OEM commission on the device's executor that carries only the device identity
     * and the time, with no customer or cooler data. A RequestError leaves the serial unmarked, so
     * the next pass tries again. Otherwise ownerUpdatedHashes receives the serial, which lets
     * handleCycleRecord move on to FULL_OEM commissioning.
     */
    private void updateAssetOwnerId(final NexoIdentifier identifier) {
        if (!updatingOwnerTags.contains(identifier.getTag())) {
            updatingOwnerTags.add(identifier.getTag());
            controller.getBleManager().getExecutor(identifier.getTag()).execute(new Runnable() {
                @Override
                public void run() {
                    boolean ownerUpdateFailed = false;
                    try {
                        CommissioningConfig commissioningConfig = new CommissioningConfig();
                        commissioningConfig.setNexoController(new NexoController());
                        commissioningConfig.getNexoController().setNexoIdentifier(identifier);
                        commissioningConfig.setPeriodTimeUTC(new Date());
                        // The UTC offset is in minutes: the default zone's offset in milliseconds
                        // at that moment divided by 60000, so +02:00 gives 120.
                        commissioningConfig.setUtcOffSet(TimeZone.getDefault().getOffset(commissioningConfig.getPeriodTimeUTC().getTime()) / 60000);

                        controller.getCommissioningController().getSync().commission(
                                commissioningConfig,
                                CommissioningType.PARTIAL_OEM,
                                false,
                                new ExecutionProgressWithStepsListener() {
                                    @Override
                                    public void onStepProgress(int step, float percentComplete) {
                                        notifyProgress(250, percentComplete / 100, percentComplete / 100,
                                                ConfigurationCycleProgressType.UPDATING_ASSET_OWNER_ID);
                                    }

                                    @Override
                                    public void onStepProgressInfo(int step, DeviceTransferProgressInfo progressInfo) {
                                        notifyProgress(250, (float) (progressInfo.getProgressNormalized()), (float) (progressInfo.getProgressNormalized()),
                                                ConfigurationCycleProgressType.UPDATING_ASSET_OWNER_ID);
                                    }
                                });
                    } catch (RequestError requestError) {
                        ownerUpdateFailed = true;
                        reportError(requestError);
                    } finally {
                        if (!ownerUpdateFailed) {
                            ownerUpdatedHashes.add(serialHash(identifier));
                        }
                        updatingOwnerTags.remove(identifier.getTag());
                        processCycle();
                    }
                }
            });
        }
    }

    /**
     * Builds the full commissioning config: customer id, the given asset id, fridge id as OEM
     * asset id and compressor id as condenser number. It commissions on the device's executor.
     * After success it records the firmware version held by the config's controller. Then it
     * completes the cycle as successful, except that without end-of-line capture a FULL_OEM
     * commission on a still incomplete record postpones the finish through notifyDelayedFinish. A
     * RequestError is reported and leaves the cycle open.
     */
    private void commission(final NexoIdentifier identifier, final String assetId,
                            final int customerId, final String oemAssetId,
                            final String condensorNumber, final CommissioningType type) {
        if (!commissioningTags.contains(identifier.getTag())) {
            commissioningTags.add(identifier.getTag());
            controller.getBleManager().getExecutor(identifier.getTag()).execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        CommissioningConfig commissioningConfig = new CommissioningConfig();
                        commissioningConfig.setCustomerId(customerId);
                        commissioningConfig.setNexoController(new NexoController());
                        commissioningConfig.getNexoController().setNexoIdentifier(identifier);
                        commissioningConfig.setCooler(new CoolerConfig());
                        commissioningConfig.getCooler().setCustomerAssetId(assetId);
                        commissioningConfig.getCooler().setOEMAssetId(oemAssetId);
                        commissioningConfig.getCooler().setCondensorNumber(condensorNumber);
                        commissioningConfig.setPeriodTimeUTC(new Date());
                        commissioningConfig.setUtcOffSet(TimeZone.getDefault().getOffset(commissioningConfig.getPeriodTimeUTC().getTime()) / 60000);

                        controller.getCommissioningController().getSync().commission(
                                commissioningConfig,
                                type,
                                true,
                                new ExecutionProgressWithStepsListener() {
                                    @Override
                                    public void onStepProgress(int step, float percentComplete) {
                                        notifyProgress(250, percentComplete / 100, percentComplete / 100,
                                                ConfigurationCycleProgressType.COMMISSIONING);
                                    }

                                    @Override
                                    public void onStepProgressInfo(int step, DeviceTransferProgressInfo progressInfo) {
                                        notifyProgress(250, (float) (progressInfo.getProgressNormalized()), (float) (progressInfo.getProgressNormalized()),
                                                ConfigurationCycleProgressType.COMMISSIONING);
                                    }
                                });

                        recordFirmwareVersion(commissioningConfig.getNexoController().getFirmwareVersion());

                        if (!OemUserPreferences.isEndOfLineDataCaptureEnabled(controller.getContext(), userEmail) &&
                                type == CommissioningType.FULL_OEM && !isRecordComplete(findActiveCycleRecord(false))) {
                            notifyDelayedFinish();
                        } else {
                            completeCycle(true);
                        }
                    } catch (RequestError requestError) {
                        reportError(requestError);
                    } finally {
                        commissioningTags.remove(identifier.getTag());
                        processCycle();
                    }
                }
            });
        }
    }

    /**
     * goodFastHash uses a seed chosen per process, so these values compare only within one run,
     * which matches the in-memory sets they fill.
     */
    private static int serialHash(NexoIdentifier nexoIdentifier) {
        return Hashing.goodFastHash(32).newHasher()
                .putString(nexoIdentifier.getSerialNumber(), Charset.defaultCharset())
                .hash().asInt();
    }

    /**
     * Combines the serial and the parameters id, so a device configured with one parameter set is
     * not counted as configured for another.
     */
    private static int connectionHash(NexoIdentifier nexoIdentifier, String parametersId) {
        return Hashing.goodFastHash(32).newHasher()
                .putString(nexoIdentifier.getSerialNumber(), Charset.defaultCharset())
                .putString(parametersId, Charset.defaultCharset())
                .hash().asInt();
    }

    /**
     * Errors go to the request manager as a background event, not to the observer.
     */
    private void reportError(RequestError requestError) {
        controller.getRequestManager().postEvent(Event.requestBackgroundError(requestError));
    }

    /**
     * Like every notify method here, it posts to the main looper and drops the callback when no
     * observer is attached at delivery time; totalTime is in milliseconds as the callers pass it.
     */
    private void notifyProgress(final long totalTime, final float progress,
                                final float max, final ConfigurationCycleProgressType progressType) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (observerRef.get() != null) {
                    observerRef.get().onProgress(totalTime, progress, max, progressType);
                }
            }
        });
    }

    /**
     * The record is passed through controller.convert with its own type before onStateChanged.
     */
    private void notifyState(final ConfigurationCycleState state, final ConfigurationCycleRecord cycleRecord) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (observerRef.get() != null) {
                    observerRef.get().onStateChanged(
                            state,
                            controller.convert(cycleRecord, new TypeReference<ConfigurationCycleRecord>() {
                            }));
                }
            }
        });
    }

    private void notifyWrongBarcodeType(final BarcodeResolver.BarcodeType expected, final BarcodeResolver.BarcodeType received) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (observerRef.get() != null) {
                    observerRef.get().onWrongBarcodeType(expected, received);
                }
            }
        });
    }

    private void notifyError(final ConfigurationCycleErrorType configurationCycleErrorType) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (observerRef.get() != null) {
                    observerRef.get().onError(configurationCycleErrorType);
                }
            }
        });
    }

    /**
     * Posted only by a completeCycle that succeeded on a record with a device id.
     */
    private void notifyNexoIdentified(final NexoIdentifier nexoId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (observerRef.get() != null) {
                    observerRef.get().onNexoIdentified(nexoId);
                }
            }
        });
    }

    /**
     * waitingForDelay is set on the calling thread before posting, so a processCycle queued
     * meanwhile already sees it. The observer is told through onFinishPostponed.
     */
    private void notifyDelayedFinish() {
        waitingForDelay = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (observerRef.get() != null) {
                    observerRef.get().onFinishPostponed();
                }
            }
        });
    }

    /**
     * Passes the record object itself, unlike notifyState, which passes it through
     * controller.convert; it is posted after the cache lock was released.
     */
    private void notifyCycleRecord(final ConfigurationCycleRecord currentRecord) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (observerRef.get() != null) {
                    observerRef.get().onRecordSaved(currentRecord);
                }
            }
        });
    }

    /**
     * Used by the scan-time and connect-time type checks, and by startCycle with parameter ids.
     */
    private void notifyNexoTypeMismatch(final String expected, final String received) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (observerRef.get() != null) {
                    observerRef.get().onNexoTypeMismatch(expected, received);
                }
            }
        });
    }

    public String getUserEmail() {
        return userEmail;
    }

    public List<Pair<Integer, String>> getCustomerList() {
        return customerList;
    }

    /**
     * Lists the asset parameter ids owned by the logged-in customer, sorted as strings, so "100"
     * comes before "20". Ids that are not numeric are skipped, and until refreshCustomerData sets
     * customerId the lookup uses 0.
     */
    public List<String> getAvailableParameterIds() {
        List<String> idList = new ArrayList<>();

        for (String id : parameterIds) {
            try {
                if (customerOwnership.containsKey(customerId) &&
                        customerOwnership.get(customerId).contains(Integer.valueOf(id))) {
                    idList.add(id);
                }
            } catch (NumberFormatException ex) {
                // Ignore it.
            }
        }

        Collections.sort(idList);
        return idList;
    }

    public String getParameterName(String parameterId) {
        return parameterNames.get(parameterId);
    }

    /**
     * The logged-in customer's own number returns the company from the user details; any other
     * number comes from the resource names and gives null when unknown.
     */
    public String getCustomerName(int customerNumber) {
        return customerId == customerNumber ? customerCompany : customerNames.get(customerNumber);
    }

    public boolean isEmdkUnavailable() {
        return emdkUnavailable;
    }

    /**
     * Callbacks from the manager, each called on the main thread through a mainHandler post.
     */
    public interface ConfigToolObserver {
        void onFinishPostponed();

        void onProgress(long time, float progress, float max, ConfigurationCycleProgressType progressType);

        void onNexoIdentified(NexoIdentifier nexoId);

        void onError(ConfigurationCycleErrorType errorType);

        void onStateChanged(ConfigurationCycleState state, ConfigurationCycleRecord cycleRecord);

        void onRecordSaved(ConfigurationCycleRecord currentRecord);

        void onWrongBarcodeType(BarcodeResolver.BarcodeType expected, BarcodeResolver.BarcodeType received);

        void onDuplicateBarcode(BarcodeResolver.BarcodeType barcodeType, Object parameter);

        void onUserEmailReady(String emailKey);

        void onNexoTypeMismatch(String expected, String received);

        void onCycleReset();

        void onCycleStartRequested();
    }

    /**
     * computeCycleState produces these values, and finishCycleWithDelay also sends
     * FINISHING_WITH_DELAY directly. The EXPECTING values select which barcode type
     * onBarcodeScanned accepts.
     */
    public enum ConfigurationCycleState {
        EXPECTING_PARAMETERS_CONFIG_ID,
        EXPECTING_NEXO_ID,
        EXPECTING_ASSET_ID,
        EXPECTING_FRIDGE_ID,
        EXPECTING_COMPRESSOR_ID,
        FINISHING,
        FINISHING_WITH_DELAY
    }

    /**
     * CONNECTING_SEARCHING is the BLE search for a partial identifier; the other four values
     * follow the cycle's BLE steps in declared order.
     */
    public enum ConfigurationCycleProgressType {
        CONNECTING_SEARCHING,
        CONNECTING,
        UPLOADING_PARAMS,
        UPDATING_ASSET_OWNER_ID,
        COMMISSIONING
    }

    /**
     * Posted through onError. Validation errors leave the record unchanged, while
     * INVALID_CUSTOMER_ID also aborts the cycle.
     */
    public enum ConfigurationCycleErrorType {
        INVALID_CUSTOMER_ID,
        INVALID_BOTTLER_ID,
        INVALID_PARAMTERS_COMMAND,
        INVALID_NEXO_ID,
        INVALID_ASSET_ID,
        INVALID_FRIDGE_ID,
        INVALID_COMPRESSOR_ID,
        INVALID_PARAMETER_ID,
        PSM_SCANNED_FOR_NEXO_ID
    }
}
