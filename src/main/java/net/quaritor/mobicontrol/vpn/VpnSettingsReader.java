package net.quaritor.mobicontrol.vpn;

import net.quaritor.mobicontrol.settings.SettingsStorage;

/**
 * Reads one type of VPN profile from the VPN section and checks it.
 */
public interface VpnSettingsReader {
    /**
     * The profile at the given index of the VPN section, refused when it is not complete.
     */
    BaseVpnSettings read(SettingsStorage settingsStorage, int index) throws VpnSettingsReaderException;
}
