package net.quaritor.mobicontrol.settings;

import java.util.List;

/**
 * The agent's settings: values by section and key.
 */
public interface SettingsStorage {
    void clearAll();

    boolean setValue(StorageKey key, StorageValue value);

    StorageValue getValue(StorageKey key);

    void deleteKey(StorageKey key);

    SettingsStorageSection getSection(String sectionName);

    List<SettingsStorageSection> getAllSections();

    void deleteSection(String sectionName);

    void setSection(SettingsStorageSection section);
}
