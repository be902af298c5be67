package net.quaritor.mobicontrol.location;

import net.quaritor.comm.CommException;
import net.quaritor.comm.CommMsgBase;

/**
 * Handles the server messages of one type and answers on the connection.
 */
public interface MessageHandler<T extends CommMsgBase> {
    void handle(T message) throws CommException;

    void onConnect();

    void onDisconnect();

    void sendMessage(CommMsgBase message) throws CommException;

    void sendResponse(CommMsgBase message) throws CommException;
}
