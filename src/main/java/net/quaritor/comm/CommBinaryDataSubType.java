package net.quaritor.comm;

/**
 * Kinds of payload a binary data message carries.
 */
public enum CommBinaryDataSubType {
    BT_STATS_REQUEST(1),
    BT_STATS_RECEIVED(2),
    TEM_STATS_REQUEST(3),
    TEM_STATS_RECEIVED(4),
    BT_CERT_PFX(5);

    private final int code;

    CommBinaryDataSubType(final int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * The subtype with this wire code, or null for an unknown one.
     */
    public static CommBinaryDataSubType fromCode(final int code) {
        for (final CommBinaryDataSubType subType : values()) {
            if (subType.code == code) {
                return subType;
            }
        }
        return null;
    }
}
