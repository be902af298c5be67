package net.quaritor.mobicontrol.messagebus;

/**
 * A listener failed to handle a message.
 */
public class MessageListenerException extends Exception {
    public MessageListenerException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
