package net.quaritor.comm.communication.statemachine;

/**
 * The states of the connection to the deployment server.
 */
public enum StateId {
    DISCONNECTED,
    WAITING,
    CONNECTING,
    CONNECTING_TO_ENROLLMENT_SERVER,
    CONNECTED,
    ENROLLING,
    ENROLLED,
    DISCONNECTING
}
