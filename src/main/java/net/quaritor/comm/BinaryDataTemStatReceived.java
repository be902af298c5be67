package net.quaritor.comm;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;

/**
 * The server confirms the telecom expense statistics it received (binary subtype TEM_STATS_RECEIVED).
 */
public class BinaryDataTemStatReceived extends BusBinaryDataMsgStrategy {
    public static final String DESTINATION = "net.quaritor.mobicontrol.tem.STATS_RECEIVED";

    @Inject
    public BinaryDataTemStatReceived(final MessageBus messageBus, final Logger logger) {
        super(messageBus, logger, DESTINATION);
    }
}
