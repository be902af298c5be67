package net.quaritor.comm.communication;

/**
 * Told when the connection to the deployment server comes up and goes down.
 */
public interface CommunicationManagerListener {
    void onConnected();

    void onDisconnecting();

    void onDisconnected();
}
