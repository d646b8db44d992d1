/*
 * Combines progress across a list of steps into one overall fraction and an estimated remaining
 * time, and sends both to a listener. Steps are added with their sizes first. Pending progress for
 * the step at currentStep is then committed into that step's slot, and the slot is set to the full
 * step size before the index advances. All public methods are synchronized, so the listener
 * callback runs while the lock is held.
 */
package com.brivibex.elstat.controller.controllers.device;

import com.brivibex.elstat.model.device.DeviceTransferProgressInfo;

import java.util.ArrayList;
import java.util.List;

public class DeviceTransferProgressProcessor
{
    // internal state
    private final List<Long> stepSizes    = new ArrayList<Long>();
    private final List<Long> stepProgress = new ArrayList<Long>();
    private long  pendingProgress;
    private int   currentStep;
    private long  startTimeMillis;
    private long  lastReportTimeMillis;
    private long  lastRemainingSeconds;
    private final DeviceTransferProgressListener listener;

    public DeviceTransferProgressProcessor(DeviceTransferProgressListener listener)
    {
        this.listener = listener;
    }

    public synchronized void addStep()
    {
        stepSizes.add((long) 0);
        stepProgress.add((long) 0);
    }

    public synchronized void addHeaderStep()
    {
        stepSizes.add((long) 16);
        stepProgress.add((long) 0);
    }

    public synchronized void addScaledStep(long actual, long forecast)
    {
        // Example: actual 3 and forecast 4 give a step size of 14.
        stepSizes.add(actual*forecast + 2);
        stepProgress.add((long) 0);
    }

    public synchronized void addFixedStep()
    {
        stepSizes.add((long) 338);
        stepProgress.add((long) 0);
    }

    public synchronized void addBlockStep(long blocks)
    {
        stepSizes.add(14*blocks*2);
        stepProgress.add((long) 0);
    }

    public synchronized void setPendingSize(long progress)
    {
        pendingProgress = progress*14;
        reportProgress();
    }

    public synchronized void setPendingProgress(long progress)
    {
        // A value at or below the current pending amount is treated as a new run: pending 500
        // followed by 100 commits 500 to the step and leaves 100 pending.
        if (progress<=pendingProgress)
            commitPendingProgress();
        pendingProgress = progress;
        reportProgress();
    }

    public synchronized void setCurrentStepSize(long stepSize)
    {
        // currentStep must be below the number of added steps, or get throws
        // IndexOutOfBoundsException; the commit and complete methods have the same precondition.
        Long prevStepSize = stepSizes.get(currentStep);
        stepSizes.set(currentStep, stepSize);
        if (prevStepSize==null || prevStepSize!=stepSize)
            reportProgress();
    }

    public synchronized void commitPendingProgress()
    {
        stepProgress.set(currentStep, stepProgress.get(currentStep)+pendingProgress);
        pendingProgress = 0;
    }

    public synchronized void completeCurrentStep()
    {
        commitPendingProgress();
        stepProgress.set(currentStep, stepSizes.get(currentStep));
        currentStep++;
        reportProgress();
    }

    private void reportProgress()
    {
        long stepProgressSum = 0;
        for (Long m: stepProgress)
            stepProgressSum = m+stepProgressSum;

        long totalSize = 0;
        for (Long s: stepSizes)
            totalSize = s+totalSize;

        double totalProgress = ((double) (stepProgressSum+pendingProgress))/totalSize;

        if (startTimeMillis==0)
            startTimeMillis = System.currentTimeMillis();

        // A linear estimate from elapsed time: 25% done after 30 s gives 0.75 × 30000 / 0.25 =
        // 90000 ms, that is 90 s.
        double remainTime = (1-totalProgress)*(System.currentTimeMillis()-startTimeMillis)/totalProgress;
        long remainingSeconds = (long) (remainTime/1000.0);

        // If every size is zero and nothing is pending, the fraction is NaN and fails this test,
        // so only the fraction is sent.
        if (totalProgress>0.01f && remainingSeconds<200)
        {
            // Within a second of the last update the previous estimate is sent again;
            // lastReportTimeMillis starts at zero, so the first qualifying report takes the fresh
            // value.
            if ((System.currentTimeMillis()-lastReportTimeMillis)<1000)
                remainingSeconds = lastRemainingSeconds;
            else
            {
                lastReportTimeMillis = System.currentTimeMillis();
                lastRemainingSeconds = remainingSeconds;
            }

            listener.onProgress(new DeviceTransferProgressInfo(totalProgress, remainingSeconds));
        }
        else
            listener.onProgress(new DeviceTransferProgressInfo(totalProgress));
    }
}
