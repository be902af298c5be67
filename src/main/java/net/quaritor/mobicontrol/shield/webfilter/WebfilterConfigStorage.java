package net.quaritor.mobicontrol.shield.webfilter;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

/**
 * Reads the web filter switch from the settings storage.
 */
public class WebfilterConfigStorage {

    static final StorageKey ENABLED = StorageKey.forSectionAndKey("WebFilter", "Enabled");

    private final SettingsStorage settingsStorage;

    @Inject
    public WebfilterConfigStorage(final SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
    }

    public boolean isWebfilterEnabled() {
        return settingsStorage.getValue(ENABLED).getBoolean().or(false);
    }
}
