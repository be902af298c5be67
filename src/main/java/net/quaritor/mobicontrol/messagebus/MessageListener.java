package net.quaritor.mobicontrol.messagebus;

/**
 * Receives the bus messages of the destinations it is registered or subscribed to.
 */
public interface MessageListener {
    void receive(Message message) throws MessageListenerException;
}
