package net.quaritor.comm;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;

/**
 * The server asks for the telecom expense statistics (binary subtype TEM_STATS_REQUEST).
 */
public class BinaryDataTemStatRequest extends BusBinaryDataMsgStrategy {
    public static final String DESTINATION = "net.quaritor.mobicontrol.tem.STATS_REQUEST";

    @Inject
    public BinaryDataTemStatRequest(final MessageBus messageBus, final Logger logger) {
        super(messageBus, logger, DESTINATION);
    }
}
