package net.quaritor.comm;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;

/**
 * The server confirms the collected statistics it received (binary subtype BT_STATS_RECEIVED).
 */
public class BinaryDataStatReceived extends BusBinaryDataMsgStrategy {
    public static final String DESTINATION = "net.quaritor.mobicontrol.datacollection.STATS_RECEIVED";

    @Inject
    public BinaryDataStatReceived(final MessageBus messageBus, final Logger logger) {
        super(messageBus, logger, DESTINATION);
    }
}
