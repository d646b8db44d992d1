/*
 * Holds one fixed snapshot of a connection step: the constructor sets all five values once, and
 * the getters return them unchanged.
 */
package com.brivibex.elstat.model.device;

public class DeviceConnectionProgress {

	private final int currentStepTimeoutSeconds;
	private final float currentProgress;
	private final float nextProgress;
	private final boolean unableToDetect;
	private final boolean weakSignal;

	/**
	 * Values are stored as passed. There is no range check and no check that currentProgress lies
	 * below nextProgress, so callers decide what these values mean.
	 */
	public DeviceConnectionProgress(int currentStepTimeoutSeconds, float currentProgress, float nextProgress,
			boolean unableToDetect, boolean weakSignal) {
		this.currentStepTimeoutSeconds = currentStepTimeoutSeconds;
		this.currentProgress = currentProgress;
		this.nextProgress = nextProgress;
		this.unableToDetect = unableToDetect;
		this.weakSignal = weakSignal;
	}

	public int getCurrentStepTimeoutSeconds() {
		return currentStepTimeoutSeconds;
	}

	public float getCurrentProgress() {
		return currentProgress;
	}

	public float getNextProgress() {
		return nextProgress;
	}

	public boolean isUnableToDetect() {
		return unableToDetect;
	}

	public boolean isWeakSignal() {
		return weakSignal;
	}
}
