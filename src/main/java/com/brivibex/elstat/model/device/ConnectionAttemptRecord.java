/*
 * Records one connection attempt to the device given by a NexoIdentifier. The identifier
 * constructor stamps the start time, and a later call to markSuccess or markFailed stamps the end
 * time and sets the outcome. markFailed folds the BLE error type into one of three reasons. The
 * no-argument constructor leaves every field unset for the setters to fill.
 */
package com.brivibex.elstat.model.device;

import com.brivibex.elstat.ble.NexoBleError;

import java.util.Date;

public class ConnectionAttemptRecord {

	public enum ConnectionErrorReason { TIMEOUT, BT_ERROR, DISCOVERY_ERROR }

	private NexoIdentifier nexoIdentifier;
	private Date startTimestamp;
	private Date endTimestamp;

	private boolean success;
	/**
	 * markSuccess does not clear this field, so it carries meaning only while success is false.
	 */
	private ConnectionErrorReason errorReason;

	public ConnectionAttemptRecord() {
	}

	public ConnectionAttemptRecord(NexoIdentifier nexoIdentifier) {
		this.nexoIdentifier = nexoIdentifier;
		this.startTimestamp = new Date();
	}

	public NexoIdentifier getNexoIdentifier() {
		return nexoIdentifier;
	}

	public void setNexoIdentifier(NexoIdentifier nexoIdentifier) {
		this.nexoIdentifier = nexoIdentifier;
	}

	public Date getStartTimestamp() {
		return startTimestamp;
	}

	public void setStartTimestamp(Date startTimestamp) {
		this.startTimestamp = startTimestamp;
	}

	public Date getEndTimestamp() {
		return endTimestamp;
	}

	public void setEndTimestamp(Date endTimestamp) {
		this.endTimestamp = endTimestamp;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public ConnectionErrorReason getErrorReason() {
		return errorReason;
	}

	public void setErrorReason(ConnectionErrorReason errorReason) {
		this.errorReason = errorReason;
	}

	public void markSuccess() {
		success = true;
		endTimestamp = new Date();
	}

	public void markFailed(NexoBleError error) {
		success = false;
		endTimestamp = new Date();
		// Only TIMEOUT and NOT_FOUND get their own reasons, and every other error type maps to
		// BT_ERROR. The error argument must not be null.
		if (error.getErrorType() == NexoBleError.NexoBleErrorType.TIMEOUT) {
			errorReason = ConnectionErrorReason.TIMEOUT;
		} else if (error.getErrorType() == NexoBleError.NexoBleErrorType.NOT_FOUND) {
			errorReason = ConnectionErrorReason.DISCOVERY_ERROR;
		} else {
			errorReason = ConnectionErrorReason.BT_ERROR;
		}
	}
}
