package net.quaritor.comm.communication.statemachine;

/**
 * What happens to the connection: asked to connect or disconnect, or the link came up or went down.
 */
public enum StateEvent {
    CONNECT,
    CONNECTED,
    DISCONNECT,
    DISCONNECTED
}
