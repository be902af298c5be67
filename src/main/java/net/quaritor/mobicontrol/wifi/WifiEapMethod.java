package net.quaritor.mobicontrol.wifi;

import android.net.wifi.WifiEnterpriseConfig;

import org.jetbrains.annotations.Nullable;

/**
 * EAP method of an enterprise Wi-Fi network; the mode is Android's {@link WifiEnterpriseConfig.Eap}
 * value.
 */
public enum WifiEapMethod {
    NONE(WifiEnterpriseConfig.Eap.NONE),
    PEAP(WifiEnterpriseConfig.Eap.PEAP),
    TLS(WifiEnterpriseConfig.Eap.TLS),
    TTLS(WifiEnterpriseConfig.Eap.TTLS),
    PWD(WifiEnterpriseConfig.Eap.PWD);

    private final int mode;

    WifiEapMethod(final int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    /**
     * The method with the given mode, or null for an unknown one.
     */
    @Nullable
    public static WifiEapMethod byMode(final int mode) {
        for (final WifiEapMethod method : values()) {
            if (method.mode == mode) {
                return method;
            }
        }
        return null;
    }
}
