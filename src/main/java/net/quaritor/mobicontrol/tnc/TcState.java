package net.quaritor.mobicontrol.tnc;

/**
 * State of the terms and conditions the server gives the device, as kept in the settings
 * (Info/TCFlag).
 */
public enum TcState {
    NO_TC(0),
    PENDING_FOR_ACCEPTANCE(1),
    ACCEPTED(2),
    REJECTED(3);

    private final int value;

    TcState(final int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static TcState of(final int value) {
        for (final TcState state : values()) {
            if (state.value == value) {
                return state;
            }
        }
        throw new IllegalArgumentException(String.format("Unknown T&C state %d", value));
    }
}
