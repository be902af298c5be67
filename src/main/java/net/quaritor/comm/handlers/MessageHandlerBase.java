/*
 * Common base for comm message handlers. It holds the outgoing connection, the logger and a
 * connected flag that onConnect and onDisconnect switch. sendMessage, sendResponse and sendBuffer
 * send only while the flag is set. Otherwise the message is logged and dropped without an
 * exception, so a handler must have seen onConnect before its replies go out.
 */
package net.quaritor.comm.handlers;

import java.io.IOException;

import net.quaritor.comm.CommException;
import net.quaritor.comm.CommMsgBase;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.location.MessageHandler;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.remotecontrol.RemoteControlTransport;

public abstract class MessageHandlerBase<T extends CommMsgBase> implements MessageHandler<T>, RemoteControlTransport {

    private final OutgoingConnection connection;
    private final Logger logger;

    /**
     * Starts false, so nothing is sent until onConnect has run.
     */
    private boolean connected = false;

    public MessageHandlerBase(OutgoingConnection connection, Logger logger) {
        this.connection = connection;
        this.logger = logger;
    }

    @Override
    public void onConnect(){
        this.connected = true;
    }

    public boolean isConnected(){
        return this.connected;
    }

    @Override
    public void onDisconnect(){
        this.connected = false;
    }


    public Logger getLogger() {
        return logger;
    }

    @Override
    public void sendResponse(CommMsgBase msg) throws CommException{
        // The response flag is set on the message itself, which then takes the same connected
        // check as any other send.
        msg.setResponse();
        sendMessage(msg);
    }

    @Override
    public void sendMessage(CommMsgBase msg) throws CommException{
        if (connected) {
            try {
                connection.sendMessage(msg);
            } catch (IOException e) {
                // sendMessage wraps IOException in CommException, while sendBuffer lets the
                // IOException through.
                throw new CommException(e);
            }
        } else {
            logger.error("[sendMessage]connection to ds is not available at the moment source[%s]", this.toString());
        }
    }

    @Override
    public String toString(){
        return "MessageHandlerBase{}";
    }

    @Override
    public void sendBuffer(SotiDataBuffer sotiDataBuffer) throws IOException {
        if (connected){
            connection.sendBuffer(sotiDataBuffer);
        } else {
            logger.error("[sendBuffer]connection to ds is not available at the moment source[%s]", this.toString());
        }
    }

    @Override
    public void detach() {
    }
}
