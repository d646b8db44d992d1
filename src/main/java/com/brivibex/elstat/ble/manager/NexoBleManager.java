/*
 * Coordinates Bluetooth LE work for the controller: scanning, waiting for a given device or a
 * complete identifier, switching Bluetooth and Wi-Fi, and holding per-target command state. Each
 * blocking operation goes through activeWait, which pairs a two-permit semaphore per TargetTag
 * with a run-then-wait step. The action starts something asynchronous, and a broadcast receiver, a
 * scan sighting or a cancel call releases both permits to end the wait early. Commands stored per
 * tag are read by the shared timeout callback and by resolveCommand, which turns a command's final
 * state into a result or an error and then clears the entry.
 */
package com.brivibex.elstat.ble.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Debug;

import com.brivibex.elstat.ble.NexoBleDeviceDiscoveryCallback;
import com.brivibex.elstat.ble.NexoBleError;
import com.brivibex.elstat.ble.NexoDeviceParser;
import com.brivibex.elstat.ble.command.NexoCommand;
import com.brivibex.elstat.ble.command.NexoConnectDeviceCommand;
import com.brivibex.elstat.ble.command.NexoProcedureCommand;
import com.brivibex.elstat.controller.Controller;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.device.NexoDeviceInfo;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.model.device.TargetTag;
import com.brivibex.elstat.utils.WiFiUtils;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class NexoBleManager
{
	private Controller         controller;
	private NexoBleProceduresManager proceduresManager;
	private NexoBleConnectionManager connectionManager;
	/**
	 * One two-permit semaphore per tag; activeWait holds both permits while it runs, so a second
	 * wait on an equal tag blocks at acquire until the first one finishes.
	 */
	private Map<TargetTag, Semaphore> semaphores;
	private Map<TargetTag, ScheduledExecutorService> executors;
	/**
	 * Current command per tag, read by the timeout callback, the cancel methods and
	 * resolveCommand, which removes it once resolved.
	 */
	private Map<TargetTag, NexoCommand> commands;
	/**
	 * Tags a findDevice or findCompleteIdentifier call is waiting on right now; onDeviceFound
	 * releases a tag only while it is in this set, so sightings of devices nobody waits for add no
	 * permits.
	 */
	private Set<TargetTag> pendingTags;
	/**
	 * Seconds used by findDevice when given a non-positive timeout, and the fixed wait of
	 * findCompleteIdentifier.
	 */
	private final int findDeviceTimeout;

	/**
	 * Shared after-callback: it acts only on a timeout with a command stored under the tag, and
	 * does nothing for tags with no command.
	 */
	private ActiveWaitCallback waitCallback = new ActiveWaitCallback() {
		@Override
		public void onWaitEnd(TargetTag tag, boolean timedOut) {
			NexoCommand command = getCommand(tag);
			if (timedOut && command!=null){
				// A procedure that timed out after receiving packets counts as complete, so
				// resolveCommand hands back its data instead of a TIMEOUT error; any other
				// timed-out command becomes ERROR with TIMEOUT.
				if (command instanceof NexoProcedureCommand && ((NexoProcedureCommand)command).hasPackets()){
					command.setState(NexoCommand.NexoCommandState.SUCCESS);
					releaseOnePermit(tag);
				}else{
					command.setState(NexoCommand.NexoCommandState.ERROR);
					command.setError(new NexoBleError(NexoBleError.NexoBleErrorType.TIMEOUT));
				}
			}
		}
	};

    public NexoBleManager(Controller controller)
    {
        this.controller = controller;
        proceduresManager = new NexoBleProceduresManager(this);
        connectionManager = new NexoBleConnectionManager(this);
		semaphores = Maps.newConcurrentMap();
		executors = Maps.newConcurrentMap();
		commands = Maps.newConcurrentMap();
		pendingTags = Sets.newConcurrentHashSet();
		// Read once from the app's integer resources and kept in seconds.
		findDeviceTimeout = this.controller.getContext().getResources().getInteger(R.integer.BLE_FIND_DEVICE_TIMEOUT);
    }

	/**
	 * Semaphores start with two permits and are created on first use for a tag.
	 */
	private Semaphore getSemaphore(TargetTag tag){
		// The lock makes the check and the insert one step, so two threads asking for a new tag
		// get the same semaphore.
		synchronized (semaphores) {
			if (!semaphores.containsKey(tag)) {
				semaphores.put(tag, new Semaphore(2));
			}
			return semaphores.get(tag);
		}
	}

	/**
	 * Lazily creates one single-threaded scheduler per tag under the same check-then-insert lock.
	 */
	public ScheduledExecutorService getExecutor(TargetTag tag){
		synchronized (executors) {
			if (!executors.containsKey(tag)) {
				executors.put(tag, Executors.newSingleThreadScheduledExecutor());
			}
			return executors.get(tag);
		}
	}

	protected NexoCommand getCommand(TargetTag tag){
		return commands.get(tag);
	}

	protected void setCommand(TargetTag tag, NexoCommand command){
		// A null command removes the entry, since the concurrent map cannot hold null values.
		if (command == null){
			commands.remove(tag);
		}else{
			commands.put(tag, command);
		}
	}

	/**
	 * Throws BLUETOOTH_DISABLED if the adapter is missing or off; otherwise blocks the caller for
	 * the resource-defined scan period.
	 */
	public void startDiscovery(final NexoBleDeviceDiscoveryCallback callback) throws NexoBleError {
		final BluetoothAdapter adapter = getBluetoothAdapter();
		checkAdapterEnabled(adapter);

		discoverDevices(getController().getContext().getResources().getInteger(R.integer.BLE_DISCOVER_DEVICES_PERIOD_SECONDS), callback, adapter);
	}

	/**
	 * Does nothing when Wi-Fi is already off; otherwise blocks up to timeoutSeconds until the
	 * DISABLED broadcast arrives.
	 */
	public synchronized void disableWifiAfter(final int timeoutSeconds) throws NexoBleError {
		final WifiManager wifiManager = (WifiManager) getController().getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.isWifiEnabled()){
			final BroadcastReceiver receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					int wifiStateExtra = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
					if (wifiStateExtra == WifiManager.WIFI_STATE_DISABLED) {
						// A new TargetTag with the same name is built here, so this ends the wait
						// only if TargetTag equality goes by that name.
						releaseAllPermits(new TargetTag("TARGET_TURN_OFF_WIFI"));
					}
				}
			};
			final IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
			getController().getContext().registerReceiver(receiver, filter);

			// The receiver is registered before the action turns Wi-Fi off, so the DISABLED
			// broadcast cannot be missed; the after-callback unregisters it on release or timeout
			// alike.
			activeWait(new TargetTag("TARGET_TURN_OFF_WIFI"), createSingleTryPolicy(timeoutSeconds), new ActiveWaitCallback() {
				@Override
				public void onWaitEnd(TargetTag tag, boolean timedOut) {
					wifiManager.setWifiEnabled(false);}
			}, new ActiveWaitCallback() {
				@Override
				public void onWaitEnd(TargetTag tag, boolean timedOut) {
					getController().getContext().unregisterReceiver(receiver);}
			});
		}
	}

	public synchronized void setBluetoothEnabled(int timeoutSeconds, final boolean enable) throws NexoBleError {
		final BluetoothManager bluetoothManager = (BluetoothManager) getController().getContext().getSystemService(Context.BLUETOOTH_SERVICE);
		if (bluetoothManager != null && bluetoothManager.getAdapter() != null) {
			// Nothing is registered or awaited when the adapter is already in the requested state.
			if (bluetoothManager.getAdapter().isEnabled() != enable){
				final BroadcastReceiver receiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						int bluetoothStateExtra = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
						// Only the target state ends the wait; intermediate states such as turning
						// on or off are ignored.
						if ((enable && bluetoothStateExtra == BluetoothAdapter.STATE_ON) || (!enable && bluetoothStateExtra == BluetoothAdapter.STATE_OFF)) {
							releaseAllPermits(new TargetTag("TARGET_BLUETOOTH_SWITCH"));
						}
					}
				};
				final IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
				getController().getContext().registerReceiver(receiver, filter);
				activeWait(new TargetTag("TARGET_BLUETOOTH_SWITCH"), createSingleTryPolicy(timeoutSeconds), new ActiveWaitCallback() {
					@Override
					public void onWaitEnd(TargetTag tag, boolean timedOut) {
						if (enable) {
							// Enabling is skipped while Wi-Fi is on; unless Bluetooth comes on
							// some other way, no STATE_ON arrives and the wait runs the full
							// timeout.
							if (!WiFiUtils.isWifiEnabled(controller.getContext())){
								bluetoothManager.getAdapter().enable();
							}
						}
						else {
							bluetoothManager.getAdapter().disable();
						}
					}
				}, new ActiveWaitCallback() {
					@Override
					public void onWaitEnd(TargetTag tag, boolean timedOut) {
						getController().getContext().unregisterReceiver(receiver);
					}
				});
			}			
		}
	}

	private void discoverDevices(final int timeoutSeconds, final NexoBleDeviceDiscoveryCallback callback, final BluetoothAdapter adapter) throws NexoBleError {

		final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
			@Override
			public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
				onDeviceFound(device, scanRecord, rssi, callback);
			}
		};

		// Every scan shares this one tag, so a second discovery blocks until the first scan period
		// ends; releasing the tag stops the scan early.
		activeWait(new TargetTag("TARGET_DISCOVER_DEVICES"), createSingleTryPolicy(timeoutSeconds), new ActiveWaitCallback() {
			@Override
			public void onWaitEnd(TargetTag tag, boolean timedOut) throws NexoBleError {
				startScan(adapter, scanCallback);}
		}, new ActiveWaitCallback() {
			@Override
			public void onWaitEnd(TargetTag tag, boolean timedOut) throws NexoBleError {
				stopScan(adapter, scanCallback); }
		});
	}

	/**
	 * recoverBluetooth can block up to its recovery timeout before scanning starts; an
	 * IllegalStateException from the adapter becomes BLUETOOTH_DISABLED.
	 */
	private void startScan(BluetoothAdapter adapter, BluetoothAdapter.LeScanCallback scanCallback) throws NexoBleError{
		try {
			recoverBluetooth();
			adapter.startLeScan(scanCallback);
		}catch(IllegalStateException e){
			throw new NexoBleError(NexoBleError.NexoBleErrorType.BLUETOOTH_DISABLED);
		}
	}

	private void stopScan(BluetoothAdapter adapter, BluetoothAdapter.LeScanCallback scanCallback) throws NexoBleError{
		try {
			recoverBluetooth();
			adapter.stopLeScan(scanCallback);
		}catch(IllegalStateException e){
			throw new NexoBleError(NexoBleError.NexoBleErrorType.BLUETOOTH_DISABLED);
		}catch(NullPointerException ignored){}
	}

	/**
	 * Tries to switch Bluetooth on within the recovery step timeout; errors are dropped, and
	 * callers check the adapter themselves afterwards.
	 */
	protected void recoverBluetooth() {
		try {
			setBluetoothEnabled(getController().getContext().getResources().getInteger(R.integer.BT_RECOVERY_STEP_TIMEOUT_SECONDS), true);
		}catch(NexoBleError ignored){}
	}

	private void onDeviceFound(final BluetoothDevice device, final byte[] scanRecord, final int rssi,
							   final NexoBleDeviceDiscoveryCallback callback){

		// Parsing and store updates run on the controller's config executor, so onLeScan returns
		// without doing this work on the scan thread.
		getController().getConfigRequestExecutor().execute(new Runnable() {
			@Override
			public void run()
			{
				NexoIdentifier identifier = NexoDeviceParser.identify(getController(), scanRecord, rssi, device,
						getController().getCredentialsController().getSync().getUser().getCustomerId(), device.getName());

				// Sightings are dropped when no user is logged in or the scan record does not
				// parse to an identifier.
				if (getController().getCredentialsController().getSync().isLoggedIn()) {
					if (identifier != null) {

						// Only the first sighting of a device is logged; later sightings just
						// refresh its RSSI, address and location.
						if(!getController().getDeviceInfoController().getSync().containsDevice(identifier)){
							getController().getLogController().logDeviceMessage(identifier, device.getAddress());
						}

						getController().getDeviceInfoController().getSync().update(identifier, rssi, device.getAddress());
						getController().getLocationController().setDeviceLocation(identifier, rssi);


						// The listener gets the whole discovered list, not just this device, and
						// is skipped while it reports throttling.
						if (callback != null && !callback.isUpdateThrottled()) {
							callback.onDevicesDiscovered(getController().getDeviceInfoController().getSync().getDiscoveredDevices());
						}
						if (pendingTags.contains(identifier.getTag("TARGET_DISCOVER_DEVICES"))) {
							releaseAllPermits(identifier.getTag("TARGET_DISCOVER_DEVICES"));
						}

						// findCompleteIdentifier waits on the tag of the partial form, so a
						// complete identifier seen here wakes a wait keyed by its partial version.
						NexoIdentifier partial = identifier.convertToPartial();
						if (pendingTags.contains(partial.getTag("TARGET_FIND_COMPLETE_IDENTIFIER"))) {
							releaseAllPermits(partial.getTag("TARGET_FIND_COMPLETE_IDENTIFIER"));
						}

					}
				}
			}
		});
	}

	public NexoDeviceInfo findDevice(final NexoIdentifier identifier, int timeoutSeconds) throws NexoBleError {

		// Example: findDevice(id, 0) or findDevice(id, -5) both wait the resource default,
		// findDeviceTimeout seconds.
		if (timeoutSeconds<=0){
			timeoutSeconds = findDeviceTimeout;
		}

		// pendingTags is filled inside the action, after activeWait drained the permits, so a
		// release from onDeviceFound is not drained away.
		activeWait(identifier.getTag("TARGET_DISCOVER_DEVICES"), createSingleTryPolicy(timeoutSeconds), new ActiveWaitCallback() {
					@Override
					public void onWaitEnd(TargetTag tag, boolean timedOut) {
						getController().getDeviceInfoController().getSync().setDeviceState(identifier, NexoDeviceInfo.NexoDeviceState.SEARCHING);
						pendingTags.add(tag); }
				}, getWaitCallback());

		try{
			// The result comes from the device store, not from whether the wait was released: a
			// device seen earlier is returned even after a timeout, and the pending tag is removed
			// either way.
			if (getController().getDeviceInfoController().getSync().containsDevice(identifier)) {
				return getController().getDeviceInfoController().getSync().getDeviceInfo(identifier);
			} else {
				throw new NexoBleError(NexoBleError.NexoBleErrorType.NOT_FOUND);
			}
		}finally{
			pendingTags.remove(identifier.getTag("TARGET_DISCOVER_DEVICES"));
		}
	}

	public NexoIdentifier findCompleteIdentifier(final NexoIdentifier identifier) throws NexoBleError {
		// A match already in the store returns at once without scanning or waiting.
		NexoDeviceInfo deviceInfo = getController().getDeviceInfoController().getSync().findMatching(identifier);

        if (deviceInfo!=null){
            return deviceInfo.getNexoIdentifier();
        }else{
			// The wait always lasts up to findDeviceTimeout, then the store is searched again;
			// NOT_FOUND is thrown only if that second lookup also fails.
			activeWait(identifier.getTag("TARGET_FIND_COMPLETE_IDENTIFIER"), createSingleTryPolicy(findDeviceTimeout), new ActiveWaitCallback() {
				@Override
				public void onWaitEnd(TargetTag tag, boolean timedOut)
				{
					pendingTags.add(tag); }
			}, getWaitCallback());

			NexoDeviceInfo actualDeviceInfo = getController().getDeviceInfoController().getSync().findMatching(identifier);
			try{
				if (actualDeviceInfo!=null) {
					return actualDeviceInfo.getNexoIdentifier();
				} else {
					throw new NexoBleError(NexoBleError.NexoBleErrorType.NOT_FOUND);
				}
			}finally{
				pendingTags.remove(identifier.getTag("TARGET_FIND_COMPLETE_IDENTIFIER"));
			}
		}
	}

	/**
	 * Ends a findDevice wait for this identifier early; a null identifier is ignored.
	 */
	public void releaseDiscovery(final NexoIdentifier identifier){
		if (identifier!=null) {
			getSemaphore(identifier.getTag("TARGET_DISCOVER_DEVICES")).release(2);
		}
	}

	/**
	 * Converts to the partial form first, matching the tag findCompleteIdentifier and
	 * onDeviceFound use.
	 */
	public void releaseComplete(NexoIdentifier identifier){
		if (identifier!=null) {
			getSemaphore(identifier.convertToPartial().getTag("TARGET_FIND_COMPLETE_IDENTIFIER")).release(2);
		}
	}

	public void cancelProcedure(TargetTag tag){
		// Only a stored procedure command is cancelled; the release wakes the waiting activeWait,
		// and resolveCommand then throws PROCEDURE_CANCELLED.
		if (getCommand(tag) instanceof NexoProcedureCommand){
			getCommand(tag).setState(NexoCommand.NexoCommandState.CANCELLED);
			getSemaphore(tag).release(2);
		}
	}

	public void cancelConnect(TargetTag tag){
		// Same as cancelProcedure, but only for a stored connect command.
		if (getCommand(tag) instanceof NexoConnectDeviceCommand){
			getCommand(tag).setState(NexoCommand.NexoCommandState.CANCELLED);
			getSemaphore(tag).release(2);
		}
	}

    public NexoBleProceduresManager getProceduresManager(){
        return proceduresManager;
    }

    public NexoBleConnectionManager getConnectionManager(){
        return connectionManager;
    }

    protected Controller getController() {
        return controller;
    }

	protected ActiveWaitCallback getWaitCallback(){
		return waitCallback;
	}

    /**
     * Two permits satisfy the tryAcquire(2) in activeWait at once, ending the wait as released
     * rather than timed out.
     */
    protected void releaseAllPermits(TargetTag tag){
		getSemaphore(tag).release(2);
	}

	/**
	 * One permit alone does not end a wait; a second release is needed before tryAcquire(2)
	 * succeeds.
	 */
	protected void releaseOnePermit(TargetTag tag){
		getSemaphore(tag).release(1);
	}

	/**
	 * Example: createSingleTryPolicy(10) tries once, waits up to 10 s for release, and lets a
	 * receiving command extend the wait while its timestamp is under 10 s old.
	 */
	protected ActiveWaitRetryPolicy createSingleTryPolicy(int timeoutSeconds){
		return new ActiveWaitSingleTryPolicy(timeoutSeconds, timeoutSeconds, TimeUnit.SECONDS);
	}

	protected ActiveWaitRetryPolicy createProcedurePolicy(){
		// With a debugger attached both timeouts use the debugging value; otherwise the release
		// wait uses the base value and the receiving extension the short one.
		return Debug.isDebuggerConnected() ?
				new ActiveWaitSingleTryPolicy(
						getController().getContext().getResources().getInteger(R.integer.BLE_PROCEDURE_DEBUGGING_TIMEOUT_SECONDS),
						getController().getContext().getResources().getInteger(R.integer.BLE_PROCEDURE_DEBUGGING_TIMEOUT_SECONDS),
						TimeUnit.SECONDS)
				:
				new ActiveWaitSingleTryPolicy(
						getController().getContext().getResources().getInteger(R.integer.BLE_PROCEDURE_BASE_TIMEOUT_SECONDS),
						getController().getContext().getResources().getInteger(R.integer.BLE_PROCEDURE_SHORT_TIMEOUT_SECONDS),
						TimeUnit.SECONDS);
	}

	protected ActiveWaitRetryPolicy createExtendedPolicy(){
		// Without a debugger both timeouts are the extended value; with one, the release wait uses
		// the debugging value and the extension the extended one.
		return Debug.isDebuggerConnected()? new ActiveWaitSingleTryPolicy(
						getController().getContext().getResources().getInteger(R.integer.BLE_PROCEDURE_DEBUGGING_TIMEOUT_SECONDS),
						getController().getContext().getResources().getInteger(R.integer.BLE_PROCEDURE_EXTENDED_TIMEOUT_SECONDS),
						TimeUnit.SECONDS)
				:
				new ActiveWaitSingleTryPolicy(
						getController().getContext().getResources().getInteger(R.integer.BLE_PROCEDURE_EXTENDED_TIMEOUT_SECONDS),
						getController().getContext().getResources().getInteger(R.integer.BLE_PROCEDURE_EXTENDED_TIMEOUT_SECONDS),
						TimeUnit.SECONDS);
	}

    // Runs the action, then blocks until both permits of the tag's semaphore are released
    // or the policy's timeout passes; a command still receiving data extends the wait.
    protected void activeWait(TargetTag tag, ActiveWaitRetryPolicy policy, ActiveWaitCallback actionCallback,
							  ActiveWaitCallback afterCallback) throws NexoBleError
    {
		Semaphore semaphore = getSemaphore(tag);
        try
        {
			// Taking both permits serialises waits on this tag; the drain below then clears any
			// permits released before the action ran.
			semaphore.acquire(2);
            boolean acquired = false;
            while(!acquired && policy.shouldTry()){
				semaphore.drainPermits();
                if (actionCallback!=null){
                    actionCallback.onWaitEnd(tag, false);
                }
				// The command is read after the action, which may have stored a new one under this
				// tag.
				NexoCommand command = getCommand(tag);
				do {
					acquired = semaphore.tryAcquire(2, policy.getWaitTimeout(), policy.getUnit());
				} while (command!=null
						&& command.getState() == NexoCommand.NexoCommandState.RECEIVING
						&& ((new Date().getTime()) - command.getTimestamp()) < policy.getUnit().toMillis(policy.getRetryTimeout()));
            }
            // timedOut is the negation of acquired, so the after-callback sees true only when no
            // release arrived in time.
            if (afterCallback!=null){
                afterCallback.onWaitEnd(tag, !acquired);
            }
        }
        catch(InterruptedException ignored)
        {
        }finally
        {
			// Two permits are released on every exit, including interruption, so the next wait on
			// this tag can start.
			semaphore.release(2);
        }
    }

	/**
	 * SUCCESS returns the resolver's value only if the command has the expected class; any other
	 * state or class maps to a matching error, and RECEIVING or a wrong class gives UNKNOWN.
	 */
	protected <T, C extends NexoCommand> T resolveCommand(TargetTag tag, ResolveCommandCallback<T, C> resolver, Class<C> commandClass) throws NexoBleError{
		try{
			NexoCommand command = getCommand(tag);
			if (command == null){
				throw new NexoBleError(NexoBleError.NexoBleErrorType.PROCEDURE_CANCELLED);
			}else if (command.getState() == NexoCommand.NexoCommandState.ERROR){
				throw command.getError();
			}else if (command.getState() == NexoCommand.NexoCommandState.SUCCESS && commandClass.isInstance(command)){
				return resolver.resolve(commandClass.cast(command));
			}else if (command.getState() == NexoCommand.NexoCommandState.CANCELLED) {
				throw new NexoBleError(NexoBleError.NexoBleErrorType.PROCEDURE_CANCELLED);
			}else if (command.getState() == NexoCommand.NexoCommandState.STARTED) {
				throw new NexoBleError(NexoBleError.NexoBleErrorType.PROCEDURE_INCORRECT_STATE);
			}else{
				throw new NexoBleError(NexoBleError.NexoBleErrorType.UNKNOWN);
			}
		}finally{
			// The entry is cleared on every exit, so each command resolves once; a later call on
			// the same tag finds null and throws PROCEDURE_CANCELLED.
			setCommand(tag, null);
		}
	}

    /**
     * Returns false instead of throwing when the adapter is missing or off, after recovery has
     * been tried.
     */
    public boolean checkBluetooth(){
		try {
			checkAdapterEnabled(getBluetoothAdapter());
			return true;
		} catch (NexoBleError ignored) {
			return false;
		}
	}

    protected BluetoothAdapter getBluetoothAdapter()
    {
		// Recovery runs first, so this call can block up to the recovery step timeout.
		recoverBluetooth();
        return ((BluetoothManager)controller.getContext().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

	private static void checkAdapterEnabled(BluetoothAdapter adapter) throws NexoBleError{
		if (adapter==null || !adapter.isEnabled()){
			throw new NexoBleError(NexoBleError.NexoBleErrorType.BLUETOOTH_DISABLED);
		}
	}

    /**
     * Used both as the action, called with timedOut false, and as the after-callback, called with
     * the real timeout result.
     */
    protected interface ActiveWaitCallback
    {
        public void onWaitEnd(TargetTag tag, boolean timedOut) throws NexoBleError;
    }

    protected interface ResolveCommandCallback<T, C extends NexoCommand>
    {
        public T resolve(C command) throws NexoBleError;
    }

	/**
	 * shouldTry is asked before each attempt; the wait timeout bounds each tryAcquire and the
	 * retry timeout bounds how long a receiving command extends it.
	 */
	protected interface ActiveWaitRetryPolicy
	{
		public boolean shouldTry();
		public int getWaitTimeout();
		public int getRetryTimeout();
		public TimeUnit getUnit();
	}

	private static class ActiveWaitSingleTryPolicy implements ActiveWaitRetryPolicy
	{
		private final int waitTimeout;
		private final int retryTimeout;
		private final TimeUnit unit;
		private boolean firstTry = true;

		private ActiveWaitSingleTryPolicy(int waitTimeout, int retryTimeout, TimeUnit unit)
		{
			this.waitTimeout = waitTimeout;
			this.retryTimeout = retryTimeout;
			this.unit = unit;
		}

		@Override
		public boolean shouldTry()
		{
			// Returns true exactly once, so the retry loop in activeWait runs at most one attempt
			// per policy object.
			if (firstTry)
			{
				firstTry = false;
				return true;
			}
			return false;
		}

		@Override
		public int getWaitTimeout()
		{
			return waitTimeout;
		}

		@Override
		public int getRetryTimeout(){
			return retryTimeout;
		}

		@Override
		public TimeUnit getUnit()
		{
			return unit;
		}
	}
}
