package net.quaritor.mobicontrol.settings;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The values of one settings section by key.
 */
public class SettingsStorageSection {
    private final String name;
    private final Map<String, StorageValue> values = new LinkedHashMap<String, StorageValue>();

    public SettingsStorageSection(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Set<String> keySet() {
        return values.keySet();
    }

    public StorageValue get(final String key) {
        return values.get(key);
    }

    public void put(final String key, final StorageValue value) {
        values.put(key, value);
    }
}
