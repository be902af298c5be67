package net.quaritor.mobicontrol.tnc;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.Messages;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.SubscribeTo;

/**
 * At the agent's start and when the server's device configuration arrives, terms and conditions
 * that wait for the user's decision are shown: the T&C screen while Main is in front, and the
 * notification that opens it.
 */
@SubscribeTo(destinations = {Messages.Destinations.LIFECYCLE_POST_STARTUP, Messages.Destinations.COMMMGR_CONFIG_DEVICE_READY})
public class TcLifecycleListener implements MessageListener {
    private final TcStorage storage;
    private final TcManager tcManager;
    private final Logger logger;

    @Inject
    public TcLifecycleListener(final TcStorage storage, final TcManager tcManager, final Logger logger) {
        this.storage = storage;
        this.tcManager = tcManager;
        this.logger = logger;
    }

    @Override
    public void receive(final Message message) {
        if (storage.isTcPending()) {
            logger.info("[TcLifecycleListener][receive] T&C pending on %s", message.getDestination());
            tcManager.showDialog(false);
            tcManager.showTcNotification();
        }
    }
}
