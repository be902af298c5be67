package net.quaritor.comm.handlers;

import com.google.inject.Inject;

import net.quaritor.comm.CommException;
import net.quaritor.comm.CommMsgBase;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Handler of a pulse messages. Simply sends response to keep the communication alive.
 */
public class PulseHandler extends MessageHandlerBase<CommMsgBase> {
    @Inject
    public PulseHandler(OutgoingConnection connection, Logger logger) {
        super(connection, logger);
    }

    @Override
    public void handle(CommMsgBase msg) throws CommException {
        sendResponse(msg);
    }
}
