package net.quaritor.comm;

/**
 * Failure of the server link while a message is decoded or handled; the connection is dropped.
 */
public class CommException extends Exception {
    public CommException(final String message) {
        super(message);
    }

    public CommException(final Throwable cause) {
        super(cause);
    }
}
