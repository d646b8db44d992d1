/*
 * Sends a firmware image to a device page by page over BLE and then tells the device to apply it,
 * reporting through two requests from the request manager. uploadFirmware creates both requests,
 * queues the work on the device's BLE executor and returns the upload request id at once.
 * Progress, retries and upload errors arrive through the upload request, and the apply step
 * reports through the second request. Removing the upload request from the request manager stops
 * the transfer at the next page or progress callback.
 */
package com.brivibex.elstat.controller.controllers.device;

import android.content.Context;
import android.os.PowerManager;

import com.brivibex.elstat.ble.NexoBleError;
import com.brivibex.elstat.ble.command.NexoProcedureCommand;
import com.brivibex.elstat.controller.BasicController;
import com.brivibex.elstat.controller.Controller;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.UploadFirmwareInfo;
import com.brivibex.elstat.model.device.NexoDeviceInfo;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.request.RequestError;
import com.brivibex.elstat.request.Requests;

public class DeviceFirmwareController extends BasicController {

	private DeviceFirmwareControllerSync syncController = new DeviceFirmwareControllerSync();

	public DeviceFirmwareController(Controller controller) {
		super(controller);
	}

	/**
	 * An interrupt ends the pause early and is ignored.
	 */
	private static void sleepQuietly(final long millis) {
		try { Thread.sleep(millis); } catch (InterruptedException e) {}
	}

	public int uploadFirmware(final NexoIdentifier identifier, final String version, final String firmwareFileId, final int startPage) {
		final Requests.UploadFirmwareRequest uploadRequest = getController().getRequestManager().createRequest(Requests.UploadFirmwareRequest.class);
		final Requests.FirmwareApplyRequest applyRequest = getController().getRequestManager().createRequest(Requests.FirmwareApplyRequest.class);

		getController().getBleManager().getExecutor(identifier.getTag()).execute(new Runnable() {
			@Override
			public void run() {
				PowerManager powerManager = (PowerManager)getController().getContext().getSystemService(Context.POWER_SERVICE);
				// A partial wake lock keeps the CPU running during the transfer; it is released at
				// the end of the task.
				PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
				wakeLock.acquire();

				int progressMaxValue = getResources().getInteger(R.integer.CONFIG_PROGRESS_MAX_VALUE);

				// Page 0 at 0 progress is reported before the connection check, so the request is
				// marked started even if it fails at once.
				send(uploadRequest, new UploadFirmwareInfo(0, 0));
				NexoDeviceInfo deviceInfo = getController().getDeviceInfoController().getSync().getDeviceInfo(identifier);
				if (deviceInfo != null && deviceInfo.getDeviceState() == NexoDeviceInfo.NexoDeviceState.CONNECTED) {
					int totalPageNumber = getResources().getInteger(R.integer.FIRMWARE_UPLOAD_PAGES_NUMBER);
					int currentPage = startPage;
					try {
						// Starts at startPage so a transfer can resume mid-image; before each page
						// the loop checks that the upload request is still registered and breaks
						// otherwise.
						for (; currentPage < totalPageNumber; currentPage++) {
							if (getController().getRequestManager().containsRequest(uploadRequest.getRequestId())) {
								final int internalCurrentPage = currentPage;
								try {
									getController().getBleManager().getProceduresManager().sendFirmwarePage(identifier, firmwareFileId, currentPage, new NexoProcedureCommand.MultipacketProgressCallback() {
										@Override
										public void onProgress(float progress) {
											if (getController().getRequestManager().containsRequest(uploadRequest.getRequestId())) {
												// Progress inside a page is scaled to the configured
												// maximum: for example, a maximum of 100 and
												// progress 0.42 give (int)(100 * 0.42) = 42.
												send(uploadRequest, new UploadFirmwareInfo(internalCurrentPage, (int) (progressMaxValue * progress)));
											} else {
												getController().getBleManager().cancelProcedure(identifier.getTag());
											}
										}

										@Override
										public void onPacketProgress(int packetNumber, int totalPackets) {}
									});
								} catch (NexoBleError nexoBleError) {
									if (nexoBleError.getErrorType() == NexoBleError.NexoBleErrorType.TIMEOUT) {
										// reconnect and retry the same page
										send(uploadRequest, null, true);
										getController().getDeviceConnectionController().getSync().connect(identifier, null, null, false, false);
										// Steps back one page so the loop increment lands on the
										// same page again. Any other BLE error leaves the loop and
										// fails the upload request.
										currentPage--;
									} else
										throw nexoBleError;
								} finally {
									// Runs after every page attempt, successful or not, so pages
									// are always spaced by the configured rest time.
									sleepQuietly(getResources().getInteger(R.integer.BLE_UPLOAD_PAGE_REST_TIME_MILLIS));
								}
							} else {
								break;
							}
						}

						sendQueued(uploadRequest, new UploadFirmwareInfo(totalPageNumber, progressMaxValue), false, applyRequest.getRequestId());

						// True only when the loop ran to the end. After a break, currentPage is
						// below totalPageNumber and the apply step is skipped; with startPage
						// above totalPageNumber the loop never runs and nothing is applied.
						if (currentPage == totalPageNumber) {
							send(applyRequest);
							try {
								deviceInfo = getController().getDeviceInfoController().getSync().getDeviceInfo(identifier);
								if (deviceInfo != null && deviceInfo.getDeviceState() == NexoDeviceInfo.NexoDeviceState.CONNECTED) {
									// The state becomes RESTARTING before the apply command;
									// afterwards the stored status byte is written back and the
									// update is logged with its version.
									getController().getDeviceInfoController().getSync().setDeviceState(identifier, NexoDeviceInfo.NexoDeviceState.RESTARTING);
									getController().getBleManager().getProceduresManager().applyFirmwareUpgrade(identifier, firmwareFileId);
									getController().getBleManager().getProceduresManager().setStatusByte(identifier, getController().getDeviceInfoController().getSync().getStatusByte(identifier));
									getController().getServiceLogController().logFirmwareUpdate(identifier, version);
								}
								// Completes the apply request whether or not the device was still
								// connected; only a BLE error turns it into an error.
								sendQueued(applyRequest, true);
							} catch (NexoBleError nexoBleError) {
								sendError(applyRequest, getController().toRequestError(identifier, nexoBleError));
							}
						}
					} catch (NexoBleError nexoBleError) {
						sendError(uploadRequest, getController().toRequestError(identifier, nexoBleError));
					}
				} else {
					sendError(uploadRequest, new RequestError(RequestError.RequestErrorType.BLE_DISCONNECTED, identifier));
				}

				wakeLock.release();
			}
		});

		return uploadRequest.getRequestId();
	}

	public class DeviceFirmwareControllerSync {}
}
