package net.quaritor.comm;

import android.os.Bundle;

import java.util.Arrays;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;

/**
 * Passes the payload of a binary data message to the part of the agent that owns it, as a message
 * bus message to one destination with the payload bytes under {@link #EXTRA_DATA}.
 */
public abstract class BusBinaryDataMsgStrategy implements BinaryDataMsgStrategy {
    public static final String EXTRA_DATA = "data";

    private final MessageBus messageBus;
    private final Logger logger;
    private final String destination;

    protected BusBinaryDataMsgStrategy(final MessageBus messageBus, final Logger logger, final String destination) {
        this.messageBus = messageBus;
        this.logger = logger;
        this.destination = destination;
    }

    @Override
    public void processMessage(final CommBinaryDataMsg message) {
        final Bundle extras = new Bundle();
        extras.putByteArray(EXTRA_DATA, Arrays.copyOf(message.getData().getArray(), message.getData().getLength()));
        logger.debug("[%s][processMessage] %s to %s", getClass().getSimpleName(), message, destination);
        messageBus.sendMessageSilently(Message.forDestinationAndAction(destination, null, extras));
    }
}
