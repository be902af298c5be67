package net.quaritor.mobicontrol.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time formatting.
 */
public final class DateTimeUtils {
    private static final String DATE_AND_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private DateTimeUtils() {
    }

    public static String formatDateAndTime(final Date date) {
        return new SimpleDateFormat(DATE_AND_TIME_FORMAT, Locale.US).format(date);
    }
}
