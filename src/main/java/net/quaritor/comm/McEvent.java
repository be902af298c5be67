package net.quaritor.comm;

/**
 * Kinds of device events reported to the deployment server's event log.
 */
public enum McEvent {
    CUSTOM_MESSAGE(1),
    DEVICE_ERROR(2),
    FEATURE_NOT_SUPPORTED(3),
    INCOMING_BLOCKED(4),
    OUTGOING_BLOCKED(5);

    private final int code;

    McEvent(final int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}
