package net.quaritor.mobicontrol.wifi;

import android.net.wifi.WifiEnterpriseConfig;

import org.jetbrains.annotations.Nullable;

/**
 * Inner (phase 2) authentication of an enterprise Wi-Fi network; the code is Android's
 * {@link WifiEnterpriseConfig.Phase2} value.
 */
public enum WifiPhase2Auth {
    NONE(WifiEnterpriseConfig.Phase2.NONE),
    PAP(WifiEnterpriseConfig.Phase2.PAP),
    MSCHAP(WifiEnterpriseConfig.Phase2.MSCHAP),
    MSCHAPV2(WifiEnterpriseConfig.Phase2.MSCHAPV2),
    GTC(WifiEnterpriseConfig.Phase2.GTC);

    private final int code;

    WifiPhase2Auth(final int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * The authentication with the given code, or null for an unknown one.
     */
    @Nullable
    public static WifiPhase2Auth byCode(final int code) {
        for (final WifiPhase2Auth auth : values()) {
            if (auth.code == code) {
                return auth;
            }
        }
        return null;
    }
}
