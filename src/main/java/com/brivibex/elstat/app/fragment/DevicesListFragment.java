/*
 * Shows a periodically refreshed list of nearby devices that arrive over an event bus, draws
 * per-device progress for data downloads and commissioning, and opens a connection or asset-number
 * dialog when a row is tapped. Device lists come in through onEvent and are cached in devices. A
 * Timer started in onResume and cancelled in onPause redraws that cache at a fixed interval, while
 * onEvent redraws at once only in some cases. Download progress events are matched to devices
 * through downloadingIdentifiers, which onEvent fills by request id. Cloning mode, read from the
 * arguments, filters the adapter, changes title and subtitle, and blocks up and back navigation.
 */
package com.brivibex.elstat.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brivibex.elstat.app.activity.MainActivity;
import com.brivibex.elstat.app.adapter.DevicesAdapter;
import com.brivibex.elstat.app.dialog.BluetoothManualRescanDialog;
import com.brivibex.elstat.app.dialog.ConnectionDialogBuilder;
import com.brivibex.elstat.app.dialog.DeviceInfoAlertDialog;
import com.brivibex.elstat.app.dialog.commissioning.CommissioningAssetNumberDialog;
import com.brivibex.elstat.ble.DeviceManagerService;
import com.brivibex.elstat.controller.RolesHelper;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.AuthenticatedUser;
import com.brivibex.elstat.model.commissioning.CommissioningConfig;
import com.brivibex.elstat.model.commissioning.CommissioningType;
import com.brivibex.elstat.model.device.NexoDeviceInfo;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.request.BasicRequest;
import com.brivibex.elstat.request.Event;
import com.brivibex.elstat.request.RequestError;
import com.brivibex.elstat.request.Requests;
import com.brivibex.elstat.utils.WiFiUtils;
import com.hannesdorfmann.fragmentargs.FragmentArgs;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;
import com.hannesdorfmann.fragmentargs.bundler.ParcelerArgsBundler;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

@FragmentWithArgs
public class DevicesListFragment extends BaseFragment {

    @BindView(R.id.list) ListView mList;
    @BindView(R.id.devices_number) TextView mDevicesNumber;

    /**
     * Optional arguments filled in onCreate; the two step fields are boxed so that an absent
     * argument stays null, which the subtitle check in onResume relies on.
     */
    @Arg(required = false) Integer stepCount;
    @Arg(required = false) Integer stepIndex;
    @Arg(bundler = ParcelerArgsBundler.class, required = false) CommissioningConfig commissioningConfig;
    @Arg(required = false) boolean cloningMode;

    private DevicesAdapter adapter;
    private List<NexoDeviceInfo> devices;
    private Timer updateTimer;
    /**
     * Integer quotient of CONFIG_PROGRESS_MAX_VALUE by 100, used to scale commissioning progress;
     * a maximum of 1000 gives 10, and any maximum below 100 gives 0, so commissioning progress
     * would then always be 0.
     */
    private int progressScale;

    /**
     * While true, showDevices leaves mDevicesNumber alone so the recovery progress text is not
     * overwritten by the device count.
     */
    private boolean bluetoothRecovering;

    /**
     * Maps a download request id to its device; entries are added on
     * DEVICE_MANAGER_DOWNLOADING_DATA and removed when that request succeeds or fails.
     */
    private SparseArray<NexoIdentifier> downloadingIdentifiers = new SparseArray<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        progressScale = getResources().getInteger(R.integer.CONFIG_PROGRESS_MAX_VALUE) / 100;

        // Fills the @Arg fields from getArguments(); onCreateView reads cloningMode, so this must
        // run before the view is built.
        FragmentArgs.inject( this );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_devices_list, container, false);
        ButterKnife.bind(this, view);
        adapter = new DevicesAdapter(getActivity(), getFragmentManager());
        // getUserRoles casts the activity to MainActivity, so the instanceof check guards that
        // cast; users without retailer access lose the decommission item.
        if (getActivity() instanceof MainActivity) {
            if (!RolesHelper.hasRetailerAccess(getUserRoles())) {
                adapter.setShowDecommissionItem(false);
            }
        }
        // Cloning mode hides decommissioning whatever the roles, and also hides commissioned
        // devices.
        if (cloningMode) {
            adapter.setShowDecommissionItem(false);
            adapter.setHideCommissioned(true);
        }

        mList.setAdapter(adapter);
        mList.setOnItemClickListener(itemClickListener);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter may still hold queued updates; they are cancelled once the views they would
        // touch are gone.
        if (adapter != null) adapter.cancelPendingUpdates();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared on every resume so the count text is shown again even if a recovery-finished
        // event was not received while paused.
        bluetoothRecovering = false;
        // The device-manager service is started on each resume; starting a service that is already
        // running delivers another start command instead of a second instance.
        getActivity().startService(new Intent(getActivity(), DeviceManagerService.class));
        startUpdates();

        // The step subtitle needs an action bar, cloning mode and both step arguments; for
        // stepIndex 2 and stepCount 3 it is formatted with "2" and "3".
        if (getAppCompatActivity().getSupportActionBar() != null && cloningMode && stepCount != null && stepIndex != null) {
            getAppCompatActivity().getSupportActionBar().setSubtitle(getString(
                    R.string.label_stub_commissioning_step,
                    String.valueOf(stepIndex),
                    String.valueOf(stepCount)));
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // A cancelled Timer cannot be scheduled again, which is why startUpdates creates a new one
        // each time.
        stopUpdates();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.device_list_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_recover_bluetooth) {
            // On Wi-Fi that is not 5 GHz the user gets a manual rescan dialog; otherwise recovery
            // is asked of the service directly, with the turn-off-Wi-Fi extra set to false.
            if (WiFiUtils.isConnectedToWifi(getContext()) && !WiFiUtils.isConnectedOn5GHz(getContext())) {
                BluetoothManualRescanDialog.newInstance().show(getFragmentManager(), null);
            } else {
                Intent intent = new Intent(getActivity(), DeviceManagerService.class);
                intent.setAction(DeviceManagerService.ACTION_RECOVER_BLUETOOTH);
                intent.putExtra(DeviceManagerService.EXTRA_RECOVER_BLUETOOTH_TURN_OFF_WIFI, false);
                getActivity().startService(intent);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void startUpdates() {
        updateTimer = new Timer();
        TimerTask updateTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's background thread, so the redraw is posted to the
                // view to run on the UI thread; ticks after the view is gone are skipped.
                if (getView() != null) {
                    getView().post(new Runnable() {
                        @Override
                        public void run() {
                            showDevices(devices);
                        }
                    });
                }
            }
        };
        // First redraw runs at once, then every throttling value in seconds times 1000; a value of
        // 5 gives a 5000 ms period.
        updateTimer.schedule(updateTask, 0, getActivity().getResources().getInteger(R.integer.CONFIG_DEVICE_LIST_UPDATES_THROTTLING_SECONDS) * 1000);
    }

    private void stopUpdates() {
        if (updateTimer != null) {
            updateTimer.cancel();
            updateTimer = null;
        }
    }

    @Subscribe
    public void onEvent(Event event) {
        if (event.getType() == Event.EventType.DEVICE_INFO_LIST_CHANGED) {
            List<NexoDeviceInfo> newList = (List<NexoDeviceInfo>) event.getPayload();
            if ((Boolean) event.getExtra() == Boolean.TRUE || devices == null || devices.size() == 0 || newList == null || devices.size() != newList.size()) {
                // update the list immediately when forced, never shown yet or its size has changed
                showDevices(newList);
            }
            // The cache is replaced in every case, so a same-size change, such as 4 devices to 4
            // with new readings, is drawn on the next timer tick.
            devices = newList;
        } else if (event.getType() == Event.EventType.DEVICE_MANAGER_DOWNLOADING_DATA) {
            if (event.getExtra() instanceof Integer) {
                // Events without an Integer extra are ignored, because the request id is the only
                // key the download handler can look up.
                downloadingIdentifiers.put((Integer) event.getExtra(), (NexoIdentifier) event.getPayload());
            }
        } else if (event.getType() == Event.EventType.DEVICE_DISCOVERY_ERROR) {
            showError((RequestError) event.getPayload());
        } else if (event.getType() == Event.EventType.BLUETOOTH_RECOVERY_PROGRESS) {
            // Recovery progress text takes the place of the device count, and the flag keeps
            // showDevices from overwriting it until recovery finishes.
            mDevicesNumber.setText((String) event.getPayload());
            bluetoothRecovering = true;
        } else if (event.getType() == Event.EventType.BLUETOOTH_RECOVERY_FINISHED) {
            bluetoothRecovering = false;
            // Redrawing from the cache puts the device count back into the text view.
            showDevices(devices);
        } else if (event.getType() == Event.EventType.DEVICE_INFO_ALERT) {
            DeviceInfoAlertDialog.showAlert(getFragmentManager(), (List) event.getPayload());
        }
    }

    @Subscribe
    public void onDataDownloadRequest(final Requests.DataDownloadRequest request) {
        // Only requests whose id was registered by a downloading-data event are shown; the state
        // is read through releaseIfFinished before the lookup is used.
        NexoIdentifier identifier = downloadingIdentifiers.get(request.getRequestId());
        final BasicRequest.RequestState state = request.releaseIfFinished(getController());

        if (identifier != null) {
            switch (state) {
                case LOADING:
                    // Normalized progress is scaled to the configured maximum; 0.25 with a maximum
                    // of 1000 gives 250, stored in the adapter and pushed to the visible row.
                    int progress = (int) (request.getFirstValue().getProgressNormalized() * getResources().getInteger(R.integer.CONFIG_PROGRESS_MAX_VALUE));
                    adapter.setProgress(identifier, progress);
                    updateDeviceProgress(identifier, progress, false);
                    break;

                case SUCCESS:
                    progress = (int) (request.getFirstValue().getProgressNormalized() * getResources().getInteger(R.integer.CONFIG_PROGRESS_MAX_VALUE));
                    adapter.setProgress(identifier, progress);
                    updateDeviceProgress(identifier, progress, false);
                    // The entry is removed after the last progress is drawn, so later events for
                    // this id find no device and do nothing.
                    downloadingIdentifiers.remove(request.getRequestId());
                    break;

                case ERROR:
                    // On failure -1 is stored in the adapter for the device, and the visible row
                    // is not updated directly.
                    adapter.setProgress(identifier, -1);
                    downloadingIdentifiers.remove(request.getRequestId());
                    break;

                default:
                    break;

            }
        }
    }

    @Subscribe
    public void onCommissioningRequest(final Requests.CommissioningRequest request) {
        // The device comes from the request itself, not from downloadingIdentifiers, so
        // commissioning progress is shown without any prior registration.
        NexoIdentifier identifier = request.getFirstValue();
        BasicRequest.RequestState state = request.releaseIfFinished(getController());

        if (identifier != null) {
            // Normalized progress times 100 times progressScale; with a maximum of 1000, 0.42
            // gives 0.42 × 100 × 10 = 420.
            int progress = (int) (request.getThirdValue().getProgressNormalized() * 100.0 * progressScale);
            switch (state) {
                case SUCCESS:
                    adapter.setProgress(identifier, progress);
                    updateDeviceProgress(identifier, progress, false);
                    downloadingIdentifiers.remove(request.getRequestId());
                    break;
                case LOADING:
                    adapter.setProgress(identifier, progress);
                    updateDeviceProgress(identifier, progress, false);
                    break;
                case ERROR:
                    adapter.setProgress(identifier, -1);
                    downloadingIdentifiers.remove(request.getRequestId());
                    break;
                default:
                    break;
            }
        }
    }

    private void updateDeviceProgress(NexoIdentifier identifier, int progress, boolean hide) {
        // Only a row that is currently on screen is redrawn here; if the device is not found (-1)
        // or its row is scrolled away, only the adapter's stored value changes.
        int position = adapter.findPosition(identifier);
        if (position != -1) {
            View view = adapter.getVisibleChildView(position, mList);
            if (view != null) {
                adapter.setViewProgress(view, progress);

                if (hide) {
                    adapter.hideViewProgress(view);
                }
            }
        }
    }

    private void showDevices(List<NexoDeviceInfo> newList) {
        // Also replaces the cache so the next timer tick redraws this same list.
        devices = newList;
        adapter.setDevices(devices);

        // The count is taken from the adapter after setDevices rather than from newList, which can
        // be null.
        final int count = adapter.getDeviceCount();
        if (!bluetoothRecovering) {
            // Zero devices shows the scanning text; otherwise the plural form is chosen by count,
            // e.g. 1 picks the singular form with "1".
            if (count == 0) {
                mDevicesNumber.setText(R.string.progress_scan);
            } else {
                mDevicesNumber.setText(getResources().getQuantityString(R.plurals.label_stub_devices_number, count, String.valueOf(count)));
            }
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            getController().getLogController().logUiTrace(DevicesListFragment.class.getSimpleName(), "onItemClicked");

            // Taps do nothing unless the fragment is hosted by MainActivity.
            if (getActivity() instanceof MainActivity) {
                final NexoDeviceInfo deviceInfo = (NexoDeviceInfo) parent.getItemAtPosition(position);
                // A beacon tapped by a service or sales representative opens the asset-number
                // dialog for in-store commissioning of an uncommissioned device; every other tap
                // opens a connection dialog.
                if (deviceInfo.isDeviceBeacon() && RolesHelper.isServiceOrSalesRepresentative(getUserRoles())) {
                    CommissioningAssetNumberDialog.newInstance(CommissioningType.IN_STORE, CommissioningType.UNCOMMISSIONED, deviceInfo.getNexoIdentifier(), true).show(getFragmentManager(), null);
                } else {
                    // In cloning mode with a config, the dialog carries that config and the next
                    // step, e.g. stepIndex 2 becomes 3; stepIndex is unboxed here, so it must not
                    // be null.
                    if (cloningMode && commissioningConfig != null) {
                        new ConnectionDialogBuilder(deviceInfo.getNexoIdentifier(), false)
                                .withCommissioningConfig(commissioningConfig)
                                .withStepIndex(stepIndex + 1 )
                                .withStepsCount(stepCount).build().show(getFragmentManager(), null);
                    } else {
                        new ConnectionDialogBuilder(deviceInfo.getNexoIdentifier(), false).build().show(getFragmentManager(), null);
                    }
                }
            }
        }
    };

    @Override
    public int getTitleId() {
        return cloningMode ? R.string.title_controller_cloning : R.string.title_fragment_devices_list;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        // Cloning mode disables the up arrow and, below, back navigation.
        return !cloningMode;
    }

    @Override
    public boolean allowsBack() {
        return !cloningMode;
    }

    /**
     * Valid only when the host activity is MainActivity, otherwise the cast throws
     * ClassCastException.
     */
    private Set<AuthenticatedUser.UserRole> getUserRoles() {
        return ((MainActivity) getActivity()).getUserRoles();
    }
}
