package net.quaritor.mobicontrol.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Ordered key/value settings, as read from an ini file or exchanged with the server. Its text form
 * is one "key=value" line per entry.
 */
public class KeyValueString {
    private static final String LINE_SEPARATOR = "\r\n";
    private static final char KEY_VALUE_SEPARATOR = '=';

    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public KeyValueString() {
    }

    /**
     * Reads the text form; a value may stand between two quote characters, which are dropped.
     */
    public KeyValueString(final String text, final char quote) {
        for (final String line : text.split("\r?\n")) {
            final int separator = line.indexOf(KEY_VALUE_SEPARATOR);
            if (separator > 0) {
                String value = line.substring(separator + 1).trim();
                if (value.length() >= 2 && value.charAt(0) == quote && value.charAt(value.length() - 1) == quote) {
                    value = value.substring(1, value.length() - 1);
                }
                values.put(line.substring(0, separator).trim(), value);
            }
        }
    }

    public void addString(final String key, final String value) {
        values.put(key, value);
    }

    public void addLong(final String key, final long value) {
        values.put(key, String.valueOf(value));
    }

    public void addBoolean(final String key, final boolean value) {
        values.put(key, value ? "1" : "0");
    }

    public String getString(final String key) {
        return values.get(key);
    }

    public int getInt(final String key, final int defaultValue) {
        final String value = values.get(key);
        try {
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public String serialize() {
        final StringBuilder result = new StringBuilder();
        for (final Map.Entry<String, String> entry : values.entrySet()) {
            result.append(entry.getKey()).append(KEY_VALUE_SEPARATOR).append(entry.getValue()).append(LINE_SEPARATOR);
        }
        return result.toString();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
