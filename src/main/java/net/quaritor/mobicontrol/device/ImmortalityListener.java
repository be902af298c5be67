package net.quaritor.mobicontrol.device;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.concurrent.Executor;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.SubscribeTo;

/**
 * receive() matches these destinations case-insensitively. Any other destination is ignored.
 */
@SubscribeTo(destinations = {
        "net.quaritor.mobicontrol.admin.onEnabled",
        "net.quaritor.mobicontrol.AGENT_UPGRADED",
        "net.quaritor.mobicontrol.agentWipe"
})
public class ImmortalityListener implements MessageListener {
    private final Logger logger;
    private final ImmortalityManager immortalityManager;
    private final Executor executor;

    @Inject
    public ImmortalityListener(final Logger logger, final ImmortalityManager immortalityManager, final Executor executor) {
        this.logger = logger;
        this.immortalityManager = immortalityManager;
        this.executor = executor;
    }

    // Setting runs on the injected executor because it does file copies and privileged commands
    // and can throw IOException, which is logged there. Reset runs synchronously on the caller's
    // thread.
    @Override
    public void receive(final Message message) throws MessageListenerException {
        logger.debug("[ImmortalityListener] receive");
        if (message.getDestination().equalsIgnoreCase("net.quaritor.mobicontrol.admin.onEnabled") ||
                message.getDestination().equalsIgnoreCase("net.quaritor.mobicontrol.AGENT_UPGRADED")) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        immortalityManager.setImmortality();
                    } catch (IOException e) {
                        logger.error("Cannot set persistency. ", e);
                    }
                }
            });

        } else if (message.getDestination().equalsIgnoreCase("net.quaritor.mobicontrol.agentWipe")) {
            immortalityManager.resetImmortality();
        }
    }
}
