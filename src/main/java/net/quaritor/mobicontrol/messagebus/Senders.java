package net.quaritor.mobicontrol.messagebus;

/**
 * How a message is delivered when a listener fails.
 */
public final class Senders {
    private static final Senders CONTINUE_ON_FAILURE = new Senders(true);

    private final boolean continueOnFailure;

    private Senders(final boolean continueOnFailure) {
        this.continueOnFailure = continueOnFailure;
    }

    /**
     * Every listener gets the message, whichever of them fail.
     */
    public static Senders continueOnFailure() {
        return CONTINUE_ON_FAILURE;
    }

    boolean isContinueOnFailure() {
        return continueOnFailure;
    }
}
