/*
 * Drives the retailer home screen, which has a cloud upload progress bar and one combined progress
 * bar for data downloads from all coolers. Event bus callbacks fill three shared collections: the
 * non-beacon device identifiers, progress per device, and which download request id belongs to
 * which device. updateCoolerSyncProgress folds these into the cooler bar and switches between the
 * progress group and the sync button. Listeners and the authenticator are registered in onResume
 * and unregistered in onPause, so callbacks reach the screen only while it is in the foreground.
 * showMessage passes its message to the authenticator, which opens RetailerLoginActivity.
 */
package com.brivibex.elstat.retailer.app;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivibex.elstat.app.activity.AuthenticatedActivity;
import com.brivibex.elstat.app.dialog.LogoutDialog;
import com.brivibex.elstat.app.utils.ActivityAuthenticator;
import com.brivibex.elstat.ble.DeviceManagerService;
import com.brivibex.elstat.cache.MainPreferences;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.device.ExpiringData;
import com.brivibex.elstat.model.device.NexoDeviceInfo;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.request.BasicRequest;
import com.brivibex.elstat.request.Event;
import com.brivibex.elstat.request.Requests;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RetailerMainActivity extends AuthenticatedActivity
{
    // Views bound by ButterKnife
    @BindView(R.id.cloud_sync_progress)
    ProgressBar mCloudSyncProgress;
    @BindView(R.id.cooler_sync_progress)
    ProgressBar mCoolerSyncProgress;
    @BindView(R.id.button_sync_coolers)
    Button mCoolerSyncButton;
    @BindView(R.id.progress_group)
    LinearLayout mProgressGroup;

    /**
     * Holds the login flow state; its register/unregister, activity result and save/restore calls
     * are paired with the matching lifecycle methods below.
     */
    private ActivityAuthenticator authenticator = new ActivityAuthenticator(this);
    /**
     * Non-beacon devices from the latest device list, rebuilt on each DEVICE_INFO_LIST_CHANGED;
     * its size sets the maximum of the cooler bar.
     */
    private Set<NexoIdentifier> deviceIdentifiers = new HashSet<>();
    /**
     * Progress per device, from 0 to CONFIG_PROGRESS_MAX_VALUE; entries for devices no longer in
     * deviceIdentifiers may stay but are skipped when summing.
     */
    private Map<NexoIdentifier, Integer> syncProgressByDevice = new HashMap<>();
    /**
     * Maps a download request id to its device, filled from DEVICE_MANAGER_DOWNLOADING_DATA
     * events, so that later request updates can be credited to the right device.
     */
    private SparseArray<NexoIdentifier> pendingDownloadIds = new SparseArray<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.liberty_retailer_activity_main);
        ButterKnife.bind(this);

        MainPreferences.setAutoSync(this, true);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Paired with the unregister in onPause, so request and event callbacks only reach this
        // activity while it is resumed.
        getController().getRequestManager().registerListener(this);
        authenticator.register();
        applyRadioState(true, true);
        // Called on every resume; Android delivers another start command to a service that is
        // already running instead of creating a second one.
        startService(new Intent(this, com.brivibex.elstat.ble.DeviceManagerService.class));
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        authenticator.unregister();
        getController().getRequestManager().unregisterListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The authenticator sees each result first; only request codes it does not handle go on to
        // the superclass.
        if (!authenticator.handleActivityResult(requestCode, resultCode))
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        authenticator.restoreState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        authenticator.saveState(outState);
    }

    @Override
    public boolean shouldRestartOnLogin()
    {
        return false;
    }

    @Override
    public void onAuthenticated()
    {

    }

    @Override
    public void showMessage(String message)
    {
        // Any message routed here starts the retailer login screen with that message instead of
        // showing it on this screen.
        authenticator.startLogin(message, RetailerLoginActivity.class);
    }

    @OnClick(R.id.button_logout)
    public void onLogoutClicked()
    {
        LogoutDialog.newInstance().show(getSupportFragmentManager(), null);
    }

    @OnClick(R.id.button_sync_coolers)
    public void onButtonSyncCoolersClicked()
    {
        // Clearing the map drops full values left from the previous run, so the new run counts
        // from zero; the bar is only redrawn on the next event.
        getController().getDeviceDataController().syncAllDevices();
        // Clear all progress
        syncProgressByDevice.clear();
    }

    @Subscribe
    public void onEvent(Event event)
    {
        if (event.getType() == Event.EventType.CLOUD_UPLOAD_STATE_CHANGED)
        {
            if (event.getPayload() instanceof Integer)
            {
                // The cloud payload is treated as a percentage with a fixed maximum of 100, unlike
                // the cooler bar, which scales by CONFIG_PROGRESS_MAX_VALUE.
                mCloudSyncProgress.setMax(100);
                // The animated setProgress(int, boolean) overload exists only from API 24 (N), so
                // older versions use the plain setter.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    mCloudSyncProgress.setProgress((Integer) event.getPayload(), true);
                } else
                {
                    mCloudSyncProgress.setProgress((Integer) event.getPayload());
                }
            }
        } else if (event.getType() == Event.EventType.DEVICE_INFO_LIST_CHANGED)
        {
            // The payload is cast without a check, so this event type must carry a list of
            // NexoDeviceInfo.
            List<NexoDeviceInfo> deviceInfoList = (List<NexoDeviceInfo>) event.getPayload();
            //Update the synced state of the devices
            deviceIdentifiers.clear();
            for (NexoDeviceInfo deviceInfo : deviceInfoList)
            {
                // Beacons are left out of both the identifier set and the progress map, so they
                // never raise the bar's maximum.
                if (!deviceInfo.isDeviceBeacon())
                {
                    deviceIdentifiers.add(deviceInfo.getNexoIdentifier());
                    // a device that is synced and not currently syncing counts as fully progressed
                    NexoDeviceInfo.NexoSyncState globalSyncState = ExpiringData.getValueOrNull(deviceInfo.getNexoSyncState());
                    // A null from getValueOrNull fails this comparison, so that device gets no
                    // entry here and keeps any progress it already had.
                    if (globalSyncState == NexoDeviceInfo.NexoSyncState.SYNCED &&
                            deviceInfo.getDeviceState() != NexoDeviceInfo.NexoDeviceState.SYNCING)
                    {
                        syncProgressByDevice.put(deviceInfo.getNexoIdentifier(), getResources().getInteger(R.integer.CONFIG_PROGRESS_MAX_VALUE));
                    }
                }
            }
            // Update UI
            updateCoolerSyncProgress();
        } else if (event.getType() == Event.EventType.DEVICE_MANAGER_DOWNLOADING_DATA)
        {
            // The extra must be the Integer request id and the payload the device identifier;
            // other extras are ignored.
            if (event.getExtra() instanceof Integer)
            {
                // Remember which id downloads data for which identifier
                pendingDownloadIds.put((Integer) event.getExtra(), (NexoIdentifier) event.getPayload());
            }
        }
    }

    @Subscribe
    public void onDataDownloadRequest(Requests.DataDownloadRequest request)
    {
        // The device is looked up before the request is released; a request with no pending id was
        // not started for a tracked device and is only released.
        NexoIdentifier id = pendingDownloadIds.get(request.getRequestId());
        // releaseIfFinished runs for every request, tracked or not, and its returned state chooses
        // the branch below.
        BasicRequest.RequestState state = request.releaseIfFinished(getController());
        //This is our download operation
        if (id != null)
        {
            switch (state)
            {
                // The normalized progress is scaled and truncated: with a maximum of 100, 0.376
                // gives 37. On success the id is removed because no further updates are expected.
                case SUCCESS:
                {
                    // Keep progress
                    int progress = (int) (request.getFirstValue().getProgressNormalized() * getResources().getInteger(R.integer.CONFIG_PROGRESS_MAX_VALUE));
                    syncProgressByDevice.put(id, progress);
                    // Clear pending id
                    pendingDownloadIds.remove(request.getRequestId());
                    break;
                }
                case LOADING:
                {
                    // LOADING keeps the pending id, so later updates for the same request still
                    // map to this device.
                    int progress = (int) (request.getFirstValue().getProgressNormalized() * getResources().getInteger(R.integer.CONFIG_PROGRESS_MAX_VALUE));
                    syncProgressByDevice.put(id, progress);
                    break;
                }
                case ERROR:
                    // A failed download resets the device to 0. That keeps the sum below the
                    // maximum, so the progress group stays visible and the sync button stays
                    // hidden.
                    syncProgressByDevice.put(id, 0);
                    // Clear pending id
                    pendingDownloadIds.remove(request.getRequestId());
                    break;
            }
            // Update UI
            updateCoolerSyncProgress();
        }
    }


    /**
     * Sums progress over the current devices only, counting devices with no entry as 0, and sets
     * the maximum to per-device max × device count. For example, with three devices, a max of 100
     * and progress 100, 50 and none, the bar shows 150 of 300.
     */
    private void updateCoolerSyncProgress()
    {
        // Sum of all current sync progress
        int overallSyncProgress = 0;
        for (NexoIdentifier id : deviceIdentifiers)
        {
            if (syncProgressByDevice.containsKey(id))
            {
                overallSyncProgress += syncProgressByDevice.get(id);
            }
        }
        // Update current max progress
        mCoolerSyncProgress.setMax(getResources().getInteger(R.integer.CONFIG_PROGRESS_MAX_VALUE) * deviceIdentifiers.size());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            mCoolerSyncProgress.setProgress(overallSyncProgress, true);
        } else
        {
            mCoolerSyncProgress.setProgress(overallSyncProgress);
        }
        //Hide or show progress and sync button
        if (overallSyncProgress >= mCoolerSyncProgress.getMax() && overallSyncProgress != 0)
        {
            // Reached only when every device is full. With no devices, the maximum and the sum are
            // both 0, and the != 0 check keeps the progress group showing instead of the button.
            mProgressGroup.setVisibility(View.GONE);
            mCoolerSyncButton.setVisibility(View.VISIBLE);
        } else
        {
            // In every other case the sync button is hidden, so a new sync cannot be started until
            // all devices report full progress.
            mProgressGroup.setVisibility(View.VISIBLE);
            mCoolerSyncButton.setVisibility(View.GONE);
        }
    }
}
