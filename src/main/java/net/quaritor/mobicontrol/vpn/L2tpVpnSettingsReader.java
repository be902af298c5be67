package net.quaritor.mobicontrol.vpn;

import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

/**
 * Reads L2TP over IPSec profiles with a pre-shared key, which they must have.
 */
public class L2tpVpnSettingsReader extends BaseVpnSettingsReader {
    static final StorageKey L2TP_SECRET = StorageKey.forSectionAndKey(VpnSettingsStorage.VPN_SECTION_NAME, "L2tpSecret");
    static final StorageKey PRE_SHARED_KEY = StorageKey.forSectionAndKey(VpnSettingsStorage.VPN_SECTION_NAME, "PreSharedKey");

    @Inject
    public L2tpVpnSettingsReader(final Logger logger) {
        super(logger);
    }

    @Override
    public BaseVpnSettings read(final SettingsStorage settingsStorage, final int index) throws VpnSettingsReaderException {
        final L2tpVpnSettings settings = new L2tpVpnSettings();
        readBase(settingsStorage, index, settings);
        settings.setL2tpSecret(settingsStorage.getValue(L2TP_SECRET.at(index)).getString().or(""));
        settings.setPreSharedKey(settingsStorage.getValue(PRE_SHARED_KEY.at(index)).getString().or(""));
        validateBase(settings);

        if (TextUtils.isEmpty(settings.getPreSharedKey())) {
            getLogger().warn("[L2tpVpnSettingsReader][read] - pre-shared key is missing");
            throw new VpnSettingsReaderException("Pre-shared key can't be empty");
        }
        return settings;
    }
}
