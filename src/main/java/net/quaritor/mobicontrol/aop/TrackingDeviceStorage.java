package net.quaritor.mobicontrol.aop;

import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsStorageSection;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;

/**
 * The settings storage the agent hands out: it passes every call to the storage it wraps and logs
 * the changes.
 */
public class TrackingDeviceStorage implements SettingsStorage {
    private final SettingsStorage storage;
    private final Logger logger;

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
}
