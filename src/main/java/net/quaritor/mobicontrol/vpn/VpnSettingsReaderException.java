package net.quaritor.mobicontrol.vpn;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * A VPN profile of the settings storage is incomplete or invalid; the message says why.
 */
public class VpnSettingsReaderException extends MobiControlException {
    private static final long serialVersionUID = -2931830164412075317L;

    public VpnSettingsReaderException(final String message) {
        super(message);
    }
}
