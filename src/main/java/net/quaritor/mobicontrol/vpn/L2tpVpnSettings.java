package net.quaritor.mobicontrol.vpn;

/**
 * An L2TP over IPSec profile with a pre-shared key: the shared settings, the L2TP secret and the
 * IPSec key.
 */
public class L2tpVpnSettings extends BaseVpnSettings {
    private String l2tpSecret;
    private String preSharedKey;

    public String getL2tpSecret() {
        return l2tpSecret;
    }

    public void setL2tpSecret(final String l2tpSecret) {
        this.l2tpSecret = l2tpSecret;
    }

    public String getPreSharedKey() {
        return preSharedKey;
    }

    public void setPreSharedKey(final String preSharedKey) {
        this.preSharedKey = preSharedKey;
    }
}
