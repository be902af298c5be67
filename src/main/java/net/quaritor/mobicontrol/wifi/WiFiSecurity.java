package net.quaritor.mobicontrol.wifi;

import org.jetbrains.annotations.Nullable;

/**
 * Security of a Wi-Fi network as the server names it by mode number.
 */
public enum WiFiSecurity {
    NONE(0),
    WEP(1),
    WPA(2),
    EAP(3);

    private final int mode;

    WiFiSecurity(final int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    /**
     * The security with the given mode number, or null for an unknown one.
     */
    @Nullable
    public static WiFiSecurity byMode(final int mode) {
        for (final WiFiSecurity security : values()) {
            if (security.mode == mode) {
                return security;
            }
        }
        return null;
    }
}
