package net.quaritor.mobicontrol.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Ordered key/value settings, as read from an ini file or sent to the server.
 */
public class KeyValueString {
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public KeyValueString() {
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
