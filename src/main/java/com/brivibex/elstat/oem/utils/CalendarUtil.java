/*
 * Returns the current time moved back by amount units of the given Calendar field:
 * (Calendar.DAY_OF_MONTH, 7) gives a week ago, and a negative amount moves forward.
 */
package com.brivibex.elstat.oem.utils;

import java.util.Calendar;
import java.util.Date;

public class CalendarUtil
{
    public static Date getDateBefore( int field, int amount )
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime( new Date() );
        cal.add( field, -amount );
        return cal.getTime();
    }

}
