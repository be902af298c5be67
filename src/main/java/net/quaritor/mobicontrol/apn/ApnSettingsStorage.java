package net.quaritor.mobicontrol.apn;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.util.Assert;

/**
 * The access point names the server stores in the APN section, one per index.
 */
public class ApnSettingsStorage {
    static final String APN_SECTION_NAME = "APN";

    private static final StorageKey NAME = StorageKey.forSectionAndKey(APN_SECTION_NAME, "Name");
    private static final StorageKey APN = StorageKey.forSectionAndKey(APN_SECTION_NAME, "Apn");
    private static final StorageKey MCC = StorageKey.forSectionAndKey(APN_SECTION_NAME, "Mcc");
    private static final StorageKey MNC = StorageKey.forSectionAndKey(APN_SECTION_NAME, "Mnc");
    private static final StorageKey TYPE = StorageKey.forSectionAndKey(APN_SECTION_NAME, "Type");
    private static final StorageKey USER = StorageKey.forSectionAndKey(APN_SECTION_NAME, "User");
    private static final StorageKey PASSWORD = StorageKey.forSectionAndKey(APN_SECTION_NAME, "Password");
    private static final StorageKey PROXY = StorageKey.forSectionAndKey(APN_SECTION_NAME, "Proxy");
    private static final StorageKey PORT = StorageKey.forSectionAndKey(APN_SECTION_NAME, "Port");
    private static final StorageKey MMSC = StorageKey.forSectionAndKey(APN_SECTION_NAME, "Mmsc");
    private static final StorageKey PREFERRED = StorageKey.forSectionAndKey(APN_SECTION_NAME, "Preferred");

    private final SettingsStorage settingsStorage;

    @Inject
    public ApnSettingsStorage(final SettingsStorage settingsStorage) {
        Assert.notNull(settingsStorage, "settingsStorage parameter can't be null.");
        this.settingsStorage = settingsStorage;
    }

    /**
     * Number of access point names: the indexes from 0 up that have an APN key.
     */
    public int size() {
        int count = 0;
        while (!settingsStorage.getValue(APN.at(count)).isEmpty()) {
            count++;
        }
        return count;
    }

    public ApnSettings get(final int index) {
        final ApnSettings settings = new ApnSettings();
        settings.setApn(getString(APN, index));
        settings.setName(settingsStorage.getValue(NAME.at(index)).getString().or(settings.getApn()));
        settings.setMcc(getString(MCC, index));
        settings.setMnc(getString(MNC, index));
        settings.setType(getString(TYPE, index));
        settings.setUser(getString(USER, index));
        settings.setPassword(getString(PASSWORD, index));
        settings.setProxy(getString(PROXY, index));
        settings.setPort(getString(PORT, index));
        settings.setMmsc(getString(MMSC, index));
        settings.setPreferred(settingsStorage.getValue(PREFERRED.at(index)).getBoolean().or(false));
        return settings;
    }

    private String getString(final StorageKey key, final int index) {
        return settingsStorage.getValue(key.at(index)).getString().or("");
    }
}
