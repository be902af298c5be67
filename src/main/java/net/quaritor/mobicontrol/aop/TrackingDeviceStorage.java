package net.quaritor.mobicontrol.aop;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsStorageSection;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.Assert;

/**
 * The settings storage the agent hands out: it passes every call to the storage it wraps and logs
 * the changes. While it tracks, it records the keys read, to tell which keys of some sections went
 * unused.
 */
public class TrackingDeviceStorage implements SettingsStorage {
    private final SettingsStorage storage;
    private final Logger logger;
    private volatile SettingsUsageTracker tracker;

    public TrackingDeviceStorage(final SettingsStorage storage, final Logger logger) {
        this.storage = storage;
        this.logger = logger;
    }

    @Override
    public void clearAll() {
        logger.debug("[TrackingDeviceStorage][clearAll]");
        storage.clearAll();
    }

    @Override
    public boolean setValue(final StorageKey key, final StorageValue value) {
        logger.debug("[TrackingDeviceStorage][setValue] %s", key);
        return storage.setValue(key, value);
    }

    @Override
    public StorageValue getValue(final StorageKey key) {
        final SettingsUsageTracker current = tracker;
        if (current != null) {
            current.keyRead(key);
        }
        return storage.getValue(key);
    }

    @Override
    public void deleteKey(final StorageKey key) {
        logger.debug("[TrackingDeviceStorage][deleteKey] %s", key);
        storage.deleteKey(key);
    }

    @Override
    public SettingsStorageSection getSection(final String sectionName) {
        return storage.getSection(sectionName);
    }

    @Override
    public List<SettingsStorageSection> getAllSections() {
        return storage.getAllSections();
    }

    @Override
    public void deleteSection(final String sectionName) {
        logger.debug("[TrackingDeviceStorage][deleteSection] %s", sectionName);
        storage.deleteSection(sectionName);
    }

    @Override
    public void setSection(final SettingsStorageSection section) {
        logger.debug("[TrackingDeviceStorage][setSection] %s", section.getName());
        storage.setSection(section);
    }

    /**
     * Runs the task while recording the keys read through this storage, and gives, by section, the
     * keys of the sections that the task did not read.
     */
    public Map<String, Set<String>> trackUnused(final Set<String> sectionNames, final SettingsUsageTracker usageTracker,
                                                final Runnable task) {
        Assert.notNull(sectionNames, "sectionNames parameter can't be null.");
        Assert.notNull(usageTracker, "usageTracker parameter can't be null.");
        Assert.notNull(task, "task parameter can't be null.");
        tracker = usageTracker;
        try {
            task.run();
        } finally {
            tracker = null;
        }

        final Map<String, Set<String>> unusedKeys = new LinkedHashMap<String, Set<String>>();
        for (final String sectionName : sectionNames) {
            final Set<String> unused = new LinkedHashSet<String>();
            for (final String key : storage.getSection(sectionName).keySet()) {
                if (!usageTracker.wasRead(StorageKey.forSectionAndKey(sectionName, key))) {
                    unused.add(key);
                }
            }
            if (!unused.isEmpty()) {
                unusedKeys.put(sectionName, unused);
            }
        }
        logger.debug("[TrackingDeviceStorage][trackUnused] unused keys: %s", unusedKeys);
        return unusedKeys;
    }
}
