package net.quaritor.mobicontrol.util;

import android.content.Context;
import android.text.format.DateFormat;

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

    /**
     * Date and time in the formats the user chose in the device settings.
     */
    public static String formatToUserSelectedDateFormat(final long millis, final Context context) {
        final Date date = new Date(millis);
        return DateFormat.getDateFormat(context).format(date) + ' ' + DateFormat.getTimeFormat(context).format(date);
    }
}
