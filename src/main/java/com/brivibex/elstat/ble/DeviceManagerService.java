/*
 * Keeps nearby devices syncing in the background as a started Android service. On create it holds
 * a partial wake lock, registers with the controller's request manager so that its @Subscribe
 * methods receive request updates and events, and schedules a timer that keeps asking for the
 * discovered-device list. A start command or a discovery error calls refreshBleState, which checks
 * authentication; onIsAuthenticatedRequest then starts discovery; onDiscoverDevicesRequest ranks
 * the found devices and queues connections; onConnectDeviceRequest starts commissioning or a data
 * download. The handlers share bimaps of device-to-request ids, and a device counts as busy only
 * while the request manager still holds its id.
 */
package com.brivibex.elstat.ble;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.brivibex.elstat.app.ElstatApp;
import com.brivibex.elstat.app.activity.MainActivity;
import com.brivibex.elstat.cache.MainPreferences;
import com.brivibex.elstat.controller.Controller;
import com.brivibex.elstat.controller.FirmwareHelper;
import com.brivibex.elstat.controller.RolesHelper;
import com.brivibex.elstat.controller.controllers.LogControllerApi;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.cloud.SyncStats;
import com.brivibex.elstat.model.commissioning.CommissioningConfig;
import com.brivibex.elstat.model.commissioning.CommissioningType;
import com.brivibex.elstat.model.device.ExpiringData;
import com.brivibex.elstat.model.device.NexoDeviceInfo;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.request.BasicRequest.RequestState;
import com.brivibex.elstat.request.Event;
import com.brivibex.elstat.request.RequestError;
import com.brivibex.elstat.request.Requests;
import com.brivibex.elstat.utils.LifecycleUtils;
import com.brivibex.elstat.utils.NotificationUtils;
import com.google.common.collect.BiMap;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.squareup.otto.Subscribe;

import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.parceler.Parcels;

public class DeviceManagerService extends Service implements LifecycleObserver {

    /**
     * Both startForeground calls use this id, so stopForeground in onStart and startForeground in
     * onStop act on the same ongoing notification.
     */
    private static final int NOTIFICATION_ID_SYNC = 2001;

    /**
     * Extra that asks the service to run in the foreground even while the app is resumed.
     */
    public static final String EXTRA_IS_SERVICE_FOREGROUND = "com.brivibex.elstat.ble.IS_SERVICE_FOREGROUND";

    /**
     * Action that starts a Bluetooth recovery, or removes the one already running (see
     * recoverBluetooth).
     */
    public static final String ACTION_RECOVER_BLUETOOTH = "com.brivibex.elstat.ble.ACTION_RECOVER_BLUETOOTH";
    /**
     * Boolean extra, default false, passed unchanged to startBluetoothRecovery.
     */
    public static final String EXTRA_RECOVER_BLUETOOTH_TURN_OFF_WIFI = "com.brivibex.elstat.ble.EXTRA_RECOVER_BLUETOOTH_TURN_OFF_WIFI";

    /**
     * Action that re-posts the commissioning request id and config for one device, named by the
     * extra below as a Parceler-wrapped NexoIdentifier.
     */
    public static final String ACTION_BROADCAST_COMMISSIONING_STATE = "com.brivibex.elstat.ble.ACTION_BROADCAST_COMMISSIONING_STATE";
    public static final String EXTRA_BORADCAST_COMMISSIONING_NEXO_IDENTIFIER = "com.brivibex.elstat.ble.EXTRA_BORADCAST_COMMISSIONING_NEXO_IDENTIFIER";

    /**
     * Acquired in onCreate and released in onDestroy, so the CPU stays awake for as long as the
     * service exists.
     */
    private PowerManager.WakeLock wakeLock;

    private Controller controller;

    private Timer recheckTimer;
    /**
     * Minimum time since a device's entry in lastConnectTimes before queueAutoConnections connects
     * to it again, unless an activity has been started.
     */
    private long reconnectPeriodMillis;
    /**
     * Minimum time since a device's entry in lastConnectTimes before disconnectIdleDevices drops
     * its connection.
     */
    private long disconnectPeriodMillis;

    /**
     * Only updates for this discovery id are acted on; it starts at 0 until the first discovery is
     * started.
     */
    private int discoverRequestId;
    /**
     * Device-to-request-id maps, one per kind of work; being bimaps, a handler can test membership
     * by id and map an id back to its device, and a new put for a device replaces its old id,
     * while Guava's put throws IllegalArgumentException if the id is already bound to another
     * device.
     */
    private BiMap<NexoIdentifier, Integer> connectRequestIds;
    private BiMap<NexoIdentifier, Integer> syncRequestIds;
    private BiMap<NexoIdentifier, Integer> commissioningRequestIds;
    private BiMap<NexoIdentifier, Integer> firmwareRequestIds;
    /**
     * Time of the last successful connect or idle disconnect per device; both the retry check and
     * the idle check read it.
     */
    private HashMap<NexoIdentifier, Date> lastConnectTimes;
    /**
     * Commissioning config keyed by its commissioning request id, so the broadcast action can post
     * the config along with the request.
     */
    private HashMap<Integer, CommissioningConfig> commissioningConfigs;
    /**
     * While the request manager holds this id, a Bluetooth-disabled discovery error neither stops
     * the service nor is reported as an event.
     */
    private int recoveryRequestId;
    /**
     * Set from each authentication result; startBackgroundSync queues nothing while it is false.
     */
    private boolean rolesAllowSync;

    @Override
    public void onCreate() {
        super.onCreate();
        // Observing the process lifecycle makes onStart and onStop below run when the app as a
        // whole comes to or leaves the foreground.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        wakeLock.acquire();

        controller = Controller.getInstance(this);
        // Registration is what routes the @Subscribe methods below; onDestroy undoes it.
        controller.getRequestManager().registerListener(this);

        connectRequestIds = HashBiMap.create();
        syncRequestIds = HashBiMap.create();
        commissioningRequestIds = HashBiMap.create();
        firmwareRequestIds = HashBiMap.create();
        lastConnectTimes = Maps.newHashMap();
        commissioningConfigs = Maps.newHashMap();

        // The resources hold seconds; the product with 1000 is formed in int arithmetic before
        // being widened to long, e.g. 60 gives 60000 ms.
        long recheckPeriodMillis = getResources().getInteger(R.integer.BLE_MANAGER_SERVICE_RECHECK_STATE_PERIOD_SECONDS) * 1000;
        reconnectPeriodMillis = getResources().getInteger(R.integer.BLE_MANAGER_SERVICE_RECONNECT_PERIOD_SECONDS) * 1000;
        disconnectPeriodMillis = getResources().getInteger(R.integer.BLE_MANAGER_SERVICE_DISCONNECT_PERIOD_SECONDS) * 1000;

        recheckTimer = new Timer();
        // First run after one period, then every period after that; each run only requests the
        // discovered list, whose result is handled in onDiscoveredDevicesRequest.
        recheckTimer.schedule(recheckTask, recheckPeriodMillis, recheckPeriodMillis);
    }

    @Override
    public void onDestroy() {
        // Reverses onCreate: unregisters from requests and the lifecycle, cancels the timer and
        // releases the wake lock.
        super.onDestroy();
        controller.getRequestManager().unregisterListener(this);
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
        if (recheckTimer != null) {
            recheckTimer.cancel();
        }
        wakeLock.release();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system recreates the sticky service, which is treated as a
        // plain start without the extra.
        boolean serviceIsForeground = intent != null ? intent.getBooleanExtra(EXTRA_IS_SERVICE_FOREGROUND, false) : false;
        // Foreground switching is applied only on Android O and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Go foreground only when the app is not resumed or the caller asks for it
            if (!LifecycleUtils.isAppResumed() || serviceIsForeground) {
                startForeground(NOTIFICATION_ID_SYNC, buildForegroundNotification());
            }
        }

        // The action picks one of three paths: Bluetooth recovery, re-posting commissioning state,
        // or otherwise a refresh that leads to discovery.
        if (intent != null && ACTION_RECOVER_BLUETOOTH.equals(intent.getAction())) {
            boolean turnOffWifi = intent.getBooleanExtra(EXTRA_RECOVER_BLUETOOTH_TURN_OFF_WIFI, false);
            recoverBluetooth(turnOffWifi);
        } else if (intent != null && ACTION_BROADCAST_COMMISSIONING_STATE.equals(intent.getAction())) {
            NexoIdentifier nexoIdentifier = Parcels.unwrap(intent.getParcelableExtra(EXTRA_BORADCAST_COMMISSIONING_NEXO_IDENTIFIER));
            // With no commissioning id for this device, or one the request manager no longer
            // holds, the id falls back to 0 and the config is then looked up under 0.
            Integer requestId = commissioningRequestIds.get(nexoIdentifier);
            if (requestId == null || !controller.getRequestManager().containsRequest(requestId)) {
                requestId = 0;
            }
            controller.getRequestManager().postEvent(Event.deviceManagerCommissioningController(commissioningConfigs.get(requestId), requestId));
        } else {
            // Default path: fetch the current list and check authentication, whose result can
            // start discovery.
            controller.getDeviceConnectionController().requestDiscoveredDevices();
            refreshBleState();
        }
        // START_STICKY asks the system to recreate the service after it is killed, delivering a
        // null intent.
        return START_STICKY;
    }

    /**
     * Builds the ongoing notification shown while in the foreground; tapping it opens MainActivity
     * as a launcher start.
     */
    private Notification buildForegroundNotification() {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        return new NotificationCompat.Builder(getApplicationContext(),
                NotificationUtils.getChannelId(getApplicationContext()))
                .setSmallIcon(R.drawable.ic_nexo_notification_small)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.device_service_alert_description, getString(R.string.app_name)))
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    /**
     * Runs on the Timer's own background thread, not on the main thread.
     */
    private TimerTask recheckTask = new TimerTask() {

        @Override
        public void run() {
            controller.getDeviceConnectionController().requestDiscoveredDevices();
        }

    };

    @Subscribe
    public void onDiscoverDevicesRequest(final Requests.DiscoverDevicesRequest request) {
        // Updates for other discovery requests are ignored, as are those for a request the manager
        // no longer holds.
        if (request.getRequestId() != discoverRequestId) {
            return;
        }
        if (!controller.getRequestManager().containsRequest(discoverRequestId)) {
            return;
        }

        // The returned state drives both the switch and the error report after it.
        RequestState requestState = request.releaseIfFinished(controller);
        switch (requestState) {
            case ERROR:
                // Bluetooth disabled stops the service unless a recovery is running; any other
                // error re-runs the authentication check, which can start a fresh discovery.
                if (request.getError().getType() == RequestError.RequestErrorType.BLUETOOTH_DISABLED) {
                    // Keep running while a Bluetooth recovery is in progress
                    if (!controller.getRequestManager().containsRequest(recoveryRequestId)) {
                        stopSelf();
                    }
                } else {
                    refreshBleState();
                }
                break;
            case LOADING:
            case SUCCESS:
                // Every LOADING update queues sync for the devices found so far; SUCCESS also
                // restarts the authentication-and-discovery cycle.
                startBackgroundSync(request.getFirstValue());
                if (requestState == RequestState.SUCCESS) {
                    refreshBleState();
                }
                break;
        }

        // Report the discovery error unless a Bluetooth recovery is in progress
        if (requestState == RequestState.ERROR && !controller.getRequestManager().containsRequest(recoveryRequestId)) {
            controller.getRequestManager().postEvent(Event.deviceDiscoveryError(request.getError()));
        }
    }

    /**
     * Disconnects idle connected devices from the discovered list and forwards the list as an event.
     *
     * @param request
     */
    @Subscribe
    public void onDiscoveredDevicesRequest(final Requests.DiscoveredDevicesRequest request) {
        RequestState requestState = request.releaseIfFinished(controller);
        if (requestState == RequestState.SUCCESS) {
            disconnectIdleDevices(request.getFirstValue());
            controller.getRequestManager().postEvent(Event.deviceInfoListChanged(request.getFirstValue(), false));
        }
    }

    @Subscribe
    public void onIsAuthenticatedRequest(final Requests.IsAuthenticatedRequest request) {
        RequestState requestState = request.releaseIfFinished(controller);
        if (requestState == RequestState.SUCCESS) {
            // Authenticated: sync is allowed only for service staff or retailer roles, and false
            // when the second value is null.
            if (request.getFirstValue() == Boolean.TRUE) {
                rolesAllowSync = request.getSecondValue() != null && RolesHelper
                        .isServiceStaffOrRetailer(request.getSecondValue().getUserRoles());
                // A new discovery starts only if none is held, so repeated refreshes do not stack
                // discoveries.
                if (!controller.getRequestManager().containsRequest(discoverRequestId)) {
                    discoverRequestId = controller.getDeviceConnectionController().startDeviceDiscovery(true);
                }
            } else {
                // Not authenticated, or an error, clears the role flag and stops the service.
                rolesAllowSync = false;
                stopSelf();
            }
        } else if (requestState == RequestState.ERROR) {
            rolesAllowSync = false;
            stopSelf();
        }
    }

    private void refreshBleState() {
        // The result arrives in onIsAuthenticatedRequest.
        controller.getCredentialsController().checkAuthenticated();
    }

    private void startBackgroundSync(final List<NexoDeviceInfo> nexoDeviceInfos) {
        // Nothing is queued when auto-sync is off in preferences or the user's roles do not allow
        // it.
        if (!MainPreferences.getAutoSync(this) || !rolesAllowSync) {
            return;
        }
        // The limit is checked here and again before every connection in queueAutoConnections.
        if (countBusyDevices() < getResources().getInteger(R.integer.BLE_PARALLEL_BACKGROUND_SYNC_DEVICES_LIMIT)) {
            ImmutableList<NexoDeviceInfo> orderedList = FluentIterable.from(nexoDeviceInfos)
                    .toSortedList(new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareDevices((NexoDeviceInfo) o1, (NexoDeviceInfo) o2);
                        }

                        public int compareDevices(final NexoDeviceInfo lhs, final NexoDeviceInfo rhs) {
                            float rhsScore = getSyncPriority(rhs);
                            float lhsScore = getSyncPriority(lhs);
                            // rhs is compared first, so the list is in descending score order and
                            // the highest priority is tried first.
                            return Float.compare(rhsScore, lhsScore);
                        }
                    });
            // The same ordered list is passed twice, with firmwareFirst false and then true.
            queueAutoConnections(orderedList, false);
            queueAutoConnections(orderedList, true);
        }
    }

    /**
     * Calculate sync priority of the device based on time since last attempted sync/connect
     * and current RSSI. Newer RSSI value is better.
     *
     * @param nexoDeviceInfo device to calculate priority for
     * @return priority
     */
    private float getSyncPriority(NexoDeviceInfo nexoDeviceInfo) {
        // Linear score; both ages are in seconds and capped at 300. Example: RSSI -60 read 10 s
        // ago, last attempt 400 s ago (capped to 300): 0.0029*300 + 0.0054*(-60) - 0.0104*10 =
        // 0.87 - 0.324 - 0.104 = 0.442.
        int maxAgeSeconds = 300;
        // Without an RSSI reading the value is -100 and its age is the current epoch time, which
        // the cap turns into 300, giving 0.0054*(-100) - 0.0104*300 = -3.66 before the attempt
        // term.
        int rssi = nexoDeviceInfo.getRssi() != null ? nexoDeviceInfo.getRssi().getLastKnownValue() : -100;
        long rssiAgeSeconds = Math.min(maxAgeSeconds, nexoDeviceInfo.getRssi() != null
                ? (System.currentTimeMillis() - nexoDeviceInfo.getRssi().getTimestamp()) / 1000
                : System.currentTimeMillis());
        long lastAttemptTime = 0;
        // The end time of the last attempt record is used; with no records the time stays 0, so
        // the attempt age hits the 300 cap.
        if (nexoDeviceInfo.getConnectionAttemptRecords().size() > 0) {
            lastAttemptTime = nexoDeviceInfo.getConnectionAttemptRecords()
                    .get(nexoDeviceInfo.getConnectionAttemptRecords().size() - 1).getEndTimestamp().getTime();
        }
        long lastAttemptAgeSeconds = Math.min(maxAgeSeconds, (System.currentTimeMillis() - lastAttemptTime) / 1000);
        float rssiWeight = 0.0054f;
        float rssiAgeWeight = -0.0104f;
        float attemptAgeWeight = 0.0029f;
        return attemptAgeWeight * lastAttemptAgeSeconds + (rssiWeight * rssi + rssiAgeWeight * rssiAgeSeconds);
    }

    private void queueAutoConnections(final List<NexoDeviceInfo> toSync, boolean firmwareFirst) {
        ElstatApp app = (ElstatApp) getApplication();
        // Loops over 2n indices with i % n, so each device is seen twice; an empty list runs no
        // iteration and never divides by zero.
        for (int i = 0; i < toSync.size() * 2; i++) { // Two passes; only the second one includes devices matched by the device cache
            final NexoDeviceInfo nexoDeviceInfo = toSync.get(i % toSync.size());
            // Recounted on every iteration, so connections queued earlier in this loop already
            // count toward the limit.
            if (countBusyDevices() >= getResources()
                    .getInteger(R.integer.BLE_PARALLEL_BACKGROUND_SYNC_DEVICES_LIMIT)) {
                break;
            }
            // A device with a connect request still held is skipped, which also keeps the second
            // pass from connecting it twice.
            boolean skipSync = connectRequestIds.get(nexoDeviceInfo.getNexoIdentifier()) != null
                    && controller.getRequestManager().containsRequest(connectRequestIds.get(nexoDeviceInfo.getNexoIdentifier()));
            // Example: with a 60000 ms period and a last connect 45 s ago, 45000 > 60000 is false,
            // so no retry unless an activity has been started.
            boolean canRetry = lastConnectTimes.get(nexoDeviceInfo.getNexoIdentifier()) == null ||
                    new Date().getTime() - lastConnectTimes.get(nexoDeviceInfo.getNexoIdentifier()).getTime() > reconnectPeriodMillis;
            // First pass only: devices the sync cache already has data for are skipped, so devices
            // with no cached data are connected first.
            boolean prioritiseNewDevices = i < toSync.size();
            if (prioritiseNewDevices && controller.getDeviceInfoController().getSync().hasDeviceData(nexoDeviceInfo)) {
                skipSync = true;
            }
            if (firmwareFirst
                    && new FirmwareHelper(DeviceManagerService.this)
                            .isUpdateAvailable(nexoDeviceInfo.getFirmwareVersion(), nexoDeviceInfo.getNexoType())
                    && controller.getDeviceInfoController().getSync()
                            .getDeviceInfo(nexoDeviceInfo.getNexoIdentifier()) != null) {
                // Nothing is queued here for a pending firmware upgrade
            }
            // Connects only a disconnected, non-beacon, unsynced device (a missing sync state
            // counts as unsynced) that can auto-sync, is not flagged unauthorized (missing counts
            // as false) and needs no commissioning update.
            if (nexoDeviceInfo.getDeviceState() == NexoDeviceInfo.NexoDeviceState.DISCONNECTED
                    && !nexoDeviceInfo.isDeviceBeacon()
                    && !skipSync
                    && ExpiringData.getValueOrDefault(nexoDeviceInfo.getNexoSyncState(), NexoDeviceInfo.NexoSyncState.UNSYNCED)
                    == NexoDeviceInfo.NexoSyncState.UNSYNCED
                    && nexoDeviceInfo.canAutoSync()
                    && !ExpiringData.getValueOrDefault(nexoDeviceInfo.getUnauthorizedAccess(), false)
                    && !nexoDeviceInfo.needsCommissioningUpdate()
                    && !skipSync
                    && (canRetry || app.hasStartedActivity())) {
                // Replaces any earlier connect id for the device; the result comes back in
                // onConnectDeviceRequest.
                connectRequestIds.put(nexoDeviceInfo.getNexoIdentifier(), controller.getDeviceConnectionController()
                        .connectDevice(nexoDeviceInfo.getNexoIdentifier()));
            }
        }
    }

    @Subscribe
    public void onConnectDeviceRequest(final Requests.ConnectDeviceRequest request) {
        // Only connect requests issued by this service are handled.
        if (!connectRequestIds.values().contains(request.getRequestId())) {
            return;
        }

        RequestState requestState = request.releaseIfFinished(controller);
        switch (requestState) {
            case ERROR:
                // Unauthorized access disconnects the device named in the error, then refreshes
                // the list.
                if (request.getError().getType() == RequestError.RequestErrorType.BLE_UNAUTHORIZED_ACCECSS) {
                    controller.getDeviceConnectionController().disconnectDevice(request.getError().getDeviceIdentifier(), LogControllerApi.OperationCause.BLE_ERROR_UNAUTHORIZED_ACCESS);
                    controller.getDeviceConnectionController().requestDiscoveredDevices();
                }
                break;
            case LOADING:
                // Each progress update re-requests the list, which also re-runs the
                // idle-disconnect check.
                controller.getDeviceConnectionController().requestDiscoveredDevices();
                break;
            case SUCCESS:
                // On success: a device that needs auto commissioning records its time and starts
                // commissioning with its current asset id or null; one needing a commissioning
                // update is disconnected without a time being recorded; otherwise the time is
                // recorded and data is downloaded if the device is unsynced.
                if (request.getSecondValue().needsAutoCommissioning()) {
                    lastConnectTimes.put(request.getSecondValue().getNexoIdentifier(), new Date());
                    startCommissioning(request.getSecondValue().getNexoIdentifier(),
                            ExpiringData.getValueOrNull(request.getSecondValue().getAssetId()));
                } else if (request.getSecondValue().needsCommissioningUpdate()) {
                    controller.getDeviceConnectionController().disconnectDevice(request.getSecondValue().getNexoIdentifier(),
                            LogControllerApi.OperationCause.DEVICE_UPDATE_REQUIRED);
                } else if (!request.getSecondValue().needsCommissioningUpdate()) {
                    lastConnectTimes.put(request.getSecondValue().getNexoIdentifier(), new Date());
                    if (ExpiringData.getValueOrDefault(request.getSecondValue().getNexoSyncState(),
                            NexoDeviceInfo.NexoSyncState.UNSYNCED)
                            == NexoDeviceInfo.NexoSyncState.UNSYNCED) {
                        startDeviceSync(request.getSecondValue().getNexoIdentifier());
                    } else {
                        FirmwareHelper firmwareHelper = new FirmwareHelper(this);
                        if (firmwareHelper.isUpdateAvailable(request.getSecondValue().getFirmwareVersion(), request.getSecondValue().getNexoType())) {
                            // No background firmware upgrade is started here
                        }
                    }
                }

                // Every successful connect ends with a list refresh.
                controller.getDeviceConnectionController().requestDiscoveredDevices();
                break;
        }
    }

    private void recoverBluetooth(boolean turnOffWifi) {
        // Acts as a toggle: a call while a recovery is held removes that request instead of
        // starting a second one.
        if (controller.getRequestManager().containsRequest(recoveryRequestId)) {
            controller.getRequestManager().removeRequest(recoveryRequestId);
        } else {
            recoveryRequestId = controller.getDeviceConnectionController().startBluetoothRecovery(turnOffWifi);
        }
    }

    /**
     * Forwards the progress and the end of the Bluetooth recovery as events.
     *
     * @param request
     */
    @Subscribe
    public void onRecoverBluetoothRequest(final Requests.BluetoothRecoveryRequest request) {
        // Only the recovery started by this service is reported; ERROR and SUCCESS both post the
        // same finished event.
        if (recoveryRequestId == request.getRequestId()) {
            switch (request.releaseIfFinished(controller)) {
                case ERROR:
                case SUCCESS:
                    controller.getRequestManager().postEvent(Event.bluetoothRecoveryFinished());
                    break;
                case LOADING:
                    // Progress text is built from the request's first and second values, each
                    // turned into a string.
                    controller.getRequestManager().postEvent(Event.bluetoothRecoveryProgress(
                            getString(R.string.loader_msg_bluetooth_recovery_stub, String.valueOf(request.getFirstValue()),
                                    String.valueOf(request.getSecondValue()))));
                    break;
            }
        }
    }

    private void startDeviceSync(NexoIdentifier nexoIdentifier) {
        // Same toggle as recoverBluetooth: a download still held for this device is removed,
        // otherwise a background download is started and its id stored.
        if (syncRequestIds.get(nexoIdentifier) != null && controller.getRequestManager()
                .containsRequest(syncRequestIds.get(nexoIdentifier))) {
            controller.getRequestManager().removeRequest(syncRequestIds.get(nexoIdentifier));
        } else {
            syncRequestIds.put(nexoIdentifier, controller.getDeviceDataController()
                    .downloadData(nexoIdentifier, SyncStats.SyncType.BACKGROUND, false));
        }
    }

    private void startCommissioning(NexoIdentifier nexoIdentifier, String currentAssetNumber) {
        // Same toggle as startDeviceSync: a commissioning request still held for the device is
        // removed instead of starting another one.
        if (commissioningRequestIds.get(nexoIdentifier) != null && controller.getRequestManager()
                .containsRequest(commissioningRequestIds.get(nexoIdentifier))) {
            controller.getRequestManager().removeRequest(commissioningRequestIds.get(nexoIdentifier));
        } else {
            CommissioningConfig config = controller.getOwnershipController()
                    .createCommissioningConfig(nexoIdentifier, currentAssetNumber);
            commissioningRequestIds.put(nexoIdentifier, controller.getCommissioningController()
                    .requestCommissioning(config, CommissioningType.FULL_OEM_AND_STORE, true));
            // Must follow the put above, since it reads the new id back to key the config.
            commissioningConfigs.put(commissioningRequestIds.get(nexoIdentifier), config);
        }
    }

    @Subscribe
    public void onFirmwareUpgradeRequest(Requests.BackgroundUpgradeFirmwareStepRequest request) {
        // Only firmware requests tracked by this service are handled; success disconnects the
        // device given as the first value, and both success and error refresh the list.
        if (!firmwareRequestIds.values().contains(request.getRequestId())) {
            return;
        }

        RequestState requestState = request.releaseIfFinished(controller);
        switch (requestState) {
            case ERROR:
                controller.getDeviceConnectionController().requestDiscoveredDevices();
                break;
            case LOADING:
                break;
            case SUCCESS:
                controller.getDeviceConnectionController().disconnectDevice(request.getFirstValue(),
                        LogControllerApi.OperationCause.AUTOSYNC_BG_SERVICE_INITIATED);
                controller.getDeviceConnectionController().requestDiscoveredDevices();
                break;
        }
    }

    @Subscribe
    public void onDataDownloadRequest(final Requests.DataDownloadRequest request) {
        // Unlike the other handlers, every update, finished or not, refreshes the list and posts a
        // downloading-data event.
        if (!syncRequestIds.values().contains(request.getRequestId())) {
            return;
        }

        request.releaseIfFinished(controller);
        controller.getDeviceConnectionController().requestDiscoveredDevices();
        // The inverse lookup maps the request id back to its device, which works because the bimap
        // is one-to-one.
        controller.getRequestManager().postEvent(Event.deviceManagerDownloadingData(syncRequestIds.inverse().get(request.getRequestId()),
                request.getRequestId()));
    }

    @Subscribe
    public void onCommissioningRequest(final Requests.CommissioningRequest request) {
        // Tracked commissioning requests are only released here; no follow-up action is taken.
        if (commissioningRequestIds.values().contains(request.getRequestId())) {
            request.releaseIfFinished(controller);
        }
    }

    @Subscribe
    public void onEvent(final Event event) {
        // Any device disconnect triggers a list refresh, which re-runs the idle check and re-posts
        // the device list.
        if (event.getType() == Event.EventType.DEVICE_DISCONNECTED) {
            controller.getDeviceConnectionController().requestDiscoveredDevices();
        }
    }

    /**
     * Disconnects idle devices. A device that is neither DISCONNECTED nor
     * RESTARTING, has no request from this service running, was last touched over
     * disconnectPeriodMillis ago, and no activity has been started, gets disconnected and its time
     * recorded.
     */
    private void disconnectIdleDevices(final List<NexoDeviceInfo> devices) {
        for (final NexoDeviceInfo nexoDeviceInfo : devices) {
            ElstatApp app = (ElstatApp) getApplication();
            // && binds tighter than ||, so each pair reads as "the map has the device and the
            // manager still holds its id".
            boolean hasActiveRequest =
                    connectRequestIds.containsKey(nexoDeviceInfo.getNexoIdentifier())
                            && controller.getRequestManager()
                            .containsRequest(connectRequestIds.get(nexoDeviceInfo.getNexoIdentifier()))
                            || syncRequestIds.containsKey(nexoDeviceInfo.getNexoIdentifier())
                            && controller.getRequestManager()
                            .containsRequest(syncRequestIds.get(nexoDeviceInfo.getNexoIdentifier()))
                            || commissioningRequestIds.containsKey(nexoDeviceInfo.getNexoIdentifier())
                            && controller.getRequestManager()
                            .containsRequest(commissioningRequestIds.get(nexoDeviceInfo.getNexoIdentifier()))
                            || firmwareRequestIds.containsKey(nexoDeviceInfo.getNexoIdentifier())
                            && controller.getRequestManager()
                            .containsRequest(firmwareRequestIds.get(nexoDeviceInfo.getNexoIdentifier()));
            boolean idleLongEnough = lastConnectTimes.get(nexoDeviceInfo.getNexoIdentifier()) == null ||
                    new Date().getTime() - lastConnectTimes.get(nexoDeviceInfo.getNexoIdentifier()).getTime() >
                            disconnectPeriodMillis;

            if (nexoDeviceInfo.getDeviceState() != NexoDeviceInfo.NexoDeviceState.DISCONNECTED
                    && nexoDeviceInfo.getDeviceState() != NexoDeviceInfo.NexoDeviceState.RESTARTING
                    && !hasActiveRequest
                    && idleLongEnough
                    && !app.hasStartedActivity()) {
                controller.getDeviceConnectionController()
                        .disconnectDevice(nexoDeviceInfo.getNexoIdentifier(), LogControllerApi.OperationCause.AUTOSYNC_BG_SERVICE_INITIATED);
                // Recording the time restarts the reconnect wait, so queueAutoConnections leaves
                // this device alone for reconnectPeriodMillis unless an activity has been started.
                lastConnectTimes.put(nexoDeviceInfo.getNexoIdentifier(), new Date());
            }
        }
    }

    private int countBusyDevices() {
        // A set is used so a device with several held requests counts once; e.g. device A with
        // connect and sync held and device B with commissioning held gives 2.
        Set<NexoIdentifier> busyDevices = Sets.newHashSet();
        for (NexoIdentifier nexoIdentifier : connectRequestIds.keySet()) {
            if (controller.getRequestManager().containsRequest(connectRequestIds.get(nexoIdentifier))) {
                busyDevices.add(nexoIdentifier);
            }
        }

        for (NexoIdentifier nexoIdentifier : syncRequestIds.keySet()) {
            if (controller.getRequestManager().containsRequest(syncRequestIds.get(nexoIdentifier))) {
                busyDevices.add(nexoIdentifier);
            }
        }

        for (NexoIdentifier nexoIdentifier : commissioningRequestIds.keySet()) {
            if (controller.getRequestManager().containsRequest(commissioningRequestIds.get(nexoIdentifier))) {
                busyDevices.add(nexoIdentifier);
            }
        }
        for (NexoIdentifier nexoIdentifier : firmwareRequestIds.keySet()) {
            if (controller.getRequestManager().containsRequest(firmwareRequestIds.get(nexoIdentifier))) {
                busyDevices.add(nexoIdentifier);
            }
        }
        return busyDevices.size();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(NOTIFICATION_ID_SYNC, buildForegroundNotification());
        }
    }
}
