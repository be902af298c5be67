package net.quaritor.mobicontrol.vpn;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.util.Assert;

/**
 * The VPN profiles the server stores in the VPN section, one per index, each read by the reader
 * of its type.
 */
public class VpnSettingsStorage {
    public static final String VPN_SECTION_NAME = "VPN";

    private static final StorageKey PROFILE_NAME = StorageKey.forSectionAndKey(VPN_SECTION_NAME, "Name");
    private static final StorageKey TYPE = StorageKey.forSectionAndKey(VPN_SECTION_NAME, "Type");

    private final SettingsStorage settingsStorage;
    private final PptpVpnSettingsReader pptpReader;
    private final L2tpVpnSettingsReader l2tpReader;
    private final Logger logger;

    @Inject
    public VpnSettingsStorage(final SettingsStorage settingsStorage, final PptpVpnSettingsReader pptpReader,
                              final L2tpVpnSettingsReader l2tpReader, final Logger logger) {
        Assert.notNull(settingsStorage, "settingsStorage parameter can't be null.");
        Assert.notNull(logger, "logger parameter can't be null.");
        this.settingsStorage = settingsStorage;
        this.pptpReader = pptpReader;
        this.l2tpReader = l2tpReader;
        this.logger = logger;
    }

    /**
     * Number of profiles: the indexes from 0 up that have a profile name key.
     */
    public int size() {
        int count = 0;
        while (!settingsStorage.getValue(PROFILE_NAME.at(count)).isEmpty()) {
            count++;
        }
        return count;
    }

    public String getProfileName(final int index) {
        return settingsStorage.getValue(PROFILE_NAME.at(index)).getString().or("");
    }

    public VpnType getType(final int index) throws VpnSettingsReaderException {
        final int code = settingsStorage.getValue(TYPE.at(index)).getInteger().or(VpnType.PPTP.getCode());
        final VpnType type = VpnType.byCode(code);
        if (type == null) {
            logger.warn("[VpnSettingsStorage][getType] - unknown type %s at index %s", code, index);
            throw new VpnSettingsReaderException(String.format("Unknown VPN type %s", code));
        }
        return type;
    }

    /**
     * The checked profile at the given index.
     */
    public BaseVpnSettings get(final int index) throws VpnSettingsReaderException {
        final VpnSettingsReader reader = (getType(index) == VpnType.L2TP_IPSEC_PSK) ? l2tpReader : pptpReader;
        return reader.read(settingsStorage, index);
    }
}
