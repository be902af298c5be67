package net.quaritor.mobicontrol.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.text.ParseException;
import java.util.Date;

import net.quaritor.mobicontrol.settings.StorageValueOptional;

/**
 * Parses stored text into typed values; null or unparsable text gives an absent value.
 */
public final class ParseUtils {
    private ParseUtils() {
    }

    public static StorageValueOptional<Integer> parseInteger(final String value) {
        try {
            return StorageValueOptional.fromNullable(value == null ? null : Integer.valueOf(value.trim()));
        } catch (NumberFormatException e) {
            return StorageValueOptional.absent();
        }
    }

    public static StorageValueOptional<Long> parseLong(final String value) {
        try {
            return StorageValueOptional.fromNullable(value == null ? null : Long.valueOf(value.trim()));
        } catch (NumberFormatException e) {
            return StorageValueOptional.absent();
        }
    }

    public static StorageValueOptional<Float> parseFloat(final String value) {
        try {
            return StorageValueOptional.fromNullable(value == null ? null : Float.valueOf(value.trim()));
        } catch (NumberFormatException e) {
            return StorageValueOptional.absent();
        }
    }

    /**
     * Dates are stored as epoch milliseconds.
     */
    public static StorageValueOptional<Date> parseDate(final String value) throws ParseException {
        if (value == null) {
            return StorageValueOptional.absent();
        }
        try {
            return StorageValueOptional.of(new Date(Long.parseLong(value.trim())));
        } catch (NumberFormatException e) {
            throw new ParseException("Not a date in milliseconds: " + value, 0);
        }
    }

    public static <T> StorageValueOptional<T> parseJson(final Class<T> classOfT, final String value) {
        try {
            return StorageValueOptional.fromNullable(value == null ? null : new Gson().fromJson(value, classOfT));
        } catch (JsonParseException e) {
            return StorageValueOptional.absent();
        }
    }
}
