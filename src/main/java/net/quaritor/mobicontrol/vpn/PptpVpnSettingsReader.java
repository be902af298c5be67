package net.quaritor.mobicontrol.vpn;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

/**
 * Reads PPTP profiles: the shared settings and the encryption flag, on by default.
 */
public class PptpVpnSettingsReader extends BaseVpnSettingsReader {
    static final StorageKey ENCRYPTION = StorageKey.forSectionAndKey(VpnSettingsStorage.VPN_SECTION_NAME, "Encryption");

    @Inject
    public PptpVpnSettingsReader(final Logger logger) {
        super(logger);
    }

    @Override
    public BaseVpnSettings read(final SettingsStorage settingsStorage, final int index) throws VpnSettingsReaderException {
        final PptpVpnSettings settings = new PptpVpnSettings();
        readBase(settingsStorage, index, settings);
        settings.setEncryptionEnabled(settingsStorage.getValue(ENCRYPTION.at(index)).getBoolean().or(true));
        validateBase(settings);
        return settings;
    }
}
