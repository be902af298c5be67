package net.quaritor.mobicontrol.vpn;

/**
 * A PPTP profile: the shared settings and whether the tunnel is encrypted.
 */
public class PptpVpnSettings extends BaseVpnSettings {
    private boolean encryptionEnabled;

    public boolean isEncryptionEnabled() {
        return encryptionEnabled;
    }

    public void setEncryptionEnabled(final boolean encryptionEnabled) {
        this.encryptionEnabled = encryptionEnabled;
    }
}
