package net.quaritor.comm;

/**
 * The connection status the agent shows and sends on the message bus.
 */
public enum ConnectionStatus {
    DISCONNECT,
    NO_NETWORK,
    CONNECTING,
    ENROLLING,
    CONNECTED;

    public boolean isDisconnected() {
        return this == DISCONNECT || this == NO_NETWORK;
    }
}
