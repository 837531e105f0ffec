/*
 * Formats the current or a given time as text, using the device's default time zone.
 */
package com.sc.arguide.base.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers.
 */
public class DateUtils {

    /**
     * @param ms milliseconds since the epoch
     * @return "yyyy-MM-dd HH:mm:ss"
     */
    public static String getTime(long ms) {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe; Locale.CHINA
        // keeps the output independent of the device language.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(ms));
    }

    /**
     * @param type 1 year ("2026"), 2 month ("01".."12"), 3 day of month ("01".."31")
     */
    public static String getYearOrMonthOrDay(int type) {
        Calendar calendar = Calendar.getInstance();
        switch (type) {
            case 1:
                return String.valueOf(calendar.get(Calendar.YEAR));
            case 2:
                // Calendar.MONTH counts from 0, hence the +1; %02d pads, so March gives "03".
                return String.format(Locale.CHINA, "%02d", calendar.get(Calendar.MONTH) + 1);
            // Any type other than 1 or 2, not only 3, gives the day.
            default:
                return String.format(Locale.CHINA, "%02d", calendar.get(Calendar.DAY_OF_MONTH));
        }
    }
}
