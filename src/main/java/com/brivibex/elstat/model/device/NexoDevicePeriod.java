package com.brivibex.elstat.model.device;

import android.content.Context;

import com.brivibex.elstat.live.oem.R;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import org.parceler.Parcel;

/**
 * The type NexoDevicePeriod.
 */
@Parcel
public class NexoDevicePeriod
{

    /**
     * Nexo device period, counted in 2 minute steps
     */
    private int mPeriod;

    /**
     * Nexo device period obtained time
     */
    private Date mPeriodObtained;

    /**
     * Default Constructor
     */
    public NexoDevicePeriod()
    {
        // Empty body
    }

    /**
     * Constructor with period and period obtained time
     *
     * @param period         - nexo device period
     * @param periodObtained - nexo device period obtained time
     */
    public NexoDevicePeriod(int period, Date periodObtained)
    {
        mPeriod = period;
        mPeriodObtained = periodObtained;
    }

    public int getPeriod()
    {
        return mPeriod;
    }

    public void setPeriod(int period)
    {
        this.mPeriod = period;
    }

    public Date getPeriodObtained()
    {
        return mPeriodObtained;
    }

    public void setPeriodObtained(Date periodObtained)
    {
        this.mPeriodObtained = periodObtained;
    }

    /**
     * Will return last hourly period
     *
     * @return last hourly period
     */
    public int getHourlyPeriod()
    {
        // Thirty 2-minute steps make one hour, and integer division drops the partial hour: period
        // 95 gives hour 3.
        return mPeriod / 30;
    }

    /**
     * Computes the date and time for a period. Data is logged in the nexo device every 2 minutes
     * and rolls over after a threshold. This takes care of the rollover.
     *
     * @param context     - context
     * @param periodIndex - period index
     *
     * @return - date and time of the reading
     */

    public Date computeDateTimeForPeriod2Min(Context context, int periodIndex)
    {
        int rolloverCount =
                context.getResources().getInteger(R.integer.BLE_DATA_DOWNLOAD_ROLL_OVER_THRESHOLD_2_MINUTES);

        // Indices wrap at the rollover threshold. An index above the current period comes from
        // before the last wrap, so it moves one rollover back. Example: rollover 1000, mPeriod 10,
        // index 995 gives -5, which is 15 steps or 1800 s before mPeriodObtained.
        int thresholdPeriodIndex = periodIndex % rolloverCount;

        if (thresholdPeriodIndex > mPeriod)
        {
            thresholdPeriodIndex = thresholdPeriodIndex - rolloverCount;
        }

        long timeDifferenceInSeconds = (mPeriod - thresholdPeriodIndex) * 120;
        // mPeriodObtained must be set before any date is computed.
        return new Date(mPeriodObtained.getTime() - (timeDifferenceInSeconds * 1000));
    }

    /**
     * Compute date time for periods
     *
     * @param context       - context
     * @param periodIndices - period indices
     *
     * @return the date time list
     */
    public List<Date> computeDateTimeForPeriod2Min(Context context, List<Integer> periodIndices)
    {
        List<Date> dateTimeList = Lists.newArrayList();
        // A null index list gives an empty list, not null.
        if (periodIndices != null)
        {
            for (Integer periodIndex : periodIndices)
            {
                dateTimeList.add(computeDateTimeForPeriod2Min(context, periodIndex));
            }
        }
        return dateTimeList;
    }

    /**
     * Computes the date and time for a hourly period. Data is logged in the nexo device every hour
     * and rolls over after a threshold. This takes care of the rollover.
     *
     * @param context     - context
     * @param periodIndex - period index
     *
     * @return - date and time of the reading
     */
    public Date computeDateTimeForPeriodHourly(Context context, int periodIndex)
    {

        int rolloverCount =
                context.getResources().getInteger(R.integer.BLE_DATA_DOWNLOAD_ROLL_OVER_THRESHOLD_HOURLY);

        int thresholdPeriodIndex = periodIndex % rolloverCount;

        // The index is compared with the current hour, but the difference is counted in 2-minute
        // steps, so the minutes of the current period carry over. Example: mPeriod 95 and index 2
        // give (95 - 60) * 120 = 4200 s, 70 minutes earlier.
        if (thresholdPeriodIndex > mPeriod / 30)
        {
            thresholdPeriodIndex = thresholdPeriodIndex - rolloverCount;
        }

        long timeDifferenceInSeconds = (mPeriod - (thresholdPeriodIndex * 30)) * 120;
        return new Date(mPeriodObtained.getTime() - (timeDifferenceInSeconds * 1000));

    }

    /**
     * Computes the device hourly period for date and time
     *
     * @param context  - context
     * @param dateTime - date time for which hourly period is required
     *
     * @return - hourly period
     */
    public int computeHourlyPeriodForDateTime(Context context, Date dateTime)
    {

        int rolloverCount =
                context.getResources().getInteger(R.integer.BLE_DATA_DOWNLOAD_ROLL_OVER_THRESHOLD_HOURLY);

        // The difference is counted from the end of the last whole hour, truncated to whole hours,
        // so a dateTime maps to the hour that ends after it. A dateTime later than
        // mPeriodObtained gives a negative difference and therefore a later hour.
        long diff = mPeriodObtained.getTime() - dateTime.getTime();
        // Get the difference in seconds
        diff /= 1000;
        // Count from the end of the last whole hour
        diff -= (mPeriod % 30) * 120;

        long diffHours = diff / 3600;

        int startHour = mPeriod / 30;

        int period = (int) (startHour - diffHours);
        // One rollover is added to a negative hour. Example: hour 3, 5 hours earlier and rollover
        // 100 give -2 + 100 = 98.
        period = period < 0 ? period + rolloverCount : period;

        return period;
    }

    /**
     * Compute date time hourly for periods
     *
     * @param context       - context
     * @param periodIndices - period indices
     *
     * @return the date time list
     */
    public List<Date> computeDateTimeForPeriodHourly(Context context, List<Integer> periodIndices)
    {
        List<Date> dateTimeList = Lists.newArrayList();
        if (periodIndices != null)
        {
            for (Integer periodIndex : periodIndices)
            {
                dateTimeList.add(computeDateTimeForPeriodHourly(context, periodIndex));
            }
        }
        return dateTimeList;
    }
}
