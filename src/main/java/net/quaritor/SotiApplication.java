package net.quaritor;

import android.os.Bundle;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.quaritor.comm.ConnectionStatus;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;

/**
 * Keeps the agent's connection status and tells the rest of the agent about each change on the
 * message bus: "net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED" with the status name ("status")
 * and the server ("server"); without a network also "net.quaritor.mobicontrol.SERVICE_NO_NETWORK_CONNECTION".
 */
@Singleton
public class SotiApplication {
    public static final String CONNECTION_STATE_CHANGED = "net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED";
    public static final String NO_NETWORK_CONNECTION = "net.quaritor.mobicontrol.SERVICE_NO_NETWORK_CONNECTION";
    public static final String EXTRA_STATUS = "status";
    public static final String EXTRA_SERVER = "server";
    public static final String EXTRA_ENROLMENT_MODE = "enrolmentMode";

    private final MessageBus messageBus;
    private final Logger logger;
    private volatile ConnectionStatus connectionStatus = ConnectionStatus.DISCONNECT;
    private volatile String currentServer;
    private volatile int enrolmentMode;

    @Inject
    public SotiApplication(final MessageBus messageBus, final Logger logger) {
        this.messageBus = messageBus;
        this.logger = logger;
    }

    public ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    public String getCurrentServer() {
        return currentServer;
    }

    public void setEnrolmentMode(final int mode) {
        enrolmentMode = mode;
    }

    public void sendConnectionStatusChanged(final ConnectionStatus status, final String server) {
        logger.debug("[SotiApplication][sendConnectionStatusChanged] %s, server %s", status, server);
        connectionStatus = status;
        if (server != null) {
            currentServer = server;
        }
        final Bundle extras = new Bundle();
        extras.putString(EXTRA_STATUS, status.name());
        extras.putString(EXTRA_SERVER, server);
        extras.putInt(EXTRA_ENROLMENT_MODE, enrolmentMode);
        messageBus.sendMessageSilently(Message.forDestinationAndAction(CONNECTION_STATE_CHANGED, status.name(), extras));
        if (status == ConnectionStatus.NO_NETWORK) {
            messageBus.sendMessageSilently(NO_NETWORK_CONNECTION);
        }
    }
}
