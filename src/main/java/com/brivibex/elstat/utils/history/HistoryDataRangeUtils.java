/*
 * Static tests on HistoryDataRange period bounds, used to compare ranges and to find whether a
 * period lies inside one.
 */
package com.brivibex.elstat.utils.history;

import com.brivibex.elstat.model.history.HistoryDataRange;

public final class HistoryDataRangeUtils
{
    /**
     * Strict on both sides, so ranges that only touch do not overlap: [1,5] and [5,9] give false.
     */
    public static boolean overlaps(HistoryDataRange r1, HistoryDataRange r2)
    {
        return (r1.getMinPeriod() < r2.getMaxPeriod()) && (r2.getMinPeriod() < r1.getMaxPeriod());
    }

    public static boolean containsRange(HistoryDataRange outerRange,
                                        HistoryDataRange innerRange)
    {
        return (innerRange.getMinPeriod() >= outerRange.getMinPeriod()) && (innerRange.getMaxPeriod() <= outerRange.getMaxPeriod());
    }

    /**
     * Inclusive at both ends: a range [3,7] contains both 3 and 7.
     */
    public static boolean containsValue(HistoryDataRange outerRange,
                                        int value)
    {
        return (outerRange.getMinPeriod() <= value) && (outerRange.getMaxPeriod() >= value);
    }

    public static boolean isValid(HistoryDataRange range)
    {
        return range.getMinPeriod() < range.getMaxPeriod();
    }
}
