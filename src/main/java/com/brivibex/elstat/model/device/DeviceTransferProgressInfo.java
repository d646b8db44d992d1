/*
 * Holds fixed transfer progress as a fraction plus the remaining seconds, where a negative
 * remaining time marks the estimate as unknown.
 */
package com.brivibex.elstat.model.device;

public class DeviceTransferProgressInfo {

	public static DeviceTransferProgressInfo createInitial() {
		return new DeviceTransferProgressInfo(0.0);
	}

	public static DeviceTransferProgressInfo createCompleted() {
		return new DeviceTransferProgressInfo(1.0, 0L);
	}

	private final double progressNormalized;
	private final long remainingTimeSeconds;

	public DeviceTransferProgressInfo(double progressNormalized) {
		// This form stores -1, so isRemainingTimeUnknown returns true. createInitial goes through
		// here, while createCompleted passes 0, which counts as known.
		this(progressNormalized, -1L);
	}

	public DeviceTransferProgressInfo(double progressNormalized, long remainingTimeSeconds) {
		this.progressNormalized = progressNormalized;
		this.remainingTimeSeconds = remainingTimeSeconds;
	}

	public double getProgressNormalized() {
		return progressNormalized;
	}

	public long getRemainingTimeSeconds() {
		return remainingTimeSeconds;
	}

	public boolean isRemainingTimeUnknown() {
		return remainingTimeSeconds < 0;
	}
}
