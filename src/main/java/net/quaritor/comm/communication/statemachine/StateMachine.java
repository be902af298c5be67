package net.quaritor.comm.communication.statemachine;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import net.quaritor.comm.communication.CommunicationManager;
import net.quaritor.comm.communication.settings.ConnectionSettings;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Keeps the connection state. CONNECT and DISCONNECT are passed to the communication manager, which
 * reports back with CONNECTED and DISCONNECTED once the link is up or down. A device that is not
 * enrolled goes through the enrollment states instead of the plain connecting one; once the server
 * has enrolled it, CONNECTED again makes the open session CONNECTED.
 */
@Singleton
public class StateMachine implements StateMachineApi {
    private final Provider<CommunicationManager> communicationManager;
    private final ConnectionSettings connectionSettings;
    private final Logger logger;
    private StateId state = StateId.DISCONNECTED;

    @Inject
    public StateMachine(final Provider<CommunicationManager> communicationManager,
                        final ConnectionSettings connectionSettings, final Logger logger) {
        this.communicationManager = communicationManager;
        this.connectionSettings = connectionSettings;
        this.logger = logger;
    }

    @Override
    public synchronized StateId getCurrentState() {
        return state;
    }

    @Override
    public synchronized boolean isDisconnected() {
        return state == StateId.DISCONNECTED || state == StateId.WAITING;
    }

    @Override
    public void handleEvent(final StateEvent event) {
        final StateId from;
        final StateId to;
        synchronized (this) {
            from = state;
            to = nextState(from, event);
            if (to == null) {
                logger.debug("[StateMachine][handleEvent] %s ignored in state %s", event, from);
                return;
            }
            state = to;
        }
        logger.info("[StateMachine][handleEvent] %s: %s -> %s", event, from, to);
        communicationManager.get().onStateChanged(to);
        if (event == StateEvent.CONNECT) {
            communicationManager.get().open();
        } else if (event == StateEvent.DISCONNECT) {
            communicationManager.get().close();
        }
    }

    private StateId nextState(final StateId from, final StateEvent event) {
        final boolean enrolled = connectionSettings.isEnrolled();
        switch (event) {
            case CONNECT:
                if (from == StateId.DISCONNECTED || from == StateId.WAITING) {
                    return enrolled ? StateId.CONNECTING : StateId.CONNECTING_TO_ENROLLMENT_SERVER;
                }
                return null;
            case CONNECTED:
                if (from == StateId.CONNECTING) {
                    return StateId.CONNECTED;
                }
                if (from == StateId.CONNECTING_TO_ENROLLMENT_SERVER) {
                    return StateId.ENROLLING;
                }
                if (from == StateId.ENROLLING && enrolled) {
                    return StateId.CONNECTED;
                }
                return null;
            case DISCONNECT:
                return isDisconnectedState(from) || from == StateId.DISCONNECTING ? null : StateId.DISCONNECTING;
            case DISCONNECTED:
                return isDisconnectedState(from) ? null : StateId.DISCONNECTED;
            default:
                return null;
        }
    }

    private static boolean isDisconnectedState(final StateId id) {
        return id == StateId.DISCONNECTED || id == StateId.WAITING;
    }
}
