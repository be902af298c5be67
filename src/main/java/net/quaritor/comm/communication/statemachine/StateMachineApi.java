package net.quaritor.comm.communication.statemachine;

/**
 * The connection state as the rest of the agent sees it.
 */
public interface StateMachineApi {
    StateId getCurrentState();

    boolean isDisconnected();

    void handleEvent(StateEvent event);
}
