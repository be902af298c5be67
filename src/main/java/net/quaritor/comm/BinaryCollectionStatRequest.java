package net.quaritor.comm;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;

/**
 * The server asks for the statistics the agent collected (binary subtype BT_STATS_REQUEST).
 */
public class BinaryCollectionStatRequest extends BusBinaryDataMsgStrategy {
    public static final String DESTINATION = "net.quaritor.mobicontrol.datacollection.STATS_REQUEST";

    @Inject
    public BinaryCollectionStatRequest(final MessageBus messageBus, final Logger logger) {
        super(messageBus, logger, DESTINATION);
    }
}
