package net.quaritor.mobicontrol.tnc;

/**
 * Where the agent stands with the terms and conditions: not known yet, or pending, accepted or
 * rejected at the first enrollment or after it.
 */
public enum AgentTcState {
    BEFORE_TC_STATUS_KNOWN(0),
    FIRST_ENROLLMENT_TC_PENDING(1),
    FIRST_ENROLLMENT_TC_ACCEPTED(2),
    FIRST_ENROLLMENT_TC_REJECTED(3),
    POST_ENROLLMENT_TC_PENDING(4),
    POST_ENROLLMENT_TC_ACCEPTED(5),
    POST_ENROLLMENT_TC_REJECTED(6);

    private final int intValue;

    AgentTcState(final int intValue) {
        this.intValue = intValue;
    }

    public int getIntValue() {
        return intValue;
    }

    public static AgentTcState fromIntOrDefault(final int value, final AgentTcState defaultState) {
        for (final AgentTcState state : values()) {
            if (state.intValue == value) {
                return state;
            }
        }
        return defaultState;
    }
}
