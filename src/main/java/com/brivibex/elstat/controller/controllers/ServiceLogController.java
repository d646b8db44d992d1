/*
 * Records service events for a device in a per-user cached ServiceLog and later hands them to the
 * cloud controller. The outer methods queue work on the controller's config request executor and
 * return at once. The Sync inner class does the blocking part: it builds ServiceEvent objects,
 * appends them under the device's NexoController entry and persists the cache. Each log call ends
 * with scheduleUpload, whose alarm broadcast reaches ServiceLogUploadAlarmReceiver, which calls
 * uploadLog. Because the same PendingIntent is reused, each new log call replaces the pending
 * alarm, so an upload waits until logging has been quiet for the configured interval.
 */
package com.brivibex.elstat.controller.controllers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivibex.elstat.ble.NexoParameterReader;
import com.brivibex.elstat.cache.BasicCache;
import com.brivibex.elstat.cache.ServiceLogCache;
import com.brivibex.elstat.controller.BasicController;
import com.brivibex.elstat.controller.BasicDataControllerSync;
import com.brivibex.elstat.controller.Controller;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.NexoParameter;
import com.brivibex.elstat.model.cloud.NexoController;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.model.log.ServiceEvent;
import com.brivibex.elstat.model.log.ServiceLog;
import com.brivibex.elstat.model.service.NexoControllerAssets;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class ServiceLogController extends BasicController {

	private ServiceLogControllerSync syncController = new ServiceLogControllerSync();

	public ServiceLogController(Controller controller) {
		super(controller);
	}

	public ServiceLogControllerSync getSync() {
		return syncController;
	}

	public void logParameters(final NexoIdentifier identifier, final List<NexoParameter> parameters) {
		getController().getConfigRequestExecutor().execute(new Runnable() {
			@Override
			public void run() {
				getSync().logParameters(identifier, parameters);
				getSync().scheduleUpload();
			}
		});
	}

	public void logFlag(final NexoIdentifier identifier, final String flag, final boolean value) {
		getController().getConfigRequestExecutor().execute(new Runnable() {
			@Override
			public void run() {
				getSync().logFlag(identifier, flag, value);
				getSync().scheduleUpload();
			}
		});
	}

	public void logFirmwareUpdate(final NexoIdentifier identifier, final String version) {
		getController().getConfigRequestExecutor().execute(new Runnable() {
			@Override
			public void run() {
				getSync().logFirmwareUpdate(identifier, version);
				getSync().scheduleUpload();
			}
		});
	}

	/**
	 * Called from the alarm receiver; the upload runs on the config request executor rather than
	 * inside onReceive.
	 */
	public void uploadLog() {
		getController().getConfigRequestExecutor().execute(new Runnable() {
			@Override
			public void run() {
				getSync().uploadEvents();
			}
		});
	}

	/**
	 * Static so the system can create it from the alarm broadcast without an outer instance; it
	 * reaches the app through Controller.getInstance(context).
	 */
	public static class ServiceLogUploadAlarmReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Controller.getInstance(context).getServiceLogController().uploadLog();
		}
	}

	public class ServiceLogControllerSync extends BasicDataControllerSync {

		/**
		 * The cache is looked up by email on every call, so events go into the log of whichever
		 * user the credentials controller returns at that moment.
		 */
		protected ServiceLogCache getServiceLogCache(final String userEmail) {
			return ServiceLogController.this.getController().getCacheManager().getServiceLogCache(userEmail);
		}

		@Override
		protected BasicCache createCache(final String userEmail) {
			return getServiceLogCache(userEmail);
		}

		private String getUserEmail() {
			return ServiceLogController.this.getController().getCredentialsController().getSync().getUser().getEmail();
		}

		public void logParameters(final NexoIdentifier identifier, final List<NexoParameter> parameters) {
			List<ServiceEvent> serviceEvents = Lists.newArrayList();
			for(final NexoParameter parameter : parameters) {
				ServiceEvent serviceEvent = new ServiceEvent();
				// Codes are stored upper-cased, and the formatted value is rendered in Celsius;
				// the raw number and the parameter id are stored alongside it.
				serviceEvent.setCode(parameter.getCode().toUpperCase());
				serviceEvent.setValue(NexoParameterReader.formatValueOrDefault(parameter, NexoControllerAssets.TemperatureUnit.CELSIUS, false, true));
				serviceEvent.setPeriodTimeUTC(new Date());
				// TimeZone.getOffset returns milliseconds for that instant, including daylight
				// saving, so dividing by 60000 stores minutes: for example, UTC+2 gives 7,200,000
				// / 60000 = 120.
				serviceEvent.setUtcOffSet(TimeZone.getDefault().getOffset(serviceEvent.getPeriodTimeUTC().getTime()) / 60000);
				serviceEvent.setRawValue(parameter.getValue());
				serviceEvent.setFirmwareCode(parameter.getId());
				serviceEvents.add(serviceEvent);
			}

			appendEvents(identifier, serviceEvents);
		}

		public void logFlag(final NexoIdentifier identifier, final String flag, final boolean value) {
			ServiceEvent serviceEvent = new ServiceEvent();
			// The flag name becomes the event code, and the boolean is stored as the text "true"
			// or "false".
			serviceEvent.setCode(flag);
			serviceEvent.setValue(Boolean.toString(value));
			serviceEvent.setPeriodTimeUTC(new Date());
			serviceEvent.setUtcOffSet(TimeZone.getDefault().getOffset(serviceEvent.getPeriodTimeUTC().getTime()) / 60000);
			List<ServiceEvent> serviceEvents = Lists.newArrayList(serviceEvent);
			appendEvents(identifier, serviceEvents);
		}

		public void logFirmwareUpdate(final NexoIdentifier identifier, final String version) {
			ServiceEvent serviceEvent = new ServiceEvent();
			serviceEvent.setCode("FWU");
			serviceEvent.setValue(version);
			serviceEvent.setPeriodTimeUTC(new Date());
			serviceEvent.setUtcOffSet(TimeZone.getDefault().getOffset(serviceEvent.getPeriodTimeUTC().getTime()) / 60000);
			List<ServiceEvent> serviceEvents = Lists.newArrayList(serviceEvent);
			appendEvents(identifier, serviceEvents);
		}

		/**
		 * The whole cached log is read and the events are added to the list for the NexoController
		 * that device info resolves for this identifier; a list is created on first use. The
		 * updated log is then set back and persisted.
		 */
		private void appendEvents(final NexoIdentifier identifier, final List<ServiceEvent> serviceEvents) {
			ServiceLog serviceLog = getServiceLogCache(getUserEmail()).read();
			NexoController controller = ServiceLogController.this.getController().getDeviceInfoController().getSync().getNexoController(identifier);
			List<ServiceEvent> controllerEvents = serviceLog.getServiceEventsMap().get(controller);
			if (controllerEvents == null) {
				controllerEvents = Lists.newArrayList();
				serviceLog.getServiceEventsMap().put(controller, controllerEvents);
			}
			controllerEvents.addAll(serviceEvents);

			getServiceLogCache(getUserEmail()).setValue(serviceLog);
			getServiceLogCache(getUserEmail()).persist();
		}

		/**
		 * Passes each controller's event list to sendServiceEventsForResult. It then replaces the
		 * cached log with an empty ServiceLog and persists it, so a later upload does not pass the
		 * same events again.
		 */
		public void uploadEvents() {
			ServiceLog serviceLog = getServiceLogCache(getUserEmail()).read();
			for (Map.Entry<NexoController, List<ServiceEvent>> entry : serviceLog.getServiceEventsMap().entrySet()) {
				ServiceLogController.this.getController().getCloudController().sendServiceEventsForResult(entry.getKey(), entry.getValue());
			}

			getServiceLogCache(getUserEmail()).setValue(new ServiceLog());
			getServiceLogCache(getUserEmail()).persist();
		}

		/**
		 * Same steps as uploadEvents, but through the cloud controller's sendServiceEvents.
		 */
		public void sendEvents() {
			ServiceLog serviceLog = getServiceLogCache(getUserEmail()).read();
			for (Map.Entry<NexoController, List<ServiceEvent>> entry : serviceLog.getServiceEventsMap().entrySet()) {
				ServiceLogController.this.getController().getCloudController().sendServiceEvents(entry.getKey(), entry.getValue());
			}

			getServiceLogCache(getUserEmail()).setValue(new ServiceLog());
			getServiceLogCache(getUserEmail()).persist();
		}

		/**
		 * The Intent and request code 0 are identical on every call, so AlarmManager.set cancels
		 * any earlier alarm for this PendingIntent. The new alarm fires at now plus the throttling
		 * seconds times 1000; for example, 60 seconds gives 60,000 ms. RTC_WAKEUP wakes the device
		 * if it is asleep.
		 */
		public void scheduleUpload() {
			Intent intent = new Intent(ServiceLogController.this.getController().getContext(), ServiceLogUploadAlarmReceiver.class);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(ServiceLogController.this.getController().getContext(), 0, intent, 0);
			AlarmManager alarmManager = (AlarmManager)ServiceLogController.this.getController().getContext().getSystemService(Context.ALARM_SERVICE);
			alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + ServiceLogController.this.getResources().getInteger(R.integer.CONFIG_SERVICE_LOG_UPLOAD_THROTTLING_SECONDS) * 1000, pendingIntent);
		}
	}
}
