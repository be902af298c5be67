package net.quaritor.mobicontrol.supportinfo;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

/**
 * The support contact the server sets for the device (settings section SupportInfo): company name,
 * company icon file, support phone and email. An unset value is null.
 */
public class SupportInfoSettingsStorage {
    static final String SECTION = "SupportInfo";
    static final StorageKey COMPANY_NAME = StorageKey.forSectionAndKey(SECTION, "CompanyName");
    static final StorageKey COMPANY_ICON = StorageKey.forSectionAndKey(SECTION, "CompanyIcon");
    static final StorageKey SUPPORT_PHONE = StorageKey.forSectionAndKey(SECTION, "SupportPhone");
    static final StorageKey SUPPORT_EMAIL = StorageKey.forSectionAndKey(SECTION, "SupportEmail");

    private final SettingsStorage settingsStorage;

    @Inject
    public SupportInfoSettingsStorage(final SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
    }

    public String getCompanyName() {
        return read(COMPANY_NAME);
    }

    public String getCompanyIconPath() {
        return read(COMPANY_ICON);
    }

    public String getSupportPhone() {
        return read(SUPPORT_PHONE);
    }

    public String getSupportEmail() {
        return read(SUPPORT_EMAIL);
    }

    private String read(final StorageKey key) {
        return settingsStorage.getValue(key).getString().orNull();
    }
}
