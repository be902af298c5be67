package net.quaritor.comm.handlers;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.comm.CommException;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.remotecontrol.PocketCommMsg;

/**
 * The remote-control channel (message type 100): remote-control frames from the server arrive here
 * undecoded, and a remote-control session sends its frames back through this handler as a
 * {@link net.quaritor.remotecontrol.RemoteControlTransport}. While no session is open a frame
 * cannot be served and is dropped.
 */
public class RemoteControlHandler extends MessageHandlerBase<PocketCommMsg> {

    @Inject
    public RemoteControlHandler(final OutgoingConnection connection, final Logger logger) {
        super(connection, logger);
    }

    public void processRemoteControlMsg(final SotiDataBuffer buffer) throws IOException {
        final PocketCommMsg message = PocketCommMsg.fromBuffer(buffer);
        getLogger().warn("[RemoteControlHandler][processRemoteControlMsg] no remote-control session, %s dropped", message);
    }

    @Override
    public void handle(final PocketCommMsg message) throws CommException {
        getLogger().warn("[RemoteControlHandler][handle] no remote-control session, %s dropped", message);
    }

    @Override
    public String toString() {
        return "RemoteControlHandler{}";
    }
}
