/*
 * Queues cloud API calls per signed-in user in a cache, sends them with retry and backoff, and
 * reports upload progress as the share of sent calls among sent plus pending ones. Most public
 * methods hand their work to the config or default executor and return at once; addCall,
 * recordSentCall and updateCallsAfterAttempt rewrite the cached list between lockAndGet and
 * saveAndUnlock, then refresh progress. uploadUnsentCalls runs one pass at a time under
 * uploadLock, sends group blockers before other calls, holds back calls whose group still has a
 * queued blocker, and ends by arming or cancelling the retry alarm. The upload methods turn device
 * byte records into hex payload entries with period markers and durations, filling a caller's
 * PayLoad on a background thread.
 */
package com.brivibex.elstat.controller.controllers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.brivibex.elstat.cache.CloudCallCache;
import com.brivibex.elstat.controller.BasicController;
import com.brivibex.elstat.controller.Controller;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.NexoEvent;
import com.brivibex.elstat.model.cloud.BearerToken;
import com.brivibex.elstat.model.cloud.CloudCall;
import com.brivibex.elstat.model.cloud.CloudCallDevicePosition;
import com.brivibex.elstat.model.cloud.CloudCallList;
import com.brivibex.elstat.model.cloud.NexoController;
import com.brivibex.elstat.model.cloud.PayLoad;
import com.brivibex.elstat.model.cloud.PayLoadEntry;
import com.brivibex.elstat.model.cloud.PayLoadMarkers;
import com.brivibex.elstat.model.commissioning.CommissioningConfig;
import com.brivibex.elstat.model.device.NexoDevicePeriod;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.model.location.ScoredLocationEvent;
import com.brivibex.elstat.model.log.ServiceEvent;
import com.brivibex.elstat.request.Event;
import com.brivibex.elstat.request.RequestError;
import com.brivibex.elstat.request.Requests;
import com.brivibex.elstat.utils.NetworkUtils;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Semaphore;

public class CloudController extends BasicController {
    /**
     * Read once from resources at construction; toPeriodIndex wraps 2-minute and hourly period
     * numbers at these values.
     */
    private int thresholdTwoMinutes;
    private int thresholdHourly;
    /**
     * One semaphore per call group name, guarded by synchronising on the map itself in acquire and
     * release.
     */
    private final HashMap<String, Semaphore> callSemaphores = new HashMap<>();
    /**
     * Serialises whole passes of uploadUnsentCalls, so two passes do not send from the queue at
     * the same time.
     */
    private final Object uploadLock = new Object();

    public CloudController(Controller controller) {
        super(controller);
        thresholdTwoMinutes = getController().getContext().getResources().getInteger(R.integer.BLE_DATA_DOWNLOAD_ROLL_OVER_THRESHOLD_2_MINUTES);
        thresholdHourly = getController().getContext().getResources().getInteger(R.integer.BLE_DATA_DOWNLOAD_ROLL_OVER_THRESHOLD_HOURLY);
    }

    /**
     * Records the time of a successful send for progress tracking and prunes dates older than the
     * configured expiry, all on the config executor while the user's cache is held.
     */
    public void recordSentCall() {
        getController().getConfigRequestExecutor().execute(new Runnable() {
            @Override public void run() {
                String userEmail = getController().getCredentialsController().getSync().getUser().getEmail();

                if (userEmail != null) {
                    // Casting to long before multiplying keeps the span in long arithmetic; 30
                    // days is 2,592,000,000 ms, which would overflow an int.
                    long expirationDelta = (long) getResources().getInteger(R.integer.CONFIG_CLOUD_CALLS_EXPIRATION_PERIOD_DAYS) * 24 * 60 * 60 * 1000;
                    CloudCallList callList = getController().getCacheManager().getCloudCallCache(userEmail).lockAndGet();
                    // The new date is added before pruning, and its age is about zero, so it
                    // always survives this pass.
                    callList.getSentCallsDates().add(new Date());

                    Iterator<Date> iterator = callList.getSentCallsDates().iterator();
                    while (iterator.hasNext()) {
                        Date date = iterator.next();
                        if (System.currentTimeMillis() - date.getTime() > expirationDelta) {
                            iterator.remove();
                        }
                    }

                    getController().getCacheManager().getCloudCallCache(userEmail).set(callList);
                    getController().getCacheManager().getCloudCallCache(userEmail).saveAndUnlock();

                    // Progress is recomputed after the cache write, so the posted percentage
                    // includes this send.
                    updateProgress(userEmail);
                }
            }
        });
    }

    /**
     * Starts a forced upload and returns the request id at once; the outcome is delivered through
     * the request manager from the config executor.
     */
    public int forceUpload() {
        final Requests.ForceCloudUploadRequest request = getController().getRequestManager().createRequest(Requests.ForceCloudUploadRequest.class);
        getController().getConfigRequestExecutor().execute(new Runnable() {
            @Override public void run() {
                send(request);
                ConnectivityManager connectivityManager = (ConnectivityManager) getController().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                // Only the local connection state is checked here; server reachability is tested
                // later inside the upload pass.
                if (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting()) {
                    String userEmail = getController().getCredentialsController().getSync().getUser().getEmail();
                    if (userEmail != null) {
                        CloudCallCache callCache = getController().getCacheManager().getCloudCallCache(userEmail);
                        CloudCallList cloudCallList = callCache.get();

                        if (cloudCallList.getCalls().size() > 0) {
                            // uploadUnsentCalls only queues a task, so the upload has not run yet
                            // when sendQueued is called; true makes that pass ignore next-attempt
                            // times and not count failures.
                            uploadUnsentCalls(true);
                            sendQueued(request, true);
                        } else {
                            sendQueued(request, false);
                        }
                    } else {
                        // A missing user email ends the request with INVALID_AUTH_KEY before any
                        // upload is tried.
                        sendError(request, new RequestError(RequestError.RequestErrorType.INVALID_AUTH_KEY));
                    }
                } else {
                    sendError(request, new RequestError(RequestError.RequestErrorType.INTERNET_CONNECTION));
                }
            }
        });
        return request.getRequestId();
    }

    public void refreshProgress() {
        getController().getConfigRequestExecutor().execute(new Runnable() {
            @Override public void run() {

                String userEmail = getController().getCredentialsController().getSync().getUser().getEmail();
                if (userEmail != null) {
                    updateProgress(userEmail);
                }
            }
        });
    }

    /**
     * Posts sent * 100 / (sent + pending) with integer division; 3 sent dates and 1 pending call
     * give 300 / 4 = 75. When both lists are empty it posts 100, which also avoids dividing by
     * zero.
     */
    public void updateProgress(String userEmail) {
        CloudCallList cloudCallList = getController().getCacheManager().getCloudCallCache(userEmail).get();
        if (cloudCallList.getSentCallsDates().size() > 0 || cloudCallList.getCalls().size() > 0) {
            getController().getRequestManager().postEvent(Event.cloudUploadStateChanged(cloudCallList.getSentCallsDates().size() * 100 / (cloudCallList.getSentCallsDates().size() + cloudCallList.getCalls().size())));
        } else {
            getController().getRequestManager().postEvent(Event.cloudUploadStateChanged(100));
        }
    }

    /**
     * Lazily creates one single-permit semaphore per call group under the map lock. The blocking
     * acquire happens outside that lock, so a waiter does not stop other groups from being
     * registered. Entries are never removed here.
     */
    public void acquireCallGroupLock(String callGroup) {
        Semaphore semaphore;
        synchronized (callSemaphores) {
            if (callSemaphores.get(callGroup) == null) {
                callSemaphores.put(callGroup, new Semaphore(1));
            }
            semaphore = callSemaphores.get(callGroup);
        }

        semaphore.acquireUninterruptibly();
    }

    /**
     * Adds a permit back to the group's semaphore, waking one thread blocked in
     * acquireCallGroupLock for that group.
     */
    public void releaseCallGroupLock(String callGroup) {
        synchronized (callSemaphores) {
            // Releasing for a group that never acquired is a no-op.
            if (callSemaphores.get(callGroup) != null) {
                callSemaphores.get(callGroup).release();
            }
        }
    }

    public void sendLogout() {
        // Taken now: a logout clears the stored token before this runs.
        final BearerToken token = getBearerToken();
        getController().getConfigRequestExecutor().execute(new Runnable() {
            @Override public void run() {
                try {
                    getController().getCloudApiManager().logout(token);
                } catch (RequestError requestError) {
                    // errors are ignored here
                }
            }
        });
    }

    /**
     * Sends directly rather than through the queue, so a failure is only reported and these events
     * are not retried.
     */
    public void sendNexoEvents(final NexoController nexoController, final List<NexoEvent> nexoEvents) {
        getController().getConfigRequestExecutor().execute(new Runnable() {
            @Override public void run() {
                try {
                    getController().getCloudApiManager().uploadEvents(getBearerToken(), nexoController, nexoEvents);
                } catch (RequestError requestError) {
                    reportError(requestError);
                }
            }
        });
    }

    /**
     * Same direct, unqueued path as sendNexoEvents, for service parameters.
     */
    public void sendServiceEvents(final NexoController nexoController, final List<ServiceEvent> serviceEvents) {
        getController().getConfigRequestExecutor().execute(new Runnable() {
            @Override public void run() {
                try {
                    getController().getCloudApiManager().uploadParameters(getBearerToken(), nexoController, serviceEvents);
                } catch (RequestError requestError) {
                    reportError(requestError);
                }
            }
        });
    }

    /**
     * Hex-encodes the matrix bytes into one entry whose markers carry only the device period. The
     * payload is filled later on the default executor, so it has no matrix until that task has
     * run.
     */
    public void setMatrixPayload(final NexoIdentifier nexoIdentifier,
                                 final byte[] matrixData,
                                 final PayLoad payload) {
        getController().getDefaultExecutor().execute(new Runnable() {
            @Override public void run() {
                NexoDevicePeriod nexoPeriod = getController().getDeviceInfoController().getSync().getDevicePeriod(nexoIdentifier);
                PayLoadEntry matrixEntry = getController().getCloudApiManager().createPayLoadEntry(matrixData.length,
                        nexoPeriod.computeDateTimeForPeriod2Min(getController().getContext(), nexoPeriod.getPeriod()),
                        new PayLoadMarkers(0, 0, 0, nexoPeriod.getPeriod()),
                        bytesToHex(matrixData));
                // A null entry leaves whatever matrix the payload already holds unchanged.
                if (matrixEntry != null) {
                    payload.setMatrix(Lists.newArrayList(matrixEntry));
                }
            }
        });
    }

    /**
     * Turns records into entries timed on the 2-minute period, with durations and wrapped markers
     * built from the same index lists; the payload field is set only when at least one entry
     * results.
     */
    public void uploadHtMaxTemp(final NexoIdentifier nexoIdentifier,
                                final List<Integer> indexes,
                                final List<Integer> firstPeriods,
                                final List<Integer> lastPeriods,
                                final List<byte[]> data,
                                final PayLoad payload) {
        getController().getDefaultExecutor().execute(new Runnable() {
            @Override public void run() {
                NexoDevicePeriod nexoPeriod = getController().getDeviceInfoController().getSync().getDevicePeriod(nexoIdentifier);
                ArrayList<PayLoadEntry> payloadEntries = getController().getCloudApiManager().toPayLoadEntries(nexoPeriod.computeDateTimeForPeriod2Min(getController().getContext(), firstPeriods),
                        computeDurations(firstPeriods, lastPeriods),
                        buildMarkers(indexes, firstPeriods, lastPeriods, nexoPeriod.getPeriod(), false),
                        bytesListToHex(data));

                if (payloadEntries != null && payloadEntries.isEmpty() == false) {
                    payload.setHTMaxTemp(payloadEntries);
                }
            }
        });
    }

    /**
     * Same 2-minute flow as uploadHtMaxTemp, filling the payload through setEvap.
     */
    public void uploadEvap(final NexoIdentifier nexoIdentifier,
                           final List<Integer> indexes,
                           final List<Integer> firstPeriods,
                           final List<Integer> lastPeriods,
                           final List<byte[]> data,
                           final PayLoad payload) {
        getController().getDefaultExecutor().execute(new Runnable() {
            @Override public void run() {
                NexoDevicePeriod nexoPeriod = getController().getDeviceInfoController().getSync().getDevicePeriod(nexoIdentifier);
                ArrayList<PayLoadEntry> payloadEntries = getController().getCloudApiManager().toPayLoadEntries(nexoPeriod.computeDateTimeForPeriod2Min(getController().getContext(), firstPeriods),
                        computeDurations(firstPeriods, lastPeriods),
                        buildMarkers(indexes, firstPeriods, lastPeriods, nexoPeriod.getPeriod(), false),
                        bytesListToHex(data));

                if (payloadEntries != null && payloadEntries.isEmpty() == false) {
                    payload.setEvap(payloadEntries);
                }
            }
        });
    }

    /**
     * Same 2-minute flow as uploadHtMaxTemp, filling the payload through setAppTemp.
     */
    public void uploadAppTemp(final NexoIdentifier nexoIdentifier,
                              final List<Integer> indexes,
                              final List<Integer> firstPeriods,
                              final List<Integer> lastPeriods,
                              final List<byte[]> data,
                              final PayLoad payload) {
        getController().getDefaultExecutor().execute(new Runnable() {
            @Override public void run() {
                NexoDevicePeriod nexoPeriod = getController().getDeviceInfoController().getSync().getDevicePeriod(nexoIdentifier);
                ArrayList<PayLoadEntry> payloadEntries = getController().getCloudApiManager().toPayLoadEntries(nexoPeriod.computeDateTimeForPeriod2Min(getController().getContext(), firstPeriods),
                        computeDurations(firstPeriods, lastPeriods),
                        buildMarkers(indexes, firstPeriods, lastPeriods, nexoPeriod.getPeriod(), false),
                        bytesListToHex(data));

                if (payloadEntries != null && payloadEntries.isEmpty() == false) {
                    payload.setAppTemp(payloadEntries);
                }
            }
        });
    }

    /**
     * Unlike the 2-minute uploads, door counts use hourly date computation, the hourly period and
     * hourly wrapping in buildMarkers.
     */
    public void uploadDoorCount(final NexoIdentifier nexoIdentifier,
                                final List<Integer> indexes,
                                final List<Integer> firstPeriods,
                                final List<Integer> lastPeriods,
                                final List<byte[]> data,
                                final PayLoad payload) {
        getController().getDefaultExecutor().execute(new Runnable() {
            @Override public void run() {
                NexoDevicePeriod nexoPeriod = getController().getDeviceInfoController().getSync().getDevicePeriod(nexoIdentifier);
                ArrayList<PayLoadEntry> payloadEntries = getController().getCloudApiManager().toPayLoadEntries(nexoPeriod.computeDateTimeForPeriodHourly(getController().getContext(), firstPeriods),
                        computeDurations(firstPeriods, lastPeriods),
                        buildMarkers(indexes, firstPeriods, lastPeriods, nexoPeriod.getHourlyPeriod(), true),
                        bytesListToHex(data));

                if (payloadEntries != null && payloadEntries.size() > 0) {
                    payload.setDoorCount(payloadEntries);
                }
            }
        });
    }

    /**
     * Same hourly flow as uploadDoorCount, filling the payload through setMotionCount.
     */
    public void uploadMotionCount(final NexoIdentifier nexoIdentifier,
                                  final List<Integer> indexes,
                                  final List<Integer>firstPeriods,
                                  final List<Integer> lastPeriods,
                                  final List<byte[]> data,
                                  final PayLoad payload) {
        getController().getDefaultExecutor().execute(new Runnable() {
            @Override public void run() {
                NexoDevicePeriod nexoPeriod = getController().getDeviceInfoController().getSync().getDevicePeriod(nexoIdentifier);
                ArrayList<PayLoadEntry> payloadEntries = getController().getCloudApiManager().toPayLoadEntries(nexoPeriod.computeDateTimeForPeriodHourly(getController().getContext(), firstPeriods),
                        computeDurations(firstPeriods, lastPeriods),
                        buildMarkers(indexes, firstPeriods, lastPeriods, nexoPeriod.getHourlyPeriod(), true),
                        bytesListToHex(data));

                if (payloadEntries != null && payloadEntries.isEmpty() == false) {
                    payload.setMotionCount(payloadEntries);
                }
            }
        });
    }

    /**
     * Prepares a decommission call and puts it in the retry queue instead of sending it now;
     * addCall drops a null prepared call.
     */
    public void queueDecommission(final NexoController nexoController, final String customerAssetId) {
        getController().getDefaultExecutor().execute(new Runnable() {
            @Override public void run() {
                CloudCall cloudCall = getController().getCloudApiManager().prepareDecommission(getBearerToken(), nexoController, customerAssetId);
                addCall(cloudCall);
            }
        });
    }

    /**
     * Queued counterpart of sendServiceEvents: the prepared parameter-upload call goes through the
     * retry queue.
     */
    public void sendServiceEventsForResult(final NexoController nexoController, final List<ServiceEvent> serviceEvents) {
        getController().getDefaultExecutor().execute(new Runnable() {
            @Override public void run() {
                CloudCall cloudCall = getController().getCloudApiManager().prepareParameterUpload(getBearerToken(), nexoController, serviceEvents);
                addCall(cloudCall);
            }
        });
    }

    /**
     * Before commissioning, attaches a device position built from the scored location and this
     * device's Android ID; without a scored location the config is sent without one.
     */
    public void uploadCommissioning(final CommissioningConfig commissioningConfig) {
        getController().getConfigRequestExecutor().execute(new Runnable() {
            @Override public void run() {
                try {
                    ScoredLocationEvent scoredLocationEvent = getController().getLocationController().getSync().getScoredLocation(commissioningConfig.getNexoController().getNexoIdentifier());
                    if (scoredLocationEvent != null) {
                        CloudCallDevicePosition devicePosition = getController().getCloudApiManager().createDevicePosition(getAndroidId(), scoredLocationEvent, commissioningConfig.getNexoController());
                        commissioningConfig.setDevicePosition(devicePosition);
                    }

                    getController().getCloudApiManager().commission(getBearerToken(), commissioningConfig);
                } catch (RequestError requestError) {
                    reportError(requestError);
                }
            }
        });
    }

    /**
     * Direct, unqueued decommission, in contrast to queueDecommission.
     */
    public void decommission(final NexoController nexoController, final String customerAssetId) {
        getController().getConfigRequestExecutor().execute(new Runnable() {
            @Override public void run() {
                try {
                    getController().getCloudApiManager().decommission(getBearerToken(), nexoController, customerAssetId);
                } catch (RequestError requestError) {
                    reportError(requestError);
                }
            }
        });
    }

    /**
     * True only when a user is logged in and the cached queue holds a blocker call with exactly
     * this group; a null group or no login gives false.
     */
    public boolean isCallGroupBlocked(String callGroup) {
        if (callGroup == null) {
            return false;
        }

        if (getController().getCredentialsController().getSync().isLoggedIn()) {
            String userEmail = getController().getCredentialsController().getSync().getUser().getEmail();
            CloudCallCache callCache = getController().getCacheManager().getCloudCallCache(userEmail);

            try {
                return hasGroupBlocker(callGroup, callCache.lockAndGet());
            } finally {
                // unlock rather than saveAndUnlock because nothing was changed; the finally
                // releases the hold even if the scan throws.
                callCache.unlock();
            }
        }

        return false;
    }

    private static boolean hasGroupBlocker(String callGroup, CloudCallList cloudCallList) {
        for (CloudCall cloudCall : cloudCallList.getCalls()) {
            if (cloudCall.isCallGroupBlocker() && TextUtils.equals(cloudCall.getCallGroup(), callGroup)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sends queued calls that are due, holding a partial wake lock so the pass can finish with the
     * screen off. With entireUnsentCloudCallSet true, every call is tried and failures do not
     * raise the attempt count.
     */
    public void uploadUnsentCalls(final boolean entireUnsentCloudCallSet) {
        getController().getConfigRequestExecutor().execute(new Runnable() {
            @Override public void run() {
                PowerManager powerManager = (PowerManager) getController().getContext().getSystemService(Context.POWER_SERVICE);
                // Each pass takes its own wake lock and releases it in the finally, including on
                // the early return for an unreachable server.
                PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
                wakeLock.acquire();

                try {
                    synchronized (uploadLock) {
                        if (getController().getCredentialsController().getSync().isLoggedIn()) {

                            // An unreachable server still arms the retry alarm, so the queue is
                            // tried again later.
                            if (!NetworkUtils.isServerReachable(getController().getContext())) {
                                scheduleRetryAlarm();
                                return;
                            }

                            String userEmail = getController().getCredentialsController().getSync().getUser().getEmail();
                            CloudCallCache callCache = getController().getCacheManager().getCloudCallCache(userEmail);
                            CloudCallList cloudCallList = getController().convert(callCache.get(), new TypeReference<CloudCallList>() {
                            });
                            // group blockers are sent first
                            List<CloudCall> cloudCalls = FluentIterable.from(cloudCallList.getCalls()).toSortedList(new Comparator() {
                                @Override public int compare(Object lhs, Object rhs) {
                                    CloudCall lhsCall = (CloudCall) lhs;
                                    CloudCall rhsCall = (CloudCall) rhs;
                                    // Comparing rhs to lhs sorts descending on the flag, and true
                                    // ranks above false, so blockers come first.
                                    return Boolean.valueOf(rhsCall.isCallGroupBlocker()).compareTo(lhsCall.isCallGroupBlocker());
                                }
                            });

                            // Once the queue is longer than the configured limit, every call is
                            // tried regardless of its next-attempt time.
                            boolean unconditionalUploadAllowed = cloudCallList.getCalls().size() > getResources().getInteger(R.integer.CONFIG_CLOUD_UNCONDITIONAL_FORCE_UNSENT_CALLS_LIMIT);
                            // now is taken once, so calls that become due during this pass wait
                            // for a later one.
                            long now = new Date().getTime();

                            for (CloudCall cloudCall : cloudCalls) {
                                if (unconditionalUploadAllowed || entireUnsentCloudCallSet || cloudCall.getNextAttemptTimestamp() <= now) {
                                    // A blocker is always sent; other calls wait while their group
                                    // still has a queued blocker. A successful blocker leaves the
                                    // cache right after its attempt, so later calls of that group
                                    // can go out in the same pass.
                                    if (cloudCall.isCallGroupBlocker() ||
                                            !getController().getCloudController().isCallGroupBlocked(cloudCall.getCallGroup())) {
                                        final boolean success = sendCall(cloudCall);
                                        // On success the id is passed as both arguments, so the
                                        // call is dropped; on failure only failedCallId is set and
                                        // the call stays queued.
                                        updateCallsAfterAttempt(userEmail, success ? cloudCall.getId() : null, cloudCall.getId(), entireUnsentCloudCallSet);
                                    }
                                }
                            }

                            // Arms or cancels the alarm based on what is still queued after this
                            // pass.
                            scheduleRetryAlarm();
                        }
                    }
                } finally {
                    wakeLock.release();
                }
            }
        });
    }

    /**
     * Rebuilds the queue: drops the succeeded call, raises the failed call's attempt count unless
     * forced, recomputes every remaining call's next attempt, stamps missing creation times and
     * drops calls past the expiry period.
     */
    private void updateCallsAfterAttempt(String userEmail, String successCallId, String failedCallId, boolean force) {
        long expirationDelta = (long) getResources().getInteger(R.integer.CONFIG_CLOUD_CALLS_EXPIRATION_PERIOD_DAYS) * 24 * 60 * 60 * 1000;
        final CloudCallList cloudCallList = getController().getCacheManager().getCloudCallCache(userEmail).lockAndGet();

        CloudCallList newCloudCallList = getController().convert(cloudCallList, new TypeReference<CloudCallList>() {
        });
        // Only the calls are rebuilt; the rest of the list's content comes from the converted
        // list.
        newCloudCallList.setCalls(new ArrayList<CloudCall>());
        for (CloudCall call : cloudCallList.getCalls()) {
            if (!TextUtils.equals(successCallId, call.getId())) {
                if (!force && TextUtils.equals(failedCallId, call.getId())) {
                    call.setAttemptNumber(call.getAttemptNumber() + 1);
                }

                // Runs for every remaining call, not only the one attempted, so each next-attempt
                // time is recomputed from this moment.
                scheduleNextAttempt(call);

                // A call without a creation time is stamped now, which gives it a full expiry
                // period from this pass on.
                if (call.getCreatedTime() == null) {
                    call.setCreatedTime(new Date());
                }

                // The comparison is strict, so a call exactly at the expiry age is dropped.
                if (System.currentTimeMillis() - call.getCreatedTime().getTime() < expirationDelta) {
                    newCloudCallList.getCalls().add(call);
                }
            }
        }

        getController().getCacheManager().getCloudCallCache(userEmail).set(newCloudCallList);
        getController().getCacheManager().getCloudCallCache(userEmail).saveAndUnlock();

        updateProgress(userEmail);
    }

    /**
     * Returns whether the call may leave the queue. DATA_CONFLICT counts as sent, so such a call
     * is dropped rather than retried; other errors are reported and the call stays.
     */
    private boolean sendCall(CloudCall cloudCall) {
        PowerManager powerManager = (PowerManager) getController().getContext().getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
        wakeLock.acquire();

        try {
            getController().getCloudApiManager().executeCall(getBearerToken(), cloudCall);
            return true;
        } catch (RequestError error) {
            if (error.getType() == RequestError.RequestErrorType.DATA_CONFLICT) {
                return true;
            }
            reportError(error);

            return false;
        } finally {
            wakeLock.release();
        }
    }

    /**
     * Linear backoff: delay = attempt * maxRetryDelay / maxAttempts. With 5 attempts and a 60000
     * ms maximum, attempt 2 waits 24000 ms and attempt 0 waits nothing. From the maximum attempt
     * number on, the time is Long.MAX_VALUE, which parks the call until it expires or a forced or
     * unconditional pass sends it.
     */
    public void scheduleNextAttempt(CloudCall cloudCall) {
        long now = new Date().getTime();
        if (cloudCall.getAttemptNumber() < getController().getContext().getResources().getInteger(R.integer.API_MAX_ATTEMPTS_NUMBER)) {
            cloudCall.setNextAttemptTimestamp(
                    now +
                            (cloudCall.getAttemptNumber() * getController().getContext().getResources().getInteger(R.integer.API_MAX_RETRY_DELAY_MILLIS)
                                    / getController().getContext().getResources().getInteger(R.integer.API_MAX_ATTEMPTS_NUMBER)));

        } else {
            cloudCall.setNextAttemptTimestamp(Long.MAX_VALUE);
        }
    }

    /**
     * Arms the alarm only while some queued call has a finite next-attempt time. The alarm fires
     * the default retry delay from now, not at that earliest time.
     */
    public void scheduleRetryAlarm () {
        String userEmail = getController().getCredentialsController().getSync().getUser().getEmail();
        CloudCallList cloudCallList = getController().getCacheManager().getCloudCallCache(userEmail).lockAndGet();
        try {

            if (cloudCallList != null && cloudCallList.getCalls() != null) {
                long timestamp = Long.MAX_VALUE;
                for (CloudCall cloudCall : cloudCallList.getCalls()) {
                    // Keeps the smallest next-attempt time; calls parked at Long.MAX_VALUE never
                    // lower it.
                    timestamp = cloudCall.getNextAttemptTimestamp() < timestamp ?  cloudCall.getNextAttemptTimestamp() : timestamp;
                }

                if (timestamp < Long.MAX_VALUE) {
                    // need to schedule retry
                    long alarmTime = new Date().getTime() + getController().getContext().getResources().getInteger(R.integer
                            .API_DEFAULT_RETRY_DELAY_MILLIS);
                    CloudCallRetryAlarmReceiver.scheduleAlarm(getController().getContext(), alarmTime);
                } else {
                    CloudCallRetryAlarmReceiver.cancelAlarm(getController().getContext());
                }
            } else {
                // A null list or null calls counts as an empty queue, so the alarm is cancelled.
                CloudCallRetryAlarmReceiver.cancelAlarm(getController().getContext());
            }
        } finally {
            // Released with unlock because nothing was written.
            getController().getCacheManager().getCloudCallCache(userEmail).unlock();
        }
    }

    /**
     * Each background failure is logged to Crashlytics and posted as a background error event.
     */
    private void reportError(RequestError requestError) {
        Crashlytics.logException(requestError);
        getController().getRequestManager().postEvent(Event.requestBackgroundError(requestError));
    }

    /**
     * Appends to the user's queue, then refreshes progress and the alarm; a null call does
     * nothing. scheduleRetryAlarm runs after saveAndUnlock, so its own lockAndGet on the same
     * cache happens after this write is released.
     */
    public void addCall(CloudCall cloudCall) {
        if (cloudCall != null) {
            String userEmail = getController().getCredentialsController().getSync().getUser().getEmail();
            CloudCallCache callCache = getController().getCacheManager().getCloudCallCache(userEmail);
            CloudCallList cloudCallList = getController().convert(callCache.lockAndGet(), new TypeReference<CloudCallList>() {
            });
            cloudCallList.getCalls().add(cloudCall);
            callCache.set(cloudCallList);
            callCache.saveAndUnlock();
            updateProgress(userEmail);
            scheduleRetryAlarm();
        }
    }

    /**
     * On logout: the queued calls stay in the user's cache for the next sign-in, only the retry
     * alarm is cancelled.
     */
    public void clearData() {
        sendLogout();
        CloudCallRetryAlarmReceiver.cancelAlarm(getController().getContext());
    }

    /**
     * Synchronised on this controller, and reads the token when called, so queued tasks use
     * whatever token is current when they run.
     */
    public synchronized BearerToken getBearerToken() {
        return getController().getCredentialsController().getSync().getToken();
    }

    /**
     * Markers are built only when all three lists are non-null and the same size. Otherwise the
     * result is empty. First and last periods are wrapped to period indices.
     */
    private List<PayLoadMarkers> buildMarkers(List<Integer> indexes, List<Integer> firstPeriods, List<Integer> lastPeriods, int defaultPeriod, boolean isHourly) {
        List<PayLoadMarkers> payLoadMarkers = Lists.newArrayList();
        if (indexes != null && firstPeriods != null && lastPeriods != null) {
            if ((indexes.size() == firstPeriods.size()) && (firstPeriods.size() == lastPeriods.size())) {
                for (int i = 0; i < firstPeriods.size(); i++) {
                    payLoadMarkers.add(new PayLoadMarkers(indexes.get(i),
                            toPeriodIndex(firstPeriods.get(i), isHourly),
                            toPeriodIndex(lastPeriods.get(i), isHourly),
                            defaultPeriod));
                }
            }
        }

        return payLoadMarkers;
    }

    /**
     * Maps a period number into 1..threshold with ((p - 1) % t) + 1; with t = 10, period 10 stays
     * 10 and 11 becomes 1. Java's remainder keeps the sign, so p = 0 yields 0.
     */
    private int toPeriodIndex(int periodFromTo, boolean isHourly) {
        return (((periodFromTo - 1) % (isHourly ? thresholdHourly : thresholdTwoMinutes)) + 1);
    }

    /**
     * Counts each span inclusively, so from 5 to 8 gives 4. Null or unequal-length lists give an
     * empty list.
     */
    private static List<Integer> computeDurations(List<Integer> from, List<Integer> to) {
        List<Integer> durations = Lists.newArrayList();
        if (from != null && to != null && from.size() == to.size()) {
            for (int i = 0; i < from.size(); i++) {
                int duration = to.get(i) - from.get(i) + 1;
                durations.add(duration);
            }
        }

        return durations;
    }

    /**
     * %02x prints a byte as its unsigned value, so -1 becomes "ff" and 10 becomes "0a", always two
     * characters per byte.
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder hexString = new StringBuilder();
        for (byte aByte : bytes) {
            hexString.append(String.format("%02x", aByte));
        }

        return hexString.toString();
    }

    /**
     * A null list gives an empty list; otherwise each array is encoded in order.
     */
    private static List<String> bytesListToHex(List<byte[]> byteSequences) {
        List<String> hexSequences = Lists.newArrayList();
        if (byteSequences != null) {
            for (int i = 0; i < byteSequences.size(); i++) {
                hexSequences.add(bytesToHex(byteSequences.get(i)));
            }
        }

        return hexSequences;
    }

    /**
     * Read from the platform's secure settings; uploadCommissioning uses it as the device id in a
     * position.
     */
    public String getAndroidId() {
        return Settings.Secure.getString(getController().getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
