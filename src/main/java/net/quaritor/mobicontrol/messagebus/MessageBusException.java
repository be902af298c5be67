package net.quaritor.mobicontrol.messagebus;

/**
 * A message could not be delivered to every listener of its destination.
 */
public class MessageBusException extends Exception {
    public MessageBusException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
