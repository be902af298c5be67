package net.quaritor.mobicontrol.vpn;

import org.jetbrains.annotations.Nullable;

/**
 * Type of a VPN profile as the server names it by code.
 */
public enum VpnType {
    PPTP(0),
    L2TP_IPSEC_PSK(1);

    private final int code;

    VpnType(final int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * The type with the given code, or null for an unknown one.
     */
    @Nullable
    public static VpnType byCode(final int code) {
        for (final VpnType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
}
