/*
 * Reads calendar fields from a date as seen in the time zone given at construction: day of month,
 * year and month. Each method builds its own Calendar for that zone, so no Calendar is shared
 * between calls and the same instant can give different fields for different zones.
 */
package com.dorberel.kit.sdk.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ZonedDateUtils {

    private final TimeZone do__2;

    public ZonedDateUtils(final TimeZone timeZone) {
        this.do__2 = timeZone;
    }

    public final long do__2(final Date serverDate) {
        final Calendar calendar = Calendar.getInstance(do__2);
        calendar.setTime(serverDate);
        // DATE is the day of the month, from 1 to 31.
        return calendar.get(Calendar.DATE);
    }

    public final long for_(final Date serverDate) {
        final Calendar calendar = Calendar.getInstance(do__2);
        calendar.setTime(serverDate);
        return calendar.get(Calendar.YEAR);
    }

    public final long if_(final Date serverDate) {
        final Calendar calendar = Calendar.getInstance(do__2);
        calendar.setTime(serverDate);
        // Calendar months count from 0, so adding 1 maps January to 1 and December to 12.
        return calendar.get(Calendar.MONTH) + 1;
    }
}
