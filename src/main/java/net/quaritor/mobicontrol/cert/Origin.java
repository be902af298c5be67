package net.quaritor.mobicontrol.cert;

/**
 * Where a certificate in the inventory came from; stored as its int value.
 */
public enum Origin {
    UNKNOWN(0),
    MANAGED(1);

    private final int value;

    Origin(final int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    public static Origin fromInt(final int value) {
        for (final Origin origin : values()) {
            if (origin.value == value) {
                return origin;
            }
        }
        return UNKNOWN;
    }
}
